/*
 * Runs a queued play from SoundManager.playNamed and reports the result through a
 * SoundPlayCallbackTask posted with Gdx.app.postRunnable. The callback task runs, and checks the
 * listener, even when there is no listener.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import app.booster.ProgressListener;
import engine.SoundChannel;

/**
 * Plays a sound and posts the resulting playback id to the listener.
 */
public class SoundPlayTask implements Runnable {

    public final SoundChannel channel;
    public final float volume;
    public final boolean loop;
    public final String path;
    public final ProgressListener listener;
    public final int id;

    public SoundPlayTask(SoundChannel channel, float volume, boolean loop, String path, ProgressListener listener, int id) {
        this.channel = channel;
        this.volume = volume;
        this.loop = loop;
        this.path = path;
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void run() {
        // Stays -1 when playNamed found no channel, so the listener still hears back.
        long playbackId = -1;

        if (channel != null) {
            playbackId = channel.play(volume, loop, path);
        }

        Gdx.app.postRunnable(new SoundPlayCallbackTask(this, playbackId));
    }
}
