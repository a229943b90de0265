package com.taltavik.newgameproject.sf2;

import app.effects.LevelScores;

/**
 * The older generation's name of the level score store (Game.initManagers calls
 * PlayerDataManager.init where GameController.resetSystems calls LevelScores.loadScores; the level
 * clear screens read and submit the best score at the same spot).
 */
public class PlayerDataManager extends LevelScores {

    public static void init() {
        loadScores();
    }

    public static int getHighScore(int level) {
        return getScore(level);
    }

    public static void setHighScore(int level, int score) {
        submitScore(level, score);
    }

    public static void save() {
        saveScores();
    }

    public static void incrementEnemiesSpawned() {
        registerEnemy();
    }

    /** A level is loading: its enemy count and maximum score start again from nothing. */
    public static void loadData() {
        enemiesRegistered = 0;
        maxScore = 0;
    }
}
