package com.taltavik.riextensions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Stand-in for the crash-upload service of the extensions: hands logs and exceptions to the
 * Crashlytics stand-in, which uploads nothing.
 */
public class CrashReporter {
    public void log(String message) {
        FirebaseCrashlytics.getInstance().e(message);
    }

    public void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
