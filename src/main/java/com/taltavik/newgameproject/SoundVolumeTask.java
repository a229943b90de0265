/*
 * Plays a channel queued by SoundManager.playWithCallback. When a listener is set, it posts the id
 * through a SoundVolumeCallbackTask with Gdx.app.postRunnable.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import app.booster.ProgressListener;
import engine.SoundChannel;

/**
 * Play with volume task.
 */
public class SoundVolumeTask implements Runnable {

    public final SoundChannel channel;
    public final float volume;
    public final boolean loop;
    public final ProgressListener listener;
    public final int id;

    public SoundVolumeTask(SoundChannel channel, float volume, boolean loop, ProgressListener listener, int id) {
        this.channel = channel;
        this.volume = volume;
        this.loop = loop;
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void run() {
        long playbackId = channel.play(volume, loop);
        if (listener != null) {
            // Only a looping, audible play reports its real id. For example, volume 1 with loop
            // true keeps the id, and loop false gives -1.
            if (volume == 0 || !loop) {
                playbackId = -1;
            }
            Gdx.app.postRunnable(new SoundVolumeCallbackTask(this, playbackId));
        }
    }
}
