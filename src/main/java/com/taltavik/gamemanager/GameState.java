package com.taltavik.gamemanager;

/**
 * ListsToDisposeLists under the name the app views, Bitmap and SpineAnimationData use: what is
 * made while disposal is enabled is registered, and is disposed when the view is left.
 */
public class GameState extends ListsToDisposeLists {

    /** Starts a fresh set of lists and resources to dispose. */
    public static void prepare() {
        init();
    }

    /** Disposes what was registered; called as the old view is released. */
    public static void reset() {
        disposeAll();
    }

    public static void releaseView() {
        disposeAll();
    }

    public static void beginTransition() {
        disposeAll();
    }

    /** Ends a view change, turning disposal on or off for what the next view makes. */
    public static void endTransition(boolean enabled) {
        setEnabled(enabled);
    }
}
