package debug;

import com.badlogic.gdx.Gdx;

/**
 * The game's log. Messages go to libGDX's log while the application runs, else to standard
 * output. A message given a level is written only when that level's bit is set in logMask; one
 * without a level is always written. disable() silences everything.
 * <p>
 * The public flags switch debug features and cheats on in test builds; all start off.
 */
public class Logger {
    public static final String TAG = "Game";

    /** False after disable(): nothing is written, and debug-only features that ask stay off. */
    public static boolean enabled = true;
    /** Bits of the levels that are written, e.g. 231 writes levels 1, 2, 4, 32, 64 and 128. */
    public static int logMask = 0xFFFF;

    public static boolean debug;
    public static boolean debugMode;
    public static boolean debugEnabled;
    public static boolean debugDraw;
    public static boolean debugDrawEnabled;
    public static boolean debugDrawBounds;
    public static boolean debugBounds;
    public static boolean debugProperties;
    public static boolean debugTags;
    public static boolean debugFadeDecorations;
    public static boolean active;
    public static boolean showBounds;
    public static boolean showNames;
    public static boolean showProperties;
    public static boolean showPositions;
    public static boolean showGrid;
    public static boolean showColliders;
    public static boolean showWarnings;
    public static boolean showDebugLabels;
    public static boolean showImpactNames;
    public static boolean showOwnerDebug;
    public static boolean showEntityProperties;
    public static boolean showEnergyBones;
    public static boolean showAnimSpeed;
    public static boolean drawBounds;
    public static boolean drawColliders;
    public static boolean hideOverlay;
    public static boolean hideGameObjects;
    public static boolean loadDurationsFromAssets;
    public static boolean testPurchases;
    public static boolean godMode;
    public static boolean unlimitedJumps;
    public static boolean infiniteAmmo;
    public static boolean damageBoost;
    public static boolean bulletCheat;
    public static boolean cheatMaxDamage;
    public static boolean cheatMaxDamageActive;

    public static void log(String message) {
        if (enabled) write(message);
    }

    /** A named debug value (PlayerSubmarine.paintDebug: animation name, collision height, position). */
    public static void log(String tag, Object value) {
        log(tag + ": " + value);
    }

    public static void log(String message, short level) {
        if (isLevelOn(level)) write(message);
    }

    public static void logLevel(String message, short level) {
        log(message, level);
    }

    public static void logWithLevel(String message, short level) {
        log(message, level);
    }

    public static void print(String message) {
        log(message);
    }

    /** Writes the message between the two ANSI escape codes (foreground, background) and a reset. */
    public static void logColored(String message, short level, String foreground, String background) {
        if (isLevelOn(level)) write(foreground + background + message + "\u001b[0m");
    }

    public static void info(String message) {
        if (enabled) write(message);
    }

    public static void warn(String message) {
        if (enabled) write("WARNING: " + message);
    }

    public static void warn(String message, short level) {
        if (isLevelOn(level)) write("WARNING: " + message);
    }

    public static void logWarning(String message) {
        warn(message);
    }

    public static void debug(String message) {
        if (!enabled) return;
        if (Gdx.app != null) {
            Gdx.app.debug(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }

    public static void debug(String message, short level) {
        if (isLevelOn(level)) debug(message);
    }

    public static void verbose(String message) {
        debug(message);
    }

    public static void verbose(String message, short level) {
        debug(message, level);
    }

    /** Errors are written even when the log is disabled. */
    public static void error(String message) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message);
        } else {
            System.err.println(TAG + ": " + message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message, throwable);
        } else {
            System.err.println(TAG + ": " + message);
            throwable.printStackTrace();
        }
    }

    /** Writes where it was called from, as a place to stop in a debugger. */
    public static void breakpoint() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) debug("breakpoint at " + trace[1]);
    }

    public static void flush() {
        System.out.flush();
        System.err.flush();
    }

    public static void disable() {
        enabled = false;
    }

    /** Back to the start: enabled, every level written. */
    public static void reset() {
        enabled = true;
        logMask = 0xFFFF;
    }

    static boolean isLevelOn(short level) {
        return enabled && (logMask & level) != 0;
    }

    static void write(String message) {
        if (Gdx.app != null) {
            Gdx.app.log(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }
}
