package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Receives the actions of the on-screen controller (DpadController, VirtualJoystick) it is
 * attached to through ControllerManager.attachPlayer.
 */
public interface ControllerListener {

    void onActionPressed(AG2Action action);

    void onActionReleased(AG2Action action);

    /**
     * Releases every action, so none stays held after the controls are reset.
     */
    default void releaseAll() {
        for (AG2Action action : AG2Action.values()) {
            onActionReleased(action);
        }
    }

    /**
     * Whether the joystick also sends the four diagonals (eight sectors instead of four).
     */
    default boolean isDiagonalEnabled() {
        return false;
    }

    /**
     * Called after the controller has released its buttons and stick.
     */
    default void onControllerReset() {
        releaseAll();
    }
}
