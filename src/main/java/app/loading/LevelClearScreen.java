/*
 * Runs the level-clear results screen. It builds a Spine skeleton whose named bones anchor every
 * label, scores the finished level, and plays a staged reveal. onUnload computes four part-scores
 * and starts the entry animation. onActivate, called repeatedly, ticks a delay timer and advances
 * one ScoreCounter at a time; each finished meter starts a score animation, and when that
 * animation completes, onAnimationComplete restarts the timer for the next meter. Once the last
 * score animation ends, resultsStarted lets taps reach the buttons, whose click animations trigger
 * navigation, rewarded coins, the shop or upgrades when they complete. A premium save popup, when
 * present, takes input, updates and messages ahead of the rest.
 */
package app.loading;

import app.booster.BoosterButton;
import app.booster.BoosterManager;
import app.booster.GamePlayHud;
import app.booster.ResourceListener;
import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.credits.LevelSelectView;
import app.difficulty.DynamicDifficulty;
import app.effects.AttemptTracker;
import app.effects.ConfettiEffect;
import app.effects.LevelScores;
import app.effects.TutorialManager;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.gui.ActionListener;
import app.valsavia.Analytics;
import screens.LoadingScreen;
import com.taltavik.newgameproject.screens.PostNotificationRuntimePermissionManager;
import app.storage.Connectivity;
import app.trail.CollisionWorld;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.ButtonFactory;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.newgameproject.OfflineLevelManager;
import com.taltavik.newgameproject.OffsetPosition;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

import game.item.NumberFormatter;

import util.GameUtils;
import app.core.Messenger;
import app.collections.ObjectList;
import util.Prefs;
import app.core.ScreenCallbacks;

import app.entity.SpineAnimationData;

import app.billing.Callback;

import debug.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelClearScreen extends GameScreen implements ActionListener, ScreenCallbacks {
    /**
     * Animation ids resolved from names once at class load. onAnimationComplete compares its
     * trackIndex against them, and the touch handler compares the skeleton wrapper's currentAnimId
     * against them.
     */
    public static final int entryId = GameUtils.idOf("entry");
    public static final int score1Id = GameUtils.idOf("score1");
    public static final int score2Id = GameUtils.idOf("score2");
    public static final int score3Id = GameUtils.idOf("score3");
    public static final int score4Id = GameUtils.idOf("score4");
    public static final int score5Id = GameUtils.idOf("score5");
    public static int plusClickId = GameUtils.idOf("plusClick");
    /**
     * Non-final because onClose switches it to the "levelClearIdle2" id after the coin doubling,
     * and onUnload and releaseStatics set it back. Every later return to idle uses whatever value
     * it holds.
     */
    public static int levelClearIdleId = GameUtils.idOf("levelClearIdle");
    public static int levelClearIdle3Id = GameUtils.idOf("levelClearIdle3");
    public static final int nextClickId = GameUtils.idOf("nextClick");
    public static final int doubleCoinsClickId = GameUtils.idOf("doubleCoinsClick");
    public static int upgradeClickId = GameUtils.idOf("upgradeClick");
    public static int maxUpgradeClickId = GameUtils.idOf("maxUpgradeClick");
    /**
     * Additive effects added through addVfx, updated and pruned in onActivate, and drawn near the
     * end of renderFront.
     */
    public ObjectList vfxList = new ObjectList();
    public RatePromptScreen ratePrompt;
    /**
     * Set during dispose so a nested call returns at once; reset when dispose ends.
     */
    public boolean disposing2 = false;
    public String timeText;
    public String enemiesKilledText;
    public String healthText;
    public String coinCollectedText;
    /**
     * The four meter flags are set in the order time, enemies, health, coins. onActivate advances
     * only the first meter whose flag is still false, and a skipping tap sets all four.
     */
    public boolean firstMeterDone;
    public boolean secondMeterDone;
    public boolean thirdMeterDone;
    public boolean fourthMeterDone;
    public String totalScoreText;
    /**
     * Decided when the score5 animation completes. While true, the rate prompt draws and receives
     * pointer input in place of the save button and popup.
     */
    public boolean showRatePrompt;
    public boolean isNewHighScore = false;
    /**
     * Set when the results appear. Together with isNewHighScore it makes onActivate show the
     * "sticker" attachment.
     */
    public boolean stickerPending;
    public boolean survivalUnlockPending;
    /**
     * Guards the one-time results setup in onUnload; later calls only save the difficulty
     * parameters.
     */
    public boolean initialized;
    public BoosterButton selectedButton;
    public Slot playerSlot;
    /**
     * Read from the player when the field is initialized, before the constructor body runs, and
     * clamped with bounds 0 and 4. onActivate refreshes it while upgrades are enabled.
     */
    public int upgradeLevel = (int) GeometryUtils.clamp(0, 4, GameplayView.levelWorld.getPlayer().getUpgradeLevel(false));
    public int maxUpgradeLevel;
    public boolean upgradeEnabled;
    public SpineSkeletonWrapper skeletonScreen;
    public ButtonGroup buttonHitTester;
    /**
     * True while a meter is counting and the looping sound 367 plays. Cleared when that meter
     * reaches its target, so the delay timer can pace the next one.
     */
    public boolean countingUp;
    /**
     * Half-second pause before each meter starts. It is restarted when the entry or score1 to
     * score3 animations complete, and stopped once it fires.
     */
    public FrameTimer delayTimer;
    /**
     * False until the score4 animation finishes or a tap skips ahead. Until then, taps do not
     * reach the buttons and the total score is not drawn.
     */
    public boolean resultsStarted;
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
    public Bone coinBone;
    public ObjectList vfxToRemove;
    public Bone upgradeButtonBone;
    public Bone maxUpgradeButtonBone;
    public Bone levelBone;
    public ScoreCounter timeScoreMeter;
    public ScoreCounter enemyScoreMeter;
    public ScoreCounter healthScoreMeter;
    public ScoreCounter coinScoreMeter;
    public Button saveButton;
    public SaveYourProgressPopUp saveProgressPopUp;

    public LevelClearScreen(int screenId, GameView view) {
        super(screenId, view, "ScreenLevelClear");
        // maxUpgradeLevel is stored here and also serves as the cap for the upgrade switch. The
        // upgrade variant of the assets loads only when the switch is on.
        int levelCap = maxUpgradeLevel = GameplayView.levelWorld.getPlayer().getMaxUpgradeLevel();
        upgradeEnabled = GameController.showPlayerUpgrade && upgradeLevel < levelCap;
        GameAssets.loadLevelClearAssets(upgradeEnabled);
        skeletonScreen = new SpineSkeletonWrapper(this, GameAssets.levelClearSkeleton);

        buttonHitTester = new ButtonGroup(skeletonScreen.skeleton);
        // Places the skeleton root at the screen center; every label below is drawn at some bone's
        // world position.
        skeletonScreen.skeleton.setPosition(GameManager.screenWidth / (float) 2, GameManager.screenHeight / (float) 2);

        delayTimer = new FrameTimer(0.5f);

        // Bones that anchor the label text drawn in renderFront. The *Score bones below carry the
        // animated ScoreCounter values.
        timeBone = skeletonScreen.skeleton.findBone("time");
        enemiesKilledBone = skeletonScreen.skeleton.findBone("enemiesKilled");
        healthRemainingBone = skeletonScreen.skeleton.findBone("healthRemaining");
        coinCollectedBone = skeletonScreen.skeleton.findBone("coinCollected");
        totalScoreBone = skeletonScreen.skeleton.findBone("totalScore");

        timeScoreBone = skeletonScreen.skeleton.findBone("timeScore");
        enemiesKilledScoreBone = skeletonScreen.skeleton.findBone("enemiesKilledScore");
        healthRemainingScoreBone = skeletonScreen.skeleton.findBone("healthRemainingScore");
        coinCollectedScoreBone = skeletonScreen.skeleton.findBone("coinCollectedScore");

        currentLevelBone = skeletonScreen.skeleton.findBone("currentLevel");
        coinBone = skeletonScreen.skeleton.findBone("coin");

        ratePrompt = new RatePromptScreen(this);

        // Cleared first, so a level without extraData shows no boosters; renderFront, onActivate
        // and the touch handler all skip boosters while items is null. items and extraItems are
        // always assigned together here.
        BoosterManager.items = null;
        BoosterManager.extraItems = null;
        // Each key of the level's extraData names a booster, and its value holds that booster's
        // count as a string.
        if (LevelManager.getCurrentLevel().extraData != null) {
            JSONObject extraData = LevelManager.getCurrentLevel().extraData;
            Iterator<String> itr = extraData.keys();
            ObjectList arr = new ObjectList();
            while (itr.hasNext()) {
                arr.add(itr.next());
            }
            String[] stringArr = (String[]) arr.toArray();
            SelectionList selectionList = new SelectionList(stringArr);
            Logger.log("");

            Bone[] boostersBones = new Bone[4];


            // Bones booster1 to booster4 place the four booster buttons.
            for (int i = 0; i < 4; i++) {
                boostersBones[i] = skeletonScreen.skeleton.findBone("booster" + (i + 1));
            }

            SpineAnimationData boosterAnimationData = new SpineAnimationData("Images/GUI/LevelClearScreen/boosters", 0.5f);
            BoosterManager.items = new BoosterButton[4];
            // Each of the four slots takes selectionList.next() as its booster name. A
            // JSONException while reading the value is printed and leaves the count at 0.
            for (int i = 0; i < BoosterManager.items.length; i++) {
                String sel = (String) selectionList.next();
                int count = 0;
                try {
                    count = Integer.parseInt(extraData.getString(sel));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BoosterManager.items[i] = new BoosterButton(this, boosterAnimationData, sel, count, boostersBones[i]);
            }

            // Two fixed extra boosters at bones item1 and item2, both created with count 0.
            BoosterManager.extraItems = new BoosterButton[2];
            Bone item1 = skeletonScreen.skeleton.findBone("item1");
            Bone item2 = skeletonScreen.skeleton.findBone("item2");
            BoosterManager.extraItems[0] = new BoosterButton(this, boosterAnimationData, BoosterManager.additionalHealthBooster, 0, item1);
            BoosterManager.extraItems[1] = new BoosterButton(this, boosterAnimationData, BoosterManager.differentGunsBooster, 0, item2);
        }

        vfxToRemove = new ObjectList();

        // These bones are only looked up when the upgrade assets are loaded; renderFront checks
        // upgradeButtonBone for null before drawing upgrade labels.
        if (upgradeEnabled) {
            upgradeButtonBone = skeletonScreen.skeleton.findBone("upgradeButton");
            maxUpgradeButtonBone = skeletonScreen.skeleton.findBone("maxUpgradeButton");
            levelBone = skeletonScreen.skeleton.findBone("level");
        }
        // Premium players get the save popup and its button. Both are created together, so
        // isSaveButtonPressed can reach the popup whenever the button exists.
        if (GameController.isPremium()) {
            saveProgressPopUp = new SaveYourProgressPopUp(439, view, "saveYourProgress", this);

            // The button position is shared through GameController and gets its default only if no
            // position has been set yet.
            if (GameController.cloudSyncBtnPosition == null)
                GameController.cloudSyncBtnPosition = new OffsetPosition("190+offset,90");
            SpineAnimationData animData = new SpineAnimationData("Images/GUI/buttons_skeleton/", 0.8f);
            String[] animations = new String[]{
                    "saveYourProgress",
                    "saveYourProgress",
                    "saveYourProgressPreassed",
                    "saveYourProgressPreassed"
            };
            saveButton = ButtonFactory.createButton(1, animData, GameController.cloudSyncBtnPosition.getPosX(), GameController.cloudSyncBtnPosition.getPosY(), animations, this);
        }

    }

    @Override
    public void onMessage(String message) {
        // Messages and commands go only to the save popup and are dropped for non-premium players.
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onMessage(message);
        }
    }

    @Override
    public void onCommand(int cmd, int subCmd, String[] p) {
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onCommand(cmd, subCmd, p);
        }
    }


    public void addVfx(AdditiveVFX vfx) {
        vfxList.add(vfx);
    }

    /**
     * Builds and sends the Level_Clear event. Any exception while doing so is logged and
     * swallowed, so the clear flow continues. unlockedLevel is sent as getUnlockedLevel() plus
     * one, and waveNumber only when waves are enabled.
     */
    private void sendLevelClearAnalytics() {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("attempt", GameplayView.attemptCount);
            params.put("currency", CurrencyWallet.getBalance(1) + "");
            params.put("level", LevelManager.getCurrentLevel().getDisplayName() + "");
            params.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            params.put("checksum", LevelManager.getMapName());
            if (LevelWaveManager.isEnabled()) {
                params.put("waveNumber", GamePlayHud.waveNumber);
            }
            Analytics.logEvent("Level_Clear", params, false);
        } catch (Exception e) {
            Logger.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * A boss level counts as one kill; otherwise GameStats.getHits() is cast to int. With no
     * current level the count is 0. onUnload multiplies this by 1000 for the enemy score.
     */
    public int getEnemiesKilled() {
        LevelInfo level = LevelManager.getCurrentLevel();
        if (level != null) {
            if (level.isBossLevel)
                return 1;
            else {
                return (int) GameStats.getHits();
            }
        }

        return 0;
    }

    /**
     * In loadout mode it goes to screen 508 when isPlayCountAboveThree() holds, or else builds a
     * room level from the play count and loads it through screen 500. Otherwise the next level
     * starts only if the current one is below the last index, not customized and has a successor;
     * any other case starts the bonus level. Every path then clears the CollisionWorld.
     */
    public void onNextLevelClicked() {
        if (LevelManager.isLoadoutEnabled()) {
            if (LevelManager.isPlayCountAboveThree()) {
                GameController.requestScreen(508);
            } else {
                LevelManager.setCurrentLevel(LevelManager.createRoomLevel(LevelManager.getPlayCount()));
                GameController.requestScreen(500);
            }
        } else {
            if (LevelManager.getCurrentLevel().getLevelIndex() < LevelSelectView.maxLevels - 1 && !LevelManager.getCurrentLevel().isCustomized && LevelManager.getNextLevel() != null) {
                showRatePrompt = false;
                advanceToNextLevel();
                GameStats.saveCoinsCollected();
                GameManager.showTutorial = true;
            } else {
                LevelManager.startBonusLevel();
                GameController.requestScreen(500);
            }
        }
        CollisionWorld.getInstance().clearAll();
    }

    /**
     * Bookkeeping for a shown clear. It counts offline clears, then either bumps the loadout play
     * count or moves LevelManager past a non-final level. It then decides survivalUnlockPending,
     * credits the level's coins to wallet 1 and sends analytics.
     */
    public void onLevelClearShown() {
        if (Connectivity.isOffline()) {
            OfflineLevelManager.incrementOfflineLevels();
        }

        if (LevelManager.isLoadoutEnabled()) {
            LevelManager.incrementPlayCount();
        } else {
            //If we arent at the last level, we will probably be going to next level
            if (LevelManager.getCurrentLevel().getLevelIndex() < LevelSelectView.maxLevels - 1) {
                LevelManager.advanceToNextLevel();
            }
        }
        if (!LevelManager.isLoadoutEnabled())
            AttemptTracker.restartLevel();
        // The pref is stored as a string and parsed; a missing key reads as "false".
        boolean alreadyShown = Boolean.parseBoolean(Prefs.getString("survivalUnlockShown", "false"));
        // Either condition sets survivalUnlockPending. The next tap then goes through
        // requestScreen(508) instead of onNextLevelClicked.
        if ((LevelManager.getUnlockedLevel() > GameController.survivalUnlockLevel - 1 && !alreadyShown)) {
            survivalUnlockPending = true;
        } else if ((LevelManager.getUnlockedLevel() > GameController.upgradeUnlockLevel - 1 && !TutorialManager.getInstance().isPurchaseTutorialShown())) {
            survivalUnlockPending = true;
        }

        // Credits the base coin amount; onClose credits the same amount a second time when coins
        // are doubled.
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelClearCoins", LevelManager.getCurrentLevel().getDisplayName());
        sendLevelClearAnalytics();
    }

    /**
     * getNextLevel() is non-null here because onNextLevelClicked checks it before calling this.
     */
    private void advanceToNextLevel() {
        LevelManager.getCurrentLevel().setCleared(true);
        LevelManager.startLevelById(LevelManager.getNextLevel().getLevelIndex());
        GameController.requestScreen(500);

    }

    @Override
    public void dispose() {
        // Releases the skeleton, the rate prompt, the selected booster and every effect in both
        // VFX lists before GameScreen.dispose. vfxList becomes null, and renderFront and
        // onActivate read it without a null check, so they rely on running before dispose.
        if (disposing2)
            return;
        disposing2 = true;
        if (skeletonScreen != null) skeletonScreen.dispose();
        skeletonScreen = null;
        if (ratePrompt != null) {
            ratePrompt.dispose();
        }
        if (selectedButton != null) selectedButton.dispose();
        if (vfxList != null) {
            for (int i = 0; i < vfxList.size(); ++i) {
                AdditiveVFX vfx = (AdditiveVFX) vfxList.get(i);
                vfx.deallocate();
            }
        }

        vfxList = null;
        if (vfxToRemove != null) {
            for (int i = 0; i < vfxToRemove.size(); ++i) {
                AdditiveVFX vfx = (AdditiveVFX) vfxToRemove.get(i);
                vfx.deallocate();
            }
        }
        vfxToRemove = null;
        super.dispose();
        disposing2 = false;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String name) {
        // Animation events reach the save popup only while it is visible.
        if (saveProgressPopUp != null && saveProgressPopUp.visible)
            saveProgressPopUp.onAnimationEvent(trackIndex, time, name);
    }

    /**
     * Drives the reveal sequence. Entry starts the delay timer and the idle3 loop; score1 to
     * score3 restart the timer for the next meter. score4 opens the results and plays score5.
     * score5 settles into idle and shows the rate prompt only when online and at or past the
     * rateMeLevel index.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {

        if (trackIndex == entryId) {
            delayTimer.restart();
            skeletonScreen.setAnimationLooped(levelClearIdle3Id, true);
        } else if (trackIndex == score4Id) {
            resultsStarted = true;
            skeletonScreen.setAnimationLooped(score5Id, false);
            stickerPending = true;
        } else if (trackIndex == score5Id) {
            skeletonScreen.setAnimationLooped(levelClearIdleId, true);
            showRatePrompt = GameUtils.isOnline() && LevelManager.getCurrentLevel().getLevelIndex() >= GameController.rateMeLevel;
        } else if (trackIndex == score1Id || trackIndex == score2Id || trackIndex == score3Id) {
            delayTimer.restart();
        } else if (trackIndex == nextClickId) {
            if (LoadingScreen.isCustomTextSet()) {
                GameController.requestScreen(505);
            } else if (survivalUnlockPending) {
                GameController.requestScreen(508);
            } else {
                onNextLevelClicked();
            }
        } else if (trackIndex == doubleCoinsClickId) {
            skeletonScreen.setAnimationLooped(levelClearIdleId, true);
            // This screen is passed as the listener for the rewarded ad.
            GameController.showRewardAdWithListener("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        } else if (trackIndex == plusClickId) {
            owner.purchaseItem("levelClear");
            skeletonScreen.setAnimationLooped(levelClearIdleId, true);
        } else if (trackIndex == upgradeClickId) {
            skeletonScreen.setAnimationLooped(levelClearIdleId, true);
            if (upgradeLevel + 1 <= maxUpgradeLevel) {
                int cost = GameplayView.levelWorld.getPlayer().getUpgradeCost(upgradeLevel + 1);
                // The balance is checked before anything is spent or logged. With too few coins
                // only the shop opens.
                if (CurrencyWallet.getBalance(1) < cost) {
                    owner.purchaseItem("levelClear");
                    return;
                }
                GameStats.sendCoinsSink("LevelClear_Upgrades_" + GameProgress.getCurrentSkin() + "_" + (upgradeLevel + 1), cost, (LevelManager.getUnlockedLevel() + 1) + "");
                CurrencyWallet.spendCurrency(cost, 1);
                GameplayView.levelWorld.getPlayer().upgrade();
            }
        } else if (trackIndex == maxUpgradeClickId) {
            skeletonScreen.setAnimationLooped(levelClearIdleId, true);
            if (upgradeLevel < maxUpgradeLevel) {
                // The max upgrade goes through Messenger under the key "<skin in lower
                // case>_maxupgrade". The player is upgraded only if the listener's
                // onResourceLoaded is called; an unload does nothing.
                Messenger.send(GameProgress.getCurrentSkin().toLowerCase() + "_maxupgrade", new ResourceListener() {
                    @Override
                    public void onResourceLoaded(String name, Callback data) {
                        GameplayView.levelWorld.getPlayer().maxUpgrade();
                    }

                    @Override
                    public void onResourceUnloaded(String name) {

                    }
                }, false);
            }
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onLoad() {
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onLoad();
        }
    }

    @Override
    public void onUnload() {
        // Saves difficulty parameters on every call. The first call also preloads the save popup,
        // starts the store and confetti, computes the scores and starts the entry animation.
        DynamicDifficulty.saveDifficultyParams();
        if (initialized) {
            return;
        }
        try {
            SaveYourProgressPopUp.preload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BoosterManager.initStore();
        initialized = true;
        levelClearIdleId = GameUtils.idOf("levelClearIdle");
        ConfettiEffect.getInstance().setActive(true);
        // Ratio of currentHP to maxHP. A ratio of 0.5 becomes 5000 points below and the label
        // "50".
        float healthRemaining = GameplayView.levelWorld.getPlayer().currentHP / GameplayView.levelWorld.getPlayer().maxHP * 1.0f;
        // 100 points per coin, so 12 coins score 1200.
        int coinCollected = GameStats.getCoins() * 100;
        int time = GameplayView.levelWorld.getPlayer().levelTime;
        // Level time bounded with coinRange and distanceScale, so when distanceScale exceeds
        // coinRange the factor stays between 0 and 1. A time at or under coinRange gives factor 1,
        // so timeTaken equals scoreMultiplier. A time at or over distanceScale gives factor 0, so
        // timeTaken equals scoreBase.
        int maxTime = (int) GeometryUtils.clamp(GameStats.coinRange, GameStats.distanceScale, time);
        // Faster clears get a larger share of the time score range
        float factor = (1 - ((maxTime - GameStats.coinRange) / (GameStats.distanceScale - GameStats.coinRange)));
        int timeTaken = (int) (factor * (GameStats.scoreMultiplier - GameStats.scoreBase) + GameStats.scoreBase);
        // 1000 points per kill, so a boss level gives exactly 1000.
        int enemiesKilled = getEnemiesKilled() * 1000;
        int healthSurvived = (int) (healthRemaining * 10000);
        // Example: timeTaken 3000, 12 coins (1200), 5 kills (5000) and half health (5000) give
        // 14200.
        int totalScore = timeTaken + coinCollected + enemiesKilled + healthSurvived;
        // Each part gets its own counter, which climbs from 0 to its target as it is advanced.
        timeScoreMeter = new ScoreCounter(timeTaken);
        enemyScoreMeter = new ScoreCounter(enemiesKilled);
        healthScoreMeter = new ScoreCounter(healthSurvived);
        coinScoreMeter = new ScoreCounter(coinCollected);

        // Starts the entry animation; its completion starts the delay timer that begins the
        // count-up.
        skeletonScreen.setAnimationInternal(entryId, 1);
        skeletonScreen.update();
        timeText = time + "";
        enemiesKilledText = getEnemiesKilled() + "";
        healthText = (int) (healthRemaining * 100) + "";
        coinCollectedText = GameStats.getCoins() + "";
        totalScoreText = totalScore + "";
        // A new high score needs to be strictly above the stored one; the total is submitted and
        // saved either way.
        if (LevelScores.getScore(LevelManager.getCurrentLevel().getLevelIndex()) < totalScore)
            isNewHighScore = true;
        LevelScores.submitScore((LevelManager.getCurrentLevel().getLevelIndex()), totalScore);
        LevelScores.saveScores();
        playerSlot = skeletonScreen.skeleton.findSlot("player");
        PostNotificationRuntimePermissionManager.requestIfNeeded(LevelManager.getCurrentLevel().getLevelIndex() + 1);
    }

    /**
     * Puts back the idle id that onClose swaps to "levelClearIdle2"; the other static ids are
     * never reassigned.
     */
    public static void releaseStatics() {
        levelClearIdleId = GameUtils.idOf("levelClearIdle");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClose() {
        // Shows the reward dialog, credits the current coin count once more to wallet 1 and
        // doubles the stored count. For example, 12 coins credit 12 more and store 24. It then
        // switches the idle loop to levelClearIdle2, which later returns to idle also use.
        GameUtils.showDialog(1, "Congratulations", LocalizationManager.translate("You earned") + " " + GameStats.getCoins() + " " + LocalizationManager.translate("extra Coins") + ".");
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelClearDoubleCoins", LevelManager.getCurrentLevel().getDisplayName());
        GameStats.setCoins(GameStats.getCoins() * 2);
        levelClearIdleId = GameUtils.idOf("levelClearIdle2");
        skeletonScreen.setAnimationLooped(levelClearIdleId, true);
    }

    @Override
    public boolean onPointerDown(Button button) {
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean isSaveButtonPressed(Button button) {
        // A matching id calls the popup's onUnload and reports the press as handled. Any other
        // button, or no save button at all, returns false.
        if(saveButton != null){
            if(button.getId() == saveButton.getId()){
                saveProgressPopUp.onUnload();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onShow() {
        // Forwarded only while the popup is visible.
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onShow();
        }
    }

    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        // The game scene is painted behind the results.
        GameScene.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        // Confetti is drawn both under and over a black rectangle at alpha 100. The rectangle
        // spans from -20% to 120% of each screen dimension, covering the whole screen with a
        // margin.
        ConfettiEffect.getInstance().draw(spriteBatch);
        Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        ConfettiEffect.getInstance().draw(spriteBatch);

        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skeletonScreen.skeleton);
        // A counter draws nothing until it has been advanced or started.
        timeScoreMeter.drawCounter(spriteBatch, timeScoreBone);
        enemyScoreMeter.drawCounter(spriteBatch, enemiesKilledScoreBone);
        healthScoreMeter.drawCounter(spriteBatch, healthRemainingScoreBone);
        coinScoreMeter.drawCounter(spriteBatch, coinCollectedScoreBone);
        GameController.levelClearFont.drawAtBone(spriteBatch, LevelManager.getCurrentLevel().getName().toUpperCase() + " COMPLETED", currentLevelBone);
        // timeText is parsed back to an int for formatting, and spaces are removed from the
        // formatted result.
        GameController.levelClearFont.drawText(spriteBatch, "" + NumberFormatter.format(Integer.parseInt(timeText)).replace(" ", ""), timeBone.getWorldX(), timeBone.getWorldY(), timeBone.getScaleX() * .75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawText(spriteBatch, "" + enemiesKilledText, enemiesKilledBone.getWorldX(), enemiesKilledBone.getWorldY(), enemiesKilledBone.getScaleX() * .75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawText(spriteBatch, "" + healthText, healthRemainingBone.getWorldX(), healthRemainingBone.getWorldY(), healthRemainingBone.getScaleX() * .75f, 255, 255, 255, 255);
        GameController.levelClearFont.drawText(spriteBatch, "" + coinCollectedText, coinCollectedBone.getWorldX(), coinCollectedBone.getWorldY(), coinCollectedBone.getScaleX() * .75f, 255, 255, 255, 255);
        // The total appears only once the results have started, in the same color as the counters.
        if (resultsStarted) {
            GameController.levelClearFont.drawText(spriteBatch, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * .75f, 255, 182, 7, 255);
        }
        if (coinBone != null) {
            GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "" + GeometryUtils.formatCount(CurrencyWallet.getBalance(1)), coinBone);

        }
        // Boosters are drawn from last to first. extraItems is non-null whenever items is, since
        // the constructor sets both together.
        if (BoosterManager.items != null) {
            for (int i = BoosterManager.items.length - 1; i >= 0; --i) {
                BoosterManager.items[i].draw(spriteBatch);
            }
            for (int i = 0; i < BoosterManager.extraItems.length; ++i) {
                BoosterManager.extraItems[i].draw(spriteBatch);
            }
        }
        // Below the cap this shows the current level, the next upgrade's price and BUY; at the cap
        // both buttons read MAX.
        if (upgradeEnabled) {
            if (upgradeLevel + 1 <= maxUpgradeLevel) {
                if (upgradeButtonBone != null) {
                    int price = GameplayView.levelWorld.getPlayer().getUpgradeCost(upgradeLevel + 1);
                    GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "LEVEL " + upgradeLevel, levelBone);
                    GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "~" + price, upgradeButtonBone);
                    GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "BUY", maxUpgradeButtonBone);
                }
            } else {
                if (upgradeButtonBone != null) {
                    GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "MAX", upgradeButtonBone);
                    GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "MAX", maxUpgradeButtonBone);
                }
            }
        }
        // The rate prompt is drawn over the results but under the effects.
        if (showRatePrompt) {
            ratePrompt.render(spriteBatch);
        }
        // Effects are drawn at zero offset, above the rest of the results UI; only the save button
        // and popup are drawn after them.
        for (int i = 0; i < vfxList.size(); ++i) {
            AdditiveVFX vfx = (AdditiveVFX) vfxList.get(i);
            SpineSkeletonWrapper.renderSkeleton(spriteBatch, vfx.gameObject.animation.skeletonWrapper.skeleton, Vector22.zero, true);
        }
        // The save button and popup are hidden while the rate prompt is shown.
        if (!showRatePrompt) {
            if (saveButton != null)
                saveButton.render(spriteBatch);
            if (saveProgressPopUp != null && saveProgressPopUp.visible) {
                saveProgressPopUp.renderFront(spriteBatch);
            }
        }
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        // The press (tap) handler. While the rate prompt is up it takes all
        // input, and the save button and popup are skipped.
        if (showRatePrompt) {
            ratePrompt.onPointerMove(x, y);
        } else {
            if (!showRatePrompt && saveProgressPopUp != null && saveProgressPopUp.visible) {
                saveProgressPopUp.onPointerDown(pointer, x, y);
                return;
            }
            if(!showRatePrompt && saveButton != null){
                saveButton.handleTouch(x,y);
            }
            // A tap during the score count-up skips straight to the final results
            if (!resultsStarted && skeletonScreen.currentAnimId != entryId) {
                // Taps during the entry animation do not skip. The timer and loop sound are
                // stopped first so onActivate cannot resume a meter, and start() sets each meter
                // to its target.
                countingUp = false;
                delayTimer.stop();
                SoundManager.stopSound(367);

                skeletonScreen.setAnimationLooped(score5Id, false);
                resultsStarted = true;
                stickerPending = true;
                secondMeterDone = true;
                fourthMeterDone = true;
                thirdMeterDone = true;
                firstMeterDone = true;

                timeScoreMeter.start();
                enemyScoreMeter.start();
                coinScoreMeter.start();
                healthScoreMeter.start();
                return;
            }
            // Until the results start, taps reach neither the buttons nor the boosters.
            if (!resultsStarted)
                return;
            // Buttons react through their click animations; the action itself runs in
            // onAnimationComplete when that animation ends.
            String pressed = buttonHitTester.getHitBox(x, y);
            if (pressed.equals("resume_box") && resultsStarted) {
                skeletonScreen.setAnimationInternal(nextClickId, 1);
            } else if (pressed.equals("doubleCoins_box")) {
                skeletonScreen.setAnimationInternal(doubleCoinsClickId, 1);
            } else if (pressed.equals("plusBox")) {
                skeletonScreen.setAnimationInternal(plusClickId, 1);
                GameController.playArrowClickSound();
            } else if (pressed.equals("upgradeButton_box")) {
                // The upgrade click animation starts only if it is not already playing, so a
                // double tap does not restart it. The sound plays even at the cap.
                if (upgradeLevel < maxUpgradeLevel) {
                    if (skeletonScreen.currentAnimId != upgradeClickId)
                        skeletonScreen.setAnimationLooped(upgradeClickId, false);
                }
                GameController.playButtonForwardSound();
            } else if (pressed.equals("maxUpgrade_box")) {
                if (upgradeLevel < maxUpgradeLevel) {
                    if (skeletonScreen.currentAnimId != maxUpgradeClickId)
                        skeletonScreen.setAnimationLooped(maxUpgradeClickId, false);
                }
                GameController.playButtonForwardSound();
            }
            // The same tap is also hit-tested against every booster. A touched booster becomes
            // selectedButton, and the previous selection's animation is refreshed.
            if (BoosterManager.items != null) {
                for (int i = 0; i < BoosterManager.items.length; ++i) {
                    if (BoosterManager.items[i].handleTouch(x, y)) {
                        if (selectedButton != null)
                            selectedButton.refreshAnimation();
                        selectedButton = BoosterManager.items[i];
                    }
                }
                for (int i = 0; i < BoosterManager.extraItems.length; ++i) {
                    if (BoosterManager.extraItems[i].handleTouch(x, y)) {
                        if (selectedButton != null)
                            selectedButton.refreshAnimation();
                        selectedButton = BoosterManager.extraItems[i];
                    }
                }
            }
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

        // A release goes to the rate prompt when it is shown, otherwise to the visible save popup;
        // the other buttons act on press only.
        if (showRatePrompt)
            ratePrompt.onPointerUp(x, y);
        else {
            if (saveProgressPopUp != null && saveProgressPopUp.visible) {
                saveProgressPopUp.onPointerUp(pointer, x, y);
                return;
            }
        }
    }

    /**
     * While the save popup is visible it takes the whole update, so the count-up, effects and
     * booster visuals pause.
     */
    @Override
    public void onActivate() {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onActivate();
            return;
        }
        if(saveButton !=null)
            saveButton.update();
        if (upgradeEnabled) {
            // Level and cap are re-read from the player on each call, so a purchase shows at once,
            // and the player slot shows the current skin's attachment.
            upgradeLevel = (int) GeometryUtils.clamp(0, 4, GameplayView.levelWorld.getPlayer().getUpgradeLevel(false));
            maxUpgradeLevel = GameplayView.levelWorld.getPlayer().getMaxUpgradeLevel();
            if (playerSlot != null) {
                skeletonScreen.skeleton.setAttachment("player", GameProgress.getCurrentSkin() + "");
            }
        }
        if (BoosterManager.items != null) {
            for (int i = 0; i < BoosterManager.items.length; ++i) {
                BoosterManager.items[i].applyVisuals();
            }
            for (int i = 0; i < BoosterManager.extraItems.length; ++i) {
                BoosterManager.extraItems[i].applyVisuals();
            }
        }
        skeletonScreen.update();
        // Hit boxes are refreshed after the skeleton update so they follow the animated bones.
        buttonHitTester.refresh();
        if (stickerPending && isNewHighScore)
            skeletonScreen.skeleton.setAttachment("sticker", "sticker");
        // When the delay fires, counting begins with the looping sound 367. The timer is stopped
        // so it fires only once per restart.
        if (delayTimer.tick()) {
            countingUp = true;
            delayTimer.stop();
            SoundManager.playAndGetId(367, true);
        }
        // Score meters count up one after another
        if (countingUp) {
            // Each finished meter stops the loop sound, plays sound 223, clears countingUp and
            // starts its score animation. That animation's completion restarts the delay timer for
            // the next meter, and score4's completion opens the results.
            if (!firstMeterDone) {
                if (timeScoreMeter.advance()) {
                    firstMeterDone = true;
                    countingUp = false;
                    skeletonScreen.setAnimationLooped(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playAndGetId(223, false);
                }
            } else if (!secondMeterDone) {
                if (enemyScoreMeter.advance()) {
                    secondMeterDone = true;
                    countingUp = false;
                    skeletonScreen.setAnimationLooped(score2Id, false);
                    SoundManager.stopSound(367);

                    SoundManager.playAndGetId(223, false);
                }
            } else if (!thirdMeterDone) {
                if (healthScoreMeter.advance()) {
                    thirdMeterDone = true;
                    countingUp = false;
                    skeletonScreen.setAnimationLooped(score3Id, false);
                    SoundManager.stopSound(367);

                    SoundManager.playAndGetId(223, false);
                }
            } else if (!fourthMeterDone) {
                if (coinScoreMeter.advance()) {
                    fourthMeterDone = true;
                    countingUp = false;
                    skeletonScreen.setAnimationLooped(score4Id, false);
                    SoundManager.stopSound(367);

                    SoundManager.playAndGetId(223, false);
                }
            }
        }
        // Finished effects are collected during the loop and removed after it, so removal never
        // shifts the list being indexed.
        vfxToRemove.clear();
        for (int i = 0; i < vfxList.size(); ++i) {
            AdditiveVFX vfx = (AdditiveVFX) vfxList.get(i);
            vfx.update();
            if (vfx.shouldRemove()) {
                vfxToRemove.add(vfx);
                vfx.onDestroy();
            }
        }
        vfxList.removeAll(vfxToRemove);
    }

    /**
     * Animated score that climbs from 0 to target over about half a second of frames. Example: a
     * target of 5000 with 30 frames per half second gives a step of about 166.7 and reaches 5000
     * on the thirtieth advance. A target of 0 finishes on the first advance.
     */
    public class ScoreCounter {
        public float value;
        public boolean running;
        public float step;
        public float target;

        public ScoreCounter(float target) {
            this.target = target;
            value = 0;
            step = target / FrameTimer.secondsToFrames(0.5f);
        }

        public void drawCounter(PolygonSpriteBatch spriteBatch, Bone portablePos) {
            // Draws nothing until advance or start sets running, and nothing for a negative value.
            if (value < 0 || !running) return;
            GameController.levelClearFont.drawText(spriteBatch, "" + (int) value, portablePos.getWorldX(), portablePos.getWorldY(), portablePos.getScaleX() * .75f, 255, 182, 7, 255);
        }

        /**
         * Jumps straight to the target; used when a tap skips the count-up.
         */
        public void start() {
            running = true;
            value = target;
        }

        /**
         * Snaps to the target and returns true once within 0.1 of it or past it, so the drawn
         * value never overshoots.
         */
        public boolean advance() {
            running = true;
            value = GeometryUtils.add(value, step);
            if (Math.abs(value - target) <= 0.1f || value > target) {
                value = target;
                return true;
            }
            return false;
        }
    }
}
