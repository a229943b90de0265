package com.taltavik.newgameproject;

/**
 * The offline-level wallet under the names the gameplay view and its screens use: the same static
 * state as OfflineLevelManager (count saved as numberOfOfflineLevelsInWallet, remote config,
 * ad-blocker check).
 */
public class OfflineLevelWallet extends OfflineLevelManager {

    public static int getCount() {
        return d();
    }

    /** Per frame: re-runs the ad-blocker check when its timer fires. */
    public static void update() {
        l();
    }

    /** A level played: takes one level from the wallet. */
    public static void checkWallet() {
        h();
    }

    /** A level cleared online: adds to the wallet. */
    public static void sync() {
        e();
    }

    public static void loadRemoteConfig(boolean firstTime) {
        k(firstTime);
    }

    /** Back online: checks for an ad blocker again and loads the ads. */
    public static void reset() {
        c();
    }

    public static boolean isAdBlockerDetected() {
        return a();
    }
}
