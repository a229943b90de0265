package com.taltavik.riextensions.analytics;

/**
 * Stand-in for the maker's analytics manager, which uploads game events to analytics services.
 * Nothing is uploaded in this build: events are accepted and dropped. The event parameters come
 * in whatever map the caller keeps them in.
 */
public class AnalyticsManager {

    public static void logEvent(String event, Object params, boolean immediate) {
    }

    public static void logCustomEvent(String event, Object params, boolean immediate) {
        logEvent(event, params, immediate);
    }
}
