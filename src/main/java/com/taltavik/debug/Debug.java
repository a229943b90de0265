package com.taltavik.debug;

import debug.Logger;

/**
 * The game's log and debug switches under the name the com.taltavik code uses: debug.Logger
 * (log, print, warn, the level mask logMask and the switches both names share are inherited),
 * plus the switches and call names only this name has.
 */
public class Debug extends Logger {
    public static final int MESSAGE_COUNT = 10;

    public static boolean isEnabled = true;
    /** Read by ViewGameplay.update, which draws nothing from it. */
    public static String[] messages = new String[MESSAGE_COUNT];

    public static boolean isDebugMode;
    public static boolean isDebugEnabled;
    public static boolean skipUpdates;
    public static boolean drawObjectInfo;
    public static boolean showEntityNames;
    public static boolean showRespawnPoints;
    public static boolean showCollisionPolys;
    public static boolean oneHitKill;
    public static boolean maxDamage;
    public static boolean infiniteJump;
    public static boolean ignoreEnemyShields;

    public static void logWithPriority(String message, short level) {
        log(message, level);
    }

    public static void print(String message, short level) {
        log(message, level);
    }

    public static void printLevel(String message, short level) {
        log(message, level);
    }

    public static void printColored(String message, short level, String foreground, String background) {
        logColored(message, level, foreground, background);
    }

    public static void disable() {
        Logger.disable();
        isEnabled = false;
    }
}
