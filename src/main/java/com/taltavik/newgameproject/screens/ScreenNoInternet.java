/*
 * Runs a Spine popup whose try-again button checks network connectivity and whose no-ads button
 * starts a remove-ads purchase. The constructor builds the skeleton and its collision boxes.
 * onEnter logs an impression and picks the text attachment, and taps start click animations.
 * onAnimationEvent then reacts to animation ids: it returns to idle, exits, or starts the
 * purchase, and the exit id queues the screen switch. Each update forces the exit animation once
 * ads are removed, and hides the no-ads button when no remove-ads SKU is set.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {

    public static final int entryAnim = PlatformService.getAnimationId("entry");
    public static final int exitAnim = PlatformService.getAnimationId("exit");
    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int tryAgainClick1Anim = PlatformService.getAnimationId("tryAgainClick1");
    public static final int tryAgainClick2Anim = PlatformService.getAnimationId("tryAgainClick2");
    public static final int noAdClickAnim = PlatformService.getAnimationId("noAdClick");

    public SpineSkeleton skeleton;
    public Bone tryAgainBone;
    public Bone noAdBone;
    public CollisionSpine collision;
    public Timer timer = new Timer(2f);
    /**
     * Attachment for the text slot. It is null until onEnter sets it to text, or to text2 when an
     * ad blocker is detected; update applies it every frame.
     */
    public String textKey;

    public ScreenNoInternet(int id, GameView gameView) {
        super(id, gameView, "ScreenNoInternet");
        SkeletonResources skeletonResources = new SkeletonResources(
                "Images/GUI/internetDisconnect_skeleton",
                1.0f);
        // The skeleton and collision are built here because initialize is empty, so onEnter and
        // update can use them at once.
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth /2.0f, GameManager.screenHeight /2.0f);
        skeleton.setAnimation(entryAnim, false);
        timer.start();
        SoundManager.loadGuiSounds();
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    /// for Touch, KeyPress
    @Override
    public  void onTouchDown(int x, int y, int idx) {

    }

    @Override
    public  void onButtonClicked(int buttonInputID, int x, int y) {
        // checkCollision gives the name of the box under the point. Each click animation starts
        // only if it is not already playing, so repeated taps do not restart it.
        String clooision = collision.checkCollision(x, y);
        if(clooision.equals("tryAgain_box")){
            // When connected, the first click animation leads on to exit; otherwise a sound plays
            // and the second click animation returns to idle.
            if(GameGDX.instance.platform.isNetworkConnected()){
                if(skeleton.currentAnimation != tryAgainClick1Anim){
                    skeleton.setAnimation(tryAgainClick1Anim, false);
                }
            } else {
                if(skeleton.currentAnimation != tryAgainClick2Anim){
                    SoundManager.playEffect(152, false);
                    skeleton.setAnimation(tryAgainClick2Anim, false);
                }
            }

        } else if(clooision.equals("noAd_box")) {
            if (skeleton.currentAnimation != noAdClickAnim) {
                skeleton.setAnimation(noAdClickAnim, false);
            }
        }
    }

    @Override
    public  void onTouchUp(int x, int y, int idx) {

    }

    /// Update
    @Override
    public  void update() {
        // Removing ads or being ad-free closes the popup; the check stops exitAnim from restarting
        // every frame.
        if(AdManager.isAdFree() || Game.adsRemoved) {
            if(skeleton.currentAnimation != exitAnim)
                skeleton.setAnimation(exitAnim, false);
        }

        skeleton.update();
        collision.update();

        // no remove-ads offer: move the no-ad button off screen and hide try again
        if (OfflineLevelWallet.removeAdsSku == null || OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsSku.equals("")) {
            noAdBone.setPosition(-99999, 9999999);
            tryAgainBone.setX(0);
        }

        // Reapplied every frame, so the choice made in onEnter holds after animation changes.
        skeleton.skeleton.setAttachment("text", textKey);
    }

    @Override
    public  void onEvent(String eventName) {

    }

    @Override
    public  void onMessage(int messageID, int playerId, String[] extraInfo) {

    }

    /**
     * Logs an impression with the level id, last unlocked level and ad blocker flag; any exception
     * is ignored.
     */
    public final void sendImpressionEvent(){
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("level", LevelInfo.getCurrentLevel().getLevelId());
            dictionary.put("unlockedLevel", "" + LevelInfo.getLastUnlockedLevel());
            dictionary.put("isAdBlockerDetected", "" + OfflineLevelWallet.isAdBlockerDetected());
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", dictionary, false);
        }
        catch (Exception e){}
    }

    @Override
    public  void deallocate() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    @Override
    public  void onAnimationEvent(int eventID) {
        // entry settles into the looping idle. tryAgainClick1 pauses sounds, rechecks the ad
        // blocker and starts exit. tryAgainClick2 returns to idle.
        if(eventID == entryAnim){
            skeleton.setAnimation(idleAnim, true);
        } else if(eventID == tryAgainClick1Anim){
            SoundManager.pauseAllSounds();
            OfflineLevelWallet.checkAdBlocker();
            skeleton.setAnimation(exitAnim, false);
        } else if(eventID == tryAgainClick2Anim){
            skeleton.setAnimation(idleAnim, true);
        } else if(eventID == noAdClickAnim){
            skeleton.setAnimation(idleAnim, true);
            // Without a network an alert is shown and no purchase starts.
            if (!Utility.isNetworkAvailable()) {
                IAP.showAlertDialog(1010, "Failed",
                        "Purchase Failed, Please connect to the internet and try again",
                        new String[]{"OK"}, null);
            } else {
                // The SKU defaults to remove_ads and is replaced by remove_ads_sku from the remote
                // config JSON; a missing or invalid config keeps the default.
                String sku = "remove_ads";
                try {
                    JSONObject skuJSON = new JSONObject(Game.getRemoteConfigString(ExtensionConstants.skuConfigKey));
                    sku = skuJSON.getString("remove_ads_sku");
                } catch (Exception e) { }
                // Only success does anything: Game.removeAds, after which update starts the exit
                // animation.
                IAPManager.purchase(sku, new IAPPurchaseListener() {
                    @Override
                    public void onPurchaseFailed(String sku) {
                    }

                    @Override
                    public void onPurchaseSuccess(String sku, IAPPurchase purchaseObj) {
                        Game.removeAds();
                    }
                }, false);
            }
        } else if(eventID == exitAnim){
            // Reaching exit pauses sounds and queues the switch back.
            SoundManager.pauseAllSounds();
            ViewGameplay.queueScreenSwitch(null);
        }
    }

    @Override
    public  void onKeyDown(int keyCode) {

    }

    @Override
    public  void onKeyUp(int keyCode) {

    }

    @Override
    public  void onAdLoaded() {

    }

    @Override
    public  void onExit() {

    }

    @Override
    public  void initialize() {

    }

    @Override
    public  void onEnter() {
        // Each entry logs the impression, stops sounds, replays the entry animation and chooses
        // the text again.
        sendImpressionEvent();
        SoundManager.stopAllSounds();
        skeleton.setAnimation(entryAnim, false);
        textKey = "text";
        if (OfflineLevelWallet.isAdBlockerDetected()) textKey = "text2";
    }

    @Override
    public  void drawBackground(PolygonSpriteBatch ex) {
        // The gameplay map is drawn behind the popup.
        ViewGameplay.getInstance().drawMap(ex);
    }

    @Override
    public  void drawContent(PolygonSpriteBatch ex) {
        // Dim layer reaching 20% past each edge, with alpha 100 of 255. For example, with
        // screenWidth 1000 it spans x from -200 to 1200.
        Bitmap.fillRect(ex,
                -GameManager.screenWidth *  0.2f,
                -GameManager.screenHeight *  0.2f,
                GameManager.screenWidth *  1.4f,
                GameManager.screenHeight *  1.4f, 0,0,0,100);
        SpineSkeleton.render(ex, skeleton.skeleton);
    }

}
