package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Hears the presses and clicks of a GUIObject (an animated button tells its listener when it is
 * pressed and again when its press animation has played out). The screens name the two events
 * in three ways (onGUIObjectPressed/onGUIObjectClicked, onGuiTouchDown/onGuiTouchUp,
 * guiObjectPressed/guiObjectReleased); each name hands on to the next, so a listener overrides
 * whichever pair it uses. True means the listener took the event.
 */
public interface GUIObjectEventListener {

    default boolean onGUIObjectPressed(GUIObject guiObject) {
        return onGuiTouchDown(guiObject);
    }

    default boolean onGuiTouchDown(GUIObject guiObject) {
        return guiObjectPressed(guiObject);
    }

    default boolean guiObjectPressed(GUIObject guiObject) {
        return false;
    }

    default boolean onGUIObjectClicked(GUIObject guiObject) {
        return onGuiTouchUp(guiObject);
    }

    default boolean onGuiTouchUp(GUIObject guiObject) {
        return guiObjectReleased(guiObject);
    }

    default boolean guiObjectReleased(GUIObject guiObject) {
        return false;
    }
}
