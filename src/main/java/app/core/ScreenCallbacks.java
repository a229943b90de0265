package app.core;

import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.GUIObjectEventListener;

/**
 * Hears the presses and clicks of a screen's buttons: a button tells it when it is pressed and
 * again when its press has played out (the click). The screens name the two events in several
 * ways; each name hands on to the next, so a screen overrides whichever name it uses.
 * Press: onButtonHeld, onButtonSelected, onPointerDown, onTouchDown.
 * Click: isSaveButtonPressed, onButtonClicked, onButtonPressed, onTouchUp.
 * True means the screen took the event.
 */
public interface ScreenCallbacks extends GUIObjectEventListener {

    @Override
    default boolean guiObjectPressed(GUIObject guiObject) {
        return guiObject instanceof Button && onButtonHeld((Button) guiObject);
    }

    @Override
    default boolean guiObjectReleased(GUIObject guiObject) {
        return guiObject instanceof Button && isSaveButtonPressed((Button) guiObject);
    }

    default boolean onButtonHeld(Button button) {
        return onButtonSelected(button);
    }

    default boolean onButtonSelected(Button button) {
        return onPointerDown(button);
    }

    default boolean onPointerDown(Button button) {
        return onTouchDown(button);
    }

    default boolean onTouchDown(Button button) {
        return false;
    }

    default boolean isSaveButtonPressed(Button button) {
        return onButtonClicked(button);
    }

    default boolean onButtonClicked(Button button) {
        return onButtonPressed(button);
    }

    default boolean onButtonPressed(Button button) {
        return onTouchUp(button);
    }

    default boolean onTouchUp(Button button) {
        return false;
    }
}
