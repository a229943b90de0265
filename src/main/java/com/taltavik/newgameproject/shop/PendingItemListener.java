package com.taltavik.newgameproject.shop;

/**
 * Told when an item that was waiting for the player (a shop pack or a save-me reward) has been
 * unlocked. Implementers that have nothing to do on it (ScreenSaveME) keep the default.
 */
public interface PendingItemListener {

    default void onItemUnlocked() {
    }
}
