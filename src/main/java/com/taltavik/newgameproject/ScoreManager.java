package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;

/**
 * The older generation's name of the level statistics (GameStats): the beat-'em-up screens read
 * coins, kills and the time-score bounds here where the app generation's level screens read
 * GameStats at the same spots (coins * 100, kills as stars, the time clamp between coinRange and
 * distanceScale scored from scoreMultiplier down to scoreBase).
 */
public class ScoreManager extends GameStats {

    public static ScoreManager instance;

    /** The time-score bounds under the beat-'em-up screens' names (GameStats' values). */
    public static float minTime = coinRange, maxTime = distanceScale;
    public static int maxTimeScore = scoreMultiplier, minTimeScore = scoreBase;

    /** The player's health share, set by the player as it is hurt or healed. */
    public static float healthRatio = 1.0f;

    /** The points bullets and lasers add as they hit. */
    public static int score;

    public void addScore(int value) {
        score += value;
    }

    public static void setScore(int value) {
        score = value;
    }

    /** A gameplay level starts: fresh statistics and the instance bullets add to. */
    public static void loadScores() {
        instance = new ScoreManager();
        resetStats();
    }

    public static void reset() {
        resetCounters();
    }

    public static void deallocate() {
        resetSession();
        instance = null;
    }

    /** Counts the session time frame by frame. */
    public static void update() {
        if (sessionData != null) {
            sessionData.tick();
        }
    }

    public static void paintDebug(PolygonSpriteBatch batch) {
        renderStats(batch);
    }

    public static int getCoinsCollected() {
        return getCoins();
    }

    public static void setCoinsCollected(int coins) {
        setCoins(coins);
    }

    public static float getEnemiesKilled() {
        return getHits();
    }

    public static int getKillCount() {
        return getKills();
    }

    public static int getTotalEnemies() {
        return enemyCount;
    }

    /** As recordAchievement: the enemy is tracked and the best streak kept. */
    public static void registerEnemy(Object enemy) {
        collectibleTracker.put(enemy, 1);
        if (maxCombo < collectibleTracker.size()) {
            maxCombo = collectibleTracker.size();
        }
    }

    public static void onEnemyDestroyed(CombatEntity enemy, GameEntity by) {
        onEnemyKilled(enemy, by);
    }

    /** The HUD's next button: the level's session time starts again. */
    public static void forceLevelComplete() {
        resetGameplay();
    }

    public static void logCoinsSpent(String place, int count, String level) {
        sendCoinsSink(place, count, level);
    }

    public static void logSpend(String place, int count, String level) {
        sendCoinsSink(place, count, level);
    }

    public static void logPurchase(String place, int count, String level) {
        sendCoinsSink(place, count, level);
    }

    public static void logCurrencySpent(String place, int count, int level) {
        sendCoinsSink(place, count, "" + level);
    }

    public static void logFreeItemUsed(String place, String count, int level) {
        sendCurrencySinkWithCount(place, count, "" + level);
    }

    public static void recordSpend(String place, String itemName, int count, String level, boolean packFulfil) {
        sendPurchaseSinkAsync(place, itemName, count, level, packFulfil);
    }
}
