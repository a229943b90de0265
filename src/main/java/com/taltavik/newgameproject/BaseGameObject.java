package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameTimer;

/**
 * Abstract base object with a shared frame timer.
 */
public abstract class BaseGameObject extends EmptyGameObject {

    /**
     * Timer shared across all objects.
     */
    public static FrameTimer sharedTimer;

    /**
     * Initializes the base game object with type 0 and no map data.
     */
    protected BaseGameObject() {
        // Passes type 0 and no map data, so these objects are not built from a map entry.
        super(0, null);
    }
}
