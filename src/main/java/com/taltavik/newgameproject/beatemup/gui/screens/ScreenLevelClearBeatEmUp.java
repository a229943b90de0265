/*
 * Runs the level-clear screen shown after a beat-em-up level. show() computes four sub-scores
 * (time, kills, health and coins) and a total, saves the high score, and starts the entry
 * animation of a Spine skeleton. After entry, onAnimationComplete and scoreTimer take turns so
 * each counter counts up in update() one after another. Each counter ends with its own score
 * animation, and the total and sticker appear last. Touches go first to the rate popup, then to
 * the save-progress popup, and otherwise to named collision boxes whose click animations, on
 * completion, advance the level, show a rewarded ad, open the shop or buy upgrades. Booster cards
 * built from the level's extra data are kept in static BoosterManager arrays, which update, paint
 * and touch handling read.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterCard;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.PostNotificationRuntimePermissionManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import game.item.NumberFormatter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLevelClearBeatEmUp extends Screen implements AdEventListener, GUIObjectEventListener {
    /**
     * Animation names are turned into integer ids once, so the touch handlers and
     * onAnimationComplete compare ids instead of strings.
     */
    public static final int ANIM_ENTRY = PlatformService.stringToId("entry");
    public static final int ANIM_SCORE_1 = PlatformService.stringToId("score1");
    public static final int ANIM_SCORE_2 = PlatformService.stringToId("score2");
    public static final int ANIM_SCORE_3 = PlatformService.stringToId("score3");
    public static final int ANIM_SCORE_4 = PlatformService.stringToId("score4");
    public static final int ANIM_SCORE_5 = PlatformService.stringToId("score5");
    public static int ANIM_PLUS_CLICK = PlatformService.stringToId("plusClick");
    /**
     * Not final: onAdRewarded reassigns this to the levelClearIdle2 loop and show() resets it, so
     * every later return to idle follows the latest value.
     */
    public static int ANIM_LEVEL_CLEAR_IDLE = PlatformService.stringToId("levelClearIdle");
    public static int ANIM_LEVEL_CLEAR_IDLE_3 = PlatformService.stringToId("levelClearIdle3");
    public static final int ANIM_NEXT_CLICK = PlatformService.stringToId("nextClick");
    public static final int ANIM_DOUBLE_COINS_CLICK = PlatformService.stringToId("doubleCoinsClick");
    public static int ANIM_UPGRADE_CLICK = PlatformService.stringToId("upgradeClick");
    public static int ANIM_MAX_UPGRADE_CLICK = PlatformService.stringToId("maxUpgradeClick");


    /**
     * Player upgrade level clamped to 0..4. While upgradeEnabled it is re-read every frame in
     * update(), and compared with maxUpgradeLevel to choose between the cost labels and MAX.
     */
    public int currentUpgradeLevel;
    public int maxUpgradeLevel;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Half-second gap between score steps. It starts when the entry animation or one of the first
     * three score animations completes, and when it fires update() sets scoreTickPending.
     */
    public Timer scoreTimer;
    /**
     * Set in order 1 to 4 as each counter reaches its target; a tap that skips the counting sets
     * all of them at once.
     */
    public boolean score1Shown;
    public boolean score2Shown;
    public boolean score3Shown;
    public boolean score4Shown;
    /**
     * Once true, touches reach the buttons instead of skipping, and paint() draws the total.
     */
    public boolean totalScoreShown;
    /**
     * True while a counter is counting up; update() advances only the first counter whose shown
     * flag is still false.
     */
    public boolean scoreTickPending;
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
    public Bone upgradeButtonBone;
    public Bone maxUpgradeButtonBone;
    public Bone levelBone;
    public boolean upgradeEnabled;
    /**
     * Counters created in show(). They are null until show() runs, and paint() and the skip path
     * in pointerPressed call them without a null check.
     */
    public IncrementingValue coinValue;
    public IncrementingValue healthValue;
    public IncrementingValue killsValue;
    public IncrementingValue timeValue;

    public RateMePopUp ratePopUp;
    /**
     * Set when ANIM_SCORE_5 completes. While true, the popup receives every press and release, and
     * the save-progress button and popup are neither drawn nor touched.
     */
    public boolean showRatePopUp;
    /**
     * Set in show() when the total beats the stored high score; the sticker attachment is set only
     * when both this and showSticker are true.
     */
    public boolean newHighScore;
    public boolean showSticker;
    /**
     * Guards show(), so scores are computed and the high score is saved once per screen instance.
     */
    public boolean initialized;

    /**
     * Texts fixed in show(). timeText holds the raw level time as a decimal string because paint()
     * parses it back with Integer.parseInt before formatting.
     */
    public String timeText;
    public String killsText;
    public String healthText;
    public String coinText;
    public String totalText;

    /**
     * Effects added through addVfx. Finished ones are collected in vfxRemoveList and removed after
     * the loop, so the list is not shrunk while update() indexes it.
     */
    public ArrayList vfxList = new ArrayList();
    public ArrayList vfxRemoveList;
    public BoosterCard selectedBooster;

    /**
     * Re-entry guard for destroy(), cleared again when destroy() ends.
     */
    public boolean isDisposing = false;

    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObject saveProgressButton;


    /**
     * Reads the player's upgrade state and loads the skeleton with or without the upgrade parts.
     * It then looks up the text bones by name, builds booster cards if the level has extra data,
     * and creates the save-progress popup and button when cloud sync is on.
     */
    public ScreenLevelClearBeatEmUp(int id, GameView v) {
        super(id, v, "ScreenLevelClear");

        // Keeps the level in 0..4, so a level of 6 becomes 4 and -1 becomes 0.
        currentUpgradeLevel = Utility.clamp(0, 4, ViewGameplay.instance.getPlayer().getUpgradeLevel(false));
        maxUpgradeLevel = ViewGameplay.instance.getPlayer().getMaxUpgradeLevel();
        // Upgrade UI needs the game flag and a player below max. When this is false, the upgrade
        // bones below stay null and paint() skips the upgrade labels.
        upgradeEnabled = Game.showPlayerUpgradeInLevelClear && currentUpgradeLevel < maxUpgradeLevel;


        // The cacher is told whether upgrades are shown before the skeleton is built from its
        // levelClearSkeleton.
        BitmapCacher.loadLevelClearScreen(upgradeEnabled);
        skeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);

        // Skeleton centred on screen; every text in paint() is placed at a bone's world position,
        // so it moves with this.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        scoreTimer = new Timer(0.5f);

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
        coinBone = skeleton.skeleton.findBone("coin");


        ratePopUp = new RateMePopUp(this);
        // Cleared first, so a level without extra data leaves both arrays null; update, paint and
        // pointerPressed test boosterCards for null before touching either array.
        BoosterManager.boosterCards = null;
        BoosterManager.otherBoosterCards = null;

        if (LevelInfo.getCurrentLevel().extraData != null) {
            JSONObject boosterInfoObj = LevelInfo.getCurrentLevel().extraData;
            // Every key of the level's extra data names a booster; its string value, parsed as an
            // int, becomes that card's value.
            Iterator<?> keys = boosterInfoObj.keys();

            ArrayList<String> temp = new ArrayList<>();
            while (keys.hasNext()) {
                temp.add((String) keys.next());
            }

            // The collected keys feed a NumberPool, whose getNext supplies the key for each of the
            // four card slots below.
            NumberPool<String> boosterPool = new NumberPool<>((String[]) temp.toArray());
            Debug.log("");


            //Load booster card objects
            Bone[] cardBones = new Bone[4];
            // Card slots sit on bones booster1 to booster4.
            for (int i = 0; i < 4; i++)
                cardBones[i] = skeleton.skeleton.findBone("booster" + (i + 1));

            SkeletonResources cardSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/boosters", 0.5f);

            BoosterManager.boosterCards = new BoosterCard[4];

            for (int i = 0; i < BoosterManager.boosterCards.length; i++) {
                String boosterKey = boosterPool.getNext();
                int value = 0;
                // If getString throws JSONException, the stack trace is printed and the card is
                // built with value 0.
                try {
                    value = Integer.parseInt(boosterInfoObj.getString(boosterKey));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BoosterManager.boosterCards[i] = new BoosterCard(this, cardSkeleton, boosterKey, value, cardBones[i]);

            }

            //Add any other booster cards like additional health, different gun, etc here
            BoosterManager.otherBoosterCards = new BoosterCard[2];
            // The two extra cards use BoosterManager's fixed ids with value 0 and sit on bones
            // item1 and item2, independent of the extra-data keys.
            BoosterCard additionalHealthCard = new BoosterCard(this, cardSkeleton, BoosterManager.additionalHealthId, 0, skeleton.skeleton.findBone("item1"));
            BoosterCard differentGunCard = new BoosterCard(this, cardSkeleton, BoosterManager.differentGunsId, 0, skeleton.skeleton.findBone("item2"));

            BoosterManager.otherBoosterCards[0] = additionalHealthCard;
            BoosterManager.otherBoosterCards[1] = differentGunCard;

        }

        vfxRemoveList = new ArrayList();

        if (upgradeEnabled) {
            upgradeButtonBone = skeleton.skeleton.findBone("upgradeButton");
            maxUpgradeButtonBone = skeleton.skeleton.findBone("maxUpgradeButton");
            levelBone = skeleton.skeleton.findBone("level");
        }

        if (Game.isCloudSyncEnabled()) {
            // Created only when cloud sync is on, so each use of saveProgressPopUp and
            // saveProgressButton is null-checked or guarded by the other.
            saveProgressPopUp = new SaveYourProgressPopUp(439, v, "saveYourProgress", this);
            // The position is built once and stored in Game, so later instances of this screen
            // reuse it.
            if (Game.cloudSyncBtnPosition == null)
                Game.cloudSyncBtnPosition = new ScreenPoint("190+offset,90");

            SkeletonResources s = new SkeletonResources("Images/GUI/buttons_skeleton/", 0.8f);
            // Two unpressed and two pressed animation names, passed to createFromResources for the
            // button's states.
            String[] anims = new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.createFromResources(1, s, Game.cloudSyncBtnPosition.getX(), Game.cloudSyncBtnPosition.getY(), anims, this);
        }

    }

    @Override
    public void pointerDragged(int guiObjectID, int x, int y) {

    }

    @Override
    public void pointerPressed(int guiObjectID, int x, int y) {
        // Press routing has three exclusive levels: the rate popup when shown, else an open
        // save-progress popup, else the screen itself.
        if (showRatePopUp) ratePopUp.onTouchDown(x, y);
        else if (saveProgressPopUp != null && saveProgressPopUp.isShowing)
            saveProgressPopUp.pointerPressed(guiObjectID, x, y);
        else {
            if (saveProgressButton != null) saveProgressButton.pointerPressed(x, y);

            // A tap before the totals are shown skips the counting animation
            if (!totalScoreShown) {
                // A tap during ANIM_ENTRY does nothing. Later taps stop the timer and the loop
                // sound, jump to ANIM_SCORE_5 and fill every counter. The completion of
                // ANIM_SCORE_5 then starts the idle loop and the rate-popup check.
                if (skeleton.currentAnimation != ANIM_ENTRY) {
                    scoreTickPending = false;
                    scoreTimer.stop();
                    SoundManager.stopSound(367);
                    skeleton.setAnimation(ANIM_SCORE_5, false);
                    showSticker = true;
                    totalScoreShown = true;
                    score1Shown = true;
                    score2Shown = true;
                    score4Shown = true;
                    score3Shown = true;
                    timeValue.finish();
                    killsValue.finish();
                    coinValue.finish();
                    healthValue.finish();
                }
                // Returns even during entry, so no button or card reacts until the totals are
                // shown.
                return;
            }
            // Each matched box only starts a click animation; the real action runs in
            // onAnimationComplete when that animation ends.
            String boxName = collision.getBoxName(x, y);


            if (boxName.equals("resume_box") && totalScoreShown) skeleton.playAnimation(ANIM_NEXT_CLICK, 1);
            else if (boxName.equals("doubleCoins_box")) skeleton.playAnimation(ANIM_DOUBLE_COINS_CLICK, 1);
            else if (boxName.equals("plusBox")) {
                skeleton.playAnimation(ANIM_PLUS_CLICK, 1);
                Game.playTapSound();
            } else if (boxName.equals("upgradeButton_box")) {
                if (currentUpgradeLevel < maxUpgradeLevel) {
                    // Skipped if the click animation is already playing, so repeated taps do not
                    // restart it.
                    if (skeleton.currentAnimation != ANIM_UPGRADE_CLICK) skeleton.setAnimation(ANIM_UPGRADE_CLICK, false);

                }
                Game.playWhooshSound();
            } else if (boxName.equals("maxUpgrade_box")) {
                if (currentUpgradeLevel < maxUpgradeLevel) {
                    if (skeleton.currentAnimation != ANIM_MAX_UPGRADE_CLICK) skeleton.setAnimation(ANIM_MAX_UPGRADE_CLICK, false);
                }
                Game.playWhooshSound();
            }

            // One touch can match several cards. The last match wins, with the extra cards checked
            // after the booster cards, and each earlier selection is deselected before being
            // replaced.
            if (BoosterManager.boosterCards != null) {
                for (int i = 0; i < BoosterManager.boosterCards.length; i++) {
                    if (BoosterManager.boosterCards[i].contains(x, y)) {
                        if (selectedBooster != null) selectedBooster.deselect();
                        selectedBooster = BoosterManager.boosterCards[i];

                    }
                }
                for (int i = 0; i < BoosterManager.otherBoosterCards.length; i++) {
                    if (BoosterManager.otherBoosterCards[i].contains(x, y)) {
                        if (selectedBooster != null) selectedBooster.deselect();
                        selectedBooster = BoosterManager.otherBoosterCards[i];

                    }
                }

            }
        }
    }

    @Override
    public void pointerReleased(int guiObjectID, int x, int y) {
        // Releases reach only the two popups; the screen's own boxes act on press.
        if (showRatePopUp) ratePopUp.onTouchUp(x, y);
        else if (saveProgressPopUp != null && saveProgressPopUp.isShowing)
            saveProgressPopUp.pointerReleased(guiObjectID, x, y);
    }

    @Override
    public void update() {
        // While the save-progress popup is open, only it updates. The skeleton, counters, cards
        // and effects all hold still until it closes.
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.update();
            return;
        }
        if (saveProgressButton != null) saveProgressButton.update();
        if (upgradeEnabled) {
            // Re-read each frame, so the labels in paint() and the checks in onAnimationComplete
            // follow upgrades bought from this screen.
            currentUpgradeLevel = Utility.clamp(0, 4, ViewGameplay.instance.getPlayer().getUpgradeLevel(false));
            maxUpgradeLevel = ViewGameplay.instance.getPlayer().getMaxUpgradeLevel();

            // playerSlot is found in show(), so this stays skipped until show() has run; the
            // attachment name is the selected player's string form.
            if (playerSlot != null) {
                skeleton.skeleton.setAttachment("player", "" + PlayerProfile.getSelectedPlayer());
            }
        }


        if (BoosterManager.boosterCards != null) {

            for (int i = 0; i < BoosterManager.boosterCards.length; i++) {
                BoosterManager.boosterCards[i].update();
            }
            for (int i = 0; i < BoosterManager.otherBoosterCards.length; i++) {
                BoosterManager.otherBoosterCards[i].update();
            }
        }

        skeleton.updateFrame();
        // Collision boxes are refreshed after the skeleton frame advances, so the next touch tests
        // against the current pose.
        collision.update();


        if (showSticker) {
            if (newHighScore) skeleton.skeleton.setAttachment("sticker", "sticker");
        }

        // When the delay ends, the timer stops, looping sound 367 starts, and the block below
        // begins moving the next counter.
        if (scoreTimer.update()) {
            scoreTickPending = true;
            scoreTimer.stop();
            SoundManager.playSound(367, true);
        }

        // Only the first unfinished counter advances. When it reaches its target, counting pauses,
        // sound 367 stops, sound 223 plays once and that score's animation starts. Completion of
        // scores 1 to 3 restarts scoreTimer, and completion of score 4 reveals the total.
        if (scoreTickPending) {
            if (!score1Shown) {
                if (timeValue.update()) {
                    score1Shown = true;
                    scoreTickPending = false;
                    skeleton.setAnimation(ANIM_SCORE_1, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!score2Shown) {
                if (killsValue.update()) {
                    score2Shown = true;
                    scoreTickPending = false;
                    skeleton.setAnimation(ANIM_SCORE_2, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!score3Shown) {
                if (healthValue.update()) {
                    score3Shown = true;
                    scoreTickPending = false;
                    skeleton.setAnimation(ANIM_SCORE_3, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            } else if (!score4Shown) {
                if (coinValue.update()) {
                    score4Shown = true;
                    scoreTickPending = false;
                    skeleton.setAnimation(ANIM_SCORE_4, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSound(223, false);
                }
            }
        }

        // Finished effects get onDestroy during the pass but stay in vfxList until removeAll, so
        // the indices stay valid while iterating.
        vfxRemoveList.clear();
        for (int i = 0; i < vfxList.size(); i++) {
            ((AdditiveVFX) vfxList.get(i)).update();
            if (((AdditiveVFX) vfxList.get(i)).shouldRemove()) {
                vfxRemoveList.add(vfxList.get(i));
                ((AdditiveVFX) vfxList.get(i)).onDestroy();
            }
        }

        vfxList.removeAll(vfxRemoveList);


    }

    @Override
    public void onError(String error) {
        // Listener results are forwarded only to the save-progress popup, when it exists.
        if (saveProgressPopUp != null) saveProgressPopUp.onError(error);
    }

    @Override
    public void onResult(int totalCount, int count, String[] alerts) {
        if (saveProgressPopUp != null)
            saveProgressPopUp.onResult(totalCount, count, alerts);
    }

    public void addVfx(AdditiveVFX vfx) {
        vfxList.add(vfx);
    }

    /**
     * Sends a Level_Clear analytics event with unlockedLevel one higher than
     * LevelInfo.getUnlockedLevel(). Any exception while building or sending it is only logged, so
     * the level-clear flow carries on.
     */
    public final void logLevelClear() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("attempt", ViewGameplay.restartCount);
            params.put("currency", ("" + PlayerWallet.getCurrency(1)));
            params.put("level", ("" + LevelInfo.getCurrentLevel().getId()));
            params.put("unlockedLevel", (LevelInfo.getUnlockedLevel() + 1));
            params.put("checksum", LevelInfo.getChecksum());


            AnalyticsManager.logEvent("Level_Clear", params, false);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Counter that climbs from 0 toward target in equal steps over about half a second of frames.
     * Once started, it is drawn at a bone in the 255,182,7 colour.
     */
    public class IncrementingValue {
        public float target;
        public float current;
        public float step;
        public boolean started;

        public IncrementingValue(float target) {
            this.target = target;
            current = 0;
            // Step sized so the climb takes Timer.secondsToFrames(0.5f) updates; if that were 30
            // frames, a target of 3000 would give a step of 100.
            step = (target / Timer.secondsToFrames(0.5f));

        }

        public void render(PolygonSpriteBatch polygonSpriteBatch, Bone b) {
            // Nothing is drawn before the first update or finish, or while current is negative;
            // the value is truncated to an int for display.
            if (current < 0 || !started) return;
            Game.levelClearFont.drawString(polygonSpriteBatch, "" + (int) current, b.getWorldX(), b.getWorldY(), b.getScaleX() * 0.75f, 255, 182, 7, 255);
        }

        /**
         * Jumps straight to the target; used when a tap skips the counting.
         */
        public void finish() {
            started = true;
            current = target;


        }

        /**
         * Utility.increment moves current by step. Once current is within 0.1 of target or past
         * it, current snaps to target and true is returned for that call.
         */
        public boolean update() {
            started = true;
            current = Utility.increment(current, step);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }

    /**
     * Boss levels count as one; other levels return ScoreManager's kill count truncated to int,
     * and no current level gives 0. show() multiplies this by 1000 for the kill score.
     */
    public int getStarCount() {
        LevelInfo l = LevelInfo.getCurrentLevel();
        if (l != null) {
            if (l.isBossLevel)
                return 1;
            else return (int) ScoreManager.getEnemiesKilled();
        }
        return 0;
    }

    /**
     * Chooses where to go after the next button. In event mode it pushes view 508 when the event
     * is finished, or sets the next event level and pushes view 500. Otherwise it starts the next
     * normal level, unless this is the last or a customized level, in which case
     * onLastLevelCleared runs. The bullet manager is disposed in every branch.
     */
    public void advanceLevel() {

        if (LevelInfo.isEventMode()) {

            if (LevelInfo.isEventFinished())
                Game.pushViewStack(508);
            else {
                LevelInfo.setEventLevel(LevelInfo.getEventLevel(LevelInfo.getEventLevelIndex()));
                Game.pushViewStack(500);
            }
        } else {
            // With maxLevelCount 50, indices 0 to 48 go on to the next level and index 49 counts
            // as the last.
            if (LevelInfo.getCurrentLevel().getIndex() < ViewLevelSelect.maxLevelCount - 1 && !LevelInfo.getCurrentLevel().isCustomized) {
                showRatePopUp = false;
                startNextLevel();
                ScoreManager.reset();
                GameManager.showTutorial = true;
            } else {
                LevelInfo.onLastLevelCleared();
                Game.pushViewStack(500);
            }

        }
        CustomBulletManager.getInstance().dispose();
    }


    public void onLevelComplete() {
        // Records the clear: it adds an offline level when Utility.isNetworkAvailable() is true
        // and unlocks the next level or completes the event level. It then updates dynamic
        // difficulty outside event mode, may set survivalUnlockPending, credits the collected
        // coins and logs analytics.
        if (Utility.isNetworkAvailable())
            OfflineLevelWallet.incrementOfflineLevels();
        if (LevelInfo.isEventMode()) {
            LevelInfo.completeEventLevel();
        } else {
            // Same last-index test as advanceLevel, without the customized check.
            if (LevelInfo.getCurrentLevel().getIndex() < ViewLevelSelect.maxLevelCount - 1)
                LevelInfo.unlockNextLevel();
        }
        if (!LevelInfo.isEventMode())
            DynamicDifficulty.onLevelCleared();

        // The survival condition holds once the unlocked level reaches survivalUnlockLevel, unless
        // that unlock was already shown. The tutorial condition holds once it reaches
        // upgradeUnlockLevel while the tutorial is incomplete. Either one sets the flag.
        if (((LevelInfo.getUnlockedLevel() > Game.survivalUnlockLevel - 1) && !Boolean.parseBoolean(Storage.get("survivalUnlockShown", "false"))) || ((LevelInfo.getUnlockedLevel() > Game.upgradeUnlockLevel - 1) && !TutorialManager.getInstance().isComplete()))
            survivalUnlockPending = true;
        // Coins are credited here once; onAdRewarded credits the same amount again.
        PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1, "levelClearCoins", LevelInfo.getCurrentLevel().getId());

        logLevelClear();
    }

    public final void startNextLevel() {

        // Marks the level cleared and makes the next level current before pushing view 500;
        // advanceLevel resets ScoreManager only after this returns.
        LevelInfo.getCurrentLevel().setCleared(true);
        LevelInfo.setCurrentLevelIndex(LevelInfo.getNextLevel().getIndex());
        Game.pushViewStack(500);
    }

    /**
     * Set by onLevelComplete. When the next-button animation completes, this sends the player to
     * view 508 instead of advancing.
     */
    public boolean survivalUnlockPending;

    /**
     * Told by the Android feedback dialog when it is submitted or cancelled: the rate popup it was
     * opened from closes, as a rated submit closes it.
     */
    public static void onFeedbackClosed() {
        // Static so the feedback dialog needs no screen reference; it does nothing when
        // ViewGameplay holds no level-clear screen.
        if (ViewGameplay.levelClearScreen != null) ViewGameplay.levelClearScreen.ratePopUp.dismissScreen();
    }

    @Override
    public void destroy() {
        // isDisposing stops a nested destroy() from repeating this work while it runs. It is reset
        // at the end, so a later call runs again.
        if(isDisposing) return;
        isDisposing = true;


        if (skeleton != null) skeleton.dispose();


        // Nulled after dispose. Any later update() or paint() on this instance would then find no
        // skeleton.
        skeleton = null;

        if (ratePopUp != null) ratePopUp.deallocate();
        if (selectedBooster != null) selectedBooster.deallocate();

        // Frees every effect in both lists, then nulls the lists before super.destroy().
        if (vfxList != null) {
            for (int i = 0; i < vfxList.size(); i++) {
                ((AdditiveVFX) vfxList.get(i)).deallocate();
            }
        }
        vfxList = null;

        if (vfxRemoveList != null) {
            for (int i = 0; i < vfxRemoveList.size(); i++) {
                ((AdditiveVFX) vfxRemoveList.get(i)).deallocate();
            }
        }
        vfxRemoveList = null;

        super.destroy();

        isDisposing = false;
    }

    @Override
    public void deallocate() {
        // Only the save-progress popup is freed here; the skeleton, popup and effects are handled
        // by destroy().
        if (saveProgressPopUp != null) saveProgressPopUp.deallocate();
    }

    @Override
    public void onAdSkipped() {

    }

    @Override
    public void onPurchaseComplete(int inAppPurchaseId, float timeStamp, String orderId) {
        if (saveProgressPopUp != null) {
            if (saveProgressPopUp.isShowing)
                saveProgressPopUp.onPurchaseComplete(inAppPurchaseId, timeStamp, orderId);
        }
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdRewarded() {

        // Grants a second copy of the collected coins. The message and the credit read the count
        // before it is doubled, so 40 coins shows and credits 40 and leaves ScoreManager at 80.
        PlatformService.showMessage(1, "Congratulations", LocalizationManager.getText("You earned") + " " + ScoreManager.getCoinsCollected() + " " + LocalizationManager.getText("extra Coins") + ".");

        PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1, "levelClearDoubleCoins", LevelInfo.getCurrentLevel().getId());
        ScoreManager.setCoinsCollected(ScoreManager.getCoinsCollected() * 2);
        // Changing the static idle id makes every later return to idle use the levelClearIdle2
        // loop until show() resets it.
        ANIM_LEVEL_CLEAR_IDLE = PlatformService.stringToId("levelClearIdle2");
        skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);


    }

    @Override
    public boolean onGUIObjectPressed(GUIObject obj) {
        return false;
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject obj) {
        // Only the save-progress button is handled; its click opens the popup, and true reports
        // the click as consumed.
        if (saveProgressButton != null && obj.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.show();
            return (true);
        }
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {
        // Drives the screen's sequence. Entry starts the score timer with the idle3 loop, scores 1
        // to 3 restart the timer, score 4 reveals the total and plays score 5, and score 5 settles
        // into idle and may show the rate popup. Each click animation runs its action only once it
        // finishes.
        if (id == ANIM_ENTRY) {
            scoreTimer.start();
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE_3, true);
        } else if (id == ANIM_SCORE_4) {
            totalScoreShown = true;
            skeleton.setAnimation(ANIM_SCORE_5, false);
            showSticker = true;

        } else if (id == ANIM_SCORE_5) {
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);
            // With rateMeLevel 5, the popup can appear from level index 5 onward.
            showRatePopUp = PlatformService.isRateMeEnabled() && LevelInfo.getCurrentLevel().getIndex() >= Game.rateMeLevel;
        } else if (id == ANIM_SCORE_1 || id == ANIM_SCORE_2 || id == ANIM_SCORE_3) {
            scoreTimer.start();
        } else if (id == ANIM_NEXT_CLICK) {
            // Precedence is the loading screen's opponent mode first, then the survival or tutorial unlock,
            // then the normal advance.
            if (ScreenLoading.isOpponentMode())
                Game.pushViewStack(505);
            else if (survivalUnlockPending)
                Game.pushViewStack(508);
            else
                advanceLevel();
        } else if (id == ANIM_DOUBLE_COINS_CLICK) {
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);
            // This screen is passed as the ad listener, so the outcome arrives through
            // onAdRewarded, onAdSkipped or onAdFailed.
            Game.showRewardedAd("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        } else if (id == ANIM_PLUS_CLICK) {
            gameView.openShop("levelClear");
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);
        } else if (id == ANIM_UPGRADE_CLICK) {
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);
            // Uses the level re-read in the last update(). The cost is for the next level, and if
            // currency is short the shop opens instead.
            if (currentUpgradeLevel + 1 <= maxUpgradeLevel) {
                int cost = ViewGameplay.instance.getPlayer().getUpgradeCost(currentUpgradeLevel + 1);
                if (PlayerWallet.getCurrency(1) < cost) gameView.openShop("levelClear");
                else {
                    // The spend is logged with the player and target level before currency is
                    // taken and the player upgraded; update() picks up the new level on the next
                    // frame.
                    ScoreManager.logSpend("LevelClear_Upgrades_" + PlayerProfile.getSelectedPlayer() + "_" + (currentUpgradeLevel + 1), cost, "" + (LevelInfo.getUnlockedLevel() + 1));
                    PlayerWallet.spendCurrency(cost, 1);
                    ViewGameplay.instance.getPlayer().upgrade();
                }
            }
        } else if (id == ANIM_MAX_UPGRADE_CLICK) {
            skeleton.setAnimation(ANIM_LEVEL_CLEAR_IDLE, true);
            if (currentUpgradeLevel < maxUpgradeLevel) {
                // Product id is the selected player's string lowercased plus _maxupgrade; only a
                // successful purchase changes the player.
                IAPManager.purchase(PlayerProfile.getSelectedPlayer().toLowerCase() + "_maxupgrade",
                        new IAPPurchaseListener() {
                            @Override
                            public void onPurchaseFailed(String s) {

                            }

                            @Override
                            public void onPurchaseSuccess(String s, IAPPurchase iapPurchase) {
                                ViewGameplay.instance.getPlayer().maxUpgrade();
                            }
                        }, false);
            }
        }

    }

    @Override
    public void show() {
        // Later calls return at once, so scores, counters and the high-score save happen only on
        // the first show().
        if (initialized) return;
        try {
            SaveYourProgressPopUp.refreshStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BoosterManager.reset();
        initialized = true;
        // Resets the idle id that onAdRewarded may have changed on an earlier screen.
        ANIM_LEVEL_CLEAR_IDLE = PlatformService.stringToId("levelClearIdle");
        ConfettiGenerator.getInstance().setEnabled(true);

        float healthRatio = ViewGameplay.instance.getPlayer().currentHP / ViewGameplay.instance.getPlayer().maxHP * 1.0f;
        // 100 points per coin, so 25 coins give 2500.
        int coinScore = ScoreManager.getCoinsCollected() * 100;
        int timeTaken = ViewGameplay.instance.getPlayer().levelTime;

        // Time score falls linearly from maxTimeScore at minTime to minTimeScore at maxTime
        int clampedTime = (int) Utility.clamp(ScoreManager.minTime, ScoreManager.maxTime, timeTaken);
        float minTime = ScoreManager.minTime;
        // With minTime 30, maxTime 130, maxTimeScore 5000 and minTimeScore 1000, a time of 80
        // gives factor (80-30)/100 = 0.5 subtracted from 1, so 0.5 and 3000 points. Times up to 30
        // score 5000, and times of 130 or more score 1000.
        float timeFactor = 1.0f - (clampedTime - minTime) / (ScoreManager.maxTime - minTime);
        int maxTimeScore = ScoreManager.maxTimeScore;
        int minTimeScore = ScoreManager.minTimeScore;
        int timeScore = (int) (timeFactor * (maxTimeScore - minTimeScore) + minTimeScore);

        // 1000 per kill, and a boss level always gives 1000.
        int killScore = getStarCount() * 1000;
        // A health ratio of 0.6 gives 6000 points and a health text of 60.
        int healthScore = (int) (10000.0f * healthRatio);
        // The sample values above add up to 3000 + 2500 + 6000 + 2000 = 13500.
        int totalScore = timeScore + coinScore + healthScore + killScore;

        timeValue = new IncrementingValue(timeScore);
        killsValue = new IncrementingValue(killScore);
        healthValue = new IncrementingValue(healthScore);
        coinValue = new IncrementingValue(coinScore);

        skeleton.playAnimation(ANIM_ENTRY, 1);
        skeleton.updateFrame();

        timeText = "" + timeTaken;
        killsText = "" + getStarCount();
        healthText = "" + (int) (healthRatio * 100.0f);
        coinText = "" + ScoreManager.getCoinsCollected();
        totalText = "" + totalScore;

        // newHighScore only records whether the stored score was beaten; setHighScore and save are
        // called with this total in either case.
        if (PlayerDataManager.getHighScore(LevelInfo.getCurrentLevel().getIndex()) < totalScore)
            newHighScore = true;
        PlayerDataManager.setHighScore(LevelInfo.getCurrentLevel().getIndex(), totalScore);
        PlayerDataManager.save();

        // playerSlot is found only here, which enables the attachment swap in update().
        playerSlot = skeleton.skeleton.findSlot("player");
        // The permission request receives the level index plus one.
        PostNotificationRuntimePermissionManager.requestIfNeeded(LevelInfo.getCurrentLevel().getIndex() + 1);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public Slot playerSlot;

    @Override
    public void keyPressed(int buttonID) {

    }

    @Override
    public void keyReleased(int buttonID) {

    }

    @Override
    public void onBackPressed() {
        if (saveProgressPopUp != null)
            if (saveProgressPopUp.isShowing)
                saveProgressPopUp.onBackPressed();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch bitmap) {
        PolygonMap.getInstance().paint(bitmap);
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        ConfettiGenerator.getInstance().paint(polygonSpriteBatch);
        // A translucent black fill (alpha 100 of 255) that extends 20% beyond 0 and beyond
        // screenWidth and screenHeight on each side.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

        ConfettiGenerator.getInstance().paint(polygonSpriteBatch);
        // The skeleton is drawn first, so the counters and labels below appear on top of it.
        SpineSkeleton.paint(polygonSpriteBatch, skeleton.skeleton);

        // Counters draw on the score bones; each stays blank until its first update or finish.
        timeValue.render(polygonSpriteBatch, timeScoreBone);
        killsValue.render(polygonSpriteBatch, enemiesKilledScoreBone);
        healthValue.render(polygonSpriteBatch, healthRemainingScoreBone);
        coinValue.render(polygonSpriteBatch, coinCollectedScoreBone);


        Game.levelClearFont.drawStringOnBone(polygonSpriteBatch, LevelInfo.getCurrentLevel().getName().toUpperCase() + " COMPLETED", currentLevelBone);
        // timeText is parsed back to an int and formatted by NumberFormatter, with spaces removed.
        Game.levelClearFont.drawString(polygonSpriteBatch, "" + NumberFormatter.formatTime(Integer.parseInt(timeText)).replace(" ", ""), timeBone.getWorldX(), timeBone.getWorldY(), timeBone.getScaleX() * 0.75f, 255, 255, 255, 255);


        Game.levelClearFont.drawString(polygonSpriteBatch, "" + killsText, enemiesKilledBone.getWorldX(), enemiesKilledBone.getWorldY(), enemiesKilledBone.getScaleX() * 0.75f, 255, 255, 255, 255);


        Game.levelClearFont.drawString(polygonSpriteBatch, "" + healthText, healthRemainingBone.getWorldX(), healthRemainingBone.getWorldY(), healthRemainingBone.getScaleX() * 0.75f, 255, 255, 255, 255);


        Game.levelClearFont.drawString(polygonSpriteBatch, "" + coinText, coinCollectedBone.getWorldX(), coinCollectedBone.getWorldY(), coinCollectedBone.getScaleX() * 0.75f, 255, 255, 255, 255);

        // The total appears only after ANIM_SCORE_4 completes or a tap skips the counting.
        if (totalScoreShown)
            Game.levelClearFont.drawString(polygonSpriteBatch, "" + totalText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.75f, 255, 182, 7, 255);

        // Shows the current wallet balance, which changes live after upgrade spending or ad
        // rewards.
        if (coinBone != null) {
            Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "" + Utility.formatNumber(PlayerWallet.getCurrency(1)), coinBone);
        }
        if (BoosterManager.boosterCards != null) {
            // Booster cards paint from last to first, so card 1 ends up on top where cards
            // overlap.
            for (int i = BoosterManager.boosterCards.length - 1; i >= 0; --i) {
                BoosterManager.boosterCards[i].paint(polygonSpriteBatch);
            }
            for (int i = 0; i < BoosterManager.otherBoosterCards.length; i++) {
                BoosterManager.otherBoosterCards[i].paint(polygonSpriteBatch);
            }
        }

        // Below max, this shows the current level, the next upgrade's cost after a ~ sign and BUY;
        // at max, both buttons read MAX. The labels need upgradeButtonBone to have been found in
        // the constructor.
        if (upgradeEnabled) {
            if (currentUpgradeLevel + 1 <= maxUpgradeLevel) {
                if (upgradeButtonBone != null) {
                    int cost = ViewGameplay.instance.getPlayer().getUpgradeCost(currentUpgradeLevel + 1);
                    Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "LEVEL " + (currentUpgradeLevel), levelBone);
                    Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "~" + (cost), upgradeButtonBone);
                    Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "BUY", maxUpgradeButtonBone);
                }
            } else if (upgradeButtonBone != null) {
                Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "MAX", upgradeButtonBone);
                Game.smallBlackAndWhiteFont.drawStringOnBone(polygonSpriteBatch, "MAX", maxUpgradeButtonBone);
            }
        }
        if (showRatePopUp)
            ratePopUp.render(polygonSpriteBatch);

        // Each effect's own skeleton is painted with Vector22.zero as the point.
        for (int i = 0; i < vfxList.size(); i++) {
            SpineSkeleton.paintAtPoint(polygonSpriteBatch, ((AdditiveVFX) vfxList.get(i)).gameObject.animation.skeleton.skeleton, Vector22.zero, true);
        }
        // The save-progress button and popup are hidden while the rate popup shows, matching the
        // touch routing in pointerPressed.
        if (!showRatePopUp) {
            if (saveProgressButton != null) saveProgressButton.paint(polygonSpriteBatch);
            if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
                saveProgressPopUp.paint(polygonSpriteBatch);
            }
        }

    }

}
