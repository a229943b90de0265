package com.taltavik.newgameproject.sf2;

import app.effects.LowEndConfig;

/**
 * The older generation's name of the low-end device settings (LowEndConfig): Game.initGame and
 * ScreenLoading call it where GameController and LoadingScreen call LowEndConfig.initCaches and
 * loadLowEndConfig.
 */
public class LowEndDeviceConfigManager extends LowEndConfig {

    public static void init() {
        initCaches();
    }

    public static void applyConfig() {
        loadLowEndConfig();
    }

    /** On a low-end device the decorations of tileCache (islands, smoke, factories) are not built. */
    public static boolean isSkipped(String name) {
        return isCached(name);
    }
}
