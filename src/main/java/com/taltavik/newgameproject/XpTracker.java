/*
 * Keeps static combo xp state for a play session. onEnemyKilled adds kill xp into pendingXp and
 * restarts xpBar on each kill. Once xpBar.tick() returns true in update, the total is paid to
 * GameProgress, scaled into totalXp and currency, and the combo resets. xpBarExtra then counts
 * down before displayXp is cleared. startSession must run before onEnemyKilled, which calls xpBar
 * without a null check.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import debug.Logger;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import game.item.GameConfig;

/**
 * Tracks the xp progression of the player.
 */
public abstract class XpTracker {

    public static void prepare() {
    }

    /**
     * Nulls both timers, which makes update do nothing. It sets comboLevel to 0, where
     * startSession uses 1, and leaves displayXp and both multipliers as they are.
     */
    public static void resetState() {
        xpBar = null;
        xpBarExtra = null;
        pendingXp = 0f;
        lastXpGain = 0f;
        comboLevel = 0;
        killCount = 0;
        totalXp = 0f;
        maxCombo = 0;
        score = 0;
    }

    /**
     * For example, f 10 with xpScale 2 and bestWaveStandard 3 gives 60. With wave 1 and the boost
     * active, 10 * 2 * 1 * 2 gives 40.
     */
    public static float scaleXp(float f) {
        f *= xpScale;
        f *= GameProgress.bestWaveStandard;
        if (GameProgress.bestWaveStandard == 1) {
            if (GameConfig.xpBoost.isActive()) {
                f *= 2;
            }
        }
        return f;
    }

    public static float getTotalXp() {
        return totalXp;
    }

    public static void startSession() {
        xpBar = new FrameTimer(5f);
        xpBarExtra = new FrameTimer(5f);
        pendingXp = 0;
        lastXpGain = 0;
        comboLevel = 1;
        killCount = 0;
        totalXp = 0;
        score = 0;
        maxCombo = 1;
    }

    // Add to xp.
    public static void onEnemyKilled(CombatEntity source) {
        // Kills count only while the current canvas priority is 500.
        if (GameManager.currentCanvas.priority != 500) {
            return;
        }

        if (source.isEnemy) {
            // Enemies that have an owner give no xp and do not restart the timer.
            if (source.enemy.owner != null) {
                return;
            }
            xpBar.restart();
            killCount++;
            // For example, maxHP 100, comboLevel 2, source multiplier 1.5 and xpMultiplier 1 add
            // 300. The compound += on the int score truncates the float.
            pendingXp += ((source.maxHP * (float) comboLevel) * source.xpMultiplier) * xpMultiplier;
            score += (source.maxHP * comboLevel * source.xpMultiplier) * xpMultiplier;
            // Holds the running total of the combo, not just this kill.
            lastXpGain = pendingXp;
            // Every fifth kill raises the combo level, capped at 5.
            if (killCount % 5 == 0) {
                comboLevel++;
                if (comboLevel > 5) {
                    comboLevel = 5;
                }
                // maxCombo is never lowered by a payout, so it keeps the session's highest combo.
                if (comboLevel > maxCombo) {
                    maxCombo = comboLevel;
                }
            }
        }
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public static FrameTimer xpBar, xpBarExtra;
    public static float pendingXp;
    public static float displayXp;
    public static float lastXpGain; // This value gets cleared when the real 'give out' process runs.
    public static float totalXp;
    public static int killCount, comboLevel, maxCombo;
    public static int score;
    /**
     * Both start at 0f, so no xp is earned until the setters run.
     */
    public static float xpMultiplier, xpScale;

    public static void setXpScale(float value) {
        xpScale = value;
    }
    /** The map's "cashMultiplier" (GameScene): the scale scaleXp applies to the xp paid out as money. */
    public static void setCashMultiplier(float value) {
        setXpScale(value);
    }
    public static void setXpMultiplier(float value) {
        xpMultiplier = value;
    }

    /**
     * The catch only logs, so a state change during a payout can leave it half done.
     */
    public static void update() {
        if (xpBar == null) {
            return;
        }

        try {
            if (xpBar.tick()){
                Logger.log("Got XP " + (displayXp = pendingXp));
                // GameProgress gets the unscaled total, while totalXp and the currency get scaleXp
                // of the same amount; lastXpGain equals pendingXp at this point.
                GameProgress.addXp(displayXp);
                totalXp += scaleXp(lastXpGain);
                CurrencyWallet.addCurrency(scaleXp(lastXpGain), 1, null, null);
                xpBar.stop();
                comboLevel = 1;
                killCount = 0;
                pendingXp = 0;
                lastXpGain = 0;
                xpBarExtra.restart();
            }
            if (xpBarExtra.tick()) {
                xpBarExtra.stop();
                displayXp = 0;
            }
        } catch (Exception x) {
            Logger.log("Extra update after deallocation...");
        }
    }
}
