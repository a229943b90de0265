package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which uploads crash reports. Nothing is uploaded in this
 * build: logged lines and recorded exceptions are dropped.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
