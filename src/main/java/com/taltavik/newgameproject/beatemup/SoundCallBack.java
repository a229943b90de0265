/*
 * Receives a sound event as an integer value, id and volume.
 */
package com.taltavik.newgameproject.beatemup;

public interface SoundCallBack {
    void onSoundEvent(int val, long id, float vol);
}
