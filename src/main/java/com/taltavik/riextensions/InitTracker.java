/*
 * Records a status and a start time for each start-up step, keyed by step name, in two shared
 * maps. startTracking sets the step to pending and stamps the time. A later setStatus with any
 * other status prints how many milliseconds have passed since then.
 */
package com.taltavik.riextensions;

import java.util.HashMap;

/**
 * Keeps how each step of the start-up went (by name) and how long it took.
 */
public class InitTracker {
    public enum status {
        pending, success, failed, disabled
    }

    /**
     * Both maps are keyed by the same step name, so starting a name again overwrites its earlier
     * time and status.
     */
    public static final HashMap<String, status> statuses = new HashMap<String, status>();
    public static final HashMap<String, Long> startTimes = new HashMap<String, Long>();

    public static synchronized void startTracking(String name) {
        startTimes.put(name, System.currentTimeMillis());
        statuses.put(name, status.pending);
    }

    public static void markStarted(String name) {
        startTracking(name);
    }

    public static synchronized void setStatus(String name, status newStatus) {
        statuses.put(name, newStatus);
        // Pending only stores the status. A name that was never started has no start time, so
        // nothing is printed for it.
        if (newStatus != status.pending) {
            Long start = startTimes.get(name);
            if (start != null) {
                System.out.println("InitTracker: " + name + " " + newStatus + " after " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    public static void markFinished(String name, status newStatus) {
        setStatus(name, newStatus);
    }
}
