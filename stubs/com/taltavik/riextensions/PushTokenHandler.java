package com.taltavik.riextensions;

/**
 * Stand-in for the push service's token upload: the token is sent nowhere.
 */
public class PushTokenHandler {
    public void onTokenReceived(Object context, String token) {
    }
}
