package com.taltavik.newgameproject;

/**
 * Reports the playback id of a {@link SoundPlayTask} to its listener.
 */
public class SoundPlayCallbackTask implements Runnable {

    public final SoundPlayTask task;
    public final long playbackId;

    public SoundPlayCallbackTask(SoundPlayTask task, long playbackId) {
        this.task = task;
        this.playbackId = playbackId;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            // Always reports -1 as the third value, unlike DelayedSoundCallbackTask.
            task.listener.onProgress(task.id, playbackId, -1);
        }
    }
}
