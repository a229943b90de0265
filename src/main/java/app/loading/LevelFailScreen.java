/*
 * Runs the level-fail results screen. onUnload computes four score bonuses, their display texts
 * and the total, credits the run's coins and starts the entry animation. onAnimationComplete and
 * onActivate then chain a count-up: each finished animation restarts failTimer, each timer expiry
 * counts one ScoreBar, and each finished bar plays the next scoreN animation. After score4 and
 * score5 complete, bonusShown lets onPointerUp act on the restart, home and upgrade buttons.
 * renderFront and the count-up read the bars and texts created in onUnload, so onUnload must run
 * before either.
 */
package app.loading;

import game.item.NumberFormatter;

import collision.ButtonGroup;

import app.core.Messenger;
import util.GameUtils;

import app.booster.ResourceListener;
import app.gui.ActionListener;
import app.credits.GameplayView;
import app.collections.HashMapWrapper;
import app.gameplay.GameProgress;
import app.gameplay.CurrencyWallet;
import app.trail.CollisionWorld;
import app.effects.AttemptTracker;
import app.valsavia.Analytics;
import debug.Logger;
import app.billing.Callback;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

public class LevelFailScreen extends GameScreen implements ActionListener {
    /**
     * Animation ids from GameUtils.getStringId. onAnimationComplete compares each finished id with
     * them to decide the next step, and onPointerUp starts the click animations by id.
     */
    public static final int entryId = GameUtils.getStringId("entry");
    public static final int score1Id = GameUtils.getStringId("score1");
    public static final int score2Id = GameUtils.getStringId("score2");
    public static final int score3Id = GameUtils.getStringId("score3");
    public static final int score4Id = GameUtils.getStringId("score4");
    public static final int score5Id = GameUtils.getStringId("score5");
    /**
     * These ids are static and non-final. onClose reassigns levelClearIdleId, and that change
     * carries over to every later instance.
     */
    public static int levelClearIdleId = GameUtils.getStringId("levelClearIdle");
    public static int levelClearIdle3Id = GameUtils.getStringId("levelClearIdle3");
    public static final int restartClickId = GameUtils.getStringId("restartClick");
    public static final int homeClickId = GameUtils.getStringId("homeClick");
    public static int upgradeClickId = GameUtils.getStringId("upgradeClick");
    public static int maxUpgradeClickId = GameUtils.getStringId("maxUpgradeClick");
    public SpineSkeletonWrapper screenView;

    /**
     * Created in onUnload, one per score row. onActivate counts them up one at a time, in the
     * order time, kills, health, coins.
     */
    public ScoreBar timeScoreBar, killsScoreBar, healthScoreBar, coinScoreBar;

    public Bone timeBone, killsBone, healthBone, coinBone, totalBone;
    public Bone timeScoreBone, killsScoreBone, healthScoreBone, coinScoreBone;
    public Bone levelBone;
    public Bone upgradeBone, maxUpgradeBone, levelTextBone;


    public ButtonGroup uiController;
    /**
     * Mark the rows that have finished counting. onActivate tests them in order, so only the first
     * unfinished row advances.
     */
    public boolean score1Done, score2Done, score3Done, score4Done;
    public FrameTimer failTimer;
    /**
     * animating is true only while a bar is counting between a timer expiry and that bar's finish.
     * canRate is set once score5 completes.
     */
    public boolean canRate, animating;
    public String scoreText, killsText, healthText, coinsText, totalText;
    /**
     * Gates the buttons in onPointerUp and the gold total in renderFront. It is set when score4
     * completes or when the count-up is skipped.
     */
    public boolean bonusShown;
    public boolean upgradesEnabled;
    public boolean finished;
    /**
     * currentUpgradeLevel is clamped to 0..4 from the player's level. Both are refreshed on each
     * onActivate while upgrades are enabled.
     */
    public int currentUpgradeLevel, maxUpgradeLevel;

    public LevelFailScreen(int id, GameView parent) {
        super(id, parent, "ScreenLevelFail");
        int startUpgradeLevel = (int)GeometryUtils.clamp(0.0f, 4.0f, GameplayView.levelWorld.getPlayer().getUpgradeLevel(false));
        currentUpgradeLevel = startUpgradeLevel;
        maxUpgradeLevel = GameplayView.levelWorld.getPlayer().getMaxUpgradeLevel();
        // Decided once, here. It also picks which game-over skeleton is loaded, and the upgrade
        // bones are only looked up when it is true. renderFront tests the same flag before drawing
        // on those bones.
        upgradesEnabled = GameController.showPlayerUpgrade && currentUpgradeLevel < maxUpgradeLevel;
        GameAssets.loadGameOverSkeleton(upgradesEnabled);
        screenView = new SpineSkeletonWrapper(this, GameAssets.gameOverSkeleton);
        uiController = new ButtonGroup(screenView.skeleton);
        // Places the skeleton at half of screenWidth and screenHeight, the same centre the dim
        // overlay is drawn around.
        screenView.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // Half-second pause between rows. onAnimationComplete restarts it after the entry and
        // after each score1–score3 animation.
        failTimer = new FrameTimer(0.5f);
        timeBone = screenView.skeleton.findBone("time");
        killsBone = screenView.skeleton.findBone("enemiesKilled");
        healthBone = screenView.skeleton.findBone("healthRemaining");
        coinBone = screenView.skeleton.findBone("coinCollected");
        totalBone = screenView.skeleton.findBone("totalScore");

        timeScoreBone = screenView.skeleton.findBone("timeScore");
        killsScoreBone = screenView.skeleton.findBone("enemiesKilledScore");
        healthScoreBone = screenView.skeleton.findBone("healthRemainingScore");
        coinScoreBone = screenView.skeleton.findBone("coinCollectedScore");

        levelBone = screenView.skeleton.findBone("currentLevel");

        // When upgrades are disabled, these three bones stay null.
        if (upgradesEnabled){
            upgradeBone = screenView.skeleton.findBone("upgradeButton");
            maxUpgradeBone = screenView.skeleton.findBone("maxUpgradeButton");
            levelTextBone = screenView.skeleton.findBone("level");
        }
    }

    /**
     * Any exception while building or sending the Level_Fail event is caught and only logged, so
     * onUnload continues with scoring.
     */
    public final void logLevelFailEvent() {
        try {
            HashMapWrapper<String, Object> params = new HashMapWrapper<String, Object>();
            params.put("playerPosition", GameplayView.levelWorld.getPlayer().position);
            params.put("currency", ""+CurrencyWallet.getBalance(1));
            params.put("level", ""+LevelManager.getCurrentLevel().getDisplayName());
            params.put("unlockedLevel", LevelManager.getUnlockedLevel()+1);
            params.put("attempt", AttemptTracker.currentAttempt);
            params.put("checksum", LevelManager.getMapName());
            Analytics.logEvent("Level_Fail", params, false);


        }
        catch (Exception ignored){
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {
    }

    @Override
    public void onKeyDown(int arg0) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivate() {
        // Re-reads the levels on every call, so a purchase made through the upgrade button is
        // shown in the labels and cost on the next frame.
        if (upgradesEnabled) {
            int startUpgradeLevel = (int) GeometryUtils.clamp(0.0f, 4.0f, GameplayView.levelWorld.getPlayer().getUpgradeLevel(false));
            currentUpgradeLevel = startUpgradeLevel;
            maxUpgradeLevel = GameplayView.levelWorld.getPlayer().getMaxUpgradeLevel();
            screenView.skeleton.setAttachment("player", "" + GameProgress.getCurrentSkin());
        }
        screenView.update();
        uiController.update();
        // A timer expiry starts one row's count and the looping sound 367. Each row's finish stops
        // that sound and plays 223 once.
        if (failTimer.tick()){
            animating = true;
            failTimer.stop();
            SoundManager.playSound(367, true);
        }
        // Finishing a row clears animating and plays that row's scoreN animation. Its completion
        // restarts failTimer, which starts the next row. After row 4, score4's completion plays
        // score5 instead of restarting the timer.
        if (animating) {
            if (!score1Done){
                if (timeScoreBar.update()){
                    score1Done = true;
                    animating = false;
                    screenView.setAnimationLooped(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);

                }
            } else if (!score2Done){
                if (killsScoreBar.update()){
                    score2Done = true;
                    animating = false;
                    screenView.setAnimationLooped(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!score3Done){
                if (healthScoreBar.update()){
                    score3Done = true;
                    animating = false;
                    screenView.setAnimationLooped(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!score4Done){
                if (coinScoreBar.update()){
                    score4Done = true;
                    animating = false;
                    screenView.setAnimationLooped(score4Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }
    }

    /**
     * A boss level always counts as one kill, and no current level counts as zero. Otherwise the
     * kill count is GameStats.getHits truncated to int.
     */
    public int getEnemiesKilled() {
        LevelInfo levelInfo = LevelManager.getCurrentLevel();
        if (levelInfo != null) {
            if (levelInfo.isBossLevel) return 1; // return 1 if it's a boss level
            return (int) GameStats.getHits();
        }
        return 0;
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {}

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void onAnimationComplete(int id) {
        // The entry animation finished: start the first row's delay and loop the idle3 animation.
        if (id == entryId) {
            failTimer.restart();
            screenView.setAnimationLooped(levelClearIdle3Id, true);

        } else if (id == score4Id){
            // Count-up done. From here taps go to the buttons, and the total is drawn.
            bonusShown = true;
            screenView.setAnimationLooped(score5Id, false);
        } else if (id == score5Id){
            screenView.setAnimationLooped(levelClearIdleId, true);
            // Rating is offered only when rate-me is enabled and the current level number has
            // reached GameController.rateMeLevel.
            canRate = GameUtils.isRateMeEnabled() && LevelManager.getCurrentLevel().getLevelNumber() >= GameController.rateMeLevel;
        } else if (id == score1Id || id == score2Id || id == score3Id){
            failTimer.restart();
        } else if (id == restartClickId) { //go back to gamePlay view

            // With no lives left, lives are refilled before the restart so the replay can begin.
            if (GameProgress.getLives() <= 0){
                GameProgress.resetLives();
            }
            // levelConfig is cleared before restartLevel, and collision bodies are cleared after
            // it.
            GameplayView.levelConfig = null;
            GameplayView.restartLevel(false);
            CollisionWorld.getInstance().clearAll();

        } else if (id == homeClickId) {

            screenView.setAnimationLooped(levelClearIdleId, true);
            GameController.requestScreen(508);
            CollisionWorld.getInstance().clearAll();


        } else if (id == upgradeClickId){
            screenView.setAnimationLooped(levelClearIdleId, true);
            // The cost is for the next level. The coin sink is logged before spending, and with
            // too few coins only the shop opens and nothing is spent.
            if (currentUpgradeLevel + 1 <= maxUpgradeLevel){
                int upgradeAmount = GameplayView.levelWorld.getPlayer().getUpgradeCost(currentUpgradeLevel + 1);
                if (CurrencyWallet.getBalance(1) >= upgradeAmount) {
                    GameStats.sendCoinsSink("LevelFail_Upgrades_" + GameProgress.getCurrentSkin() + "_" + (currentUpgradeLevel + 1), upgradeAmount, (LevelManager.getUnlockedLevel() + 1) + "");

                    CurrencyWallet.spendCurrency(upgradeAmount, 1);
                    GameplayView.levelWorld.getPlayer().upgrade();

                } else {
                    owner.purchaseItem("levelOver");
                }
            }
        } else if (id == maxUpgradeClickId){
            screenView.setAnimationLooped(levelClearIdleId, true);
            // The player's max upgrade and ad removal happen only in onResourceLoaded, after
            // Messenger reports the skin's "_maxupgrade" resource. The click itself changes
            // nothing.
            if (currentUpgradeLevel < maxUpgradeLevel){
                Messenger.request(GameProgress.getCurrentSkin().toLowerCase() + "_maxupgrade", new ResourceListener() {

                    @Override
                    public void onResourceUnloaded(String s) {}

                    @Override
                    public void onResourceLoaded(String s, Callback c) {
                        GameplayView.levelWorld.getPlayer().maxUpgrade();
                        GameController.removeAds();
                    }
                }, false);
            }
        }

    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
        // onUnload may run more than once. This guard makes analytics, scoring and the coin credit
        // happen only on the first call.
        if (finished){
            return;
        }
        finished = true;

        // Analytics are logged before the score values are computed. A logging failure is
        // swallowed inside logLevelFailEvent.
        logLevelFailEvent();
        float healthRatio = ((GameplayView.levelWorld.getPlayer().currentHP / GameplayView.levelWorld.getPlayer().maxHP) * 1.f);
        // 100 points per coin. For example, 12 coins give 1200.
        int coinsScoreBonus = GameStats.getCoins() * 100;
        int distance = GameplayView.levelWorld.getPlayer().distance;


        // The distance is clamped to coinRange..distanceScale, so the scaled value below stays
        // between 0 and 1.
        int clampedDistance = (int) GeometryUtils.clamp(GameStats.coinRange, GameStats.distanceScale, distance);
        float minDistance = GameStats.coinRange;
        // Shorter runs score higher. For example, with coinRange 100, distanceScale 1100 and
        // distance 600, scaledDistance = 1 - 500/1000 = 0.5. With scoreBase 1000 and
        // scoreMultiplier 5000, the bonus is 0.5 × 4000 + 1000 = 3000.
        float scaledDistance = 1.0f - ((clampedDistance - minDistance)/(GameStats.distanceScale - minDistance));
        int distanceScoreBonus = (int) ((scaledDistance) * (GameStats.scoreMultiplier - GameStats.scoreBase) + GameStats.scoreBase);
        // 1000 points per kill, so a boss level always gives 1000.
        int enemiesKilledScoreBonus = getEnemiesKilled() * 1000;
        // A health ratio of 0.25 gives 2500 points, and the health text below shows 25.
        int healthLeftScoreBonus = (int) (healthRatio * 10000);


        timeScoreBar = new ScoreBar(distanceScoreBonus);
        killsScoreBar = new ScoreBar(enemiesKilledScoreBonus);
        healthScoreBar = new ScoreBar(healthLeftScoreBonus);
        coinScoreBar = new ScoreBar(coinsScoreBonus);


        // The entry animation's completion in onAnimationComplete starts the whole count-up chain.
        screenView.setAnimationInternal(entryId, 1);
        screenView.update();

        // Continuing the examples above: 3000 + 1200 + 1000 + 2500 = 7700.
        int totalBonus = distanceScoreBonus + coinsScoreBonus + enemiesKilledScoreBonus + healthLeftScoreBonus;
        // scoreText must stay a plain integer string, because renderFront parses it back with
        // Integer.parseInt.
        scoreText = distance + "";
        killsText = getEnemiesKilled() + "";
        healthText = ((int) (healthRatio * 100)) + "";
        coinsText = GameStats.getCoins() + "";
        totalText = totalBonus + "";
        // Coins are credited once here. onClose credits the same amount again.
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelFailCoins", LevelManager.getCurrentLevel().getDisplayName());

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onClose() {
        // The dialog shows the coin count from before doubling. That same count is then credited,
        // and only afterwards is GameStats' coin count doubled.
        GameUtils.showDialog(1,"Congratulations", LocalizationManager.translate("You earned") + " " + GameStats.getCoins() + " " + LocalizationManager.translate("extra Coins") + ".");
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelFailDoubleCoins", LevelManager.getCurrentLevel().getDisplayName());
        GameStats.setCoins(GameStats.getCoins() * 2);
        levelClearIdleId = GameUtils.getStringId("idle2");
        // The new idle id is stored statically, so it also applies to the home and upgrade clicks
        // that reuse levelClearIdleId.
        screenView.setAnimationLooped(levelClearIdleId, true);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Buttons answer only after bonusShown. An upgrade click is ignored at max level, or while
        // its own click animation is already playing, so repeated taps do not restart it.
        if (bonusShown) {
            String clicked = uiController.getBoxAt(x, y);

            if (clicked.equals("restart_box") && bonusShown) {
                screenView.setAnimationInternal(restartClickId, 1);
            } else if (clicked.equals("home_box")) {
                screenView.setAnimationInternal(homeClickId, 1);
            }else if(clicked.equals("upgradeButton_box")){
                if(currentUpgradeLevel < maxUpgradeLevel && screenView.currentAnimId != upgradeClickId){
                    screenView.setAnimationLooped(upgradeClickId, false);
                }
            }else if(clicked.equals("maxUpgrade_box")){
                if(currentUpgradeLevel < maxUpgradeLevel && screenView.currentAnimId != maxUpgradeClickId){
                    screenView.setAnimationLooped(maxUpgradeClickId, false);
                }
            }

        } else if (screenView.currentAnimId != entryId) {
            //IF FAIL SCREEN ANIMATION IS NOT FINISHED YET THEN SHOW EVERYTHING AT ONCE
            animating = false;
            failTimer.stop();
            SoundManager.stopSound(367);
            screenView.setAnimationLooped(score5Id, false);
            bonusShown = true;
            // Setting all four flags stops onActivate from advancing any further row.
            score1Done = score2Done = score4Done = score3Done = true;

            // finish sets each bar to its target and marks it done, so drawValue shows the full
            // values right away.
            timeScoreBar.finish();
            killsScoreBar.finish();
            coinScoreBar.finish();
            healthScoreBar.finish();

        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {}

    @Override
    public void onConfirm() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch pp) {
        GameScene.getInstance().paintEntities(pp);
    }

    @Override
    public void renderFront(PolygonSpriteBatch pp){

        // The dim overlay spans from -20% to 120% of each screen dimension, covering the screen
        // with margin at alpha 100.
        Bitmap.drawPixelRect(pp, -GameManager.screenWidth * 0.20f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeletonWrapper.renderWithDefaults(pp, screenView.skeleton);

        // Each bar draws its value only after its first update or finish. Rows that have not
        // started stay blank.
        timeScoreBar.drawValue(pp, timeScoreBone);
        killsScoreBar.drawValue(pp, killsScoreBone);
        healthScoreBar.drawValue(pp, healthScoreBone);
        coinScoreBar.drawValue(pp, coinScoreBone);


        GameController.levelClearFont.drawAtBone(pp, LevelManager.getCurrentLevel().getName().toUpperCase() + " FAILED", levelBone);
        // The distance is formatted through NumberFormatter, and any spaces in the result are
        // removed.
        GameController.levelClearFont.drawString(pp, ""+ NumberFormatter.format(Integer.parseInt(scoreText)).replace(" ", ""), timeBone.getWorldX(), timeBone.getWorldY(), timeBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawString(pp, killsText + "", killsBone.getWorldX(), killsBone.getWorldY(), killsBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawString(pp, healthText + "", healthBone.getWorldX(), healthBone.getWorldY(), healthBone.getScaleX() * 0.75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawString(pp, coinsText + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX() * 0.75f, 255, 255, 255, 255);

        if (bonusShown){
            GameController.levelClearFont.drawString(pp, totalText + "", totalBone.getWorldX(), totalBone.getWorldY(), totalBone.getScaleX() * 0.75f, 255, 182, 7, 255);
        }
        if(upgradesEnabled){
            // Shows the current level and the cost of the next level. Once the current level
            // reaches the maximum, all three labels read MAX.
            if (currentUpgradeLevel + 1 <= maxUpgradeLevel){
                int upgradeAmount = GameplayView.levelWorld.getPlayer().getUpgradeCost(currentUpgradeLevel + 1);
                GameController.blackWhiteSmallFont.drawAtBone(pp, "LEVEL " + currentUpgradeLevel, levelTextBone);
                GameController.blackWhiteSmallFont.drawAtBone(pp, "~" + upgradeAmount, upgradeBone);
                GameController.blackWhiteSmallFont.drawAtBone(pp, "BUY", maxUpgradeBone);
            }else {
                GameController.blackWhiteSmallFont.drawAtBone(pp, "MAX", levelTextBone);
                GameController.blackWhiteSmallFont.drawAtBone(pp, "MAX", upgradeBone);
                GameController.blackWhiteSmallFont.drawAtBone(pp, "MAX", maxUpgradeBone);
            }
        }

    }

    // Counts a score value up towards its target over half a second
    public class ScoreBar {
        /**
         * speed is the amount added per update, and done means the value may be drawn.
         */
        public float current, target, speed;
        public boolean done;


        public ScoreBar(float targetValue) {
            target = targetValue;
            current = 0;
            // Spreads the target over the frames in half a second. If secondsToFrames(0.5f) were
            // 30, a target of 3000 would rise by 100 per update. A target of 0 gives speed 0 and
            // finishes on the first update.
            speed = targetValue / FrameTimer.secondsToFrames(0.5f);
        }

        public void drawValue(PolygonSpriteBatch pp, Bone bone) {
            // A negative value, or a bar that has never been updated or finished, is not drawn.
            if (current < 0.0f) return;
            if (!done) return;

            GameController.levelClearFont.drawString(pp, ((int) current) + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * 0.75f, 255, 182, 7, 255);
        }

        public void finish(){
            done = true;
            current = target;
        }

        public boolean update() {
            // done is set before the step, so the value appears from the first counting frame.
            done = true;
            current = GeometryUtils.add(current, speed);

            // Snaps to the target when within 0.1 or past it. This absorbs float drift, so the bar
            // never shows a value above its target.
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }
}
