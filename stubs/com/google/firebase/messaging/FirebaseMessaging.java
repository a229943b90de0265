package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Cloud Messaging (push delivery). No push service runs in this build:
 * setAutoInitEnabled(boolean) changes nothing, and getToken() gives a Task that never answers.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean autoInitEnabled) {
    }

    public Task<String> getToken() {
        return new Task<String>();
    }
}
