package com.taltavik.gamemanager;

import util.Prefs;

/**
 * The game's side of the panel extension: a panel variable the game itself keeps, read from the
 * game's own saved values (util.Prefs). "NA" when the game has no such value, so Panel falls back
 * to its shared variables and the extension's preferences.
 */
public class ExtensionGameClientInterface {
    public static final String NOT_AVAILABLE = "NA";

    public static String getGameVariable(String key) {
        String value = Prefs.getString(key, null);
        return value != null ? value : NOT_AVAILABLE;
    }
}
