/*
 * Wraps Firebase Analytics and Firebase Messaging behind static calls so the rest of the app can
 * set user properties, log events, switch collection and auto-init on or off, and ask
 * asynchronously for the messaging token and the app instance id. initialize must run before any
 * method that goes through the analytics field, because those use it directly; the messaging
 * methods fetch their own instance on each call.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class AnalyticsHelper {

    public static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    public static void logEvent(String event, Bundle params) {
        analytics.logEvent(event, params);
    }

    /**
     * Returns the flag it was given, so a caller can pass the result straight on.
     */
    public static boolean setAnalyticsEnabled(boolean enabled) {
        if (enabled) {
            analytics.setAnalyticsCollectionEnabled(true);
            return true;
        }
        analytics.setAnalyticsCollectionEnabled(false);
        return false;
    }

    public static void setMessagingAutoInit(boolean enabled) {
        // Any exception from getting the messaging instance or setting the flag is printed and not
        // rethrown, so callers see no failure.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addTokenListener(OnCompleteListener tokenListener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenListener);
    }

    public static void addTaskListeners(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        // Both results arrive later through the listeners: success receives the instance id,
        // failure the exception.
        analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }
}
