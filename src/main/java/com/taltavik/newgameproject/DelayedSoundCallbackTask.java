package com.taltavik.newgameproject;

/**
 * Reports the playback id of a {@link DelayedSoundPlayTask} to its listener.
 */
public class DelayedSoundCallbackTask implements Runnable {

    public final DelayedSoundPlayTask task;
    public final long reportedId;

    public DelayedSoundCallbackTask(DelayedSoundPlayTask task, long reportedId) {
        this.task = task;
        this.reportedId = reportedId;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            // Passes the progress value given to playNamedWithProgress as the third argument.
            task.listener.onProgress(task.id, reportedId, task.progressValue);
        }
    }
}
