package app.effects;

/**
 * The level-clear screen's upgrade-screen hooks, empty like the SessionHooks beside them.
 */
public class CheckPoint extends SessionHooks {

    public static void onUpgradeScreenOpening() {
    }

    public static void onUpgradeScreenOpened() {
    }
}
