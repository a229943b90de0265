package com.taltavik.gamemanager.cinematic.timeLine;

import cinematic.Cinematic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.SoundManager;
import debug.Logger;

/**
 * A "sound" line: each key's value is a sound path ("audio/...", ".ogg" optional), played once
 * when the cinematic's time passes the key. A path ending in ",loop" loops until the line's
 * sounds are stopped.
 */
public class SoundTimeLine extends CinematicTimeLine {

    public int[] soundIds;
    public boolean[] looping;
    /** Whether each key's sound was started and not stopped since. */
    public boolean[] playing;

    public SoundTimeLine(String property, String data, Cinematic cinematic) {
        super(property, data, cinematic);
        soundIds = new int[values.length];
        looping = new boolean[values.length];
        playing = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            String path = values[i];
            if (path.endsWith(",loop")) {
                looping[i] = true;
                path = path.substring(0, path.length() - ",loop".length());
                values[i] = path;
            }
            soundIds[i] = SoundManager.soundId(path);
            SoundManager.registerEffect(soundIds[i], path);
        }
    }

    @Override
    public boolean isKeyed() {
        return true;
    }

    @Override
    public void onKey(GameEntity entity, int index) {
        SoundManager.play(soundIds[index], 1.0f, looping[index]);
        playing[index] = true;
    }

    @Override
    public void stopSounds(GameEntity entity) {
        for (int i = 0; i < soundIds.length; i++) {
            if (playing[i]) {
                SoundManager.stopSound(soundIds[i]);
                playing[i] = false;
            }
        }
    }

    /** Logs the looping sounds of this line that are playing. */
    public void printSounds(GameEntity entity) {
        for (int i = 0; i < soundIds.length; i++) {
            if (playing[i] && looping[i]) {
                Logger.debug("Cinematic sound in " + entity.name + ": " + values[i]);
            }
        }
    }
}
