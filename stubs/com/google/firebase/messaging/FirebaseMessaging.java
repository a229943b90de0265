package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Cloud Messaging (push delivery). No push service runs in this build:
 * G(boolean) (the letter name the caller uses for auto-init) changes nothing, and q() (its name
 * for the token query) gives a Task that never answers.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void G(boolean autoInitEnabled) {
    }

    public Task<String> q() {
        return new Task<String>();
    }
}
