/*
 * Static session-wide statistics for a level: kills, hits, pickups, coins, deaths, retries and
 * enemy counts, plus a tracked set of enemies, a session FrameTimer and a shot-accuracy tracker.
 * Gameplay code calls the record and increment hooks. resetSession builds fresh collections and
 * nulls the timer, and resetStats then zeroes the counters and creates and restarts the timer.
 * calculateScore combines hits, the level's reward coins and the player's health into one number,
 * and the send methods log currency-sink events to Analytics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import app.valsavia.Analytics;
import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.hud.HudManager;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;
import weapon.HammerGun;
import enemies.EnemyBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared across the game; the class is abstract, so it cannot be
 * instantiated directly.
 */
public abstract class GameStats {

    /**
     * Level timer in seconds; addBonusTime adds to it, and updateTimer leaves it unchanged.
     */
    public static float timer;
    public static int kills;
    public static int coins = 0;
    public static int hits;
    public static int pickups;
    public static int enemyCount;
    /**
     * coinThreshold starts at 200 and grows by one with each incrementKillStreak;
     * removedEnemyCount is cleared together with enemyCount in resetCounters.
     */
    public static int coinThreshold = 200,  removedEnemyCount;

    public static int deaths;
    /**
     * Largest size the tracked set has reached; setCoins(0) clears it together with the set.
     */
    public static int maxCombo;
    public static int retries;
    public static int revives;

    public static float coinRange = 300f;
    public static float distanceScale = 1000;
    public static int scoreMultiplier = 10000;
    public static int scoreBase = 1000;

    public static FrameTimer sessionData;
    public static AccuracyTracker accuracy = new AccuracyTracker();
    /**
     * Set of tracked enemies, each mapped to 1; created by resetSession, so clearStats,
     * recordAchievement and setCoins need that call first.
     */
    public static PropertyMap collectibleTracker;


    public static void updateTimer(float deltaTime) {
    }

    public static void clearStats(){
        collectibleTracker.clear();
    }

    /**
     * A repeated enemy leaves the size unchanged; three distinct enemies raise maxCombo to 3, and
     * it stays 3 even after two of them leave the set.
     */
    public static void recordAchievement(EnemyBase enemy) {
        collectibleTracker.put(enemy, 1);
        if(maxCombo < collectibleTracker.size()){
            maxCombo = collectibleTracker.size();
        }
    }

    /** EnemyBase.checkTriggerZone's name: an ID-432 enemy entering the screen joins the tracked set. */
    public static void registerSpecialEnemy(EnemyBase enemy) {
        recordAchievement(enemy);
    }

    public static void resetGameplay(){
        sessionData.restart();
    }

    public static void updateXp(){
        XpTracker.update();
    }

    /**
     * Replaces sessionData with a timer of Float.MAX_VALUE duration and restarts it; coins is
     * zeroed directly, so the tracked set is left as is.
     */
    public static void resetStats() {
        deaths = 0;
        kills = 0;
        hits = 0;
        XpTracker.startSession();
        sessionData = new FrameTimer(Float.MAX_VALUE);
        resetGameplay();
        retries = 0;
        revives = 0;
        accuracy.reset();
        pickups = 0;
        coins = 0;
    }

    /**
     * Drops the timer and replaces the tracker and accuracy objects but keeps kills, hits and
     * coins; getSessionSeconds needs resetStats afterwards because sessionData is null.
     */
    public static void resetSession(){
        deaths = 0;
        retries = 0;
        revives = 0;
        sessionData = null;
        pickups = 0;
        accuracy = new AccuracyTracker();
        collectibleTracker = new PropertyMap();
    }

    /**
     * Enemies and breakables count as kills, with 2.0 currency added when the mission's stage is
     * 1008. Other entities count as hits, but in tracked-kill mode only if they are in the tracked
     * set. The entity then leaves the set, and LevelScores.onGameEnd runs on every call, even when
     * enemy.enemy is null.
     */
    public static void onEnemyKilled(CombatEntity enemy, GameEntity gameEntity) {
        XpTracker.onEnemyKilled(enemy);
        if(enemy.enemy!=null){

            if(enemy.isEnemy || enemy.isBreakable) {
                kills++;
                if(LevelManager.currentMission!=null && LevelManager.currentMission.stageId == 1008) {
                    CurrencyWallet.addCurrency(2.0f, 0, null, null);
                }
            }else {
                if (LevelManager.isTrackedKillMode()) {
                    if (collectibleTracker.containsKey(enemy.enemy)) {
                        hits++;
                    }
                } else {
                    hits++;
                }
            }
            if( collectibleTracker !=null) {
                collectibleTracker.remove(enemy.enemy);
            }
        }

        LevelScores.onGameEnd();
    }

    public static void incrementPickups() {
        pickups++;
    }
    public static void incrementRemovedEnemyCount() {
        removedEnemyCount++;
    }

    /**
     * EnemyBase.onDestroy's name: a non-immune enemy left the level. Counted beside enemyCount
     * (the non-immune enemies SpineEnemy counts in); resetCounters clears both.
     */
    public static void onEnemyRemoved() {
        incrementRemovedEnemyCount();
    }

    /** Time attack (mission 1009): a kill's bonus seconds are added to the level's timer. */
    public static void addBonusTime(float seconds) {
        timer += seconds;
    }
    /**
     * Raises coins and coinThreshold together by one.
     */
    public static void incrementKillStreak() {
        coins++;
        coinThreshold++;
    }

    public static void incrementEnemyCount() {
        enemyCount++;
    }

    public static void resetCounters() {
        removedEnemyCount = 0;
        enemyCount = 0;
    }

    public static int getKills(){
        return kills;
    }

    public static int getCoins(){
        return coins;
    }

    /**
     * Needs the timer that resetStats creates.
     */
    public static int getSessionSeconds() {
        return sessionData.getWholeSeconds();
    }

    public static float getHits(){
        return hits;
    }

    public static int getPickupCount() {
        return pickups;
    }

    public static float getMaxCombo(){
        return maxCombo;
    }

    public static void renderStats(PolygonSpriteBatch spriteBatch) {
        XpTracker.render(spriteBatch);
    }

    /**
     * Clearing coins through setCoins also resets maxCombo and the tracked set before the wallet
     * balance of currency 1 is saved under CoinsCollected.
     */
    public static void saveCoinsCollected() {
        setCoins(0);
        Prefs.save("CoinsCollected", ""+ CurrencyWallet.getBalance(1));
    }

    /**
     * A zero value also resets maxCombo and empties the tracked set, which must already exist.
     */
    public static void setCoins(int coins) {
        GameStats.coins = coins;
        if(coins == 0) {
            maxCombo = 0;
            collectibleTracker.clear();
        }
    }

    public static void setCoinThreshold(int coinThreshold) {
        GameStats.coinThreshold = coinThreshold;
        // Saves the current wallet balance, not the new threshold.
        Prefs.save("CoinsCollected", "" + CurrencyWallet.getBalance(1));
    }

    /**
     * For example, 2 hits give 2000, and a reward of 50 with doubleCoins on and a scaled value of
     * 100 gives 100 coins, worth 10000. A player at 8 of 10 HP adds 80000, for a total of 92000.
     */
    public static int calculateScore(){

        // Each hit is weighted 1000.
        int hits = (int) (GameStats.getHits() * 1000.0f);
        JSONObject json = LevelManager.getCurrentLevel().statsData;
        int coins = GameStats.getCoins();
        if(json != null) {
            try {
                // When present, the level's reward replaces the collected coin count; a positive
                // reward is doubled under doubleCoins, scaled by HudManager's value as a
                // percentage and written back through setCoins.
                coins = Integer.parseInt(json.getString("reward"));
                if(coins>0) {

                    if (SessionHooks.isEnabled("doubleCoins")) {
                        coins *= 2;
                    }
                    coins =  (int)(coins * HudManager.getScaledValue() / 100.0f);
                    GameStats.setCoins(coins);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        int coinsScore = coins * 100; // coins boost the score 100 times
        GameEntity player = GameplayView.levelWorld.getPlayer();
        float health = player.currentHP;
        float maxHealth = player.maxHP;

        // Health counts raw when max HP is 10 or an HP-raising hook is on, and is otherwise scaled
        // to 0–10; in both cases a full-health 10-HP player scores 100000.
        boolean isPercentage = maxHealth == 10 || SessionHooks.isEnabled("increaseMaxHP") || SessionHooks.isEnabled("increaseMaxHPAndDamage")? false : true;
        int healthScore = (int) ((isPercentage ? health / maxHealth * 10.0f : health) * 10000.0f);
        int totalScore = hits + coinsScore + healthScore;
        return totalScore ;
    }

    public static void logEvent(String levelId, int livesRemaining, String difficulty) {
    }

    public static void sendCoinsSink(String coinsCollected, int coinsSinkAfterPurchase, String place) {
        try {
            HashMapWrapper parameters = new HashMapWrapper();
            // The place key carries the first argument and the level key the third; the count is
            // sent as a string.
            parameters.put("place", coinsCollected);
            parameters.put("level", place);
            parameters.put("count", "" + coinsSinkAfterPurchase);
            parameters.put("currency", "Regular");
            Analytics.logEvent("currencySink", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCurrencySinkWithCount(String coinsCollected, String count, String place) {
        try {
            HashMapWrapper parameters = new HashMapWrapper();
            parameters.put("place",coinsCollected);
            parameters.put("level",place);
            parameters.put("count", "" + count);
            parameters.put("currency", "Regular");
            Analytics.logEvent("currencySink", parameters, false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void sendPurchaseSinkAsync(final String currencySource, final String itemName, final int currencyCount, final String place, final boolean isLeaderboardPrize){
        // Each call starts its own thread so the caller does not wait on Analytics; errors are
        // only printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMapWrapper parameters = new HashMapWrapper();
                    parameters.put("place", currencySource);
                    parameters.put("level", place);
                    parameters.put("itemName", itemName);
                    parameters.put("count", "" + currencyCount);
                    parameters.put("currency", "Regular");
                    parameters.put("purchasedOnPackFullfill", isLeaderboardPrize);
                    Analytics.logEvent("currencySink", parameters, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Counts shots and hits for an accuracy percentage; the record and recordEvent overloads
     * forward to recordShot and recordHit.
     */
    public static class AccuracyTracker {
        public int shotsFired;
        public int hits;

        public void recordHit(int bulletId) {
            hits =  hits + 1;
        }
        public void recordShot(int bulletId, ChildEntity entity) {
            // Bullet id 4 adds six shots, but only when the HammerGun created for the entity has
            // no bullets in its group; otherwise that shot is not counted.
            if(bulletId != 4) {
                shotsFired =  shotsFired + 1;
            }else{
                HammerGun hammerGun = ((HammerGun)HammerGun.create(entity));
                ObjectList list = hammerGun.bulletGroup;
                if(list != null && list.size()>0){
                    return;
                }
                shotsFired = shotsFired + 6;
            }
        }

        /** The rides' names of recordShot (PlayerTank calls recordShot at the same shots). */
        public void record(int bulletId, ChildEntity entity) {
            recordShot(bulletId, entity);
        }

        public void recordEvent(int bulletId, ChildEntity entity) {
            recordShot(bulletId, entity);
        }

        /** bullets/Laser's name of recordHit (app.trail.Bullet calls recordHit with the same gunId). */
        public void record(int bulletId) {
            recordHit(bulletId);
        }

        public float getAccuracy() {
            // The result is a percentage with two decimals: 3 hits from 4 shots give 7500, which
            // rounds and divides to 75.0. With no shots and no hits, 0/0 is NaN and 100 is
            // returned.
            float ratio = hits * 10000.0f/shotsFired;
            if(Float.isNaN(ratio)){
                return 100;
            }
            return (float)Math.round(ratio)/100;
        }

        public void reset() {
            shotsFired = 0;
            hits = 0;
        }
    }
}
