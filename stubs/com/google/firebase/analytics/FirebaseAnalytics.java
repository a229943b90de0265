package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Analytics, which uploads events. Nothing is uploaded in this build:
 * events and properties are dropped, and getAppInstanceId() gives a Task that never answers.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
    }

    public void logEvent(String event, Bundle params) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public Task<String> getAppInstanceId() {
        return new Task<String>();
    }
}
