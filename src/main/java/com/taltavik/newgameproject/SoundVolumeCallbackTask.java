/*
 * Runs after a SoundVolumeTask and passes that task's id and the reported playback id to its
 * listener, with progress fixed at -1.
 */
package com.taltavik.newgameproject;

/**
 * Fires play with volume callback.
 */
public class SoundVolumeCallbackTask implements Runnable {

    public final SoundVolumeTask task;
    public final long reportedId;

    public SoundVolumeCallbackTask(SoundVolumeTask task, long reportedId) {
        this.task = task;
        this.reportedId = reportedId;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onProgress(task.id, reportedId, -1);
        }
    }
}
