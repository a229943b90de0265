package com.taltavik.riextensions.iap;

/**
 * Stand-in for the billing service's listener of error messages.
 */
public interface MessageListener {

    void showError(String title, String message);
}
