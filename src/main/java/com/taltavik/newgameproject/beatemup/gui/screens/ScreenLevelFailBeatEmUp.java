/*
 * Shows the results overlay after a failed level and counts its score up in steps. onShow runs
 * once: it works out four scores (time, kills, health, coins), credits the collected coins and
 * logs an analytics event. After that, update, onAnimationComplete and the shared timer work as a
 * sequencer. The entry animation starts the timer. The timer starts counting the next unfinished
 * IncrementingValue. Finishing that value plays a scoreN animation, whose completion restarts the
 * timer, until score4 reveals the total. Button taps only start a click animation, and the
 * matching animation completion carries out the restart, home or upgrade action.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import game.item.NumberFormatter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenLevelFailBeatEmUp extends Screen implements AdEventListener {
    /**
     * Animation ids are resolved once when the class loads and are compared against
     * skeleton.currentAnimation and the ids passed to onAnimationComplete.
     */
    public static final int entryAnim = PlatformService.getAnimationId("entry");
    public static final int score1Anim = PlatformService.getAnimationId("score1");
    public static final int score2Anim = PlatformService.getAnimationId("score2");
    public static final int score3Anim = PlatformService.getAnimationId("score3");
    public static final int score4Anim = PlatformService.getAnimationId("score4");
    public static final int score5Anim = PlatformService.getAnimationId("score5");
    /**
     * This field is static and not final, and onRewardEarned reassigns it to the "idle2" id, so
     * the change carries over to every later instance of this screen.
     */
    public static int levelClearIdleAnim = PlatformService.getAnimationId("levelClearIdle");
    public static int levelClearIdle3Anim = PlatformService.getAnimationId("levelClearIdle3");

    public static final int restartClickAnim = PlatformService.getAnimationId("restartClick");
    public static final int homeClickAnim = PlatformService.getAnimationId("homeClick");
    public static int upgradeClickAnim = PlatformService.getAnimationId("upgradeClick");
    public static int maxUpgradeClickAnim = PlatformService.getAnimationId("maxUpgradeClick");

    public SpineSkeleton skeleton;
    public boolean timeScoreDone;
    public CollisionSpine collision;
    public Timer timer;
    public boolean enemiesScoreDone;
    public boolean healthScoreDone;
    public boolean coinScoreDone;
    /**
     * True only while one IncrementingValue is being advanced; it is cleared whenever a value
     * finishes, so the next value waits for the timer again.
     */
    public boolean valuesCounting;
    public int upgradeLevel;
    public int maxUpgradeLevel;
    public boolean upgradesEnabled;
    public IncrementingValue timeValue;
    public IncrementingValue enemiesValue;
    public IncrementingValue healthValue;
    public IncrementingValue coinValue;
    public String timeText;
    public String enemiesKilledText;
    public String healthText;
    public String coinText;
    public String totalScoreText;
    public boolean totalScoreShown;

    public Bone timeBone;
    public Bone enemiesKilledBone;
    public Bone healthRemainingBone;
    public Bone coinCollectedBone;
    public Bone totalScoreBone;
    public Bone timeScoreBone;
    public Bone enemiesKilledScoreBone;
    public Bone healthRemainingScoreBone;
    public Bone coinCollectedScoreBone;
    public Bone currentLevelBone;
    public Bone upgradeButtonBone;
    public Bone maxUpgradeButtonBone;
    public Bone levelBone;
    public boolean canDoubleCoins;
    /**
     * Guards onShow so that showing the screen again neither credits coins a second time nor logs
     * a second analytics event.
     */
    public boolean resultsCalculated;

    public ScreenLevelFailBeatEmUp(int id, GameView gameView) {
        super(id, gameView, "ScreenLevelFail");
        // The player's upgrade level is clamped to 0..4 and truncated to int, whatever the
        // player's maximum is.
        upgradeLevel = (int) Utility.clamp(0.0f, 4.0f, ViewGameplay.playerQuery.getPlayer().getUpgradeLevel(false));
        maxUpgradeLevel = ViewGameplay.playerQuery.getPlayer().getMaxUpgradeLevel();
        // Decided once, here: the panel shows only when the feature flag is on and the player is
        // not already at max. The flag also picks the skeleton variant loaded next, and it gates
        // the bone lookups below, so paint reads levelBone and the button bones only when this is
        // true.
        upgradesEnabled = Game.showPlayerUpgradeInLevelClear && upgradeLevel < maxUpgradeLevel;
        BitmapCacher.loadGameOverSkeleton(upgradesEnabled);
        skeleton = new SpineSkeleton(this, BitmapCacher.gameOverSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);

        // This 0.5-second timer is the pause before each value starts counting; it is activated
        // when the entry animation and each of score1 to score3 completes.
        timer = new Timer(0.5f);
        timeBone = skeleton.skeleton.findBone("time");
        enemiesKilledBone = skeleton.skeleton.findBone("enemiesKilled");
        healthRemainingBone = skeleton.skeleton.findBone("healthRemaining");
        coinCollectedBone = skeleton.skeleton.findBone("coinCollected");
        totalScoreBone = skeleton.skeleton.findBone("totalScore");

        timeScoreBone = skeleton.skeleton.findBone("timeScore");
        enemiesKilledScoreBone = skeleton.skeleton.findBone("enemiesKilledScore");
        healthRemainingScoreBone = skeleton.skeleton.findBone("healthRemainingScore");
        coinCollectedScoreBone = skeleton.skeleton.findBone("coinCollectedScore");

        currentLevelBone = skeleton.skeleton.findBone("currentLevel");

        if (upgradesEnabled) {
            upgradeButtonBone = skeleton.skeleton.findBone("upgradeButton");
            maxUpgradeButtonBone = skeleton.skeleton.findBone("maxUpgradeButton");
            levelBone = skeleton.skeleton.findBone("level");
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void keyReleased(int ID) {
    }

    @Override
    public void onAdShown() {
    }


    @Override
    public void onDialogAction(int actionId, int buttonPressType, String[] labels) {
    }

    @Override
    public void onMessageReceived(String message) {
    }

    @Override
    public void paintBackground(PolygonSpriteBatch gSB) {
        // Draws the shared polygon map behind the dimming overlay painted in paint.
        PolygonMap.getInstance().paint(gSB);

    }

    /**
     * Any exception while collecting the fields is logged and swallowed, so a failed analytics
     * event never stops onShow.
     */
    public final void logLevelFailAnalytics() {
        try {
            DictionaryKeyValue gamePlay = new DictionaryKeyValue();
            gamePlay.put("playerPosition", ViewGameplay.playerQuery.getPlayer().position);
            gamePlay.put("currency", "" + PlayerWallet.getBalance(1));
            gamePlay.put("level", "" + LevelInfo.getCurrentLevel().getId());
            gamePlay.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            gamePlay.put("attempt", DynamicDifficulty.currentAttempt);
            gamePlay.put("checksum", LevelInfo.getCurrentLevelName());
            AnalyticsManager.logEvent("Level_Fail", gamePlay, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch eSB) {
        // Fills from -20% to 120% of the screen in each direction with black at alpha 100, dimming
        // the gameplay behind the skeleton even past the screen edges.
        Bitmap.fillRect(eSB, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.paint(eSB, skeleton.skeleton);
        // These IncrementingValue fields are created in onShow, so onShow must run before the
        // first paint.
        timeValue.drawValue(eSB, timeScoreBone);
        enemiesValue.drawValue(eSB, enemiesKilledScoreBone);
        healthValue.drawValue(eSB, healthRemainingScoreBone);
        coinValue.drawValue(eSB, coinCollectedScoreBone);

        Game.levelClearFont.drawStringOnBone(eSB, LevelInfo.getCurrentLevel().getName().toUpperCase() + " FAILED", currentLevelBone);

        // timeText holds the raw seconds as a string; it is parsed back to int for formatting, and
        // the spaces are removed from the result.
        Game.levelClearFont.drawString(eSB, "" + NumberFormatter.formatTime(Integer.parseInt(timeText)).replace(" ", ""), timeBone.getWorldX(), timeBone.getWorldY(), timeBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        Game.levelClearFont.drawString(eSB, "" + enemiesKilledText, enemiesKilledBone.getWorldX(), enemiesKilledBone.getWorldY(), enemiesKilledBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        Game.levelClearFont.drawString(eSB, "" + healthText, healthRemainingBone.getWorldX(), healthRemainingBone.getWorldY(), healthRemainingBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        Game.levelClearFont.drawString(eSB, "" + coinText, coinCollectedBone.getWorldX(), coinCollectedBone.getWorldY(), coinCollectedBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        // The total, drawn in the same gold as the counting values, appears only after score4
        // completes or a tap skips the counting.
        if (totalScoreShown)
            Game.levelClearFont.drawString(eSB, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.75f, 255, 182, 7, 255);
        if (upgradesEnabled) {
            // update refreshes upgradeLevel every frame, so after an upgrade to max this falls to
            // the MAX branch while the panel stays visible.
            if (upgradeLevel + 1 <= maxUpgradeLevel) {
                int upgradeCost = ViewGameplay.playerQuery.getPlayer().getUpgradeCost((upgradeLevel + 1));
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "LEVEL " + upgradeLevel, levelBone);
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "~" + upgradeCost, upgradeButtonBone);
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "BUY", maxUpgradeButtonBone);
            } else {
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "MAX", levelBone);
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "MAX", upgradeButtonBone);
                Game.smallBlackAndWhiteFont.drawStringOnBone(eSB, "MAX", maxUpgradeButtonBone);
            }
        }
    }

    @Override
    public void onShow() {

        // Early return keeps the coin credit and the analytics event below to a single run per
        // screen instance.
        if (resultsCalculated) return;
        resultsCalculated = true;
        logLevelFailAnalytics();
        // Health as a fraction of max HP, e.g. 30 of 120 HP gives 0.25, which yields a health
        // score of 2500 and the text "25".
        float healthRemaining = ((1.0f * ViewGameplay.playerQuery.getPlayer().currentHP) / ((1.0f * ViewGameplay.playerQuery.getPlayer().maxHP))) * 1.0f;
        int coinScore = ScoreManager.getCoinsCollected() * 100;
        int seconds = ViewGameplay.playerQuery.getPlayer().levelTime;
        // Clamping keeps the time score between minTimeScore and maxTimeScore; the displayed time
        // text still uses the unclamped seconds.
        int clampedSeconds = (int) (Utility.clamp(ScoreManager.minTime, ScoreManager.maxTime, seconds));
        // time score falls linearly from maxTimeScore at minTime to minTimeScore at maxTime
        float secondInBounds = (clampedSeconds - ScoreManager.minTime) / (ScoreManager.maxTime - ScoreManager.minTime);
        float scoreRemainedTime = ScoreManager.maxTimeScore - ScoreManager.minTimeScore;
        int timeScore = (int) ((1 - secondInBounds) * scoreRemainedTime + ScoreManager.minTimeScore);
        // 1000 per enemy killed, or a flat 1000 on a boss level, because getRewardScore returns 1
        // there.
        int killScore = getRewardScore() * 1000;
        // Full health is worth 10000 points.
        int healthScore = (int) (10000 * healthRemaining);
        timeValue = new IncrementingValue(timeScore);
        enemiesValue = new IncrementingValue(killScore);
        healthValue = new IncrementingValue(healthScore);
        coinValue = new IncrementingValue(coinScore);

        // The entry animation plays once; its completion activates the timer, which starts the
        // counting.
        skeleton.playAnimation(entryAnim, 1);
        skeleton.updateFrame();
        timeText = "" + seconds;
        enemiesKilledText = "" + getRewardScore();
        healthText = "" + (int) (healthRemaining * 100);
        coinText = "" + ScoreManager.getCoinsCollected();
        // The total is the plain sum of the four parts, e.g. time 5000 + coins 12×100 + health
        // 2500 + kills 8×1000 = 16700.
        totalScoreText = "" + (timeScore + coinScore + healthScore + killScore);
        // The coins collected are credited here, inside the resultsCalculated guard.
        PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1, "levelFailCoins", LevelInfo.getCurrentLevel().getId());

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // The first tap after the entry animation, before the total appears, skips the counting.
        // It stops the looping sound, jumps to score5, marks every part done and snaps each value
        // to its target. Taps during the entry animation fail this test and fall to the return
        // below.
        if (!totalScoreShown && skeleton.currentAnimation != entryAnim) {
            valuesCounting = false;
            timer.deactivate();
            SoundManager.stopSound(367);
            skeleton.setAnimation(score5Anim, false);
            totalScoreShown = true;
            timeScoreDone = true;
            enemiesScoreDone = true;
            coinScoreDone = true;
            healthScoreDone = true;
            timeValue.snapToTarget();
            enemiesValue.snapToTarget();
            coinValue.snapToTarget();
            healthValue.snapToTarget();
            return;
        }
        // Buttons respond only once the total is shown.
        if (!totalScoreShown) return;
        // Each button only starts its click animation here; onAnimationComplete performs the
        // action, so it runs after the press animation has finished.
        String cb = collision.getCollidedBoxName(x, y);
        if ((cb.equals("restart_box")) && totalScoreShown)
            skeleton.playAnimation(restartClickAnim, 1);
        else if ((cb.equals("home_box")))
            skeleton.playAnimation(homeClickAnim, 1);
        else if (cb.equals("upgradeButton_box")) {
            // The check against currentAnimation ignores repeated taps while the click animation
            // is already playing.
            if (upgradeLevel < maxUpgradeLevel) {
                if (skeleton.currentAnimation != upgradeClickAnim)
                    skeleton.setAnimation(upgradeClickAnim, false);
            }
        } else if (cb.equals("maxUpgrade_box")) {
            if (upgradeLevel < maxUpgradeLevel) {
                if (skeleton.currentAnimation != maxUpgradeClickAnim)
                    skeleton.setAnimation(maxUpgradeClickAnim, false);
            }
        }
    }

    @Override
    public void update() {
        if (upgradesEnabled) {
            // Refreshed every frame so that an upgrade or purchase made on this screen shows at
            // once; the "player" slot shows the attachment named after the selected character.
            upgradeLevel = (int) Utility.clamp(0.0f, 4.0f, ViewGameplay.playerQuery.getPlayer().getUpgradeLevel(false));
            maxUpgradeLevel = ViewGameplay.playerQuery.getPlayer().getMaxUpgradeLevel();
            this.skeleton.skeleton.setAttachment("player", "" + PlayerProfile.getSelectedCharacter());
        }
        skeleton.updateFrame();
        collision.update();
        // A timer tick turns on counting for the next unfinished value and starts sound 367
        // looping.
        if (timer.update()) {
            valuesCounting = true;
            timer.deactivate();
            SoundManager.playSound(367, true);
        }
        // Only the first unfinished value advances, in the order time, enemies, health, coins.
        // When it reaches its target, counting stops, the looping sound is replaced by one-shot
        // sound 223, and scoreN plays; that animation's completion restarts the timer or, after
        // score4, reveals the total.
        if (valuesCounting) {
            if (!timeScoreDone) {
                if (timeValue.advance()) {
                    timeScoreDone = true;
                    valuesCounting = false;
                    skeleton.setAnimation(score1Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!enemiesScoreDone) {
                if (enemiesValue.advance()) {
                    enemiesScoreDone = true;
                    valuesCounting = false;
                    skeleton.setAnimation(score2Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!healthScoreDone) {
                if (healthValue.advance()) {
                    healthScoreDone = true;
                    valuesCounting = false;
                    skeleton.setAnimation(score3Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!coinScoreDone) {
                if (coinValue.advance()) {
                    coinScoreDone = true;
                    valuesCounting = false;
                    skeleton.setAnimation(score4Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }
    }

    @Override
    public void keyPressed(int ID) {

    }

    @Override
    public void onAnimationComplete(int animID) {

        // The idle animation loops while the timer waits to start the first count.
        if (animID == entryAnim) {
            timer.activate();
            skeleton.setAnimation(levelClearIdle3Anim, true);
        } else if (animID == score4Anim) {
            totalScoreShown = true;
            skeleton.setAnimation(score5Anim, false);
        } else if (animID == score5Anim) {
            skeleton.setAnimation(levelClearIdleAnim, true);
            // Set only after score5: true when an ad is available and the level number is at least
            // Game.rateMeLevel.
            canDoubleCoins = PlatformService.isAdAvailable() && LevelInfo.getCurrentLevel().getNumber() >= Game.rateMeLevel;
        } else if (animID == score1Anim || animID == score2Anim || animID == score3Anim) {
            timer.activate();
        } else if (animID == restartClickAnim) {
            // Lives are reset when none remain, then checkpointInfo is cleared before
            // restartLevel(false) is called and the bullet manager is disposed.
            if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartLevel(false);
            CustomBulletManager.getInstance().dispose();
        } else if (animID == homeClickAnim) {
            skeleton.setAnimation(levelClearIdleAnim, true);
            Game.pushViewStack(508);
            CustomBulletManager.getInstance().dispose();
        } else if (animID == upgradeClickAnim) {
            skeleton.setAnimation(levelClearIdleAnim, true);
            // Coin upgrade: with too few coins the shop opens; otherwise the spend is logged with
            // the character and target level, the coins are deducted and the player is upgraded
            // one level.
            if (upgradeLevel + 1 <= maxUpgradeLevel) {
                int upgradeCost = ViewGameplay.playerQuery.getPlayer().getUpgradeCost((upgradeLevel + 1));
                if (PlayerWallet.getBalance(1) < upgradeCost)
                    gameView.showShop("levelOver");
                else {
                    ScoreManager.logCoinsSpent("LevelFail_Upgrades_" + PlayerProfile.getSelectedCharacter() + "_" + (upgradeLevel + 1), upgradeCost, "" + (LevelInfo.getLastUnlockedLevel() + 1));
                    PlayerWallet.spendCurrency(upgradeCost, 1);
                    ViewGameplay.playerQuery.getPlayer().upgrade();
                }
            }
        } else if (animID == maxUpgradeClickAnim) {
            skeleton.setAnimation(levelClearIdleAnim, true);
            if (upgradeLevel < maxUpgradeLevel) {
                // The product id is the lower-cased selected character followed by "_maxupgrade";
                // on success the player goes straight to max and ads are removed, and a failure
                // changes nothing.
                IAPManager.purchase((PlayerProfile.getSelectedCharacter().toLowerCase() + "_maxupgrade"), new IAPPurchaseListener() {
                    @Override
                    public void onPurchaseFailed(String iapId) {

                    }

                    @Override
                    public void onPurchaseSuccess(String iapId, IAPPurchase iap) {
                        ViewGameplay.playerQuery.getPlayer().upgradeToMax();
                        Game.removeAds();
                    }
                }, false);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onOfferReceived(int offerType, float percentage, String discountText) {
    }

    @Override
    public void onRewardEarned() {
        // Pays the collected coins a second time, which doubles the payout credited in onShow. It
        // then doubles the ScoreManager count and switches the static idle animation to "idle2".
        PlatformService.showMessageDialog(1, "Congratulations", LocalizationManager.getText("You earned") + " " + ScoreManager.getCoinsCollected() + " " + LocalizationManager.getText("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1, "levelFailDoubleCoins", LevelInfo.getCurrentLevel().getId());
        ScoreManager.setCoinsCollected(ScoreManager.getCoinsCollected() * 2);
        levelClearIdleAnim = PlatformService.getAnimationId("idle2");
        skeleton.setAnimation(levelClearIdleAnim, true);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onHide() {

    }

    /**
     * Returns 0 when there is no current level, 1 on a boss level, and otherwise the enemies
     * killed truncated to int.
     */
    public int getRewardScore() {
        int score = 0;

        LevelInfo level = LevelInfo.getCurrentLevel();
        if (level != null) {
            if (level.isBossLevel) {
                score = 1;
            } else {
                score = (int) ScoreManager.getEnemiesKilled();
            }
        }
        return score;
    }

    /**
     * A number counted from 0 up to its target across frames, drawn on a bone once counting for it
     * has begun.
     */
    public class IncrementingValue {
        public float step;
        public float current;
        public float target;
        public boolean active;

        public IncrementingValue(float target) {
            this.target = target;
            this.current = 0;
            // Covers the target in the number of frames Timer gives for 0.5 s; if that is 30, a
            // target of 3000 gives a step of 100, and a target of 0 gives a step of 0.
            step = target / Timer.secondsToFrames(0.5f);
        }

        public void drawValue(PolygonSpriteBatch eSB, Bone bone) {
            if (current < 0) return;
            // A value stays hidden until advance or snapToTarget first runs, so the four numbers
            // appear one after another.
            if (active) {
                Game.levelClearFont.drawString(eSB, "" + (int) current, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * 0.75f, 255, 182, 7, 255);
            }
        }

        public void snapToTarget() {
            active = true;
            current = target;
        }

        public boolean advance() {
            active = true;
            current = Utility.increment(current, step);
            // Finishes when within 0.1 of the target or past it, then lands exactly on the target,
            // so the final count never shows an overshoot.
            if(Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }else {
                return false;
            }
        }
    }
}
