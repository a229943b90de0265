/*
 * Holds one instance flag, initially false; static reset has no effect.
 */
package com.taltavik.newgameproject;

public class DebugState {
    public boolean active = false;

    public static void reset() {
    }
}
