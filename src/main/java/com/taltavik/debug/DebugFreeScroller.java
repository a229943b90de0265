package com.taltavik.debug;

/**
 * The free camera scroller of debug builds. While it is active the keys and pointer move the
 * camera, so the gameplay view does not hand them to the player's controls.
 */
public class DebugFreeScroller {
    public static boolean active;
}
