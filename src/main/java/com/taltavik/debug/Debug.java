package com.taltavik.debug;

import com.badlogic.gdx.Gdx;

/**
 * Debug output and the debug switches of the game. Messages go to libGDX's log while the
 * application runs, else to standard output; the last few are kept in messages. A message given a
 * level is written only when that level's bit is set in debugLevel. disable() silences all.
 */
public class Debug {
    public static final String TAG = "Debug";
    public static final int MESSAGE_COUNT = 10;

    public static boolean enabled = true;
    public static boolean isEnabled = true;
    /** Bits of the levels that are written. */
    public static int debugLevel = 0xFFFF;
    /** The last MESSAGE_COUNT messages written, newest last; empty slots are null. */
    public static String[] messages = new String[MESSAGE_COUNT];

    public static boolean debugMode;
    public static boolean isDebugMode;
    public static boolean debugEnabled;
    public static boolean isDebugEnabled;
    public static boolean skipUpdates;
    public static boolean drawObjectInfo;
    public static boolean showEntityProperties;
    public static boolean showEntityNames;
    public static boolean showRespawnPoints;
    public static boolean showCollisionPolys;
    public static boolean showGrid;
    public static boolean godMode;
    public static boolean oneHitKill;
    public static boolean maxDamage;
    public static boolean infiniteJump;
    public static boolean ignoreEnemyShields;

    public static void log(String message) {
        if (enabled) write(message);
    }

    public static void log(String message, short level) {
        if (isLevelOn(level)) write(message);
    }

    public static void logWithPriority(String message, short level) {
        log(message, level);
    }

    public static void print(String message) {
        log(message);
    }

    public static void print(String message, short level) {
        log(message, level);
    }

    public static void printLevel(String message, short level) {
        log(message, level);
    }

    /** Writes the message between the two ANSI escape codes (foreground, background) and a reset. */
    public static void printColored(String message, short level, String foreground, String background) {
        if (isLevelOn(level)) write(foreground + background + message + "\u001b[0m");
    }

    public static void warn(String message) {
        log("WARNING: " + message);
    }

    public static void warn(String message, short level) {
        log("WARNING: " + message, level);
    }

    public static void disable() {
        enabled = false;
        isEnabled = false;
    }

    static boolean isLevelOn(short level) {
        return enabled && (debugLevel & level) != 0;
    }

    static void write(String message) {
        System.arraycopy(messages, 1, messages, 0, MESSAGE_COUNT - 1);
        messages[MESSAGE_COUNT - 1] = message;
        if (Gdx.app != null) {
            Gdx.app.log(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }
}
