package com.taltavik.riextensions;

import app.effects.StringCallback;

/**
 * Stand-in for the push-message service (Firebase Cloud Messaging): there is no push token, so a
 * token request always fails.
 */
public class FirebaseManager {
    public boolean enabled;

    public void fetchToken(StringCallback callback) {
        if (callback != null) {
            callback.onFailure("no push service");
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
