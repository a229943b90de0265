package com.taltavik.riextensions;

/**
 * Told when the extensions change the game's audio state, e.g. 1 while an ad plays.
 */
public interface StateListener {
    void onStateChanged(int state);
}
