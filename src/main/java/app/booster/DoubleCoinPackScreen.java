/*
 * A modal offer screen for the "double_coin" purchase, centered on screen. Creating it logs an
 * impression, and onEnter plays the enter animation, which then switches to idle. Presses only
 * report whether a button was hit; actions run on release. Releasing on doubleCoinBox logs a
 * purchase attempt and asks Messenger for the purchase. Success logs completion, saves the
 * "doubleCoinsOnLevelClear" pref, dismisses the screen and removes ads, while a cancel only logs
 * and leaves the screen open. Releasing on closeBox logs a dismissal and dismisses the screen.
 */
package app.booster;

import util.GameUtils;
import app.core.Messenger;
import util.Prefs;
import util.SkeletonListener;
import app.collections.HashMapWrapper;
import app.entity.SpineAnimationData;
import app.valsavia.Analytics;
import collision.ButtonGroup;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.EntityMapInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.billing.BillingRequest;
import app.billing.Callback;

public class DoubleCoinPackScreen extends EntityMapInfo implements SkeletonListener {
    public static int instanceCount = 0;
    public static DoubleCoinPackScreen instance;
    public SpineSkeletonWrapper animation;
    public ButtonGroup boundingBox;
    public static int enterAnim = GameUtils.stringToId("enter");
    public static int idleAnim  = GameUtils.stringToId("idle");
    public static int exitAnim = GameUtils.stringToId("exit");
    public static int exitAnimAlt = GameUtils.stringToId("exit");

    public DoubleCoinPackScreen() {
        animation = new SpineSkeletonWrapper(this, new SpineAnimationData("Images\\levelClearPack", 0.6f));
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        boundingBox = new ButtonGroup(animation.skeleton);
        // Sent on construction, so each new instance counts as one impression.
        sendImpressionEvent();
    }

    /**
     * Static helpers that the anonymous purchase listener calls with the outer instance to log the
     * matching event.
     */
    public static void onPurchaseCancelled(DoubleCoinPackScreen p) {
        p.sendCancelEvent();
    }

    public static void onPurchaseFinished(DoubleCoinPackScreen p) {
        p.sendFinishedEvent();
    }


    @Override
    public void paint3D(ModelBatch p3) {

    }

    @Override
    public void paint(PolygonSpriteBatch p) {
        SpineSkeletonWrapper.renderWithDefaults(p, animation.skeleton);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch p, float deltaTime) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onExit() {

    }

    /**
     * Bounds are refreshed after the animation step so hit tests match the drawn pose.
     */
    @Override
    public void update() {
        animation.update();
        boundingBox.updateBounds();
    }

    @Override
    public void onCommand(int type, int count, String[] attributes) {

    }

    /**
     * Returns true to consume a release on either button and false for anything else.
     */
    @Override
    public boolean pointerReleased(int pointerID, int x, int y) {
        String object = boundingBox.getBoxAt(x, y);
        if (object != null) {
            if (object.equals("doubleCoinBox")) {
                HashMapWrapper extra = new HashMapWrapper();
                // The flag travels in the request's extra data, next to the pref that is saved
                // after success.
                extra.put("doubleCoinsOnLevelClear", Boolean.TRUE);
                BillingRequest request = new BillingRequest("double_coin", true, extra);
                sendPurchaseEvent();
                // onResourceLoaded handles a completed purchase; onResourceUnloaded handles a
                // cancelled one and keeps the screen shown.
                Messenger.requestPurchase(request, new ResourceListener() {
                    @Override
                    public void onResourceLoaded(String id, Callback loadedObject) {
                        onPurchaseFinished(DoubleCoinPackScreen.this);
                        // Stored as the string "true" in Prefs.
                        Prefs.put("doubleCoinsOnLevelClear", "true");
                        GameManager.currentCanvas.dismissScreen(DoubleCoinPackScreen.this);
                        GameController.removeAds();
                    }

                    @Override
                    public void onResourceUnloaded(String id) {
                        onPurchaseCancelled(DoubleCoinPackScreen.this);
                    }
                });
                return true;
            } else if (object.equals("closeBox")) {
                sendDismissEvent();
                GameManager.currentCanvas.dismissScreen(this);
                return true;
            }
        }
        return false;
    }
    @Override
    public void pointerMoved(int pointerID, int x, int y) {

    }

    /**
     * Only claims a press on one of the two buttons; nothing happens until the pointer is
     * released.
     */
    @Override
    public boolean pointerPressed(int pointerID, int x, int y) {
        String object = boundingBox.getBoxAt(x, y);
        if (object != null) {
            if (object.equals("doubleCoinBox")) {
                return true;
            } else if (object.equals("closeBox")) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onSwipe(int x, int y) {

    }

    @Override
    public void onResize(int width, int height) {

    }
    @Override
    public void pointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void pointerCancelled(int pointerID, int x, int y) {

    }

    @Override
    public boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public void onHover(int xOnScreen, int yOnScreen) {

    }


    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Once the enter animation completes, the idle animation starts with a count of -1.
        if (trackIndex == enterAnim) {
            animation.setAnimationInternal(idleAnim, -1);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyAction(int keyHash, String keyActionUp) {

    }

    @Override
    public void onEnter() {
        // Plays the enter animation with a count of 1; its completion is handled in
        // animationStateCompleteOfSkeleton.
        animation.setAnimationInternal(enterAnim,1);
    }

    @Override
    public void onMouseMoved(int xOnScreen, int yOnScreen) {

    }


    /**
     * The purchase and impression events name the pack under "pack". The finished, cancel and
     * dismiss events use "product_id" instead.
     */
    public final void sendPurchaseEvent() {
        HashMapWrapper map = new HashMapWrapper();
        String key = "double_coin";
        map.put("pack", key);
        map.put("packName", key);
        map.put("spot", "level_complete");
        Analytics.logEvent("ri_iap_pack_purchase", map, false);
    }

    public final void sendFinishedEvent() {
        HashMapWrapper map = new HashMapWrapper();
        String key = "double_coin" ;
        map.put("product_id", key);
        map.put("packName", key);
        map.put("spot", "level_complete");
        Analytics.logEvent("ri_iap_pack_purchaseFinished", map, false);
    }

    public final void sendImpressionEvent() {
        HashMapWrapper map = new HashMapWrapper();
        String key ="double_coin";
        map.put("pack", key);
        map.put("packName", key);
        map.put("spot", "level_complete");
        Analytics.logEvent("ri_iap_pack_impression", map, false);
    }

    public final void sendCancelEvent() {
        HashMapWrapper map = new HashMapWrapper();
        String key= "double_coin";
        map.put("product_id", key);
        map.put("packName", key);
        map.put("spot", "level_complete");
        Analytics.logEvent("ri_iap_pack_purchaseCancelled", map, false);
    }

    public final void sendDismissEvent() {
        HashMapWrapper map = new HashMapWrapper();
        String key = "double_coin";
        map.put("product_id", key);
        map.put("packName", key);
        map.put("spot", "level_complete");
        Analytics.logEvent("ri_iap_pack_dismissed", map, false);
    }
}
