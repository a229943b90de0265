package app.valsavia;

import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Stand-in for the analytics upload under the name the app.* screens use; it is the same
 * AnalyticsManager (events are dropped), with the other names those screens call.
 */
public class Analytics extends AnalyticsManager {

    /**
     * Read by cloud sync as a switch to its delayed load; no analytics service sets it here.
     */
    public static boolean delayCloudLoad = false;

    public static void sendEvent(String event, Object params, boolean immediate) {
        logEvent(event, params, immediate);
    }

    public static void trackEvent(String event, Object params, boolean immediate) {
        logEvent(event, params, immediate);
    }

    public static void setLogData(Object logData) {
    }
}
