/*
 * Abstract base with one shared static active flag, built from zero and null.
 */
package com.taltavik.newgameproject;

public abstract class ActiveFlagBase extends EmptyGameObject {
    public static boolean active = false;

    protected ActiveFlagBase() {
        super(0, null);
    }
}
