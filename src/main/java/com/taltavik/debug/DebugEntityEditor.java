package com.taltavik.debug;

/**
 * The in-game entity editor of debug builds. While it is open the map stops updating its
 * entities and cinematics (custom VFX keep playing) and the view covers exactly the screen.
 */
public class DebugEntityEditor {
    public static boolean isActive;
}
