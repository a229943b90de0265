/*
 * Shows a screen-centred Spine popup that offers a double-coins purchase at level clear, and logs
 * analytics events at each step. Building it logs an impression, start plays the enter animation,
 * and when that animation completes the idle animation loops. Taps are resolved through the
 * collision boxes of the skeleton: a press over either box claims the tap, and a release either
 * starts a store purchase through IAPManager or closes the popup. A completed purchase stores the
 * doubleCoinsOnLevelClear flag, removes the popup from the current view and removes ads. update
 * must run every frame so the collision boxes follow the animated skeleton.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DoubleCoinPack extends GuiSubGameView implements AnimationEventListener {
    public static DoubleCoinPack instance;
    public SpineSkeleton skeleton;
    /**
     * Animation ids are resolved once, when the class loads, from animation names shared by every
     * instance.
     */
    public static int enterAnim = PlatformService.getAnimationId("enter");
    public static int idleAnim = PlatformService.getAnimationId("idle");
    public static int exitAnim = PlatformService.getAnimationId("exit");
    public static int closeAnim = PlatformService.getAnimationId("exit");
    public static int pendingState;
    public CollisionSpine collisionSpine;

    /**
     * The skeleton is scaled to 0.6 and placed at the screen centre, and an impression event is
     * logged every time an instance is built.
     */
    public DoubleCoinPack() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\levelClearPack", 0.6f));
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        collisionSpine = new CollisionSpine(skeleton.skeleton);
        trackImpression();
    }

    @Override
    public void start() {
        // When this enter animation completes, animationStateCompleteOfSkeleton switches to the
        // looping idle animation.
        skeleton.playAnimation(enterAnim, 1);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void renderModels(ModelBatch modelBatch) {
    }

    @Override
    public void update() {
        // The skeleton is advanced first, so the collision boxes are rebuilt from this frame's
        // pose rather than the last one.
        skeleton.update();
        collisionSpine.update();
    }

    @Override
    public boolean onTapPressed(int gestureType,int x,int y) {
        // A press is only claimed over the two known boxes, so taps elsewhere fall through to
        // other handlers; the action itself waits for the release.
        String collisionName = collisionSpine.getCollisionNameAt(x, y);
        if (collisionName != null) {
            if (collisionName.equals("doubleCoinBox")) {
                return true;
            }
            if (collisionName.equals("closeBox")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTapReleased(int gestureType, int tapX, int tapY) {
        String collisionName = collisionSpine.getCollisionNameAt(tapX, tapY);
        if (collisionName != null) {
            if (collisionName.equals("doubleCoinBox")) {
                // The key doubleCoinsOnLevelClear matches the branch of the same name in
                // DynamicShopPalleteBeatEmUp.applyPurchase, which sets the same Storage flag.
                DictionaryKeyValue doubleCoinMap = new DictionaryKeyValue();
                doubleCoinMap.put("doubleCoinsOnLevelClear", true);
                // The second argument is the consumable flag, in the same position that
                // DynamicShopPalleteBeatEmUp passes metaData.consumable.
                PendingIAPInfo pendingIAPInfo= new PendingIAPInfo("double_coin",true,doubleCoinMap);
                trackPurchaseStarted();
                IAPManager.purchase(pendingIAPInfo, new IAPPurchaseListener() {
                    @Override
                    public void onPurchaseCompleted(String productID, IAPPurchase purchase) {
                       // On success it logs the finished event, persists the flag, closes the
                       // popup and removes ads, in that order.
                       DoubleCoinPack.onPurchaseSuccess(DoubleCoinPack.this);
                       Storage.set("doubleCoinsOnLevelClear", "true");
                       GameManager.currentView.removeSubView(DoubleCoinPack.this);
                       Game.removeAds();
                    }

                    @Override
                    public void onPurchaseCancelled(String productID) {
                        // A cancelled purchase only logs the event, so the popup stays open and
                        // the player can try again or close it.
                        DoubleCoinPack.onPurchaseFailed(DoubleCoinPack.this);
                    }
                });
                return true;
            }
            if (collisionName.equals("closeBox")) {
                // The dismissal is logged before the popup removes itself from the current view.
                trackDismissed();
                GameManager.currentView.removeSubView(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        // Only the end of the enter animation is handled; -1 is passed so that idle keeps playing
        // with no further transition.
        if (animIndex == enterAnim) {
            skeleton.playAnimation(idleAnim, -1);
        }
    }

    /**
     * The cancelled, dismissed and finished events carry product_id, packName and spot; the
     * impression and purchase events use the key pack instead of product_id.
     */
    public final void trackPurchaseCancelled() {
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        data.put("product_id","double_coin");
        data.put("packName","double_coin");
        data.put("spot","level_complete");
        AnalyticsManager.logCustomEvent("ri_iap_pack_purchaseCancelled", data, false);
    }
    public final void trackDismissed() {
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        data.put("product_id","double_coin");
        data.put("packName","double_coin");
        data.put("spot","level_complete");
        AnalyticsManager.logCustomEvent("ri_iap_pack_dismissed", data, false);
    }

       public final void trackPurchaseFinished() {
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        data.put("product_id","double_coin");
        data.put("packName","double_coin");
        data.put("spot","level_complete");
        AnalyticsManager.logCustomEvent("ri_iap_pack_purchaseFinished", data, false);
    }

    public final void trackImpression() {
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        data.put("pack","double_coin");
        data.put("packName","double_coin");
        data.put("spot", "level_complete");
        AnalyticsManager.logCustomEvent("ri_iap_pack_impression", data, false);
    }
    public final void trackPurchaseStarted() {
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        data.put("pack", "double_coin");
        data.put("packName", "double_coin");
        data.put("spot", "level_complete");
        AnalyticsManager.logCustomEvent("ri_iap_pack_purchase", data, false);
    }

    /**
     * Both static helpers only forward to the instance's tracking method, so the anonymous
     * purchase listener can log against the popup that started the purchase.
     */
    public static void onPurchaseSuccess(DoubleCoinPack doubleCoinPack) {
        doubleCoinPack.trackPurchaseFinished();
    }
    public static void onPurchaseFailed(DoubleCoinPack doubleCoinPack) {
        doubleCoinPack.trackPurchaseCancelled();
    }

    @Override
    public void animationEventOfSkeleton(int animIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int priority) {

    }

    @Override
    public void onDialogResult(int node, int elementId, String[] query) {

    }

    @Override
    public void onTextInput(int node, String query) {

    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean keyReleased(int gestureType) {
        return false;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void touchDown(int gestureType, int x, int y) {

    }

    @Override
    public void touchUp(int gestureType, int x, int y) {

    }

    @Override
    public void touchDragged(int gestureType, int x, int y) {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void pointerHovered(int x, int y) {

    }

    @Override
    public void pointerDragged(int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void scrolled(int pointerId, int pixelAmount) {
    }
}
