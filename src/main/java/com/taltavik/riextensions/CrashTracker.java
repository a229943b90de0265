package com.taltavik.riextensions;

/**
 * Keeps when the extensions were set up (report time) and when the game last crashed (crash
 * time, -1 when it has not). ContextHolder sets both.
 */
public class CrashTracker {
    public static CrashTracker instance;

    public long reportTime = -1;
    public long crashTime = -1;

    public static synchronized CrashTracker getInstance() {
        if (instance == null) {
            instance = new CrashTracker();
        }
        return instance;
    }

    public long getReportTime() {
        return reportTime;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }
}
