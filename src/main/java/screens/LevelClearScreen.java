/*
 * Runs the level-clear results screen. Setup in onUnload turns the finished run's hits, coin
 * reward and remaining health into a bonus total, credits the coins, submits the score and builds
 * one Counter per tally row. Each frame, onActivate advances one row at a time: fadeTimer starts a
 * row, the row's Counter reaching its end plays the next score animation, and onAnimationComplete
 * restarts the timer, so stars, coins and health count in turn before score4 reveals the total.
 * The total Counter then feeds LevelScores in chunks, carrying any remainder into a fresh Counter,
 * while renderFront draws both skeletons and the tallies at bone positions. onResume, which the
 * constructor calls, must load the bitmaps, skeletons and bones before setup or any frame uses
 * them.
 */
package screens;

import util.GameUtils;
import app.collections.ObjectList;
import util.Prefs;
import abilities.LeaderboardScreen;
import abilities.Notice;
import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.credits.LevelSelectView;
import app.effects.AttemptTracker;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gui.ActionListener;
import app.gui.SelectionManager;
import app.valsavia.Analytics;
import app.report.SaveManager;
import app.trail.CollisionWorld;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SkinData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen passes itself as the listener argument to showRewardAdWithListener in
 * onAnimationComplete.
 */
public class LevelClearScreen extends GameScreen implements ActionListener {
    public SpineAnimationData animationData;
    /**
     * Static, so it is shared by every instance. Setup clears it.
     */
    public static boolean levelClearPending = false;
    public Button ratingDialog;
    /**
     * Fully qualified because it shares this class's simple name. It is updated every frame and
     * asked first about each touch, but drawn only in renderFront's branch where neither custom
     * text nor stored scores exist.
     */
    public app.effects.LevelClearScreen effectScreen;
    /**
     * Scaled each frame in onActivate, but drawn only when Logger.debugEnabled is set.
     */
    public Rect bgRect;
    /**
     * Drawn and hit-tested only when Logger.debugEnabled is set. A touch restarts the total tally
     * (see onPointerDown).
     */
    public Button doubleCoinsButton;

    public static final int missionClearId = GameUtils.stringId("MissionClear1");
    /**
     * Animation ids played one after another as each tally row finishes. onAnimationComplete
     * chains each one's end to the next step, and score4 reveals the total.
     */
    public static final int score1Id = GameUtils.stringId("score1");
    public static final int score2Id = GameUtils.stringId("score2");
    public static final int score3Id = GameUtils.stringId("score3");
    public static final int score4Id = GameUtils.stringId("score4");
    /**
     * Grouped-number texts of each row's points. They are built once at setup and drawn only after
     * the matching row has finished counting.
     */
    public String scoreText;
    public String coinsText;
    public String healthText;
    public String totalText;
    /**
     * scoreCounter counts stars, coinCounter counts the coin reward, healthCounter counts
     * remaining HP, and totalCounter counts the bonus on top of the best score.
     */
    public Counter scoreCounter;
    public Counter coinCounter;
    public Counter healthCounter;
    public Counter totalCounter;
    /**
     * Half-second timer whose tick starts counting the next row. It is restarted by animation
     * event 9 and after score1 and score2 complete.
     */
    public FrameTimer fadeTimer;
    /**
     * True while a row is counting. It is set when fadeTimer fires and cleared when that row's
     * Counter arrives, so the next row waits for the timer again.
     */
    public boolean totalRevealed;
    /**
     * Set when score4 completes. It gates the total text, the nextLevel and doubleCoins
     * attachments, and the resume touch.
     */
    public boolean totalVisible;
    /**
     * Static accessor so the inner Counter can reach the font through LevelClearScreen.this.
     */
    public static BitmapFont getFont(LevelClearScreen gameScreen) {
        return gameScreen.font;
    }
    /**
     * Set by onClose. From then on, onActivate moves the doubleCoins bone to (1000, 1000) and the
     * nextLevel bone to x 20 every frame.
     */
    public boolean rewardClaimed;
    /**
     * Set to 0.9 at construction when no interstitial is pending, otherwise it stays 1.
     */
    public float scaleFactor = 1f;
    public boolean disposed = false;
    /**
     * Looked up by name in onResume. Their world positions anchor the text that renderFront draws,
     * and they come from the mainSkeleton.update calls in onActivate.
     */
    public Bone currentLevelBone;
    public Bone enemiesKilledBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;
    public Bone totalScoreBone;
    public Bone barBone;
    public Bone bgBone;
    public Bone dailyBestBone;
    public Bone levelNumberBone;

    /**
     * Id of the "<n>Star" animation, where n is the stored star count. When it completes, the
     * victory skeleton switches to looping victoryStarIdle.
     */
    public int victoryStarId;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;
    /**
     * Target fill scale: the total's fraction of getLowestScore, clamped to 0..1, multiplied by
     * barScale.
     */
    public float xpBarWidth;
    public BitmapFont font;
    /**
     * Horizontal scale given to the fill bitmap in drawRewardBar. updateBar moves it toward
     * xpBarWidth.
     */
    public float fillScale;
    /**
     * Sum of star, coin and health points. It is also the amount the total row adds on top of the
     * best score.
     */
    public int totalBonus;
    public float barScale;
    /**
     * While true, each frame advances totalCounter and hands counted chunks to LevelScores. It is
     * set when score4 completes or by the debug button.
     */
    public boolean counterResetPending;
    /**
     * LevelScores.getCurrentScore() taken before feeding starts. Comparing against it afterwards
     * tells whether feeding changed the current score.
     */
    public int coinsAtStart;
    /**
     * Gates the resume touch and the button attachments. It is true at setup when custom text or
     * stored scores exist, otherwise it becomes true only after the total is fed.
     */
    public boolean canContinue;
    /**
     * While true, touches go only to the rating dialog, and renderFront dims the screen under it.
     */
    public boolean ratingVisible;
    public boolean healthDone;
    public boolean coinsDone;
    public boolean killsDone;
    public Slot highestScoreSlot;
    /**
     * Stars chosen in the rating dialog, from 0 to 5. 0 means none has been chosen.
     */
    public int ratingStars;
    public Attachment highestScoreAttachment;
    /**
     * Hit-tests the main skeleton's named boxes, such as resume_box and doubleCoins_box.
     */
    public ButtonGroup uiRenderer;
    /**
     * Animations whose completion, handled in onAnimationComplete, performs the action the touch
     * asked for.
     */
    public int doubleCoinsClickId = GameUtils.stringId("doubleCoinsClick");
    public int nextClickId = GameUtils.stringId("nextClick");
    public int highestScoreId = GameUtils.stringId("highestScore");
    public int levelClearIdleId = GameUtils.stringId("levelClearIdle");
    /**
     * Level value of the leaderboard's first entry. Zero or less hides the highestScore slot and
     * its number.
     */
    public int dailyBestScore;
    /**
     * Set to totalBonus when the bonus beats the daily best or no leaderboard exists, otherwise
     * left as it was. A positive value picks the highestScore animation and later replaces
     * dailyBestScore.
     */
    public int levelBonusCap;

    /**
     * onResume runs before createRatingDialog because the dialog's position comes from
     * ratingBoxPoint, which onResume sets.
     */
    public LevelClearScreen(int id, GameView gameView) {
        super(id, gameView, "ScreenLevelClear");
        GameAssets.loadGameOverBitmaps();
        onResume();
        SoundManager.loadLevelSounds();
        ratingDialog = createRatingDialog();
        if (!GameController.interstitialPending) scaleFactor = 0.9f;
        effectScreen = new app.effects.LevelClearScreen(this);
        bgRect = new Rect(0, 0, 720, 1280);
        doubleCoinsButton = Button.createTextButton(0, "ADD 100K XP", (int) (GameManager.screenWidth / 2f), (int) (GameManager.screenHeight / 2f), 200, 100);
    }

    @Override
    public void onLoad() {
        NoOpHelper.doNothing(this, null, false);
    }

    /**
     * value is the end amount and target is the amount shown so far. advance steps target toward
     * value.
     */
    public class Counter {
        public float value;
        public float offset;
        public float target;
        public float speed;

        /**
         * Counts from 0 up to value in about half a second of frames. For example, if
         * secondsToFrames(0.5f) gave 30, a value of 3 would step 0.1 per frame. A value of 0 gives
         * speed 0, yet advance still finishes on the first call because target already equals
         * value.
         */
        public Counter(float value) {
            this.value = value;
            this.target = 0;
            this.speed = value / FrameTimer.secondsToFrames(0.5f);
        }

        /**
         * Counts from offset up to value at getLowestScore()/10 per 0.2 seconds. For example, with
         * a lowest score of 1000 and 12 frames in 0.2 seconds, it steps about 8.33 per frame.
         */
        public Counter(float offset, float value) {
            this.value = value;
            this.offset = offset;
            this.target = offset;
            this.speed = (LevelScores.getLowestScore() / 10f) / FrameTimer.secondsToFrames(0.2f);
        }

        /**
         * Zeroes both ends. onActivate then sets both ends to the best score, so the bar stays
         * still.
         */
        public void reset() {
            target = value = 0;
        }

        /**
         * Amount counted since offset. For example, offset 800 with target 1000 gives 200.
         */
        public int getIntOffset() {
            return (int) (target - offset);
        }

        public int getIntValue() {
            return (int) target;
        }

        /**
         * Exact equality holds once advance has snapped target onto value.
         */
        public boolean isFinished() {
            if (target == value) return true;

            return false;
        }

        public void drawValue(PolygonSpriteBatch spriteBatch, Bone bone) {
            // Nothing is drawn while the shown amount is negative. The number sits at the bone's
            // world position and scale.
            if (target < 0) return;
            getFont(LevelClearScreen.this).drawColored(spriteBatch, "" + (int) target, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        /**
         * Snaps target to value once it is within 0.1 or past it, so the shown number stops
         * exactly at value. It returns true on that frame and on every later call.
         */
        public boolean advance() {
            target = GeometryUtils.add(target, speed);
            if (Math.abs(target - value) <= 0.1f || target > value) {
                target = value;
                return true;
            }
            return false;
        }
    }

    public static void deallocateStatic() {

    }

    public static void initStatic() {

    }

    /**
     * Subtracts half the scaled width and half the scaled line height, so x and y mark the centre
     * of the text.
     */
    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String str, float x, float y, BitmapFont f, float scale, int r, int g, int b) {
        f.drawText(str, spriteBatch, x - (f.getStringWidth(str) * scale / 2), y - (f.getLineHeight() * scale / 2), r, g, b, 255, scale);
    }

    /**
     * Builds the results for the level just played. It creates the counters, fadeTimer and texts
     * that renderFront and onActivate read, so it must run before them. Later getCurrentLevel
     * calls here see the next level when the advance below happens.
     */
    @Override
    public void onUnload() {
        // Loadout mode counts one more play, while the normal mode records a restart through
        // AttemptTracker.
        if (LevelManager.isLoadoutEnabled()) {
            LevelManager.incrementPlayCount();
        } else {
            AttemptTracker.restartLevel();
        }

        GameController.showTabs();

        // When neither holds, continuing waits until onActivate has fed the whole total into
        // LevelScores.
        canContinue = LoadingScreen.isCustomTextSet() || LevelScores.hasScores();

        if (GameController.levelCount != -999) {
            SaveManager.saveMapPath(LevelManager.getLevelMapPath(LevelManager.getCurrentLevel()));
        }

        SkinData.refresh();
        // The ratio is passed as a percentage. For example, 0.75 becomes 75.
        LevelManager.rateLevelStars(getStarRatio() * 100);

        if (!GameController.disableAds && !AdManager.isAdCached("middle") && !AdManager.isAdLoading("middle")) {
            AdManager.cacheAd("middle");
        }

        levelClearPending = false;
        MusicManager.reset();
        InputMapper.setEnabled(true);

        // Marks the level cleared before advancing, so the flag lands on the level just finished.
        LevelManager.getCurrentLevel().setCleared(true);

        // The level at index maxLevels - 1 does not advance.
        if (LevelManager.getCurrentLevel().getLevelIndex() < LevelSelectView.maxLevels - 1) {
            LevelManager.advanceToNextLevel();
        }

        mainSkeleton.setAnimationLooped(levelClearIdleId, true);

        // Reads the stored star count for whichever level is current after the advance. A missing
        // key gives "0", so the animation played is "0Star".
        int starCount = Integer.parseInt(Prefs.getString("LevelStarInfo_LevelCurrent" + LevelManager.getCurrentLevel().getLevelIndex(), "0"));
        victoryStarId = GameUtils.stringId(starCount + "Star");
        victorySkeleton.setAnimationLooped(victoryStarId, false);

        // The rating prompt appears only when the feature is unlocked and the current level index
        // has reached rateMeLevel.
        ratingVisible = GameUtils.isFeatureUnlocked() && LevelManager.getCurrentLevel().getLevelIndex() >= GameController.rateMeLevel;
        logLevelClearEvent();


        // Star row. For example, 3 stars give starScore 3000, and the counter counts from 0 to 3.
        int stars = getStarCount();
        int starScore = stars * 1000;
        scoreCounter = new Counter(stars);

        // The collected coins are the default reward. A positive "reward" in statsData replaces
        // them, doubled while the doubleCoins session hook is on. For example, "50" with the hook
        // becomes 100, and GameStats is set to 100.
        int reward = GameStats.getCoins();

        JSONObject statsData = LevelManager.getCurrentLevel().statsData;

        if (statsData != null) {
            try {
                int parsedReward = Integer.parseInt(statsData.getString("reward"));
                if (parsedReward > 0) {
                    reward = SessionHooks.isEnabled("doubleCoins") ? parsedReward * 2 : parsedReward;
                    GameStats.setCoins(reward);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Uses GameStats after any override, so it matches reward. For example, 100 coins give
        // 10000 points.
        int coinScore = GameStats.getCoins() * 100;

        // Credits the coins to the wallet here. onClose credits the same count again.
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelClear", LevelManager.getCurrentLevel().getDisplayName());

        GameStats.logEvent("levelClear", GameStats.getCoins(), LevelManager.getCurrentLevel().getDisplayName());

        coinCounter = new Counter(reward);

        // The cast binds before the multiply, so 2.7 HP gives 20000 points while the counter ends
        // at 2.7.
        float remainingHp = GameplayView.levelWorld.getPlayer().currentHP;

        healthCounter = new Counter(remainingHp);
        int healthScore = (int) remainingHp * 10000;

        // For example, 3000 + 10000 + 20000 gives 33000.
        totalBonus = starScore + coinScore + healthScore;

        coinsAtStart = LevelScores.getCurrentScore();
        // The total row counts from the best score up to best plus bonus. updateBar reads its
        // progress.
        totalCounter = new Counter(LevelScores.getBestScore(), LevelScores.getBestScore() + totalBonus);

        totalVisible = false;
        scoreText = GeometryUtils.formatGrouped(starScore);
        coinsText = GeometryUtils.formatGrouped(coinScore);
        healthText = GeometryUtils.formatGrouped(healthScore);
        totalText = GeometryUtils.formatGrouped(totalBonus);

        fadeTimer = new FrameTimer(0.5f);

        // Primes the bar from the total counter's starting point.
        updateBar(1);

        ObjectList entries = LeaderboardScreen.getLevelEntries(LevelManager.getCurrentLevel().getLevelIndex());

        // The first entry's level is treated as the daily best. Only a bonus above it sets
        // levelBonusCap and resumes LevelScores.
        if (entries != null) {
            dailyBestScore = ((Notice) entries.get(0)).level;
            int leaderboardAward = dailyBestScore;

            if (totalBonus > leaderboardAward) {
                LeaderboardScreen.setIdle(true);
                levelBonusCap = totalBonus;
                LevelScores.onResume();
            }
        } else {
            levelBonusCap = totalBonus;
        }

        // The score is submitted and saved once all the tallies above are set.
        LevelScores.submitScore(LevelManager.getCurrentLevel().getLevelIndex(), totalBonus);
        LevelScores.saveScores();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Credits the current coin count a second time, then doubles the GameStats count. For example,
     * with 50 coins the wallet gains another 50, the stat becomes 100, and the dialog still says
     * 50 because its text is built first.
     */
    @Override
    public void onClose() {
        GameUtils.showDialog(1, "Congratulations", LocalizationManager.translate("You earned") + " " + GameStats.getCoins() + " " + LocalizationManager.translate("extra Coins") + ".");
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "levelClearDoubleCoins", LevelManager.getCurrentLevel().getDisplayName());
        GameStats.setCoins(GameStats.getCoins() * 2);
        GameStats.logEvent("levelClearDoubleCoins", GameStats.getCoins(), LevelManager.getCurrentLevel().getDisplayName());
        rewardClaimed = true;
    }

    @Override
    public void onConfirm() {

    }
    @Override
    public void onMessage(String message) {
    }
    @Override
    public void onCommand(int gameMode, int pointerSpeed, String[] commandType) {
    }

    /**
     * In loadout mode, a play count above three requests screen 505, and otherwise a room level
     * built from the play count starts on screen 500. Otherwise, the next level starts when it
     * exists, is not past the last index and the current level is not customized, and the bonus
     * level starts in every other case. The collision world is cleared on every path.
     */
    public void onContinue() {
        if (LevelManager.isLoadoutEnabled()) {
            if (LevelManager.isPlayCountAboveThree()) {
                GameController.requestScreen(505);
            } else {
                LevelManager.setCurrentLevel(LevelManager.createRoomLevel(LevelManager.getPlayCount()));
                GameController.requestScreen(500);
            }
        } else {
            if (LevelManager.getCurrentLevel().getLevelIndex() < LevelSelectView.maxLevels - 1 && !LevelManager.getCurrentLevel().isCustomized && LevelManager.getNextLevel() != null) {
                ratingVisible = false;
                startNextLevel();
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
     * Reports a BadRating event with the stars, prompt count, balance of currency 1 and the
     * 1-based unlocked level. Any failure is only logged as a warning.
     */
    public final void logRatingEvent() {
        try {
            int rateMePromptCount = Integer.parseInt(Prefs.getString("rateMePromptCount", "1"));
            HashMapWrapper properties = new HashMapWrapper();
            properties.put("UserRating", "" + ratingStars);
            properties.put("promptCount", rateMePromptCount);
            properties.put("currency", "" + CurrencyWallet.getBalance(1));
            properties.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            Analytics.logEvent("BadRating", properties, false);
        } catch (Exception e) {
            Logger.warn("Error while logging event");
        }
    }

    /**
     * Needs ratingBoxPoint to be set, which onResume does. The button swaps between the submit
     * bitmap and its pressed bitmap.
     */
    public final Button createRatingDialog() {
        return Button.createImageButton(1, (int) ratingBoxPoint.x, (int) ratingBoxPoint.y, new Bitmap[]{GameAssets.submitBitmap, GameAssets.submitPressedBitmap});
    }

    /**
     * Marks the current level cleared and starts the next level by its index before requesting
     * screen 500.
     */
    private void startNextLevel() {
        LevelManager.getCurrentLevel().setCleared(true);
        LevelManager.startLevelById(LevelManager.getNextLevel().getLevelIndex());
        GameController.requestScreen(500);
    }

    @Override
    public void onPause() {

    }

    public SpineSkeletonWrapper victorySkeleton;
    public SpineSkeletonWrapper mainSkeleton;
    public ButtonGroup victoryRenderer;
    /**
     * For example, a 300-wide bar and a 10-wide fill give (int) 288 / 10 = 28.8. A total at half
     * the lowest score then gives an xpBarWidth of 14.4. fillScale is then lerped toward that
     * value with the dt passed in, which is 1 on every call.
     */
    private void updateBar(float dt) {
        barScale = (int) (barBitmap.getWidth() * .96f) / (fillBitmap.getWidth() * 1.0f);

        xpBarWidth = GeometryUtils.clamp(0, 1, totalCounter.target / LevelScores.getLowestScore() * 1.0f) * barScale;

        fillScale = GeometryUtils.lerp(fillScale, xpBarWidth, dt);
    }


    @Override
    public void onResume() {
        // The atlas is loaded before the bitmaps drawn from it.
        Bitmap.loadAtlasPath("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        // The main skeleton sits at the horizontal centre of the screen at y 100. It is updated
        // three times so its bones have world positions before the lookups below.
        mainSkeleton = new SpineSkeletonWrapper(this, GameAssets.levelClearSkeleton);
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, 100);
        uiRenderer = new ButtonGroup(mainSkeleton.skeleton);
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = mainSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = mainSkeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = mainSkeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = mainSkeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = mainSkeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = mainSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = mainSkeleton.skeleton.findBone("totalScore");
        barBone = mainSkeleton.skeleton.findBone("bar");
        dailyBestBone = mainSkeleton.skeleton.findBone("dailyBest");
        bgBone = mainSkeleton.skeleton.findBone("bg");

        highestScoreSlot = mainSkeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = mainSkeleton.skeleton.getAttachment("highestScore", "highestScore");

        // victoryBone is read only after mainSkeleton has been positioned and updated, and the
        // victory skeleton is placed from its getWorldX() and getWorldY().
        Bone bone = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeletonWrapper(this, GameAssets.victorySkeletonPath);
        victorySkeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        victoryRenderer = new ButtonGroup(victorySkeleton.skeleton);

        // Anchors the "Mission N Completed" text in renderFront.
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");

        SoundManager.loadNoSounds();

        try {
            this.font = GameController.levelClearFont;
        } catch (Exception e) {
            e.printStackTrace();
        }

        centerPoint = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // The five star positions are 74 pixels apart at y 690. Each is the left edge and vertical
        // centre used by isTouchingStar.
        star1Point = new Vector22(171f, 690f);
        star2Point = new Vector22(245f, 690f);
        star3Point = new Vector22(319f, 690f);
        star4Point = new Vector22(393f, 690f);
        star5Point = new Vector22(467f, 690f);

        // Created and stopped at once.
        starTimer = new FrameTimer(2);
        starTimer.stop();

        ratingBoxPoint = new Vector22(358, 816);

        // Updated every frame by onActivate when it is not null.
        state = new SelectionManager();
    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onResize(int i, int i2) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        // The game scene's entities are painted behind the results.
        GameScene.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        // Opaque black that reaches 150 pixels above and below the screen, 300 taller in all.
        Bitmap.drawPixelRectColor(spriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);

        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, mainSkeleton.skeleton);
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, victorySkeleton.skeleton);

        // The daily best number is drawn only when it is positive.
        if (dailyBestScore > 0)
            GameController.levelClearFont.drawColored(spriteBatch, "" + dailyBestScore, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132, 255);

        // Each counter's number is drawn at its label bone while it counts.
        scoreCounter.drawValue(spriteBatch, enemiesKilledBone);
        coinCounter.drawValue(spriteBatch, coinCollectedBone);
        healthCounter.drawValue(spriteBatch, healthRemainingBone);

        // A row's points text appears only once its counter has finished and its done flag is set,
        // so it waits for that row's own step.
        if (scoreCounter.isFinished() && killsDone)
            GameController.levelClearFont.drawColored(spriteBatch, "" + scoreText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * .9f, 242, 224, 78, 255);
        if (coinCounter.isFinished() && coinsDone)
            GameController.levelClearFont.drawColored(spriteBatch, "" + coinsText, coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * .9f, 242, 224, 78, 255);
        if (healthCounter.isFinished() && healthDone)
            GameController.levelClearFont.drawColored(spriteBatch, "" + healthText, healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * .9f, 242, 224, 78, 255);

        if (totalVisible) {
            GameController.levelClearFont.drawDefault(spriteBatch, "" + totalText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * .9f);
        }

        // The level index is shown 1-based.
        GameController.levelClearFont.drawAtBone(spriteBatch, "Mission " + (LevelManager.getCurrentLevel().getLevelIndex() + 1) + " Completed", levelNumberBone);

        // The reward bar and effect panel show only when neither custom text nor stored scores
        // exist. Otherwise the chestBg attachment is cleared every frame.
        if (LoadingScreen.isCustomTextSet() ||
                LevelScores.hasScores()) {
            mainSkeleton.skeleton.setAttachment("chestBg", null);
        } else {
            drawRewardBar(spriteBatch);
            effectScreen.drawScreen(spriteBatch);
        }

        if (ratingVisible) {
            // Dim layer at alpha 100, 1.4 times the screen, drawn before the dialog.
            Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
            drawRatingDialog(spriteBatch);
        }
        if (Logger.debugEnabled) {
            bgRect.draw(spriteBatch);
            doubleCoinsButton.draw(spriteBatch);
        }
    }

    /**
     * Boss levels count 1 star, other levels count the hits truncated to an int, and no current
     * level gives 0.
     */
    public int getStarCount() {
        LevelInfo levelInfo = LevelManager.getCurrentLevel();
        if (levelInfo != null) {
            if (levelInfo.isBossLevel) {
                return 1;
            }

            return (int) GameStats.getHits();
        }

        return 0;
    }

    /**
     * Hits divided by max combo. Boss levels give 1, and no current level gives 0.
     */
    public float getStarRatio() {
        LevelInfo levelInfo = LevelManager.getCurrentLevel();
        if (levelInfo != null) {
            if (levelInfo.isBossLevel) {
                return 1;
            }

            return GameStats.getHits() / GameStats.getMaxCombo();
        }

        return 0;
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        // While the rating dialog is hidden, effectScreen gets the touch first, and a touch it
        // consumes stops here.
        if (!ratingVisible) {
            if (effectScreen.onTouch(x, y)) return;

            String name = uiRenderer.getTouchedName(x, y);
            // Resume works only after the total shows and continuing is allowed. Each box plays
            // its click animation, and the action runs when that animation completes.
            if (name.equals("resume_box") && totalVisible && canContinue)
                mainSkeleton.setAnimationInternal(nextClickId, 1);
            else if (name.equals("doubleCoins_box")) mainSkeleton.setAnimationInternal(doubleCoinsClickId, 1);

            // Debug-only button: replays the total counter and adds 100000 XP
            if (doubleCoinsButton.isTouched(x, y) && Logger.debugEnabled) {
                canContinue = false;
                totalVisible = false;
                counterResetPending = true;
                // coinsAtStart is taken again, so the end-of-feed comparison in onActivate uses
                // the replayed baseline.
                coinsAtStart = LevelScores.getCurrentScore();
                totalCounter = new Counter(LevelScores.getBestScore(), LevelScores.getBestScore() + totalBonus);
                LevelScores.onScoreEvent(0, 100000);
            }
        }

        // Stars are tested in order and the first hit wins. The submit button is pressed only when
        // no star was hit.
        if (ratingVisible) {
            if (isTouchingStar(x, y, star1Point, GameAssets.reviewFullBitmap)) {
                setRating(1);
            } else if (isTouchingStar(x, y, star2Point, GameAssets.reviewFullBitmap)) {
                setRating(2);
            } else if (isTouchingStar(x, y, star3Point, GameAssets.reviewFullBitmap)) {
                setRating(3);
            } else if (isTouchingStar(x, y, star4Point, GameAssets.reviewFullBitmap)) {
                setRating(4);
            } else if (isTouchingStar(x, y, star5Point, GameAssets.reviewFullBitmap)) {
                setRating(5);
            } else if (ratingDialog.isTouched(x, y)) {
                GameController.playButtonForwardSound();
                ratingDialog.press();
            }
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // Releasing over the submit button closes the dialog whatever the chosen star count. The
        // prompt count defaults to "1" when unset.
        if (ratingVisible && ratingDialog.isTouched(x, y)) {
            int rateMePromptCount = Integer.parseInt(Prefs.getString("rateMePromptCount", "1"));
            try {
                HashMapWrapper properties = new HashMapWrapper();
                properties.put("UserRating", "" + ratingStars);
                properties.put("promptCount", rateMePromptCount);
                properties.put("currency", "" + CurrencyWallet.getBalance(1));
                // The level name is added only when the current canvas has priority 500.
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.priority == 500)
                    properties.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
                properties.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
                Analytics.logEvent("RateApp", properties, false);
            } catch (Exception e) {
                Logger.warn("Error while logging event");
            }
            // Stored as rated for any star count, including 0.
            Prefs.setString("rateApp", "rated");
            ratingVisible = false;

            // 0 stars only hides the dialog, 1 to 4 stars log BadRating and show a thank-you
            // toast, and 5 stars opens the platform's app rating.
            switch (ratingStars) {
                case 0:
                    hideRating();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logRatingEvent();
                    GameUtils.showToast("Street Fight", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.rateApp();
                    hideRating();
                    break;
            }

            // The prompt count rises by one after every submit.
            Prefs.setString("rateMePromptCount", "" + (rateMePromptCount + 1));
        }
    }

    /**
     * Per-frame update, in this order: layout, the row tallies, feeding the total, the button
     * attachments, then the skeleton updates. The bones that renderFront reads therefore reflect
     * this frame.
     */
    @Override
    public void onActivate() {
        // Scales the background to the height left after twice xOffset. For example, xOffset 40
        // gives 1200 / 1280 = 0.9375.
        if (bgBone != null) bgBone.setScaleY((1280f - GameManager.xOffset * 2) / 1280f);
        bgRect.scale((1280f - GameManager.xOffset * 2) / 1280f);

        // The highestScore slot shows only with a positive daily best.
        if (dailyBestScore <= 0) {
            highestScoreSlot.setAttachment(null);
        } else {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        }

        if (rewardClaimed) {
            Bone doubleCoins = mainSkeleton.skeleton.findBone("doubleCoins");
            doubleCoins.setPosition(1000, 1000);

            Bone bone = mainSkeleton.skeleton.findBone("nextLevel");
            bone.setPosition(20, bone.getY());
        }
        if (state != null) state.update();
        // When fadeTimer fires, the current row starts counting and sound 367 loops until that row
        // finishes.
        if (fadeTimer.tick()) {
            totalRevealed = true;
            fadeTimer.stop();
            SoundManager.playAndGetId(367, true);
        }

        if (totalRevealed) {
            // Rows count in a fixed order, one per frame. Each finished row sets its flag, clears
            // totalRevealed, plays its score animation, stops the loop and plays sound 223.
            if (!killsDone) {
                if (scoreCounter.advance()) {
                    killsDone = true;
                    totalRevealed = false;
                    mainSkeleton.setAnimationLooped(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playAndGetId(223, false);
                }
            } else if (!coinsDone) {
                if (coinCounter.advance()) {
                    coinsDone = true;
                    totalRevealed = false;
                    mainSkeleton.setAnimationLooped(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playAndGetId(223, false);
                }
            } else if (!healthDone) {
                if (healthCounter.advance()) {
                    healthDone = true;
                    totalRevealed = false;
                    mainSkeleton.setAnimationLooped(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playAndGetId(223, false);
                }
            }
        }

        if (counterResetPending && !LoadingScreen.isCustomTextSet()) {
            // Stops at the end or at getLowestScore. For example, best 800, bonus 500 and lowest
            // 1000: at 1000 it hands 200 to LevelScores, and with a new best the remaining 300
            // restarts as Counter(0, 300).
            if (totalCounter.advance() || totalCounter.getIntValue() >= LevelScores.getLowestScore()) {
                LevelScores.onScoreEvent(LevelManager.getCurrentLevel().getLevelIndex(), totalCounter.getIntOffset());
                counterResetPending = false;

                // Carry the remaining points over into the next XP level
                if (LevelScores.isNewBest() && totalCounter.value - totalCounter.target > 0) {
                    LevelScores.onStop();
                    counterResetPending = true;
                    totalCounter = new Counter(0, totalCounter.value - totalCounter.target);
                } else {
                    // When the current score moved away from its starting value and no scores are
                    // stored, the effect panel closes. Otherwise the player may continue.
                    if (LevelScores.getCurrentScore() != coinsAtStart && !LevelScores.hasScores()) {
                        effectScreen.closeScreen();
                    } else {
                        canContinue = true;
                    }

                    // Parks the counter at the best score so the bar holds steady after feeding.
                    totalCounter.reset();
                    totalCounter.target = LevelScores.getBestScore();
                    totalCounter.value = LevelScores.getBestScore();

                    LevelScores.flushScores();
                }
            }
        }

        // Next and doubleCoins show only when continuing is allowed and the total is visible.
        // Custom text turns the next button into exit.
        if (canContinue && totalVisible) {
            if (LoadingScreen.isCustomTextSet()) {
                mainSkeleton.skeleton.setAttachment("nextLevel", "exit");
            } else {
                mainSkeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            }
            mainSkeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
        } else{
            mainSkeleton.skeleton.setAttachment("nextLevel", null);
            mainSkeleton.skeleton.setAttachment("doubleCoins", null);
        }

        // The effect panel and XP update every frame. The skeletons update last, after all state
        // changes.
        effectScreen.updateScreen();
        GameStats.updateXp();

        mainSkeleton.update();

        uiRenderer.update();
        updateBar(1);

        victorySkeleton.update();
        victoryRenderer.update();
    }


    @Override
    public void onAnimationEvent(int animationName, float alpha, String eventId) {
        super.onAnimationEvent(animationName, alpha, eventId);

        // The event from animation 9 restarts fadeTimer, which starts the first row. The event
        // from animation 21 shows levelBonusCap as the new daily best.
        if (animationName == 9) {
            fadeTimer.restart();
        } else if (animationName == 21) {
            if (levelBonusCap > 0) {
                dailyBestScore = levelBonusCap;
            }
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // score1 and score2 wait for the timer before the next row, and score3 plays score4
        // directly. score4 starts feeding the total and reveals it, then plays highestScore when
        // levelBonusCap is positive and the looping idle otherwise.
        if (id == score1Id || id == score2Id) {
            fadeTimer.restart();
        } else if (id == score3Id) {
            mainSkeleton.setAnimationLooped(score4Id, false);
        } else if (id == score4Id) {
            counterResetPending = true;
            totalVisible = true;
            if (levelBonusCap > 0) {
                mainSkeleton.setAnimationLooped(highestScoreId, false);
            } else {
                mainSkeleton.setAnimationLooped(levelClearIdleId, true);
            }
        } else if (id == nextClickId) {
            // With custom text set, screen 505 is requested instead of continuing.
            if (LoadingScreen.isCustomTextSet()) {
                GameController.requestScreen(505);
            } else {
                onContinue();
            }
        } else if (id == doubleCoinsClickId) {
            // Returns to idle and asks for a reward ad with this screen as the listener.
            mainSkeleton.setAnimationLooped(levelClearIdleId, true);
            GameController.showRewardAdWithListener("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        } else if (id == victoryStarId) {
            victorySkeleton.setAnimationLooped(GameUtils.stringId("victoryStarIdle"), true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float alpha, String eventId) {
        super.animationEventOfSkeleton(i, alpha, eventId);
    }

    /**
     * Stores the chosen star count and plays the button sound.
     */
    public final void setRating(int rating) {
        ratingStars = rating;
        GameController.playButtonForwardSound();
    }

    public final void hideRating() {
        ratingVisible = false;
    }

    /**
     * Centres the base on centerPoint with two centred lines at scale 1.1. Stars up to ratingStars
     * are drawn full and the rest empty, then the submit button is drawn.
     */
    public final void drawRatingDialog(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, GameAssets.rateUsBaseBitmap, centerPoint.x - GameAssets.rateUsBaseBitmap.getWidth() / 2, centerPoint.y - GameAssets.rateUsBaseBitmap.getHeight() / 2);
        GameController.blackWhiteFont.drawScaled(spriteBatch, "LOVING IT?", centerPoint.x - GameController.blackWhiteFont.getStringWidth("LOVING IT?") * 1.1f / 2, centerPoint.y - GameAssets.rateUsBaseBitmap.getHeight() * .15f - GameController.blackWhiteFont.getLineHeight() * 1.1f / 2, 1.1f);
        GameController.blackWhiteFont.drawScaled(spriteBatch, "RATE YOUR EXPERIENCE", centerPoint.x - GameController.blackWhiteFont.getStringWidth("RATE YOUR EXPERIENCE") * 1.1f / 2, centerPoint.y + GameAssets.rateUsBaseBitmap.getHeight() * .0f - GameController.blackWhiteFont.getLineHeight() * 1.1f / 2, 1.1f);

        if (ratingStars > 0) {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewFullBitmap, star1Point.x, star1Point.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewEmptyBitmap, star1Point.x, star1Point.y);
        }
        if (ratingStars > 1) {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewFullBitmap, star2Point.x, star2Point.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewEmptyBitmap, star2Point.x, star2Point.y);
        }
        if (ratingStars > 2) {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewFullBitmap, star3Point.x, star3Point.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewEmptyBitmap, star3Point.x, star3Point.y);
        }
        if (ratingStars > 3) {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewFullBitmap, star4Point.x, star4Point.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewEmptyBitmap, star4Point.x, star4Point.y);
        }
        if (ratingStars > 4) {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewFullBitmap, star5Point.x, star4Point.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, GameAssets.reviewEmptyBitmap, star5Point.x, star5Point.y);
        }
        ratingDialog.draw(spriteBatch);
    }

    public Vector22 centerPoint;
    public Vector22 star1Point;
    public Vector22 star2Point;
    public Vector22 star3Point;
    public Vector22 star4Point;
    public Vector22 star5Point;

    public FrameTimer starTimer;
    public Vector22 ratingBoxPoint;

    /**
     * x runs from the star's left edge across its width, and y spans half its height above and
     * below the point. The inequalities are strict, so the edges do not count.
     */
    public final boolean isTouchingStar(int x, int y, Vector22 vector, Bitmap bitmap) {
        return x > vector.x && x < vector.x + bitmap.getWidth() && y > vector.y - bitmap.getHeight() / 2 && y < vector.y + bitmap.getHeight() / 2;
    }
    @Override
    public void dispose() {
        // The flag makes a nested call during super.dispose() return at once.
        if (disposed) return;

        disposed = true;

        if (animationData != null) animationData.dispose();
        animationData = null;

        if (centerPoint != null) centerPoint.dispose();
        centerPoint = null;

        if (star1Point != null) star1Point.dispose();
        star1Point = null;

        if (star2Point != null) star2Point.dispose();
        star2Point = null;

        if (star3Point != null) star3Point.dispose();
        star3Point = null;

        if (star4Point != null) star4Point.dispose();
        star4Point = null;

        if (star5Point != null) star5Point.dispose();
        star5Point = null;

        if (starTimer != null) starTimer.dispose();
        starTimer = null;

        if (ratingBoxPoint != null) ratingBoxPoint.dispose();
        ratingBoxPoint = null;
        super.dispose();
        disposed = false;
    }

    /**
     * Draws the base, the frame, the fill scaled by fillScale, then the XP icon centred on the
     * bar's left edge. The current score is centred on that same edge.
     */
    private void drawRewardBar(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
        Bitmap.drawBitmap(spriteBatch, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - barBitmap.getHeight() / 2f);
        Bitmap.drawBitmapRect(spriteBatch, fillBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f * .97f, barBone.getWorldY() - fillBitmap.getHeight() / 2f, 0, fillBitmap.getHeight() / 2f, 0, fillScale, 1);
        Bitmap.drawBitmap(spriteBatch, xpBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f - xpBitmap.getWidth() / 2f, barBone.getWorldY() - xpBitmap.getHeight() / 2f);
        drawCenteredText(spriteBatch, "" + LevelScores.getCurrentScore(), barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY(), GameController.levelClearFont, barBone.getScaleX() * .9f, 255, 255, 0);
    }

    /**
     * Reports Level_Clear with lives "NA", the balance of currency 1, the level name and the
     * 1-based unlocked level. Failures are only logged as a warning.
     */
    private void logLevelClearEvent() {
        try {
            HashMapWrapper properties = new HashMapWrapper();
            properties.put("lives", "NA");
            properties.put("currency", "" + CurrencyWallet.getBalance(1));
            properties.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
            properties.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            Analytics.logEvent("Level_Clear", properties, false);
        } catch (Exception e) {
            Logger.warn("Error While Creating Analytics Level clear Event");
        }
    }
}
