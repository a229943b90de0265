/*
 * Runs one purchasable slot of the beat-em-up shop, configured by a ShopMetaData entry. The pack
 * skeleton is pinned to a bone of the shop-screen skeleton and draws its price, PURCHASED or BUY.
 * A touch on its bounding box plays the buy animation, and when that animation completes, buy
 * shows a rewarded ad, starts a store purchase on a background thread, or grants the pack straight
 * away on desktop or when Game.isLoggedIn. A successful result goes through consumePurchase and
 * finishPurchaseOnMainThread to grantPack, which hands every output id to the static applyPurchase
 * to update Storage, boosters, coins, ads or characters. refreshPrice must run before render each
 * frame, because it places the skeleton, reads the price and tracks impressions.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.FontSprite;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.gamemanager.Utility;

/**
 * Each instance listens for animation completion on both its pack skeleton and its optional
 * character skeleton, and it also receives pending-item and ad callbacks.
 */
public class DynamicShopPalleteBeatEmUp implements AnimationEventListener, PendingItemListener, AdEventListener {
    public GameView view;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * The animation ids stay 0 until init resolves them from the metadata names, and ownedAnim
     * stays 0 when purchasedAnim is empty.
     */
    public int idleAnim = 0;
    public int buyAnim = 0;
    public int ownedAnim = 0;
    public int enterAnim = 0;
    public Bone priceBone;
    public Bone shopSlotBone;
    /**
     * refreshPrice sets the price fields every frame; the prefix and suffix are non-null only when
     * the cached price held an "@" separator.
     */
    public String priceText;
    /**
     * The font is static, so every instance shares it and each init assigns it again.
     */
    public static GameFont font;
    public ShopMetaData metaData;
    /**
     * For non-consumable packs this mirrors the Storage entry keyed by productId, which grantPack
     * writes and init reads back.
     */
    public boolean purchased;
    /**
     * This is true while the slot has stayed on screen since its impression was logged, so each
     * visible period logs one impression.
     */
    public boolean impressionTracked;
    public SpineSkeleton characterSkeleton;
    public Bone characterBone;
    public String pricePrefix;
    public String priceSuffix;

    public DynamicShopPalleteBeatEmUp(GameView view, ShopMetaData metaData) {
        init(view, metaData);
    }

    /**
     * The keys of the map are product ids and the values are quantity strings. The keys are copied
     * into a String array and each pair goes to applyPurchase with toStorage true. For example,
     * {"coins": "500"} becomes applyPurchase("coins", "500", true, paidByVC). An empty map does
     * nothing.
     */
    public static void fulfillPurchases(DictionaryKeyValue<String, String> productIDs, boolean paidByVC) {
        Object[] ids = productIDs.getKeys();
        String[] productIDArr = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            productIDArr[i] = (String) ids[i];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (int i = 0; i < productIDArr.length; i++) {
            String objectName = (String) productIDs.get(productIDArr[i]);
            applyPurchase(productIDArr[i], objectName, true, paidByVC);
        }
    }

    /**
     * An id ending in "_equip" means "grant and activate". The suffix is stripped before matching,
     * so an id equal to BoosterManager.shieldId plus "_equip", with quantity "3", records 3
     * shields and activates them. Booster ids match case-insensitively and all other ids match
     * exactly. Booster and coin branches run only when toStorage is set and need a quantity that
     * Integer.parseInt accepts.
     */
    public static void applyPurchase(String productID, String quantity, boolean toStorage, boolean paidByVC) {
        boolean isEquipRequest = productID.contains("_equip");
        productID = productID.replace("_equip", "");

        if (toStorage && productID.equalsIgnoreCase(BoosterManager.shieldId)) {
            BoosterManager.recordPurchase(BoosterManager.shieldId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.shieldId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.magicJumpId)) {
            BoosterManager.recordPurchase(BoosterManager.magicJumpId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.magicJumpId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.doubleCoinId)) {
            BoosterManager.recordPurchase(BoosterManager.doubleCoinId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.doubleCoinId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.doubleBulletDamageId)) {
            BoosterManager.recordPurchase(BoosterManager.doubleBulletDamageId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.doubleBulletDamageId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.magnetId)) {
            BoosterManager.recordPurchase(BoosterManager.magnetId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.magnetId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.doublePunchDamageId)) {
            BoosterManager.recordPurchase(BoosterManager.doublePunchDamageId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.doublePunchDamageId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.doubleBulletId)) {
            BoosterManager.recordPurchase(BoosterManager.doubleBulletId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.doubleBulletId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.additionalHealthId)) {
            BoosterManager.recordPurchase(BoosterManager.additionalHealthId, Integer.parseInt(quantity));
            if (isEquipRequest) {
                BoosterManager.activate(BoosterManager.additionalHealthId);
            }
        } else if (toStorage && productID.equalsIgnoreCase(BoosterManager.saveMeId)) {
            // The save-me branch records the quantity but has no equip step.
            BoosterManager.recordPurchase(BoosterManager.saveMeId, Integer.parseInt(quantity));
        } else if (toStorage && productID.equals("coins")) {
            // The analytics label for the currency grant is the current level name during gameplay
            // and "NA" everywhere else.
            String event;
            if(GameManager.currentView instanceof ViewGameplay)
                event = LevelInfo.getCurrentLevel().getLevelName();
            else
                event = "NA";

            int coins = Integer.parseInt(quantity);
            // The source label passed to PlayerWallet depends only on paidByVC; the coin amount is
            // the same either way.
            if (paidByVC)
                PlayerWallet.addCurrency(coins, 1, "subscription",event);
            else
                PlayerWallet.addCurrency(coins, 1, "zenteZa",event);
        } else if (productID.equals("removeAds")) {
            // A grant paid by VC only sets Game.adsRemoved and dismisses an open promo view;
            // otherwise Game.removeAds handles it.
            if (paidByVC){
                Game.adsRemoved = true;
                PromoAdView promoAdView = PromoAdView.instance;
                if (promoAdView != null) promoAdView.dismiss();
            }
            else
                Game.removeAds();
        } else if (productID.equals("P2")) {
            // The _purchaseWithSubscription marker is set only when neither this id nor its named
            // counterpart is already unlocked. A paid grant clears the marker, and both paths then
            // unlock the character and store _unlocked as true.
            if(paidByVC) {
                String unlockedGlobally=Storage.get(productID + "_unlocked", "false");
                String unlockedBySasha=Storage.get("Sasha_unlocked","false");
                if(unlockedGlobally.equals("false") && unlockedBySasha.equals("false"))
                    Storage.set(productID + "_purchaseWithSubscription", "true");
            }
            else {
                Storage.remove(productID + "_purchaseWithSubscription");
            }
            PlayerProfile.unlockCharacter(productID, true);
            Storage.set(productID + "_unlocked", "true");
        } else if (productID.equals("P3")) {
            if(paidByVC) {
                String unlockedGlobally=Storage.get(productID + "_unlocked", "false");
                String unlockedByElPancho=Storage.get("El Pancho_unlocked","false");
                if(unlockedGlobally.equals("false") && unlockedByElPancho.equals("false"))
                    Storage.set(productID + "_purchaseWithSubscription", "true");
            }
            else {
                Storage.remove(productID + "_purchaseWithSubscription");
            }
            PlayerProfile.unlockCharacter(productID, true);
            Storage.set(productID + "_unlocked", "true");
        } else if (productID.equals("P4")) {
            if(paidByVC) {
                String unlockedGlobally=Storage.get(productID + "_unlocked", "false");
                String unlockedByDrake=Storage.get("Drake_unlocked","false");
                if(unlockedGlobally.equals("false") && unlockedByDrake.equals("false"))
                    Storage.set(productID + "_purchaseWithSubscription", "true");
            }
            else {
                Storage.remove(productID + "_purchaseWithSubscription");
            }
            PlayerProfile.unlockCharacter(productID, true);
            Storage.set(productID + "_unlocked", "true");
        }
        else if (productID.equals("doubleCoinsOnLevelClear")) {
            if(paidByVC) {
                String unlockedGlobally=Storage.get("doubleCoinsOnLevelClear", "false");
                if(unlockedGlobally.equals("false"))
                    Storage.set(productID + "_purchaseWithSubscription", "true");
            }
            else {
                Storage.remove(productID + "_purchaseWithSubscription");
            }
            Storage.set( "doubleCoinsOnLevelClear", "true");
        }
        else {
            // Any other id counts as a character only when it is a key under playerInfo in
            // Game.configValues; unknown ids are ignored, and any exception here is printed rather
            // than thrown.
            try {
                if (Game.configValues.getJSONObject("playerInfo").has(productID)) {
                    if(paidByVC){
                        if(Storage.get(productID+"_unlocked","false").equals("false")) {
                            Storage.set(productID + "_purchaseWithSubscription", "true");
                        }
                    } else
                        Storage.remove(productID + "_purchaseWithSubscription");
                    PlayerProfile.unlockCharacter(productID, true);
                    Storage.set(productID+"_unlocked","true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int defaultIndex() {
        return 0;
    }

    private void resetImpression() {
        impressionTracked = false;
    }

    /**
     * This applies the same subscription-marker rule as the character branches of applyPurchase:
     * the marker is set only if the id was not yet unlocked, a paid grant removes it, and the
     * unlock is always stored.
     */
    public static void unlockPack(String productID, boolean paidByVC) {
        if (paidByVC) {
            if (Storage.get(productID + "_unlocked", "false").equals("false"))
                Storage.set(productID + "_purchaseWithSubscription", "true");
        } else
            Storage.remove(productID + "_purchaseWithSubscription");
        PlayerProfile.unlockCharacter(productID, true);
        Storage.set(productID + "_unlocked", "true");
    }

    /** A character card bought with coins: unlockPack (twins ShopItem/SkinItem call unlockPack(id, false) there). */
    public static void updateEntry(String productID, boolean paidByVC) {
        unlockPack(productID, paidByVC);
    }

    /** A bought max upgrade of a character: the character is kept as owned, not as a subscription perk. */
    public static void applyMaxUpgrade(String productID, boolean paidByVC) {
        unlockPack(productID, paidByVC);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        // Completions from the character skeleton's idle1 or idle2 arrive here, because both
        // skeletons share this listener, and they start a new idle picked with
        // PlatformService.random(1, 3) that plays once.
        if (animIndex == PlatformService.getAnimationId("idle1") || animIndex == PlatformService.getAnimationId("idle2")) {
            if (characterSkeleton != null) {
                String anim = "idle" + PlatformService.random(1, 3);
                characterSkeleton.setAnimationByName(anim, false);
            }
        }

        // After entering, the pack loops its owned animation if it has been bought and its idle
        // animation if not.
        if (animIndex == enterAnim) {
            if (purchased) {
                skeleton.setAnimation(ownedAnim, true);
            } else {
                skeleton.setAnimation(idleAnim, true);
            }
        } else if (animIndex == buyAnim) {
            onTapAction();
        }
    }

    @Override
    public void animationEventOfSkeleton(int animIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int priority) {

    }

    /**
     * Only consumable packs are consumed with the store, so they can be bought again; a failure to
     * consume is printed and does not block the grant that follows.
     */
    public final void consumePurchase(IAPPurchase purchase) {
        try {
            if (metaData.consumable) {
                IAP.consume(purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * This is an empty hook that onTapAction calls with the product id before acting.
     */
    public void onTapped(String postId){

    }


    /**
     * Consumable packs are granted without being marked, while non-consumable ones store productId
     * as "true" and set purchased, which stops later buy calls.
     */
    public void grantPack() {
        try {
            fulfillPurchases(metaData.outputIds, false);
            if (!metaData.consumable) {
                Storage.set(metaData.productId, "true");
                purchased = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdFailed(String postId) {
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Granting is posted to the libGDX application thread because startPurchase delivers store
     * results from its own worker thread. Every grant, whatever the pack, calls Game.removeAds
     * first.
     */
    public final void finishPurchaseOnMainThread() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.removeAds();
                grantPack();
            }
        });
    }

    @Override
    public void onAdStarted() {

    }

    /**
     * This static wrapper is called from the worker thread in startPurchase, so onPurchaseResult
     * also runs on that thread.
     */
    public static void handlePurchaseResponse(final DynamicShopPalleteBeatEmUp obj, final IAPPurchase purchase, final int finalResponse) {
        obj.onPurchaseResult(purchase, finalResponse);
    }

    /**
     * This is the PendingItemListener callback: a message is shown and the pack is granted right
     * away on the calling thread.
     */
    @Override
    public void onItemUnlocked() {
        PlatformService.showMessage("Item Unlocked", "You have unlocked the item successfully");
        grantPack();
    }

    /**
     * Because this always returns false, onTouch always plays the buy animation and never takes
     * its locked-sound branch.
     */
    public boolean isLocked() {
        return false;
    }

    /**
     * The view must be a ViewShopBeatEmUp, because the slot bone named by metaData.boneName is
     * looked up on its shop-screen skeleton, and refreshPrice later reads that bone every frame.
     */
    public void init(GameView view, ShopMetaData metaData) {
        this.view = view;
        this.metaData = metaData;
        idleAnim = PlatformService.getAnimationId(metaData.idleAnim);
        buyAnim = PlatformService.getAnimationId(metaData.clickAnim);
        if (!metaData.purchasedAnim.equals("")) {
            ownedAnim = PlatformService.getAnimationId(metaData.purchasedAnim);
        }
        enterAnim = PlatformService.getAnimationId(metaData.entryAnim);
        // The shared pack skeleton resources are loaded before the skeleton is constructed from
        // them.
        BitmapCacher.loadShopPackSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.shopPackSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        String boneName = metaData.boneName;
        shopSlotBone = ((ViewShopBeatEmUp) view).shopScreenSkeleton.skeleton.findBone(boneName);

        priceBone = skeleton.skeleton.findBone("price");

        // The enter animation starts immediately, and refreshPrice logs no impression until it has
        // ended.
        playEnterAnim();
        font = Game.smallBlackAndWhiteFont;
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing entry
        // reads as not purchased.
        purchased = Boolean.parseBoolean(Storage.get(metaData.productId, "false"));

        characterBone = null;

        // Only specialpack1 and specialpack2 get a character skeleton, at scale 0.3, which
        // refreshPrice places on the pack's character bone.
        if (metaData.productId.equals("specialpack1")) {
            characterBone = skeleton.skeleton.findBone("character");
            this.characterSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/skeleton_shopScreen/skeleton_p3", 0.3f));
        }
        if (metaData.productId.equals("specialpack2")) {
            characterBone = skeleton.skeleton.findBone("character");
            this.characterSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/skeleton_shopScreen/skeleton_p4", 0.3f));
        }

        if (characterSkeleton != null) {
            String anim = "idle" + PlatformService.random(1, 3);

            characterSkeleton.setAnimationByName(anim, false);
        }
    }
    /**
     * The event is logged with product_id and place, and the same text is shown on the debug
     * overlay for 8000; failures are printed and never stop the caller.
     */
    public final void trackImpression() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue data = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            data.put("product_id",metaData.productId);
            data.put("place", "Shop");
            AnalyticsManager.logEvent("packImpression", data, false);
            DebugScreenDisplay.addMessage( "packImpression"+"|"+metaData.productId+"|"+"Shop",8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On desktop, or when Game.isLoggedIn, the pack is granted without contacting the store.
     * Otherwise a worker thread checks the network, buys with or without pending info and forwards
     * the result. The data parameter is not read.
     */
    public void startPurchase(String productId, String data) {

        try {
            if (Gdx.app.getType() == Application.ApplicationType.Desktop || Game.isLoggedIn) {
                finishPurchaseOnMainThread();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isNetworkAvailable = Utility.isInternetAvailable();
                            if (!isNetworkAvailable) {
                                // Without a network a dialog is shown and the thread returns
                                // before any store call.
                                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                                return;
                            }
                            IAPPurchase purchase = null;
                            int finalResponse = -1;

                            try {
                                // When the pack has output ids, they are copied into the pending
                                // info so the store purchase carries what it grants.
                                if (metaData.outputIds != null) {
                                    com.taltavik.riextensions.utilities.collections.DictionaryKeyValue details = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
                                    Object[] ids = metaData.outputIds.getKeys();
                                    for (int i = 0; i < ids.length; i++) {
                                        Object id = ids[i];
                                        details.put(id, metaData.outputIds.get((String) id));
                                    }
                                    PendingIAPInfo pendingInfo = new PendingIAPInfo(productId, metaData.consumable, details);
                                    IAPPurchaseResponse purchaseResponse = IAP.purchaseWithPendingInfo(productId, pendingInfo, true);
                                    purchase = purchaseResponse.purchase;
                                    finalResponse = purchaseResponse.responseCode;
                                } else {
                                    IAPPurchaseResponse purchaseResponse = IAP.purchase(productId, metaData.consumable, true);
                                    purchase = purchaseResponse.purchase;
                                    finalResponse = purchaseResponse.responseCode;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Debug.log(" IAPResponse = " + finalResponse);
                            if (purchase != null) {
                                handlePurchaseResponse(DynamicShopPalleteBeatEmUp.this, purchase, finalResponse);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final void playEnterAnim() {
        skeleton.playAnimation(enterAnim, 1);
    }

    /**
     * For a pack that is already owned, a message is shown and the owned animation loops.
     * Otherwise the pack goes back to idle before buy runs.
     */
    public void onTapAction() {
        onTapped(metaData.productId);
        if (purchased) {
            PlatformService.showMessage("Already Purchased", "You have already Purchased this item");
            skeleton.setAnimation(ownedAnim, true);
        } else {
            skeleton.setAnimation(idleAnim, true);
            buy();
        }
    }

    public final void onPurchaseResult(IAPPurchase purchase, int finalResponse) {

        // Only response codes 101 and 103 lead to the sound, the consume and the grant; every
        // other code is ignored without a message.
        if (finalResponse == 101 || finalResponse == 103) {
            SoundManager.playSound(153, false);
            consumePurchase(purchase);
            finishPurchaseOnMainThread();
        }
    }

    /**
     * The pack is drawn first so the price text and the character sit on top of it. Watch-ad packs
     * draw no price text at all.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);

        if (!metaData.hasWatchAd) {
            if (purchased) {
                font.drawText(polygonSpriteBatch, "PURCHASED", priceBone);
            } else {
                if (priceText != null) {
                    if (pricePrefix != null && priceSuffix != null) {
                        String text = pricePrefix + " " + priceSuffix;
                        float scale = 1;
                        String convertedText = ExtensionManager.getConvertedText(pricePrefix);
                        if (convertedText != null ) {
                            FontSprite[] fontSprites = font.getFontSprites(convertedText);
                            if (fontSprites != null && !DynamicShopPallete.hasMissingSprites(fontSprites))
                                text = convertedText + priceSuffix;

                            // The text is scaled down only after a conversion, and only when it is
                            // longer than 10 characters, to the scale that
                            // DynamicShopPallete.getFittingScale finds for 10.
                            if (text.length() > 10)
                                scale = DynamicShopPallete.getFittingScale(font, text, 10);

                        }
                        if (scale != 1) {
                            font.drawTextScaled(polygonSpriteBatch, text, priceBone, scale);
                        } else
                            font.drawText(polygonSpriteBatch, text, priceBone);
                    } else {
                        font.drawText(polygonSpriteBatch, priceText, priceBone);
                    }
                } else {
                    font.drawText(polygonSpriteBatch, "BUY", priceBone);
                }
            }
        }
        if (characterSkeleton != null) {
            SpineSkeleton.draw(polygonSpriteBatch, characterSkeleton.skeleton);
        }
        if (Debug.enabled) {
            // In debug builds the product id is drawn 40 units below the price bone, to identify
            // slots.
            Bitmap.drawText(polygonSpriteBatch, metaData.productId, priceBone.getWorldX(), priceBone.getWorldY() - 40, Vector22.DEFAULT);
        }
    }


    /**
     * Watch-ad packs show a rewarded ad on every platform. The platform only decides between a
     * store purchase and granting directly.
     */
    public final void buy() {
        if (purchased)
            return;
        SoundManager.playSound(153, false);
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && !Game.isLoggedIn) {
            if (metaData.hasWatchAd) {

                Game.showRewardedAd(metaData.productId, this, "Shop_" + metaData.productId);
            } else {
                startPurchase(metaData.productId, "");
            }
        } else {
            if (metaData.hasWatchAd) {
                Game.showRewardedAd(metaData.productId, this, "Shop_" + metaData.productId);

            } else {
                grantPack();
            }
        }
    }

    /**
     * Only the collision box named "boundingbox" counts as a hit; the purchase itself waits for
     * buyAnim to complete.
     */
    public boolean onTouch(float x, float y) {
        String col = collision.getCollisionNameAt(x, y);
        if (col.equals("boundingbox")) {
            if (!isLocked()) {
                skeleton.setAnimation(buyAnim, false);
            } else {
                SoundManager.playSound(152, false);
            }
            return true;
        }
        return false;
    }

    public void refreshPrice() {
        // Prices come from Game.iapPriceCache and default to "BUY". A value such as "A@" splits
        // into a single part, so no prefix or suffix is set and the whole string is drawn.
        this.priceText = (String) Game.iapPriceCache.getOrDefault(metaData.productId, "BUY");
        pricePrefix = null;
        priceSuffix = null;
        if (priceText != null && priceText.contains("@")) {
            String[] split = priceText.split("@");
            if (split.length > 1) {
                pricePrefix = split[0];
                priceSuffix = split[1];
            }
        }
        // Any current animation other than buy, enter or idle is replaced by looping idle.
        if (skeleton.currentAnimation != buyAnim && skeleton.currentAnimation != enterAnim && skeleton.currentAnimation != idleAnim) {
            skeleton.setAnimation(idleAnim, true);
        }

        // The pack follows the slot bone every frame, so it moves with the shop-screen skeleton.
        // It takes its scale from the metadata, and the skeleton updates before its collision
        // boxes.
        skeleton.skeleton.setPosition(shopSlotBone.getWorldX(), shopSlotBone.getWorldY());
        skeleton.skeleton.getRootBone().setScale(metaData.scale);
        skeleton.update();
        collision.update();

        // Track an impression once while the slot is on screen
        if (skeleton.currentAnimation != enterAnim && shopSlotBone.getWorldY() >= 0 && shopSlotBone.getWorldY() < GameManager.screenHeight && shopSlotBone.getWorldX() >= 0 && shopSlotBone.getWorldX() <= GameManager.screenWidth) {
            if (!impressionTracked) {
                impressionTracked = true;
                trackImpression();
            }
        } else
            resetImpression();

        // The character skeleton is moved and advanced only when both it and the character bone
        // exist.
        if (characterSkeleton != null) {
            if (characterBone != null) {
                this.characterSkeleton.skeleton.setPosition(characterBone.getWorldX(), characterBone.getWorldY());
                this.characterSkeleton.update();
            }
        }
    }
}
