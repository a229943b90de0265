/*
 * Runs the "save me" prompt shown after the player fails, offering to continue the level by
 * spending a free booster, paying coins or watching a rewarded ad, while a countdown timer runs.
 * onUnload prepares each showing: it picks one of three animation sets (ad only when the cost is
 * zero, coin plus ad, or coin only) and records the matching idle animation in shared static
 * state. Taps start a "pressed" or "close" animation, and onAnimationComplete performs the real
 * action once that animation ends. Every continue path goes through continueGame, which freezes
 * the level's entities, grants a life and hands control back to the gameplay view.
 */
package screens;

import app.valsavia.Analytics;
import app.entity.SpineAnimationData;
import app.booster.BoosterManager;
import app.core.ScreenCallbacks;
import app.collections.HashMapWrapper;
import app.gameplay.ChildEntity;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import collision.ButtonGroup;
import app.hud.HudManager;
import app.gui.ActionListener;
import debug.Logger;
import respawn.RespawnManager;
import app.effects.AttemptTracker;
import util.EntryIterator;
import util.GameUtils;
import app.credits.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BossWarningScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.InputMapper;

public class SaveMeScreen extends GameScreen implements ActionListener, ScreenCallbacks {

    public static final int coinAdEnterId = GameUtils.idOf("coin_ad_enter");
    public static final int coinAdCloseId = GameUtils.idOf("coin_ad_close");
    public static final int coinAdIdleId = GameUtils.idOf("coin_ad_idle");
    public static final int coinAdCoinPressedId = GameUtils.idOf("coin_ad_coinPressed");
    public static final int coinAdVideoPressedId = GameUtils.idOf("coin_ad_videoPressed");

    public static final int adInId = GameUtils.idOf("ad_in");
    public static final int adOutId = GameUtils.idOf("ad_out");
    public static final int adIdleId = GameUtils.idOf("ad_idle");
    public static final int adPressId = GameUtils.idOf("ad_press");

    public static final int coinEnterId = GameUtils.idOf("coin_enter");
    public static final int coinCloseId = GameUtils.idOf("coin_close");
    public static final int coinIdleId = GameUtils.idOf("coin_idle");
    public static final int coinPressedId = GameUtils.idOf("coin_pressed");

    public static final int saveMeIdleId = GameUtils.idOf("saveMeIdle");

    /**
     * Static so onAnimationComplete can return to the idle loop of whichever variant onUnload
     * chose; shared by every instance.
     */
    public static int idleAnim;
    public static int adBarAnim;

    /**
     * Price in the currency read with id 1; zero switches every branch below to the ad-only
     * animations and labels.
     */
    public static int saveMeCost = 100;
    public static boolean useCoinAd;
    public Bone coinBone;
    /**
     * Set when a close animation finishes and consumed by the next onActivate, which then shows
     * the continue screen.
     */
    public boolean closeRequested;

    public GameScreen previousScreen;
    /**
     * Stays false until an enter or bar animation completes, so the timer skeleton is not advanced
     * while the panel is still entering.
     */
    public boolean needsRefresh;
    public boolean disposed =false;
    public SpineAnimationData saveMeImage = new SpineAnimationData("Images/GUI/SaveMe", 1.0f);
    public SpineSkeletonWrapper saveMeAnim;
    public ButtonGroup saveMeButtons;

    public Bone totalCoinsBone;

    public SpineAnimationData timerImage;
    public SpineSkeletonWrapper timerAnim;

    /**
     * Remaining and total uses of the save-me booster, shown as "FREE n/m"; re-read from
     * BoosterManager whenever they may have changed.
     */
    public int freeCount;
    public int freeMax;

    public static void clearStatics() {
    }

    /**
     * Must run before play resumes: it disables input, closes the attempt unless loadouts are
     * enabled, then marks every entity detached, applies its computed respawn and clears its
     * animation owner. Each entity is cast to ChildEntity, so the level world is expected to hold
     * only that type.
     */
    public static void freezeGameObjects() {
        InputMapper.setEnabled(false);
        EntryIterator iter = GameplayView.levelWorld.getEntities().iterator();

        if(!LevelManager.isLoadoutEnabled())
            AttemptTracker.onGameExit();

        while (iter.hasNext()) {
            ChildEntity entity = (ChildEntity) iter.next();
            entity.detached = true;
            entity.applyRespawn(RespawnManager.computeRespawn(entity));
            entity.animation.clearOwner();
        }
    }

    /**
     * Both values are static, so they apply to every later showing of this screen until set again.
     */
    public static void setSaveMeCost(int cost, boolean useCoinAsCurrency) {
        useCoinAd = useCoinAsCurrency;
        saveMeCost = cost;
    }

    /**
     * Centres the save-me skeleton, places the timer skeleton at 10% of the screen height, starts
     * the timer once and loads the booster counts used for the "FREE" label.
     */
    public SaveMeScreen(int viewId, GameView view) {
        super(viewId, view, "SaveMeScreen");

        saveMeAnim = new SpineSkeletonWrapper(this, saveMeImage);
        saveMeAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        saveMeButtons = new ButtonGroup(saveMeAnim.skeleton);
        totalCoinsBone = saveMeAnim.skeleton.findBone("totalCoinsCount");

        timerImage = new SpineAnimationData("Images/GUI/saveMeTimer",1f);
        timerAnim = new SpineSkeletonWrapper(this, timerImage);
        timerAnim.skeleton.setPosition(GameManager.screenWidth / 2,GameManager.screenHeight *0.1f);
        timerAnim.playAnimation("timer",1);

        freeCount = BoosterManager.getCurrentCount(BoosterManager.saveMeBooster);
        freeMax = BoosterManager.getTotalCount(BoosterManager.saveMeBooster);
    }

    @Override
    public void onCommand(int commandId, int key, String[] param) {
    }

    @Override
    public void onMessage(String msg) {
    }

    /**
     * All values are sent as strings; any exception while building or sending is logged and
     * swallowed, so an analytics failure never stops the screen from opening.
     */
    public void sendImpressionEvent(){
        try {
            HashMapWrapper props = new HashMapWrapper();

            props.put("level", "" + LevelManager.getCurrentLevel().getLevelIndex());
            props.put("currency", "" + CurrencyWallet.getBalance(1));
            props.put("saveMeCost", "" + saveMeCost);
            props.put("attempt", AttemptTracker.currentAttempt);
            props.put("checksum", LevelManager.getMapName());

            Analytics.sendEvent("saveMe_impression", props, false);
        } catch (Exception e) {
            Logger.warn("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * The use type picks the name family (991 "ad_bar", 992 "coin_ad_bar", 993 "coin_bar"), and
     * the value picks the band by its upper bound. For example, 30 falls in the band above 25 and
     * up to 35, so 991 gives "ad_bar35". Values of 0 or below, and values above 85, match no
     * earlier band and fall through to the "95" name. Any other use type returns -1.
     */
    public final int getBarAnimation(float barValue, int useType) {
        switch (useType) {
            case 991:
                if (barValue > 0.0f && barValue <= 25.0f) {
                    return GameUtils.idOf("ad_bar25");
                } else if (barValue > 25.0f && barValue <= 35.0f) {
                    return GameUtils.idOf("ad_bar35");
                } else if (barValue > 35.0f && barValue <= 55.0f) {
                    return GameUtils.idOf("ad_bar55");
                } else if (barValue > 55.0f && barValue <= 65.0f) {
                    return GameUtils.idOf("ad_bar65");
                } else if (barValue > 65.0f && barValue <= 85.0f) {
                    return GameUtils.idOf("ad_bar85");
                } else {
                    return GameUtils.idOf("ad_bar95");
                }
            case 992:
                if (barValue > 0.0f && barValue <= 25.0f) {
                    return GameUtils.idOf("coin_ad_bar25");
                } else if (barValue > 25.0f && barValue <= 35.0f) {
                    return GameUtils.idOf("coin_ad_bar35");
                } else if (barValue > 35.0f && barValue <= 55.0f) {
                    return GameUtils.idOf("coin_ad_bar55");
                } else if (barValue > 55.0f && barValue <= 65.0f) {
                    return GameUtils.idOf("coin_ad_bar65");
                } else if (barValue > 65.0f && barValue <= 85.0f) {
                    return GameUtils.idOf("coin_ad_bar85");
                } else {
                    return GameUtils.idOf("coin_ad_bar95");
                }
            case 993:
                if (barValue > 0.0f && barValue <= 25.0f) {
                    return GameUtils.idOf("coin_bar25");
                } else if (barValue > 25.0f && barValue <= 35.0f) {
                    return GameUtils.idOf("coin_bar35");
                } else if (barValue > 35.0f && barValue <= 55.0f) {
                    return GameUtils.idOf("coin_bar55");
                } else if (barValue > 55.0f && barValue <= 65.0f) {
                    return GameUtils.idOf("coin_bar65");
                } else if (barValue > 65.0f && barValue <= 85.0f) {
                    return GameUtils.idOf("coin_bar85");
                } else {
                    return GameUtils.idOf("coin_bar95");
                }
            default:
                return -1;
        }
    }

    /**
     * Matches on the animation's name, so any animation whose name contains "bar" counts, not only
     * those returned by getBarAnimation.
     */
    public final boolean isBarAnimation(int animId) {
        return GameUtils.nameOf(animId).contains("bar");
    }

    /**
     * This screen is passed as the listener, so the ad result comes back through the
     * ScreenCallbacks methods such as onClose.
     */
    public final void showRewardedAd() {
        GameController.showRewardAdWithListener("saveMeAd", this, "SaveMe");
    }

    /**
     * Pays only when the balance covers the full cost. For example, a balance of 150 with a cost
     * of 100 leaves 50 and continues the game. Otherwise the owner is asked to start the "saveMe"
     * purchase instead, and the game is not continued here.
     */
    public final void purchaseSaveMe() {
        if (CurrencyWallet.getBalance(1) >= saveMeCost) {
            CurrencyWallet.spendCurrency(saveMeCost, 1);
            continueGame();
            GameStats.sendCoinsSink("saveMe", saveMeCost, "" + LevelManager.getCurrentLevel().getLevelIndex());
        } else {
            owner.purchaseItem("saveMe");
        }
    }

    /**
     * Restarts the countdown and re-reads the booster counts, since a booster may have been used
     * or granted since the screen was built.
     */
    public void resetTimer(){
        timerAnim.playAnimation("timer",1);
        freeCount = BoosterManager.getCurrentCount(BoosterManager.saveMeBooster);
        freeMax = BoosterManager.getTotalCount(BoosterManager.saveMeBooster);
    }
    /**
     * Returns to a BossWarningScreen that was current when this screen was prepared, so that
     * warning is not skipped; for any other screen it passes null.
     */
    public final void continueGame() {
        freezeGameObjects();
        GameProgress.addLives(1);
        if (previousScreen instanceof BossWarningScreen) {
            GameplayView.transitionStep(previousScreen);
        } else {
            GameplayView.transitionStep(null);
        }
    }

    /**
     * Each resource is disposed only if present and then nulled, so a repeated call does nothing
     * to resources already released.
     */
    @Override
    public void dispose() {
        if(disposed)
            return;
        disposed = true;

        if(saveMeImage != null)
            saveMeImage.dispose();
        saveMeImage = null;

        if(timerImage != null)
            timerImage.dispose();
        timerImage = null;

        if(saveMeButtons != null)
            saveMeButtons.dispose();
        saveMeButtons = null;

        if(saveMeAnim != null)
            saveMeAnim.dispose();
        saveMeAnim = null;

        if(timerAnim != null)
            timerAnim.dispose();
        timerAnim = null;

        coinBone = null;

        super.dispose();

        disposed = false;
    }


    /**
     * Timer expiry moves straight on to the continue screen without any purchase.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if(animId == GameUtils.idOf("timer")){
            GameplayView.continueScreen().show();
            return;
        }

        // The entry animation plays once and then the variant's idle loops with -1. The method
        // does not return here, so the checks below still run for the same id.
        if (animId == coinAdEnterId || animId == coinEnterId || animId == adInId) {
            needsRefresh = true;
            saveMeAnim.setAnimationInternal(idleAnim, -1);
        }

        if (isBarAnimation(animId)) {
            needsRefresh = true;
            saveMeAnim.setAnimationInternal(idleAnim, -1);
            return;
        }

        // The coin press animation must finish before the charge is made. The panel then goes back
        // to the idle loop of the current variant.
        if (animId == coinAdCoinPressedId || animId == coinPressedId) {
            purchaseSaveMe();
            if (saveMeCost == 0) {
                saveMeAnim.setAnimationInternal(adIdleId, -1);
            } else if (useCoinAd) {
                saveMeAnim.setAnimationInternal(coinAdIdleId, -1);
            } else {
                saveMeAnim.setAnimationInternal(coinIdleId, -1);
            }
            return;
        }

        // Starts the rewarded ad only after the press animation has finished, then restores the
        // variant's idle loop.
        if (animId == coinAdVideoPressedId || animId == adPressId) {
            showRewardedAd();
            if (saveMeCost == 0) {
                saveMeAnim.setAnimationInternal(adIdleId, -1);
            } else if (useCoinAd) {
                saveMeAnim.setAnimationInternal(coinAdIdleId, -1);
            } else {
                saveMeAnim.setAnimationInternal(coinIdleId, -1);
            }
            return;
        }

        // The close itself is deferred: onActivate sees the flag on its next call and shows the
        // continue screen.
        if (animId == coinAdCloseId || animId == coinCloseId || animId == adOutId) {
            closeRequested = true;
        }
    }

    /**
     * Restarts the countdown, calls removeAds, then continues the game the same way a purchase
     * does.
     */
    public void onTimerEnd(String tag) {
        timerAnim.playAnimation("timer",1);
        GameController.removeAds();
        continueGame();
    }

    @Override
    public void onLoad() {
    }

    /**
     * Prepares a fresh showing: it resets the timer and counts, remembers the current screen for
     * continueGame, re-enables input and resumes sound. coinBone is looked up here, and
     * renderFront depends on it.
     */
    @Override
    public void onUnload() {
        resetTimer();
        previousScreen = GameplayView.currentScreen;
        InputMapper.setEnabled(true);
        SoundManager.resumeAll();

        // Coin-plus-ad mode is turned off when ads are skipped or rewards are blocked, so the
        // coin-only set is chosen below.
        if (GameController.skipStartupAd || GameController.rewardBlocked) {
            useCoinAd = false;
        }

        coinBone = saveMeAnim.skeleton.findBone("coin");
        needsRefresh = false;
        timerAnim.playAnimation("timer",1);
        // The branch order matters: a zero cost wins over useCoinAd. Each branch plays its entry
        // animation once, picks the bar animation from the HUD's scaled value, and records the
        // idle animation that later completions return to.
        if (saveMeCost == 0) {
            saveMeAnim.setAnimationInternal(adInId, 1);
            adBarAnim = getBarAnimation(HudManager.getScaledValue(), 991);
            idleAnim = adIdleId;
        } else if (useCoinAd) {
            saveMeAnim.setAnimationInternal(coinAdEnterId, 1);
            adBarAnim = getBarAnimation(HudManager.getScaledValue(), 992);
            idleAnim = coinAdIdleId;
        } else {
            saveMeAnim.setAnimationInternal(coinEnterId, 1);
            adBarAnim = getBarAnimation(HudManager.getScaledValue(), 993);
            idleAnim = coinIdleId;
        }
        saveMeAnim.update();
        saveMeButtons.update();

        // The impression is sent after the animations are set up, so it reports the cost in effect
        // for this showing.
        sendImpressionEvent();
    }

    @Override
    public void onActivate() {
        // A pending close is handled before any update, and the flag is cleared so the continue
        // screen is requested only once.
        if (closeRequested) {
            GameplayView.continueScreen().show();
            closeRequested = false;
            return;
        }
        if (needsRefresh) {
            timerAnim.update();
        }
        saveMeAnim.update();
        saveMeButtons.update();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onResize(int w, int h) {
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    /**
     * Taps only choose which animation to play; the coin and ad actions run later in
     * onAnimationComplete. The one exception is a "cost" tap while free boosters remain.
     */
    @Override
    public void onPointerDown(int id, int x, int y) {
        String clickedClick = saveMeButtons.getTouchedButton(x, y);
        if (clickedClick.equals("freeAd")) {
            GameController.playButtonForwardSound();
            if (saveMeCost == 0) {
                saveMeAnim.setAnimationInternal(adPressId, 1);
            } else {
                saveMeAnim.setAnimationInternal(coinAdVideoPressedId, 1);
            }

        } else if (clickedClick.equals("cost")) {
            GameController.playButtonForwardSound();
            // A free booster is consumed first, before any coins. The counts are re-read after the
            // decrement and the game continues at once, without a press animation.
            if(freeCount >0){
                GameStats.sendCurrencySinkWithCount("saveMe", "FREE", "" + LevelManager.getCurrentLevel().getLevelIndex());
                BoosterManager.decrementCurrent(BoosterManager.saveMeBooster);
                freeCount =  BoosterManager.getCurrentCount(BoosterManager.saveMeBooster);
                freeMax = BoosterManager.getTotalCount(BoosterManager.saveMeBooster);
                continueGame();
            }else
                saveMeAnim.setAnimationInternal(coinPressedId, 1);

        } else if (clickedClick.equals("closeBoundingBox")) {
            GameController.playButtonForwardSound();
            // The close animation must match the variant chosen in onUnload, since
            // onAnimationComplete tests for these same ids.
            if (saveMeCost == 0) {
                saveMeAnim.setAnimationInternal(adOutId, 1);
            } else if (useCoinAd) {
                saveMeAnim.setAnimationInternal(coinAdCloseId, 1);
            } else {
                saveMeAnim.setAnimationInternal(coinCloseId, 1);
            }
        }
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        // Draws the frozen level behind the panel.
        GameScene.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        // Draws a black rectangle with alpha 100 that starts 20% outside each edge and is 1.4
        // times the screen size, so the whole screen is dimmed.
        Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, (GameManager.screenWidth * 1.4f), GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, saveMeAnim.skeleton);
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, timerAnim.skeleton);
        saveMeButtons.draw(spriteBatch, Vector22.origin);
        // The label goes at coinBone. With a non-zero cost it shows "FREE n/m" while boosters
        // remain, otherwise the price with a "~" prefix. With zero cost it shows "FREE n/m" or
        // just "FREE".
        if(saveMeCost != 0) {
            if (freeCount > 0) {
                GameController.blackWhiteSmallFont.drawTextAtBoneScaled(spriteBatch, "FREE " + freeCount + "/" + freeMax, coinBone, 1.5f);
            }else
                GameController.blackWhiteFont.drawTextAt(spriteBatch, "~ " + GeometryUtils.formatCount(saveMeCost), coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
        }else
        {
            if (freeCount > 0) {
                GameController.blackWhiteSmallFont.drawTextAtBone(spriteBatch, "FREE " + freeCount + "/" + freeMax, coinBone);
            }else
                GameController.blackWhiteFont.drawTextAt(spriteBatch, "FREE " , coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());

        }
        saveMeButtons.draw(spriteBatch, Vector22.origin);
        // The player's current balance of currency 1 is redrawn every frame, so it reflects a
        // spend made in purchaseSaveMe right away.
        GameController.levelClearFont.drawTextAtBone(spriteBatch, "" +GeometryUtils.formatCount(CurrencyWallet.getBalance(1)), totalCoinsBone);
    }

    @Override
    public int getTypeId() {
        return 11;
    }

    /**
     * Reached through the rewarded-ad listener set up in showRewardedAd; it continues the game
     * without charging coins.
     */
    @Override
    public void onClose() {
        continueGame();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {

    }
}
