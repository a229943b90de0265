package com.taltavik.platform;

/**
 * A loaded sound effect as the gun, bullet and view code holds it (what SoundManager.getSound
 * gives): engine.SoundChannel is the one implementation. Playback ids are those play returned.
 */
public abstract class Sound {
    /** Time of the last sound played, cleared when a gameplay view starts. */
    public static long lastPlayTime;

    public abstract boolean isPlaying(long id);

    public abstract void setVolume(long id, float volume);

    public abstract void stop(long id);

    public abstract void dispose();

    public void release() {
        dispose();
    }
}
