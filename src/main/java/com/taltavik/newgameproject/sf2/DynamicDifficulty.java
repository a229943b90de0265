package com.taltavik.newgameproject.sf2;

import app.effects.AttemptTracker;

/**
 * The per-level attempt count under the names the beat-'em-up screens use (their app-generation
 * twins call AttemptTracker at the same spots): a level load ends the previous attempt, a room
 * load resets the count, a finished load starts a new attempt and a cleared level resets the
 * stored attempt.
 */
public class DynamicDifficulty extends AttemptTracker {

    public static void onLevelLoad() {
        onLevelEnd();
    }

    public static void onRoomLoad() {
        resetAttemptCount();
    }

    public static void onLoadComplete() {
        startAttempt();
    }

    public static void onLevelCleared() {
        restartLevel();
    }

    public static void onRevive() {
        onGameExit();
    }
}
