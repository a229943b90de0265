package com.taltavik.debug;

import com.badlogic.gdx.Gdx;

/**
 * Errors in a level's content (an entity name that is missing, a failed animation mix). They are
 * written to the error log, and showError also puts the text on the debug display.
 */
public class GameError {
    public static final String TAG = "GameError";
    /** How long showError keeps the text on the debug display, in milliseconds. */
    public static final int SHOW_TIME = 5000;

    public static void report(String message) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message);
        } else {
            System.err.println(TAG + ": " + message);
        }
    }

    public static void showError(String message) {
        report(message);
        DebugScreenDisplay.showMessage(message, SHOW_TIME);
    }
}
