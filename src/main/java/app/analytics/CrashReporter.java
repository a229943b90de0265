/*
 * Sends breadcrumb log lines and caught exceptions to Firebase Crashlytics, fetching the shared
 * instance on every call.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static void log(String string) {
        FirebaseCrashlytics.getInstance().log(string);
    }

    public static void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
