/*
 * Revive prompt drawn over the gameplay map. onEnter blocks input and picks one of three panel
 * modes from saveMeCost and coinAdMode, then starts the matching Spine entry animation. Clicks on
 * collision boxes only start press animations. The real action runs later, when that animation
 * fires its event into onAnimationEvent, which pays, shows a rewarded ad or sets pendingClose.
 * Paying, a free charge, ad dismissal and ad timeout all end in finishSave, which unblocks input,
 * respawns the players and queues a screen switch, while a close or the timer event hands control
 * to showNextLevelOrAd.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.screens.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Passes itself as the listener to Game.showRewardedAd, so ad results come back through
 * onAdDismissed and onTimeout.
 */
public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Bar animation id chosen in onEnter from HUD progress and the panel mode; it is -1 if the
     * mode type is unknown.
     */
    public static int barId;
    /**
     * Looping idle animation the panel switches to once its entry or bar event fires; onEnter sets
     * it for each mode.
     */
    public static int readyAnimId;
    /**
     * When true and the cost is nonzero, the panel offers both coins and a video; onEnter forces
     * it false in debug and test builds.
     */
    public static boolean coinAdMode = false;
    /**
     * Animation and event ids are hashed once at class load so onAnimationEvent can compare ints;
     * each group belongs to one panel mode.
     */
    public static final int coinAdEnter = PlatformService.stringToId("coin_ad_enter");
    public static final int coinAdClose = PlatformService.stringToId("coin_ad_close");
    public static final int coinAdIdle = PlatformService.stringToId("coin_ad_idle");
    public static final int coinAdCoinPressed = PlatformService.stringToId("coin_ad_coinPressed");
    public static final int coinAdVideoPressed = PlatformService.stringToId("coin_ad_videoPressed");

    public static final int adIn = PlatformService.stringToId("ad_in");
    public static final int adOut = PlatformService.stringToId("ad_out");
    public static final int adIdle = PlatformService.stringToId("ad_idle");
    public static final int adPress = PlatformService.stringToId("ad_press");

    public static final int coinEnter = PlatformService.stringToId("coin_enter");
    public static final int coinClose = PlatformService.stringToId("coin_close");
    public static final int coinIdle = PlatformService.stringToId("coin_idle");
    public static final int coinPressed = PlatformService.stringToId("coin_pressed");
    public static final int saveMeIdle = PlatformService.stringToId("saveMeIdle");

    /**
     * Coin price of a revive, set through configure; 0 switches the panel to the video-only mode
     * with the ad_* animations.
     */
    public static int saveMeCost = 100;
    /**
     * Set when the entry or bar event fires; until then update does not advance the timer
     * skeleton.
     */
    public boolean awardPending;
    /**
     * Guards dispose against being entered again while it is tearing down.
     */
    public boolean disposing = false;

    /**
     * Looked up in onEnter, so drawContent needs onEnter to have run first; the price or FREE
     * label is drawn at this bone.
     */
    public Bone coinBone;
    /**
     * Screen that was active when this one was entered; finishSave returns to it only if it is a
     * ScreenWarning.
     */
    public Screen previousScreen;

    public SpineSkeleton saveMeSkeleton;
    public SpineSkeleton timerSkeleton;
    public SkeletonResources saveMeResources;
    public SkeletonResources timerResources;
    public CollisionSpine collision;
    public Bone totalCoinsBone;
    /**
     * Set by a close event and consumed by the next update, so the screen change happens outside
     * the animation callback.
     */
    public boolean pendingClose;

    /**
     * Remaining and total free revive charges from BoosterManager, drawn as FREE remaining/total.
     */
    public int freeCount, freeLimit;

    public ScreenSaveME(int id, GameView gameView) {
        super(id, gameView, "SaveMeScreen");
        saveMeResources = new SkeletonResources("Images/GUI/SaveMe", 1);
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        // The panel is placed at half of screenWidth and half of screenHeight. The timer below sits at
        // 10% of scale.
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // Hit boxes are built from the panel skeleton and refreshed by collision.update each
        // frame, so clicks follow the animated panel.
        collision = new CollisionSpine(saveMeSkeleton.skeleton);
        totalCoinsBone = saveMeSkeleton.skeleton.findBone("totalCoinsCount");

        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.1f);

        timerSkeleton.setAnimationByName("timer", 1);
        // Read here and again in refreshCounts on every entry, because a free revive in
        // onButtonClicked lowers the count.
        freeCount = BoosterManager.getCurrentCount(BoosterManager.saveMeId);
        freeLimit= BoosterManager.getTotalCount(BoosterManager.saveMeId);
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdDismissed() {
        // Dismissing the rewarded ad leads straight to the revive.
        finishSave();
    }

    /**
     * Buckets progress f into one of six bar animations for the mode given by type: 991 video, 992
     * coin and video, 993 coin, as onEnter passes them. Ranges include their upper bound, so f =
     * 40 with type 992 gives coin_ad_bar55 and f = 25 gives a bar25 id. Any value outside (0, 85],
     * including 0, negatives and anything above 85, falls to the bar95 id; an unknown type gives
     * -1.
     */
    public final int getBarId(float f, int type) {
        switch (type) {
            case 991:
                if (f > 0 && f <= 25) {
                    return PlatformService.stringToId("ad_bar25");
                } else if (f > 25 && f <= 35) {
                    return PlatformService.stringToId("ad_bar35");
                } else if (f > 35 && f <= 55) {
                    return PlatformService.stringToId("ad_bar55");
                } else if (f > 55 && f <= 65) {
                    return PlatformService.stringToId("ad_bar65");
                } else if (f > 65 && f <= 85) {
                    return PlatformService.stringToId("ad_bar85");
                } else {
                    return PlatformService.stringToId("ad_bar95");
                }
            case 992:
                if (f > 0 && f <= 25) {
                    return PlatformService.stringToId("coin_ad_bar25");
                } else if (f > 25 && f <= 35) {
                    return PlatformService.stringToId("coin_ad_bar35");
                } else if (f > 35 && f <= 55) {
                    return PlatformService.stringToId("coin_ad_bar55");
                } else if (f > 55 && f <= 65) {
                    return PlatformService.stringToId("coin_ad_bar65");
                } else if (f > 65 && f <= 85) {
                    return PlatformService.stringToId("coin_ad_bar85");
                } else {
                    return PlatformService.stringToId("coin_ad_bar95");
                }
            case 993:
                if (f > 0 && f <= 25) {
                    return PlatformService.stringToId("coin_bar25");
                } else if (f > 25 && f <= 35) {
                    return PlatformService.stringToId("coin_bar35");
                } else if (f > 35 && f <= 55) {
                    return PlatformService.stringToId("coin_bar55");
                } else if (f > 55 && f <= 65) {
                    return PlatformService.stringToId("coin_bar65");
                } else if (f > 65 && f <= 85) {
                    return PlatformService.stringToId("coin_bar85");
                } else {
                    return PlatformService.stringToId("coin_bar95");
                }
            default:
                return -1;
        }
    }

    /**
     * Matches any event whose name contains bar, so every id getBarId can return counts as a bar
     * event.
     */
    public final boolean isBarId(int id) {
        return PlatformService.idToString(id).contains("bar");
    }

    public final void showAd() {
        // Passes this screen as the listener, so a dismissal or timeout of the ad comes back to
        // onAdDismissed or onTimeout.
        Game.showRewardedAd("saveMeAd", this, "SaveMe");
    }

    public final void payWithCoins() {
        // Currency 1 is the same balance drawn at totalCoinsBone. The revive is granted only after
        // spending, and the spend is logged after finishSave with the current level id.
        if (PlayerWallet.getBalance(1) >= saveMeCost) {
            PlayerWallet.spend(saveMeCost, 1);
            finishSave();
            ScoreManager.logCurrencySpent("saveMe", saveMeCost, LevelInfo.getCurrentLevel().getLevelId());
        } else {
            // On a short balance nothing is spent and the panel stays; the caller in
            // onAnimationEvent still resets it to its idle animation.
            gameView.showInsufficientCurrency("saveMe");
        }
    }

    public final void finishSave() {
        // Players are respawned and counted as revived before the screen switch is queued.
        ScreenSaveME.resumeGameplay();
        PlayerProfile.addRevives(1);
        if (previousScreen instanceof ScreenWarning) {
            ViewGameplay.queueScreenSwitch(previousScreen);
        } else {
            // Any other previous screen is not restored; null is queued instead.
            ViewGameplay.queueScreenSwitch(null);
        }
    }

    public static void resetState() {
    }

    public static void resumeGameplay() {
        // Undoes the block set in onEnter; the method is static, so it needs no instance.
        InputToGameMapper.setInputBlocked(false);
        Iterator bbItem = ViewGameplay.playerQuery.getPlayers().iterator();
        // Difficulty is told about the revive only when rooms are not active.
        boolean active = LevelInfo.isRoomsActive();

        if(!active){
            DynamicDifficulty.onRevive();
        }

        while (bbItem.hasNext()) {
            // Every player in the query is flagged, moved to its respawn info and has its
            // animation owner cleared, with no check of its current state.
            Player p = (Player) bbItem.next();
            p.revived = true;
            p.respawnAt(Respawner.getRespawnInfo(p));
            p.animation.clearOwner();
        }

    }

    /**
     * Sets the mode for the next onEnter; a cost of 0 overrides status, since onEnter checks the
     * cost first.
     */
    public static void configure(int cost, boolean status) {
        coinAdMode = status;
        saveMeCost = cost;
    }

    @Override
    public void dispose() {
        // The flag is reset at the end, so a later call runs again, but the null checks skip
        // members already released.
        if (disposing)
            return;
        disposing = true;
        if (saveMeResources != null)
            saveMeResources.dispose();
        saveMeResources = null;

        if (timerResources != null)
            timerResources.dispose();
        timerResources = null;

        if (collision != null)
            collision.deallocate();
        collision = null;

        if (saveMeSkeleton != null)
            saveMeSkeleton.dispose();
        saveMeSkeleton = null;

        if (timerSkeleton != null)
            timerSkeleton.dispose();
        timerSkeleton = null;

        coinBone = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void onTimeout(String id) {
        // An ad timeout restarts the timer animation, removes ads and still grants the revive
        // through finishSave.
        timerSkeleton.setAnimationByName("timer", 1);
        Game.removeAds();
        finishSave();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAnimationEvent(int eventId) {
        // The timer animation's event ends the prompt without a revive, moving to the next level
        // or an ad; the return skips the other checks.
        if (eventId == PlatformService.stringToId("timer")) {
            ViewGameplay.getInstance().showNextLevelOrAd();
            return;
        } else if (eventId == coinAdEnter || eventId == coinEnter || eventId == adIn) {
            awardPending = true;
            saveMeSkeleton.setAnimation(readyAnimId, -1);
        }
        // A bar event also arms the timer and switches to the idle loop, the same as an entry
        // event.
        if (isBarId(eventId)) {
            awardPending = true;
            saveMeSkeleton.setAnimation(readyAnimId, -1);
        } else if (eventId == coinAdCoinPressed || eventId == coinPressed) {
            payWithCoins();
            if (saveMeCost == 0) {
                saveMeSkeleton.setAnimation(adIdle, -1);
            } else {
                if (coinAdMode) {
                    saveMeSkeleton.setAnimation(coinAdIdle, -1);
                } else {
                    saveMeSkeleton.setAnimation(coinIdle, -1);
                }
            }
        } else if (eventId == coinAdVideoPressed || eventId == adPress) {
            // The video press starts the ad, and the idle loop is set right away, before the ad
            // reports back.
            showAd();
            if (saveMeCost == 0) {
                saveMeSkeleton.setAnimation(adIdle, -1);
            } else {
                if (coinAdMode) {
                    saveMeSkeleton.setAnimation(coinAdIdle, -1);
                } else {
                    saveMeSkeleton.setAnimation(coinIdle, -1);
                }
            }
        } else if (eventId == coinAdClose || eventId == coinClose || eventId == adOut) {
            // Only a flag is set here; update makes the screen change on its next call.
            pendingClose = true;
        }

    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onMessage(int messageID, int param, String[] arrayParam) {

    }

    @Override
    public void onEnter() {
        // Order matters: the counts and timer are reset and previousScreen is captured before
        // input is blocked, and the mode is chosen after the debug override of coinAdMode.
        refreshCounts();
        awardPending = false;
        previousScreen = ViewGameplay.currentScreen;
        InputToGameMapper.setInputBlocked(true);

        SoundManager.resumeAllSounds();

        if (Game.isDebugMode || Game.isTestBuild) {
            coinAdMode = false;
        }
        coinBone = saveMeSkeleton.skeleton.findBone("coin");
        timerSkeleton.setAnimationByName("timer", 1);

        // Cost 0 wins over coinAdMode. Example: progress 60 with coinAdMode on and cost 100 gives
        // coin_ad_enter, coin_ad_bar65 and coinAdIdle.
        if (saveMeCost == 0) {
            saveMeSkeleton.setAnimation(adIn, 1);
            barId = getBarId(HUDManager.getProgress(), 991);
            readyAnimId = adIdle;
        } else if (coinAdMode) {
            saveMeSkeleton.setAnimation(coinAdEnter, 1);
            barId = getBarId(HUDManager.getProgress(), 992);
            readyAnimId = coinAdIdle;
        } else {
            saveMeSkeleton.setAnimation(coinEnter, 1);
            barId = getBarId(HUDManager.getProgress(), 993);
            readyAnimId = coinIdle;

        }

        // One frame and a collision refresh run here so the hit boxes match the first drawn pose
        // before any click.
        saveMeSkeleton.updateFrame();
        collision.update();
        sendImpressionEvent();
    }

    @Override
    public void onExit() {

    }

    @Override
    public int getScreenId() {
        return 11;
    }

    @Override
    public void onButtonClicked(int buttonId, int x, int y) {
        // Clicks on any box name other than the three below are ignored.
        String objectCollided = collision.getCollidedBox(x, y);
        if (objectCollided.equals("freeAd")) {
            Game.playWhooshSound();
            // In both nonzero modes the video button plays coinAdVideoPressed; onAnimationEvent
            // then calls showAd.
            if (saveMeCost == 0) {
                saveMeSkeleton.setAnimation(adPress, 1);
            } else {
                saveMeSkeleton.setAnimation(coinAdVideoPressed, 1);
            }
        } else if (objectCollided.equals("cost")) {
            Game.playWhooshSound();
            // A free charge skips the press animation and revives at once. Example: 2 of 3 becomes
            // 1 of 3 once decrementCount is read back here.
            if (freeCount > 0) {
                ScoreManager.logFreeItemUsed("saveMe", "FREE", LevelInfo.getCurrentLevel().getLevelId());
                BoosterManager.decrementCount(BoosterManager.saveMeId);
                freeCount = BoosterManager.getCurrentCount(BoosterManager.saveMeId);
                freeLimit = BoosterManager.getTotalCount(BoosterManager.saveMeId);
                finishSave();
            } else {
                // Without free charges the coin press plays; its event calls payWithCoins, which
                // checks the balance.
                saveMeSkeleton.setAnimation(coinPressed, 1);
            }
        } else if (objectCollided.equals("closeBoundingBox")) {
            Game.playWhooshSound();
            // The exit animation is chosen per mode, and its event sets pendingClose.
            if(saveMeCost == 0) {
                saveMeSkeleton.setAnimation(adOut, 1);
            } else {
                if (coinAdMode) {
                    saveMeSkeleton.setAnimation(coinAdClose, 1);
                } else {
                    saveMeSkeleton.setAnimation(coinClose, 1);
                }
            }
        }



    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onPointerMove(int x, int y) {

    }

    @Override
    public void onFocusLost() {

    }

    @Override
    public void update() {
        // The close is handled before any frame update and returns, so the panel is not advanced
        // on that frame.
        if (pendingClose) {
            ViewGameplay.getInstance().showNextLevelOrAd();
            pendingClose = false;
            return;
        }
        // The countdown stays frozen until the entry or bar event sets awardPending.
        if (awardPending) {
            timerSkeleton.updateFrame();
        }

        saveMeSkeleton.updateFrame();
        collision.update();
    }

    public void refreshCounts(){
        // Restarts the timer from its start and re-reads the booster counts; onEnter calls this.
        timerSkeleton.setAnimationByName("timer", 1);
        freeCount = BoosterManager.getCurrentCount(BoosterManager.saveMeId);
        freeLimit= BoosterManager.getTotalCount(BoosterManager.saveMeId);
    }

    public void sendImpressionEvent() {
        try {
            DictionaryKeyValue gamePlayEventsProperty = new DictionaryKeyValue();
            // Values are put as strings except attempt, which goes in as DynamicDifficulty holds
            // it; the level name is logged under the key checksum.
            gamePlayEventsProperty.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            gamePlayEventsProperty.put("currency", PlayerWallet.getBalance(1) + "");
            gamePlayEventsProperty.put("saveMeCost", saveMeCost + "");
            gamePlayEventsProperty.put("attempt", DynamicDifficulty.currentAttempt);
            gamePlayEventsProperty.put("checksum", LevelInfo.getCurrentLevelName());
            AnalyticsManager.logEvent("saveMe_impression", gamePlayEventsProperty, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        // The gameplay map is painted first, so the level stays visible under the prompt.
        PolygonMap.getInstance().paint(spriteBatch);
    }

    @Override
    public void drawContent(PolygonSpriteBatch spriteBatch) {
        // The dimming rect overdraws by 20% on every side. With screenWidth 800 it spans x from
        // -160 with a width of 1120 (alpha 100).
        Bitmap.fillRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        // Draw order: dim rect, panel, timer, hit-box paint, label, then the coin total on top.
        SpineSkeleton.drawSkeleton(spriteBatch, saveMeSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(spriteBatch, timerSkeleton.skeleton);
        collision.paint(spriteBatch, Vector22.ZERO);
        // With a cost, free charges show as FREE n/m at 1.5 scale, otherwise ~ and the formatted
        // cost at the bone's scale; with cost 0 the label is FREE n/m or just FREE.
        if (saveMeCost != 0) {
            if (freeCount > 0) {
                Game.smallBlackAndWhiteFont.drawAtBoneScaled(spriteBatch,"FREE "+ freeCount + "/"+ freeLimit, coinBone, 1.5f);
            } else {
                Game.blackAndWhiteFont.drawString(spriteBatch,"~ "+ Utility.formatNumber(saveMeCost), coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        } else {
            if(freeCount > 0) {
                Game.smallBlackAndWhiteFont.drawAtBone(spriteBatch,"FREE "+ freeCount + "/"+ freeLimit , coinBone);
            } else {
                Game.blackAndWhiteFont.drawString(spriteBatch,"FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        }

        collision.paint(spriteBatch, Vector22.ZERO);
        // The coin balance is read every frame, so a purchase shows up at once.
        Game.levelClearFont.drawAtBone(spriteBatch, "" + Utility.formatNumber(PlayerWallet.getBalance(1)), totalCoinsBone);

    }

    @Override
    public void deallocate() {

    }
}
