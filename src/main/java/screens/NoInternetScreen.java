/*
 * Displays an overlay above the running gameplay view that asks the player to reconnect, with a
 * try-again button and a remove-ads purchase button. Presses only choose a click animation in
 * onPointerDown, and onAnimationComplete acts when that animation ends, so each action follows its
 * animation. onActivate forces the exit animation once ads are removed or disabled, advances the
 * skeleton and hit areas, hides the remove-ads button when no product id is known, and shows the
 * text attachment picked in onUnload. The end of the exit animation pauses sounds and calls
 * GameplayView.transitionStep(null).
 */
package screens;

import app.core.Messenger;
import util.GameUtils;

import app.billing.Billing;
import app.billing.Callback;
import app.booster.ResourceListener;
import app.collections.HashMapWrapper;
import app.entity.SpineAnimationData;
import app.valsavia.Analytics;
import app.storage.Connectivity;
import app.credits.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.OfflineLevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.admanager.AdManager;
import collision.ButtonGroup;

import org.json.JSONObject;

public class NoInternetScreen extends GameScreen {
    public SpineSkeletonWrapper skeleton;
    public ButtonGroup hitTester;
    public FrameTimer timer = new FrameTimer(2.0F);
    /**
     * Attachment name for the text slot; onUnload sets it to text or text2 and onActivate applies
     * it.
     */
    public String textName;
    public Bone tryAgainBone;
    public Bone noAdBone;

    public static final int entryAnim = GameUtils.getAnimationId("entry");
    public static final int exitAnim = GameUtils.getAnimationId("exit");
    public static final int idleAnim = GameUtils.getAnimationId("idle");
    public static final int tryAgainClick1Anim = GameUtils.getAnimationId("tryAgainClick1");
    public static final int tryAgainClick2Anim = GameUtils.getAnimationId("tryAgainClick2");
    public static final int noAdClickAnim = GameUtils.getAnimationId("noAdClick");

    public NoInternetScreen(int canvasID, GameView eventManager) {
        super(canvasID, eventManager, "ScreenNoInternet");

        // Size comes from the quitScreenScale entry of the scale config, a string parsed to a
        // float, with 1.0 when absent.
        float scale = Float.parseFloat((String) GameAssets.scaleConfig.get("quitScreenScale", "1.0"));
        SpineAnimationData skeletonData = new SpineAnimationData("Images/GUI/internetDisconnect_skeleton", scale);
        this.skeleton = new SpineSkeletonWrapper(this, skeletonData);

        // The hit tester reads its button areas from this skeleton, so it is built after the
        // skeleton.
        hitTester = new ButtonGroup(skeleton.skeleton);

        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        // The screen opens on the entry animation, played once; its end switches to looping idle.
        skeleton.setAnimationLooped(entryAnim, false);

        timer.restart();
        SoundManager.loadMenuSounds();

        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int x, String[] args) {

    }

    /**
     * Click animations carry the action. Click 1 (network present) rechecks for an ad blocker and plays exit,
     * whose end clears the screen. Click 2 (offline) and noAd return to idle.
     */
    @Override
    public void onAnimationComplete(int eventID){

        if (eventID == entryAnim) skeleton.setAnimationLooped(idleAnim, true);
        else if (eventID == tryAgainClick1Anim) {
            SoundManager.pauseAll();
            OfflineLevelManager.checkAdBlocker();
            skeleton.setAnimationLooped(exitAnim, false);
        } else if (eventID == tryAgainClick2Anim) {
            skeleton.setAnimationLooped(idleAnim, true);
        } else if (eventID == noAdClickAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            // Offline, a failure popup is shown and no purchase starts; idle is already set, so
            // the button can be pressed again.
            if (!Connectivity.isConnected()) {
                Billing.showPopup(1010, "Failed",
                        "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }
            // The default product id stays in use when the remote products value is missing, is
            // not JSON or lacks remove_ads_sku, because the exception is dropped.
            String sku = "remove_ads";
            try {
                JSONObject jsonObject = new JSONObject(GameController.getRemoteString(com.taltavik.riextensions.ExtensionConfig.productsKey));
                sku = jsonObject.getString("remove_ads_sku");
            } catch (Exception ex) { }


            // Only the loaded callback acts, removing ads through GameController; the unloaded
            // callback does nothing.
            Messenger.purchase(sku, new ResourceListener() {
                @Override
                public void onResourceLoaded(String productId, Callback callback) {
                    GameController.removeAds();
                }
                @Override
                public void onResourceUnloaded(String productId) { }
            }, false);
        }else if(eventID == exitAnim) {
            SoundManager.pauseAll();
            GameplayView.transitionStep(null);
        }
    }

    @Override
    public void onLoad() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
    }

    /**
     * Logs the forced internet popup impression with the level number, the unlocked level and the
     * ad-blocker flag; failures are ignored. onUnload sends it each time the screen is unloaded.
     */
    public final void sendImpressionEvent() {
        try {
            HashMapWrapper analyticsdata = new HashMapWrapper();

            analyticsdata.put("level", LevelManager.getCurrentLevel().getLevelNumber());
            analyticsdata.put("unlockedLevel", "" + LevelManager.getUnlockedLevel());
            analyticsdata.put("isAdBlockerDetected", "" + OfflineLevelManager.isAdBlockerDetected());

            Analytics.logEvent("forcedInternetPopUp_impression", analyticsdata, false);
        } catch (Exception ignored) { }
    }


    /**
     * Rewinds to the entry animation for the next showing. Picks "text2" when an ad blocker was
     * detected.
     */
    @Override
    public void onUnload() {

        sendImpressionEvent();
        SoundManager.unloadAll();
        skeleton.setAnimationLooped(entryAnim, false);
        textName = "text";

        if (OfflineLevelManager.isAdBlockerDetected()) {
            textName = "text2";
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void renderBack(PolygonSpriteBatch pbe_1) {
        // Gameplay stays visible beneath the overlay.
        GameplayView.getInstance().render(pbe_1);
    }

    @Override
    public void renderFront(PolygonSpriteBatch pbe_1) {
        // Dims the scene with black at alpha 100 of 255, drawn 20% past each edge: on a 1000-wide
        // screen it spans x -200 to 1200.
        Bitmap.drawPixelRect(pbe_1, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

        SpineSkeletonWrapper.renderWithDefaults(pbe_1, skeleton.skeleton);
    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    /**
     * hitTest must return non-null, since equals is called on its result. The animation-id checks
     * stop repeated presses from restarting a click animation.
     */
    @Override
    public void onPointerDown(int pointer, int x, int y) {
        String tag = hitTester.hitTest(x, y);

        if (tag.equals("tryAgain_box")) {
            if (GameGDX.instance.platform.isNetworkAvailable()) {
                if (skeleton.currentAnimId != tryAgainClick1Anim) {
                    skeleton.setAnimationLooped(tryAgainClick1Anim, false);
                }
            } else {
                if (skeleton.currentAnimId != tryAgainClick2Anim) {
                    SoundManager.playEffect(152, false);
                    skeleton.setAnimationLooped(tryAgainClick2Anim, false);
                }
            }
        } else if (tag.equals("noAd_box")) {
            if (skeleton.currentAnimId != noAdClickAnim)
                skeleton.setAnimationLooped(noAdClickAnim, false);

        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    @Override
    public void onActivate() {
        // Checked on every call, so removing ads while the screen is up plays exit, whose end
        // leaves the screen; the id check keeps exit from restarting on each call.
        if (AdManager.hasRemovedAds() || GameController.disableAds) {
            if (skeleton.currentAnimId != exitAnim)
                skeleton.setAnimationLooped(exitAnim, false);
        }

        skeleton.update();
        hitTester.update();

        String productId = OfflineLevelManager.removeAdsSku;
        // With no usable remove-ads product id (null, NA in any case, or empty), the noAd bone is
        // moved far off screen and tryAgain is placed at x 0 in its place.
        if (productId == null || productId.equalsIgnoreCase("NA") || OfflineLevelManager.removeAdsSku.equals("")) {
            noAdBone.setPosition(-99999f, 9999999f);
            tryAgainBone.setX(0.0f);
        }
        // Reapplied on every call, so a new textName shows at once.
        skeleton.skeleton.setAttachment("text", textName);
    }
}
