package androidx.work;

/**
 * Stand-in for androidx.work's WorkRequest (a background job to schedule). No job runs in this
 * build (see WorkManager), so nothing of the job is kept.
 */
public class WorkRequest {
}
