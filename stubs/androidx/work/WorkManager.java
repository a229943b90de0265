package androidx.work;

import android.content.Context;

/**
 * Stand-in for androidx.work's WorkManager, the Android job scheduler. No scheduler runs in this
 * build: an enqueued job is accepted and never run.
 */
public class WorkManager {

    private static WorkManager instance;

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
    }

    public void cancelAllWorkByTag(String tag) {
    }
}
