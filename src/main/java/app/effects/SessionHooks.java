/*
 * Every method here is empty or returns a fixed null, 0 or false, and refreshAll only forwards to
 * refreshState. LevelClearScreen calls these at session end, on a won level and to fill its
 * ability slots, so with these bodies those slots receive null.
 */
package app.effects;

import app.collections.ObjectList;

public class SessionHooks {
    public static void onSessionStart() {
    }

    public static void logEvent(String eventKey) {
    }

    public static void onSessionEnd() {
    }

    public static void onLevelWon() {
    }

    public static void onLevelLost() {
    }

    public static ObjectList getConfig() {
        return null;
    }

    public static AbilityUpgrade getPendingUpgrade() {
        return null;
    }

    public static AbilityUpgrade getNextUpgrade() {
        return null;
    }

    public static ObjectList getCurrentState() {
        return null;
    }

    public static int getCount() {
        return 0;
    }

    public static boolean isEnabled(String key) {
        return false;
    }

    public static void refreshAll() {
        refreshState();
    }

    public static void setFlag(String key) {
    }

    public static void refreshState() {
    }
}
