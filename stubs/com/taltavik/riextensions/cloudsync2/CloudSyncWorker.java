package com.taltavik.riextensions.cloudsync2;

/**
 * Stand-in for the background job (an androidx.work worker) that retries a cloud-sync upload to
 * the maker's server. The WorkManager stand-in never runs enqueued jobs, so it has no work.
 */
public class CloudSyncWorker {
}
