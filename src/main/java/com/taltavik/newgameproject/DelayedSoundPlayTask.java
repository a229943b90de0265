/*
 * Runs a queued play request on a loaded SoundChannel with a volume, loop flag and name, then
 * hands the playback id and a stored progress value to a listener. It does this through a
 * DelayedSoundCallbackTask posted with Gdx.app.postRunnable. SoundManager.playNamedWithProgress
 * builds it, passing its event name as the path.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import app.booster.ProgressListener;
import engine.SoundChannel;

/**
 * Plays a sound and reports the playback id together with a progress value.
 */
public class DelayedSoundPlayTask implements Runnable {

    public final SoundChannel channel;
    public final float volume;
    public final boolean loop;
    public final String path;
    public final ProgressListener listener;
    public final int id;
    public final float progressValue;

    public DelayedSoundPlayTask(SoundChannel channel, float volume, boolean loop, String path, ProgressListener listener, int id, float progressValue) {
        this.channel = channel;
        this.volume = volume;
        this.loop = loop;
        this.path = path;
        this.listener = listener;
        this.id = id;
        this.progressValue = progressValue;
    }

    @Override
    public void run() {
        long playbackId = channel.play(volume, loop, path);
        if (listener != null) {
            // Only a looping, audible play reports its real id. For example, volume 0.5 with loop
            // false reports -1.
            if (volume == 0 || !loop) {
                playbackId = -1;
            }
            Gdx.app.postRunnable(new DelayedSoundCallbackTask(this, playbackId));
        }
    }
}
