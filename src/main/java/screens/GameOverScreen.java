/*
 * Shows the level-failed results screen. On setup it turns the run's hits, coins and remaining
 * health into point totals, credits the coins, sends an analytics event and saves scores. Each
 * frame it then counts the three result rows up one after another, counts the total into a score
 * bar and finally reveals the buttons. onActivate advances the counters and timers, and
 * onAnimationComplete reacts when a row or button animation ends: it restarts the delay timer,
 * starts the next animation or carries out the button's action. onResume must run before onUnload,
 * and onUnload before any update or draw, because each reads state the one before it built.
 */
package screens;

import util.GameUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;
import app.entity.SpineAnimationData;
import app.gui.ActionListener;
import app.gui.SelectionManager;
import app.effects.LevelClearScreen;
import app.effects.LevelScores;
import app.credits.GameplayView;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.valsavia.Analytics;
import app.trail.CollisionWorld;
import app.collections.HashMapWrapper;
import collision.ButtonGroup;
import abilities.LeaderboardScreen;
import abilities.Notice;
import app.effects.SessionHooks;
import app.effects.AttemptTracker;
import app.collections.ObjectList;
import debug.Logger;

/**
 * Implements ActionListener, but every ActionListener callback here is empty; the double-coins
 * reward uses the separate listener built in onResume.
 */
public class GameOverScreen extends GameScreen implements ActionListener {
    /**
     * Counts a number towards a target in equal steps, one step per advance call, so it arrives in
     * about half a second's worth of frames. Example: if FrameTimer.secondsToFrames(0.5f) gave 30,
     * a counter to 45 steps by 1.5 and finishes on the 30th advance.
     */
    public class ScoreCounter {

        /**
         * When advance finishes it sets this exactly to target, and isComplete relies on that.
         */
        public float current;
        public float target;
        /**
         * Amount added on each advance call, fixed when the counter is built.
         */
        public float rate;
        /**
         * Start value of the two-argument form, subtracted by getDisplayValue. It stays 0 for the
         * one-argument form.
         */
        public float offset;

        /**
         * Reports only what has been counted since the start. Example: counting from 9000 towards
         * 12000, a current of 10500 gives 1500.
         */
        public int getDisplayValue() {
            return (int) (this.current - this.offset);
        }

        /**
         * Counts up from 0. A target of 0 gives a rate of 0, so the first advance finishes at once
         * because current is already within 0.1 of target.
         */
        public ScoreCounter(float target) {
            this.target = target;
            this.current = 0.0f;
            this.rate = target / FrameTimer.secondsToFrames(0.5f);
        }

        public int getCurrent() {
            return (int) this.current;
        }

        /**
         * Exact float equality holds only because advance assigns target when it finishes.
         */
        public boolean isComplete() {
            return this.current == this.target;
        }

        /**
         * Used for the total, which runs from the saved best score to best plus this run's points,
         * and again with start 0 to count a leftover remainder.
         */
        public ScoreCounter(float start, float target) {
            this.target = target;
            this.offset = start;
            this.current = start;
            this.rate = (target - start) / FrameTimer.secondsToFrames(0.5f);
        }

        /**
         * Zeroes current and target but leaves rate and offset untouched. Callers set current and
         * target again afterwards.
         */
        public void reset() {
            this.current = 0.0f;
            this.target = 0.0f;
        }

        /**
         * Draws the whole-number part at the bone's world position and scale with a fixed tint,
         * and skips negative values.
         */
        public void draw(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {
            if (this.current < 0.0f) {
                return;
            }
            GameOverScreen.getFont(GameOverScreen.this).drawTextTinted(polygonSpriteBatch, "" + ((int) this.current), bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        /** Steps the counter towards its target; returns true once the target is reached. */
        public boolean advance() {
            // Landing within 0.1 of target or past it snaps current to target and returns true.
            // Otherwise the step is kept and false returned.
            this.current = GeometryUtils.add(this.current, this.rate);
            if (!(Math.abs(this.current - this.target) <= 0.1f) && !(this.current > this.target)) {
                return false;
            }
            this.current = this.target;
            return true;
        }
    }

    /**
     * Static accessors that let ScoreCounter's draw and the anonymous double-coins listener reach
     * this screen's fields.
     */
    public static BitmapFont getFont(GameOverScreen gameOverScreen) {
        return gameOverScreen.font;
    }

    public static void setDoubleCoinsRewarded(GameOverScreen gameOverScreen, boolean rewarded) {
        gameOverScreen.doubleCoinsRewarded = rewarded;
    }

    /**
     * Set for the length of dispose, so a nested dispose call returns at once instead of releasing
     * resources twice.
     */
    public boolean disposing = false;
    public static void initStatic() {
    }

    public static void cleanupStatic() {
    }
    /**
     * Animation ids for the three buttons. A press only plays the animation; onAnimationComplete
     * performs the action when it ends.
     */
    public int doubleCoinsButtonId = GameUtils.stringToId("doubleCoinsClick");
    /**
     * True while one of the three row counters is stepping. Each finished row clears it until the
     * delay timer fires again.
     */
    public boolean animatingScores;
    public int nextButtonId = GameUtils.stringToId("nextClick");
    public int levelSelectButtonId = GameUtils.stringToId("LevelSelectClick");
    public SpineSkeletonWrapper ui;
    public ButtonGroup buttons;
    /**
     * Set when the score4 animation ends. It gates the total text, the button attachments and
     * pointer input.
     */
    public boolean doubleOffered;
    /**
     * When true, the buttons work even before the total count finishes. onUnload sets it when
     * custom loading text is set or scores are stored; onActivate sets it when counting ends.
     */
    public boolean canContinue;
    /**
     * Sum of the three row scores computed in onUnload; the total counter adds it onto the saved
     * best.
     */
    public int totalPoints;
    /**
     * Level best shown on screen. When above 0, the highestScore attachment is also shown.
     */
    public int dailyBestValue;
    public ActionListener doubleCoinsListener;
    public SpineSkeletonWrapper victoryUi;
    public ButtonGroup victoryButtons;
    public boolean doubleCoinsRewarded;
    public String enemiesScoreText;
    public String coinScoreText;
    public String healthScoreText;
    public String totalScoreText;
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
     * Row counters, built in onUnload and drawn every frame. The total counter is replaced when a
     * count overflows past a new best.
     */
    public ScoreCounter enemiesCounter;
    public ScoreCounter coinCounter;
    public ScoreCounter healthCounter;
    public ScoreCounter totalCounter;
    /**
     * Half-second pause between rows. Restarted by event 9 and by the end of the score1 and score2
     * animations; its firing starts the next row.
     */
    public FrameTimer delayTimer;
    public int defeatStarIdleId;
    public LevelClearScreen touchHandler;
    public Bitmap barImage;
    public Bitmap fillImage;
    public Bitmap barBaseImage;
    public Bitmap xpImage;
    public Rect clipRect;
    /**
     * fillRatio is how many fill-image widths fit across the bar image. displayedFill is the
     * horizontal scale used when the fill image is drawn.
     */
    public float targetFill;
    public float displayedFill;
    public float fillRatio;
    /**
     * Ids of the four row animations, chained in order through onAnimationComplete.
     */
    public static final int score1Id;
    public static final int score2Id;
    public static final int score3Id;
    public static final int score4Id;
    /**
     * True while the total counter should advance; it is set when score4 finishes.
     */
    public boolean countingUp;
    public BitmapFont font;
    /**
     * Score snapshot taken in onUnload. When counting ends, a changed score with no stored scores
     * closes the touch handler's screen instead of allowing continue.
     */
    public int startCoins;
    private static final String ATTACHMENT_UI_BAR = "Images/GUI/TabbedView/packed/package";
    private static final String TABBED_VIEW_BAR = "Images/GUI/TabbedView/packed/bar.png";
    private static final String TABBED_VIEW_FILL = "Images/GUI/TabbedView/packed/fill.png";
    private static final String TABBED_VIEW_BAR_BASE = "Images/GUI/TabbedView/packed/barBase.png";
    private static final String TABBED_VIEW_XP = "Images/GUI/TabbedView/packed/xp.png";

    public SpineAnimationData resources;

    /**
     * Set once the total count has settled on the best score; it unlocks the buttons.
     */
    public boolean countDone;

    /**
     * Calls onResume itself, so the skeletons, bones and bar images exist before onUnload fills in
     * the scores.
     */
    public GameOverScreen(int id, GameView gameView) {
        super(id, gameView, "ScreenGameOver");
        GameAssets.loadGameOverBitmaps();
        onResume();
        SoundManager.loadLevelSounds();
        this.touchHandler = new LevelClearScreen(this);
        // Reference 720 by 1280 rectangle, scaled in onActivate and drawn only when debug logging
        // is on.
        this.clipRect = new Rect(0.0f, 0.0f, 720.0f, 1280.0f);
    }

    static {
        score1Id = GameUtils.stringToId("score1");
        score2Id = GameUtils.stringToId("score2");
        score3Id = GameUtils.stringToId("score3");
        score4Id = GameUtils.stringToId("score4");
    }

    /**
     * Subtracts half the scaled width and height from the anchor. Example: text 100 wide at scale
     * 0.5 starts 25 left of x.
     */
    private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, BitmapFont bitmapFont, float scale, int red, int green, int blue) {
        bitmapFont.drawText(text, polygonSpriteBatch, x - (bitmapFont.getTextWidth(text) * scale / 2.0f), y - ((bitmapFont.getTextHeight() * scale) / 2.0f), red, green, blue, 255, scale);
    }

    /**
     * Any exception while gathering the values is caught and only logged, so analytics cannot
     * abort onUnload. The unlocked level is reported one higher than LevelManager returns.
     */
    private void sendLevelFailEvent() {
        try {
            HashMapWrapper hashMapWrapper = new HashMapWrapper();
            hashMapWrapper.put("lives", "NA");
            hashMapWrapper.put("playerPosition", GameplayView.levelWorld.getPlayer().position);
            hashMapWrapper.put("currency", "" + CurrencyWallet.getBalance(1));
            hashMapWrapper.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
            hashMapWrapper.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
            hashMapWrapper.put("selectedUpgrade1", LevelManager.getLoadoutSlot(1));
            hashMapWrapper.put("selectedUpgrade2", LevelManager.getLoadoutSlot(2));
            hashMapWrapper.put("attempt", GameplayView.sessionCount);
            hashMapWrapper.put("selectedUpgrade3", LevelManager.getLoadoutSlot(3));
            Analytics.logEvent("Level_Fail", hashMapWrapper, false);
        } catch (Exception ignored) {
            Logger.log("Error While Creating Analytics View gamePlay Event");
        }
    }
    /**
     * Draws the base and frame centred on the bar bone, then the fill, then an icon and the
     * current score centred on the bar's left end.
     */
    private void drawResultBar(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmap(polygonSpriteBatch, this.barBaseImage, this.barBone.getWorldX() - (this.barImage.getWidth() / 2.0f), this.barBone.getWorldY() - (this.barImage.getHeight() / 2.0f));
        Bitmap.drawBitmap(polygonSpriteBatch, this.barImage, this.barBone.getWorldX() - (this.barImage.getWidth() / 2.0f), this.barBone.getWorldY() - (this.barImage.getHeight() / 2.0f));
        // The fill starts slightly inside the left edge (0.97 of the half width) and is stretched
        // horizontally by displayedFill, so its width follows the total counter.
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, this.fillImage, this.barBone.getWorldX() - (this.barImage.getWidth() / 2.0f * 0.97f), this.barBone.getWorldY() - (this.fillImage.getHeight() / 2.0f), 0.0f, this.fillImage.getHeight() / 2.0f, 0.0f, this.displayedFill, 1.0f);
        Bitmap.drawBitmap(polygonSpriteBatch, this.xpImage, (this.barBone.getWorldX() - (this.barImage.getWidth() / 2.0f)) - (this.xpImage.getWidth() / 2.0f), this.barBone.getWorldY() - (this.xpImage.getHeight() / 2.0f));
        // Shows the current level score in yellow at three quarters of the bar bone's scale.
        drawCenteredText(polygonSpriteBatch, "" + LevelScores.getCurrentScore(), this.barBone.getWorldX() - (this.barImage.getWidth() / 2.0f), this.barBone.getWorldY(), GameController.levelClearFont, this.barBone.getScaleX() * 0.75f, 255, 255, 0);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int first, int second, String[] values) {
    }


    /**
     * Boss levels count as one kill and other levels use the hit count; with no current level the
     * result is 0. This is the enemies row's count, and times 1000 its points.
     */
    public int getCoinsAwarded() {
        LevelInfo currentLevel = LevelManager.getCurrentLevel();
        if (currentLevel != null) {
            return currentLevel.isBossLevel ? 1 : (int) GameStats.getHits();
        }
        return 0;
    }

    /**
     * Example: bar 300 wide and fill 10 wide give a ratio of 30. A total of 500 against a lowest
     * score of 1000 gives 0.5 × 30 = 15, so the fill covers half the bar. Every call here passes
     * 1.0f.
     */
    public final void updateBarFill(float lerpFactor) {
        float barWidth = this.barImage.getWidth();
        this.fillRatio = barWidth / (this.fillImage.getWidth() * 1.0f);
        float clamp = GeometryUtils.clamp(0.0f, 1.0f, (this.totalCounter.current / LevelScores.getLowestScore()) * 1.0f) * this.fillRatio;
        this.targetFill = clamp;
        this.displayedFill = GeometryUtils.lerp(this.displayedFill, clamp, lerpFactor);
    }

    /**
     * Requests screen 505, then clears the collision world.
     */
    public final void onLevelSelect() {
        GameController.requestScreen(505);
        CollisionWorld.getInstance().clearAll();
    }

    /**
     * Restarts the current level with false, then clears the collision world.
     */
    public void onNextLevel() {
        GameplayView.restartLevel(false);
        CollisionWorld.getInstance().clearAll();
    }

    /**
     * The first event 9 starts the row delay; fxPlayed makes later event 9s do nothing.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) {
        super.animationEventOfSkeleton(eventId, time, eventName);
        if (eventId != 9 || this.fxPlayed) {
            return;
        }
        this.fxPlayed = true;
        this.delayTimer.restart();
    }

    /**
     * The parent's dispose runs after the Spine resources are released and the field is nulled, so
     * onResume would build new ones.
     */
    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        SpineAnimationData spineAnimationData = this.resources;
        if (spineAnimationData != null) {
            spineAnimationData.dispose();
        }
        this.resources = null;
        super.dispose();
        disposing = false;
    }

    /**
     * Row chain: score1 and score2 endings restart the delay for the next row, score3 plays a
     * sound and starts score4, and score4 starts the total count and enables the buttons.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (animId == score1Id || animId == score2Id) {
            this.delayTimer.restart();
        } else if (animId == score3Id) {
            SoundManager.playEffect(223, false);
            this.ui.setAnimationLooped(score4Id, false);
        } else if (animId == score4Id) {
            this.countingUp = true;
            this.doubleOffered = true;
        }
        // Button actions run only here, once their press animation has finished playing.
        if (animId == this.nextButtonId) {
            onNextLevel();
        } else if (animId == this.levelSelectButtonId) {
            onLevelSelect();
        } else if (animId == this.doubleCoinsButtonId) {
            // Puts the idle animation back before the reward ad. The listener's onClose grants the
            // coins.
            this.ui.setAnimationLooped(GameConstants.LevelScreenIds.levelFailedIdleId, true);
            GameController.showRewardAdWithListener("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
        } else if (animId == this.defeatStarIdleId) {
            this.victoryUi.setAnimationLooped(this.defeatStarIdleId, true);
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onLoad() {
    }

    /**
     * Resets input, lives, sound and music, reports the failure, then builds every counter and
     * score text and credits the coins before saving scores.
     */
    @Override
    public void onUnload() {
        // Read before flushScores, so it reflects scores stored before this flush.
        canContinue = LoadingScreen.isCustomTextSet() || LevelScores.hasScores();
        if (!LevelManager.isLoadoutEnabled()) {
            AttemptTracker.onLevelStart();
        }
        SessionHooks.refreshAll();
        LevelScores.flushScores();
        InputMapper.setEnabled(true);
        GameProgress.resetLives();
        SoundManager.resumeAll();
        MusicManager.reset();
        sendLevelFailEvent();
        this.ui.setAnimationLooped(GameConstants.LevelScreenIds.levelFailedIdleId, true);
        defeatStarIdleId = GameUtils.stringToId("defeatStarIdle");
        this.victoryUi.setAnimationLooped(this.defeatStarIdleId, false);
        // Points per row: 1000 per kill, 100 per coin and 10000 per health point.
        int coinsAwarded = getCoinsAwarded() * 1000;
        int coins = GameStats.getCoins() * 100;
        enemiesCounter = new ScoreCounter(getCoinsAwarded());
        coinCounter = new ScoreCounter(GameStats.getCoins());
        GameEntity player = GameplayView.levelWorld.getPlayer();
        float currentHP = player.currentHP;
        float maxHP = player.maxHP;
        // Example: 14 of 20 HP with no max-HP upgrade gives a ratio of 0.7 and a shown health of
        // 7.
        float hpRatio = currentHP / maxHP;
        // Health is shown on a 10-point scale unless a max-HP upgrade is active
        if (maxHP != 10.0f && !SessionHooks.isEnabled("increaseMaxHP") && !SessionHooks.isEnabled("increaseMaxHPAndDamage")) {
            currentHP = hpRatio * 10.0f;
        }
        healthCounter = new ScoreCounter(currentHP);
        // The fractional part is dropped before scoring, so 7.9 health scores 70000.
        int healthScore = ((int) currentHP) * 10000;
        // Example: 5 kills, 12 coins and 7 health give 5000 + 1200 + 70000 = 76200.
        this.totalPoints = coinsAwarded + coins + healthScore;
        this.startCoins = LevelScores.getCurrentScore();
        // The total counter runs from the saved best to best plus this run's points;
        // getDisplayValue reports only the added part.
        this.totalCounter = new ScoreCounter(LevelScores.getBestScore(), LevelScores.getBestScore() + this.totalPoints);
        this.doubleOffered = false;
        this.enemiesScoreText = GeometryUtils.formatGrouped(coinsAwarded);
        this.coinScoreText = GeometryUtils.formatGrouped(coins);
        this.healthScoreText = GeometryUtils.formatGrouped(healthScore);
        this.totalScoreText = GeometryUtils.formatGrouped(this.totalPoints);
        this.delayTimer = new FrameTimer(0.5f);
        // Factor 1.0 puts the bar straight at the starting total instead of easing in.
        updateBarFill(1.0f);
        // Coins are credited here, before any double-coins offer. The reward listener adds only
        // the extra.
        CurrencyWallet.addCurrency(GameStats.getCoins(), 1, "gameOver", LevelManager.getCurrentLevel().getDisplayName());
        GameStats.logEvent("gameOver", GameStats.getCoins(), LevelManager.getCurrentLevel().getDisplayName());
        // Uses the first leaderboard entry's level field when there is one; otherwise the stored
        // score for this level.
        ObjectList levelEntries = LeaderboardScreen.getLevelEntries(LevelManager.getCurrentLevel().getLevelIndex());
        if (levelEntries != null) {
            this.dailyBestValue = ((Notice) levelEntries.get(0)).level;
        } else {
            this.dailyBestValue = LevelScores.getScore(LevelManager.getCurrentLevel().getLevelIndex());
        }
        LevelScores.saveScores();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Builds both skeletons, the bar images, the bone and slot lookups and the reward listener.
     * Spine resources are reused if they were already loaded.
     */
    @Override
    public void onResume() {
        Bitmap.loadAtlas(ATTACHMENT_UI_BAR);
        this.barImage = new Bitmap(TABBED_VIEW_BAR);
        this.fillImage = new Bitmap(TABBED_VIEW_FILL);
        this.barBaseImage = new Bitmap(TABBED_VIEW_BAR_BASE);
        this.xpImage = new Bitmap(TABBED_VIEW_XP);
        if (this.resources == null) {
            this.resources = new SpineAnimationData("Images/GUI/GameOverScreen/", 1.0f);
        }
        this.ui = new SpineSkeletonWrapper(this, this.resources);
        this.ui.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        this.buttons = new ButtonGroup(this.ui.skeleton);
        // These updates run before victoryBone's world position is read a few lines below.
        this.ui.update();
        this.ui.update();
        this.ui.update();
        this.currentLevelBone = this.ui.skeleton.findBone("currentLevel");
        this.enemiesKilledBone = this.ui.skeleton.findBone("enemiesKilled");
        this.enemiesKilledScoreBone = this.ui.skeleton.findBone("enemiesKilledScore");
        this.coinCollectedBone = this.ui.skeleton.findBone("coinCollected");
        this.coinCollectedScoreBone = this.ui.skeleton.findBone("coinCollectedScore");
        this.healthRemainingBone = this.ui.skeleton.findBone("healthRemaining");
        this.healthRemainingScoreBone = this.ui.skeleton.findBone("healthRemainingScore");
        this.totalScoreBone = this.ui.skeleton.findBone("totalScore");
        this.barBone = this.ui.skeleton.findBone("bar");
        this.dailyBestBone = this.ui.skeleton.findBone("dailyBest");
        this.bgBone = this.ui.skeleton.findBone("bg");
        this.highestScoreSlot = this.ui.skeleton.findSlot("highestScore");
        this.highestScoreAttachment = this.ui.skeleton.getAttachment("highestScore", "highestScore");
        Bone victoryBone = this.ui.skeleton.findBone("victoryBone");
        this.victoryUi = new SpineSkeletonWrapper(this, GameAssets.victorySkeleton);
        this.victoryUi.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        this.victoryButtons = new ButtonGroup(this.victoryUi.skeleton);
        this.levelNumberBone = this.victoryUi.skeleton.findBone("levelNumber");
        this.doubleCoinsListener = new ActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {
                // The message uses the coin count before it is doubled, which equals the extra
                // amount.
                GameUtils.showDialog(1, "Congratulations", LocalizationManager.getText("You earned") + " " + GameStats.getCoins() + " " + LocalizationManager.getText("extra Coins") + ".");
                GameStats.setCoins(GameStats.getCoins() * 2);
                // onUnload() already added the earned half to the wallet, so only the extra is added.
                CurrencyWallet.addCurrency(GameStats.getCoins() / 2, 1, "levelFail_doubleCoins", LevelManager.getCurrentLevel().getDisplayName());
                GameOverScreen.setDoubleCoinsRewarded(GameOverScreen.this, true);
            }
        };
        SoundManager.loadNoSounds();
        try {
            this.font = GameController.levelClearFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.state = new SelectionManager();
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onResize(int width, int height) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch polygonSpriteBatch) {
        GameScene.getInstance().paintEntities(polygonSpriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch polygonSpriteBatch) {
        // Black backdrop reaching 150 units past the top and bottom of the screen.
        Bitmap.fillRect(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, this.ui.skeleton);
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, this.victoryUi.skeleton);
        // The daily best is drawn only when positive, matching the highestScore attachment set in
        // onActivate.
        if (this.dailyBestValue > 0) {
            GameController.levelClearFont.drawTextTinted(polygonSpriteBatch, "" + this.dailyBestValue, this.dailyBestBone.getWorldX(), this.dailyBestBone.getWorldY(), this.dailyBestBone.getScaleX(), 255, 245, 132, 255);
        }
        this.enemiesCounter.draw(polygonSpriteBatch, this.enemiesKilledBone);
        this.coinCounter.draw(polygonSpriteBatch, this.coinCollectedBone);
        this.healthCounter.draw(polygonSpriteBatch, this.healthRemainingBone);
        // Each row's point text appears only after its counter has completed and its done flag is
        // set.
        if (this.enemiesCounter.isComplete() && this.enemyScoreDone) {
            GameController.levelClearFont.drawTextTinted(polygonSpriteBatch, "" + this.enemiesScoreText, this.enemiesKilledScoreBone.getWorldX(), this.enemiesKilledScoreBone.getWorldY(), this.enemiesKilledScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (this.coinCounter.isComplete() && this.coinScoreDone) {
            GameController.levelClearFont.drawTextTinted(polygonSpriteBatch, "" + this.coinScoreText, this.coinCollectedScoreBone.getWorldX(), this.coinCollectedScoreBone.getWorldY(), this.coinCollectedScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (this.healthCounter.isComplete() && this.healthScoreDone) {
            GameController.levelClearFont.drawTextTinted(polygonSpriteBatch, "" + this.healthScoreText, this.healthRemainingScoreBone.getWorldX(), this.healthRemainingScoreBone.getWorldY(), this.healthRemainingScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (this.doubleOffered) {
            GameController.levelClearFont.drawTextScaled(polygonSpriteBatch, "" + this.totalScoreText, this.totalScoreBone.getWorldX(), this.totalScoreBone.getWorldY(), this.totalScoreBone.getScaleX() * 0.9f);
        }
        // Level index is zero-based, so index 0 is shown as Mission 1.
        GameController.levelClearFont.drawTextAtBone(polygonSpriteBatch, "Mission " + (LevelManager.getCurrentLevel().getLevelIndex() + 1) + " Failed", this.levelNumberBone);

        // The score bar and touch handler are drawn only when there is no custom loading text and
        // no stored scores; otherwise the chestBg attachment is removed.
        if (!LoadingScreen.isCustomTextSet() && !LevelScores.hasScores()) {
            drawResultBar(polygonSpriteBatch);
            this.touchHandler.drawScreen(polygonSpriteBatch);
        } else {
            this.ui.skeleton.setAttachment("chestBg", null);
        }
        if (Logger.debugEnabled) {
            this.clipRect.draw(polygonSpriteBatch);
        }
    }


    @Override
    public void onPointerMove(int pointerId, int x, int y) {
    }

    /**
     * The touch handler gets the first chance at the touch. Buttons respond only after score4 has
     * ended and either the count is done or continuing is allowed.
     */
    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if (this.touchHandler.onTouch(x, y)) {
            return;
        }
        String boxName = this.buttons.getBoxAt(x, y);
        if (this.doubleOffered && (this.countDone || this.canContinue)) {
            if (boxName.equals("resume_box")) {
                // Restarted only when not already playing, so pressing the button again does not
                // keep resetting it. The double-coins animation has no such check.
                if (this.ui.currentAnimId != this.nextButtonId) {
                    this.ui.setAnimationInternal(this.nextButtonId, 1);
                }
            } else if (boxName.equals("LevelSelect_box")) {
                if (this.ui.currentAnimId != this.levelSelectButtonId) {
                    this.ui.setAnimationInternal(this.levelSelectButtonId, 1);
                }
            } else if (boxName.equals("doubleCoins_box")) {
                this.ui.setAnimationInternal(this.doubleCoinsButtonId, 1);
            }
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
    }

    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;

    /**
     * Per-frame update: applies layout, runs the row count-up chain and the total count, shows or
     * hides the buttons, then updates both skeletons and the bar.
     */
    @Override
    public void onActivate() {
        if (this.dailyBestValue > 0) {
            this.highestScoreSlot.setAttachment(this.highestScoreAttachment);
        } else {
            this.highestScoreSlot.setAttachment(null);
        }
        Bone bone = this.bgBone;
        if (bone != null) {
            // Example: xOffset 40 gives 1200 / 1280 = 0.9375 vertical scale for the background.
            bone.setScaleY((1280.0f - (GameManager.xOffset * 2.0f)) / 1280.0f);
        }
        this.clipRect.setScale((1280.0f - (GameManager.xOffset * 2.0f)) / 1280.0f);
        // After the reward, the doubleCoins bone is moved far away and the other two buttons are
        // shifted sideways.
        if (this.doubleCoinsRewarded) {
            this.ui.skeleton.findBone("doubleCoins").setPosition(1000.0f, 1000.0f);
            Bone nextLevelBone = this.ui.skeleton.findBone("nextLevel");
            nextLevelBone.setPosition(-100.0f, nextLevelBone.getY());
            Bone levelSelectBone = this.ui.skeleton.findBone("LevelSelect");
            levelSelectBone.setPosition(150.0f, levelSelectBone.getY());
        }
        SelectionManager selectionManager = this.state;
        if (selectionManager != null) {
            selectionManager.update();
        }
        // The delay firing starts the next unfinished row and a looping count sound, which stops
        // when that row completes.
        if (this.delayTimer.tick()) {
            this.animatingScores = true;
            this.delayTimer.stop();
            SoundManager.playEffect(367, true);
        }
        // Rows run strictly in order: coins wait for enemies and health waits for coins.
        if (this.animatingScores) {
            if (!this.enemyScoreDone) {
                if (this.enemiesCounter.advance()) {
                    this.enemyScoreDone = true;
                    this.animatingScores = false;
                    this.ui.setAnimationLooped(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playEffect(223, false);
                }
            } else if (!this.coinScoreDone) {
                if (this.coinCounter.advance()) {
                    this.coinScoreDone = true;
                    this.animatingScores = false;
                    this.ui.setAnimationLooped(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playEffect(223, false);
                }
            } else if (!this.healthScoreDone && this.healthCounter.advance()) {
                this.healthScoreDone = true;
                this.animatingScores = false;
                this.ui.setAnimationLooped(score3Id, false);
                SoundManager.stopSound(367);
                SoundManager.playEffect(223, false);
            }
        }
        // Count the total into the XP bar; any overflow past a new best carries into a fresh count
        if (this.countingUp && !LoadingScreen.isCustomTextSet() && (this.totalCounter.advance() || this.totalCounter.getCurrent() >= LevelScores.getLowestScore())) {
            // The value reported is the amount counted in this pass. Example: best 9000, 3000
            // points, lowest score 10000: counting stops just past 10000 and reports about 1000.
            LevelScores.onScoreEvent(LevelManager.getCurrentLevel().getLevelIndex(), this.totalCounter.getDisplayValue());
            this.countingUp = false;
            // On a new best with points left, the remainder (about 2000 in the example) is counted
            // again from 0.
            if (LevelScores.isNewBest() && this.totalCounter.target - this.totalCounter.current > 0.0f) {
                LevelScores.onStop();
                this.countingUp = true;
                ScoreCounter scoreCounter = this.totalCounter;
                float remaining = scoreCounter.target - scoreCounter.current;
                this.totalCounter = new ScoreCounter(0.0f, remaining);
            } else {
                // Otherwise counting ends: the counter is parked at the best score and the buttons
                // unlock through countDone.
                if (LevelScores.getCurrentScore() != this.startCoins && !LevelScores.hasScores()) {
                    this.touchHandler.closeScreen();
                } else {
                    this.canContinue = true;
                }
                this.totalCounter.reset();
                this.totalCounter.current = LevelScores.getBestScore();
                this.totalCounter.target = LevelScores.getBestScore();
                this.countDone = true;
                LevelScores.flushScores();
            }
        }
        // Attachments are not touched while the next or level-select press animation plays.
        // Buttons show only when input is allowed.
        if (this.ui.currentAnimId != this.nextButtonId && this.ui.currentAnimId != this.levelSelectButtonId) {
            if (this.doubleOffered && (this.countDone || this.canContinue)) {
                this.ui.skeleton.setAttachment("nextLevel", "resume");
                this.ui.skeleton.setAttachment("LevelSelect", "LevelSelect");
                this.ui.skeleton.setAttachment("doubleCoins", "doubleCoins");
            } else {
                this.ui.skeleton.setAttachment("LevelSelect", null);
                this.ui.skeleton.setAttachment("nextLevel", null);
                this.ui.skeleton.setAttachment("doubleCoins", null);
            }
        }
        // Skeletons and button groups are updated after the state changes above, and the bar
        // follows the total counter every frame.
        this.touchHandler.updateScreen();
        GameStats.updateXp();
        this.ui.update();
        this.buttons.update();
        updateBarFill(1.0f);
        this.victoryUi.update();
        this.victoryButtons.update();
    }

    /**
     * fxPlayed guards the one-time event-9 start. The three done flags mark finished rows and also
     * gate each row's point text.
     */
    public boolean fxPlayed;
    public boolean healthScoreDone;
    public boolean coinScoreDone;
    public boolean enemyScoreDone;
}
