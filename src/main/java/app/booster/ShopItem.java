/*
 * Presents one in-app product as a tile on the shop screen and carries out its purchase. Each
 * frame, update reads the price label, places the item's Spine skeleton on a bone of the
 * ShopScreen skeleton and logs an impression; render then draws the skeleton and price text, so
 * update must run before render. A touch plays the click animation, and only when it completes
 * does onBuyPressed call beginPurchase. That method shows a reward ad, starts billing on a
 * background thread, or, on desktop or while gameplay is paused, grants the item at once. Grants
 * go through the static fulfillPurchase, which adds boosters, unlocks skins, removes ads or adds
 * coins from the product's output ids and records ownership in Prefs.
 */
package app.booster;

import util.GameUtils;
import util.Prefs;
import util.PropertyMap;
import util.SkeletonListener;

import app.billing.Billing;
import app.billing.BillingRequest;
import app.billing.Callback;
import app.billing.result.BillingResult;
import app.collections.HashMapWrapper;
import app.combo.ShopScreen;
import app.credits.GameplayView;
import debug.Logger;
import debug.Logger2;
import app.zenteza.PurchaseCallback;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import app.gui.ActionListener;
import app.valsavia.Analytics;
import app.storage.Connectivity;
import app.ui.TextStyle;
import collision.ButtonGroup;
import game.item.ItemView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.BitmapInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.ContextHolder;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

public class ShopItem implements SkeletonListener, ItemView, ActionListener {

    /**
     * Shared by every instance; each initialize call assigns it the same game font again.
     */
    public static BitmapFont textRenderer;
    public ButtonGroup hitTester;
    public Bone buttonBone;
    public Bone priceBone;
    public Bone characterBone;
    public SpineSkeletonWrapper skeleton;
    public SpineSkeletonWrapper packSkeleton;
    /**
     * Supplies the animation names, bone name, scale, consumable and watch-ad flags, and
     * outputIds, which map granted ids to amounts.
     */
    public IapProduct itemData;
    public GameView manager;
    public int idleAnimation = 0;
    public int buyAnimation = 0;
    public int ownedAnimation = 0;
    public int appearAnimation = 0;
    /**
     * Read from Prefs under the product id and set again when a non-consumable purchase is
     * granted; selects the owned animation and the PURCHASED text.
     */
    public boolean purchased;
    /**
     * True once an impression has been logged for the current stretch of visibility; update clears
     * it when the tile leaves the screen or replays its entry animation.
     */
    public boolean impressionLogged;
    /**
     * label, title and subtitle are rebuilt by update from the price table before each render.
     */
    public String label;
    public String title;
    public String subtitle;

    public ShopItem(GameView manager1, IapProduct itemData2) {
        initialize(manager1, itemData2);
    }

    /**
     * Treats each key of purchases as a product id and its value as the amount string, and grants
     * each with autoEquipPack set to true.
     */
    public static void fulfillPurchases(PropertyMap purchases, boolean purchaseWithSubscription) {
        Object[] keys = purchases.keyArray();
        String[] productIds = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            productIds[i] = (String) keys[i];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        int count = productIds.length;
        for (int index = 0; index < count; index++) {
            String propertyValue = (String) purchases.get(productIds[index]);
            fulfillPurchase(productIds[index], propertyValue, true, purchaseWithSubscription);
        }
    }

    /**
     * pack must parse as an int for booster and coin grants, or NumberFormatException reaches the
     * caller. Booster ids are matched ignoring case, the other ids exactly.
     */
    public static void fulfillPurchase(String productID, String pack, boolean autoEquipPack, boolean purchaseWithSubscription) {
        String productId;
        // a "_equip" suffix also activates the granted booster
        boolean equip = productID.contains("_equip");
        String productId2 = productID.replace("_equip", "");
        // Each booster branch adds pack units and, when the suffix was present, uses one; the
        // save-me booster is only added, never used here.
        if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.shieldBooster)) {
            BoosterManager.addBooster(BoosterManager.shieldBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.shieldBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.magicJumpBooster)) {
            BoosterManager.addBooster(BoosterManager.magicJumpBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.magicJumpBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.doubleCoinBooster)) {
            BoosterManager.addBooster(BoosterManager.doubleCoinBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.doubleCoinBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.doubleBulletDamageBooster)) {
            BoosterManager.addBooster(BoosterManager.doubleBulletDamageBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.doubleBulletDamageBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.magnetBooster)) {
            BoosterManager.addBooster(BoosterManager.magnetBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.magnetBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.doublePunchDamageBooster)) {
            BoosterManager.addBooster(BoosterManager.doublePunchDamageBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.doublePunchDamageBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.doubleBulletBooster)) {
            BoosterManager.addBooster(BoosterManager.doubleBulletBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.doubleBulletBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.additionalHealthBooster)) {
            BoosterManager.addBooster(BoosterManager.additionalHealthBooster, Integer.parseInt(pack));
            if (equip) {
                BoosterManager.useBooster(BoosterManager.additionalHealthBooster);
            }
        } else if (autoEquipPack && productId2.equalsIgnoreCase(BoosterManager.saveMeBooster)) {
            BoosterManager.addBooster(BoosterManager.saveMeBooster, Integer.parseInt(pack));
        } else if (!autoEquipPack || !productId2.equals("coins")) {
            if (productId2.equals("removeAds")) {
                // A subscription only sets the disableAds flag and closes a visible promo view; a
                // direct purchase calls the removeAds routine instead.
                if (purchaseWithSubscription) {
                    GameController.disableAds = true;
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.dismiss();
                    }
                } else {
                    GameController.removeAds();
                }
            } else if (productId2.equals("P2")) {
                // A subscription is recorded only when neither the product's own unlock key nor a
                // second unlock key is already true, so a skin owned outright is not tagged as
                // subscription-bound. A direct purchase deletes the tag, and both paths select the
                // skin and mark it unlocked; the next two branches follow the same rule.
                if (purchaseWithSubscription) {
                    if (Prefs.getString(productId2 + "_unlocked", "false").equals("false") && Prefs.getString("Sasha_unlocked", "false").equals("false")) {
                        Prefs.setString(productId2 + "_purchaseWithSubscription", "true");
                    }
                } else {
                    Prefs.remove(productId2 + "_purchaseWithSubscription");
                }
                GameProgress.setCurrentSkin(productId2, true);
                Prefs.setString(productId2 + "_unlocked", "true");
            } else if (productId2.equals("P3")) {
                if (purchaseWithSubscription) {
                    if (Prefs.getString(productId2 + "_unlocked", "false").equals("false") && Prefs.getString("El Pancho_unlocked", "false").equals("false")) {
                        Prefs.setString(productId2 + "_purchaseWithSubscription", "true");
                    }
                } else {
                    Prefs.remove(productId2 + "_purchaseWithSubscription");
                }
                GameProgress.setCurrentSkin(productId2, true);
                Prefs.setString(productId2 + "_unlocked", "true");
            } else if (productId2.equals("P4")) {
                if (purchaseWithSubscription) {
                    if (Prefs.getString(productId2 + "_unlocked", "false").equals("false") && Prefs.getString("Drake_unlocked", "false").equals("false")) {
                        Prefs.setString(productId2 + "_purchaseWithSubscription", "true");
                    }
                } else {
                    Prefs.remove(productId2 + "_purchaseWithSubscription");
                }
                GameProgress.setCurrentSkin(productId2, true);
                Prefs.setString(productId2 + "_unlocked", "true");
            } else if (productId2.equals("doubleCoinsOnLevelClear")) {
                // Here the product id itself is the flag key, with no _unlocked suffix.
                if (purchaseWithSubscription) {
                    if (Prefs.getString("doubleCoinsOnLevelClear", "false").equals("false")) {
                        Prefs.setString(productId2 + "_purchaseWithSubscription", "true");
                    }
                } else {
                    Prefs.remove(productId2 + "_purchaseWithSubscription");
                }
                Prefs.setString("doubleCoinsOnLevelClear", "true");
            } else {
                try {
                    // Any other id counts as a skin only if the config's playerInfo object
                    // contains it; otherwise nothing is granted. A missing playerInfo or other
                    // JSON error is printed and ignored.
                    if (GameController.configValues.getJSONObject("playerInfo").has(productId2)) {
                        if (purchaseWithSubscription) {
                            if (Prefs.getString(productId2 + "_unlocked", "false").equals("false")) {
                                Prefs.setString(productId2 + "_purchaseWithSubscription", "true");
                            }
                        } else {
                            Prefs.remove(productId2 + "_purchaseWithSubscription");
                        }
                        GameProgress.setCurrentSkin(productId2, true);
                        Prefs.setString(productId2 + "_unlocked", "true");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Coins are credited with currency type 1, tagged with the current level's map name
            // during gameplay or NA elsewhere, and with a source label that differs between
            // subscription and direct purchase.
            int coins = Integer.parseInt(pack);
            if (GameManager.currentCanvas instanceof GameplayView) {
                productId = LevelManager.getCurrentLevel().getMapName();
            } else {
                productId = "NA";
            }
            if (purchaseWithSubscription) {
                CurrencyWallet.addCurrency(coins, 1, "subscription", productId);
            } else {
                CurrencyWallet.addCurrency(coins, 1, "zenteZa", productId);
            }
        }
    }

    /**
     * Same rule as the skin branches of fulfillPurchase for a single id: tag as subscription-bound
     * only if not yet unlocked, drop the tag on a direct purchase, then select and unlock.
     */
    public static void unlockPack(String productId, boolean purchaseWithSubscription) {
        if (purchaseWithSubscription) {
            if (Prefs.getString(productId + "_unlocked", "false").equals("false")) {
                Prefs.setString(productId + "_purchaseWithSubscription", "true");
            }
        } else {
            Prefs.remove(productId + "_purchaseWithSubscription");
        }
        GameProgress.setCurrentSkin(productId, true);
        Prefs.setString(productId + "_unlocked", "true");
    }

    public static int getNotificationCount() {
        return 0;
    }

    private void resetImpressionLogged() {
        this.impressionLogged = false;
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float eventTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int interruptingId) {

    }

    /**
     * Both the tile skeleton and the optional pack skeleton report here, since each is built with
     * this object as listener.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // When either idle of the pack skeleton finishes, a random idle is started, so the
        // character keeps varying its loop.
        if (animationID == GameUtils.getAnimationId("idle1") || animationID == GameUtils.getAnimationId("idle2")) {
            SpineSkeletonWrapper spineSkeletonWrapper = this.packSkeleton;
            if (spineSkeletonWrapper != null) {
                spineSkeletonWrapper.loopAnimation("idle" + GameUtils.randomInt(1, 3), false);
            }
        }
        // After the entry animation the tile settles into its owned or idle loop. After the click
        // animation the purchase flow starts, so a purchase begins only once that animation has
        // played through.
        if (animationID == this.appearAnimation) {
            if (this.purchased) {
                this.skeleton.setAnimationLooped(this.ownedAnimation, true);
            } else {
                this.skeleton.setAnimationLooped(this.idleAnimation, true);
            }
        } else if (animationID == this.buyAnimation) {
            onBuyPressed();
        }
    }

    /**
     * Non-consumables are never consumed; a failure is printed and swallowed.
     */
    public final void consumePurchase(Callback iapCB) {
        try {
            if (this.itemData.consumable) {
                Billing.consume(iapCB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemShown(String itemId) {

    }

    /**
     * Grants every output id of the product, then records non-consumables as owned under the
     * product id key. If granting throws, ownership is not recorded.
     */
    public void refreshPurchaseState() {
        try {
            fulfillPurchases(this.itemData.outputIds, false);
            if (!this.itemData.consumable) {
                Prefs.setString(this.itemData.productId, "true");
                this.purchased = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onConfirm() {

    }

    /**
     * Billing results arrive on a background thread, so the grant is posted to the libGDX
     * application thread. The runnable also calls removeAds before granting, for every product
     * handled this way.
     */
    public final void refreshOnMainThread() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameController.removeAds();
                ShopItem.this.refreshPurchaseState();
            }
        });
    }

    @Override
    public void onCancel() {

    }

    /**
     * This item is the listener passed to showRewardAdWithListener; closing shows an alert and
     * grants the outputs without any billing call.
     */
    @Override
    public void onClose() {
        GameUtils.showAlert("Item Unlocked", "You have unlocked the item successfully");
        refreshPurchaseState();
    }

    /**
     * gameView must be a ShopScreen, because the button bone is looked up in its screenAnimator
     * skeleton; the cast throws otherwise.
     */
    public void initialize(GameView gameView, IapProduct productData) {
        this.manager = gameView;
        this.itemData = productData;
        this.idleAnimation = GameUtils.getAnimationId(productData.idleAnim);
        this.buyAnimation = GameUtils.getAnimationId(productData.clickAnim);
        // ownedAnimation stays 0 when no purchased animation is named.
        if (!productData.purchasedAnim.equals("")) {
            this.ownedAnimation = GameUtils.getAnimationId(productData.purchasedAnim);
        }
        this.appearAnimation = GameUtils.getAnimationId(productData.entryAnim);
        GameAssets.loadShopPackSkeleton();
        this.skeleton = new SpineSkeletonWrapper(this, GameAssets.shopPackSkeleton);
        this.hitTester = new ButtonGroup(this.skeleton.skeleton);
        this.buttonBone = ((ShopScreen) gameView).screenAnimator.skeleton.findBone(productData.boneName);
        this.priceBone = this.skeleton.skeleton.findBone("price");
        // Starts the entry animation at once; its completion switches to the idle or owned loop.
        playAppearAnimation();
        textRenderer = GameController.blackWhiteSmallFont;
        this.purchased = Boolean.parseBoolean(Prefs.getString(productData.productId, "false"));
        this.characterBone = null;
        // Only the two special packs get a character skeleton, which update places on the tile's
        // character bone each frame.
        if (productData.productId.equals("specialpack1")) {
            this.characterBone = this.skeleton.skeleton.findBone("character");
            this.packSkeleton = new SpineSkeletonWrapper(this, new SpineAnimationData("Images/GUI/skeleton_shopScreen/skeleton_p3", 0.3f));
        }
        if (productData.productId.equals("specialpack2")) {
            this.characterBone = this.skeleton.skeleton.findBone("character");
            this.packSkeleton = new SpineSkeletonWrapper(this, new SpineAnimationData("Images/GUI/skeleton_shopScreen/skeleton_p4", 0.3f));
        }
        SpineSkeletonWrapper spineSkeletonWrapper = this.packSkeleton;
        if (spineSkeletonWrapper != null) {
            spineSkeletonWrapper.loopAnimation("idle" + GameUtils.randomInt(1, 3), false);
        }
    }

    /**
     * Always false, so onTouch always plays the click animation.
     */
    public boolean isPurchaseLocked() {
        return false;
    }

    /**
     * Sends a packImpression analytics event with the product id and place Shop, plus a log line
     * throttled with 8000.
     */
    public final void logPackImpression() {
        try {
            HashMapWrapper params = new HashMapWrapper();
            params.put("product_id", this.itemData.productId);
            params.put("place", "Shop");
            Analytics.logEvent("packImpression", params, false);
            Logger2.logThrottled("packImpression|" + this.itemData.productId + "|Shop", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPurchase(final String productId, final String developerPayLoad) {
        try {
            // On desktop or while gameplay is paused no store is contacted and the item is granted
            // directly.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop || GameController.gameplayPaused) {
                refreshOnMainThread();
                return;
            }
            // Billing runs on a new thread; its result goes through onPurchaseResult, which posts
            // the grant back to the application thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!Connectivity.isConnected()) {
                            Billing.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                            return;
                        }
                        // response stays -1 and the callback null if billing throws, and then no
                        // result is processed.
                        int response = -1;
                        Callback iapCallback = null;
                        try {
                            // Output ids are copied into the request payload when present; without
                            // them only the product id and consumable flag are sent.
                            if (ShopItem.this.itemData.outputIds != null) {
                                HashMapWrapper payload = new HashMapWrapper();
                                Object[] keys = ShopItem.this.itemData.outputIds.keyArray();
                                for (int i = 0; i < keys.length; i++) {
                                    payload.put(keys[i], ShopItem.this.itemData.outputIds.get(keys[i]));
                                }
                                BillingRequest billingRequest = new BillingRequest(productId, ShopItem.this.itemData.consumable, payload);
                                BillingResult result = Billing.purchase(productId, billingRequest, true);
                                iapCallback = result.purchaseCallback;
                                response = result.responseCode;
                            } else {
                                BillingResult result2 = Billing.purchaseById(productId, ShopItem.this.itemData.consumable, true);
                                iapCallback = result2.purchaseCallback;
                                response = result2.responseCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.warn(" IAPResponse = " + response);
                        if (iapCallback != null) {
                            ShopItem.this.onPurchaseResult(iapCallback, response);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * onItemShown does nothing here. An owned item only shows an alert and its owned loop.
     */
    public void onBuyPressed() {
        onItemShown(this.itemData.productId);
        if (this.purchased) {
            GameUtils.showAlert("Already Purchased", "You have already Purchased this item");
            this.skeleton.setAnimationLooped(this.ownedAnimation, true);
            return;
        }
        this.skeleton.setAnimationLooped(this.idleAnimation, true);

        beginPurchase();
    }

    // 101 and 103 are the successful purchase responses
    public final void onPurchaseResult(Callback cb, int response) {
        // Other codes, including -1 from a failed billing call, are ignored.
        if (response == 101 || response == 103) {
            SoundManager.playEffect(153, false);
            consumePurchase(cb);
            refreshOnMainThread();
        }
    }

    /**
     * Watch-ad items draw no price text. Otherwise the text is PURCHASED, BUY when label is null,
     * the label itself when it has no @ split, or title and subtitle joined by a space.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, this.skeleton.skeleton);
        if (!this.itemData.hasWatchAd) {
            if (this.purchased) {
                textRenderer.drawText(spriteBatch, "PURCHASED", this.priceBone);
            } else {
                String displayText = this.label;
                if (displayText != null) {
                    String str = this.title;
                    if (str != null && this.subtitle != null) {
                        String name = str + " " + this.subtitle;
                        // If the title has an alias whose glyphs are not all loaded in the font,
                        // alias and subtitle are joined without a space instead. Names over 10
                        // characters are shrunk with fitScale, but only when an alias exists:
                        // label 10000@Coins gives 10000 Coins, 11 characters.
                        String resolvedName = ContextHolder.resolveAlias(this.title);
                        float scaleFactor = 1.0f;
                        if (resolvedName != null) {
                            BitmapInfo[] glyphs = textRenderer.getGlyphs(resolvedName);
                            if (glyphs != null && !PurchaseCallback.allLoaded(glyphs)) {
                                name = resolvedName + this.subtitle;
                            }
                            if (name.length() > 10) {
                                scaleFactor = PurchaseCallback.fitScale(textRenderer, name, 10);
                            }
                        }
                        if (scaleFactor != 1.0f) {
                            textRenderer.drawScaledText(spriteBatch, name, this.priceBone, scaleFactor);
                        } else {
                            textRenderer.drawText(spriteBatch, name, this.priceBone);
                        }
                    } else {
                        textRenderer.drawText(spriteBatch, displayText, this.priceBone);
                    }
                } else {
                    textRenderer.drawText(spriteBatch, "BUY", this.priceBone);
                }
            }
        }
        SpineSkeletonWrapper spineSkeletonWrapper = this.packSkeleton;
        if (spineSkeletonWrapper != null) {
            SpineSkeletonWrapper.renderWithDefaults(spriteBatch, spineSkeletonWrapper.skeleton);
        }
        // With debug logging on, the product id is drawn 40 units below the price bone.
        if (Logger.debugEnabled) {
            Bitmap.drawTextWithStyle(spriteBatch, this.itemData.productId, this.priceBone.getWorldX(), this.priceBone.getWorldY() - 40.0f, TextStyle.standard);
        }
    }

    /**
     * Plays the click sound before routing. On a device with gameplay running, watch-ad items show
     * a reward ad and others start billing; on desktop or while paused, watch-ad items still show
     * an ad but others are granted at once.
     */
    public final void beginPurchase() {
        if (this.purchased) {
            return;
        }
        SoundManager.playEffect(153, false);
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && !GameController.gameplayPaused) {
            IapProduct iapProduct = this.itemData;
            if (iapProduct.hasWatchAd) {
                String str = iapProduct.productId;
                GameController.showRewardAdWithListener(str, this, "Shop_" + str);
                return;
            }
            startPurchase(iapProduct.productId, "");
            return;
        }
        IapProduct iapProduct2 = this.itemData;
        if (iapProduct2.hasWatchAd) {
            String str2 = iapProduct2.productId;
            GameController.showRewardAdWithListener(str2, this, "Shop_" + str2);
            return;
        }
        refreshPurchaseState();
    }

    public boolean onTouch(float x, float y) {
        // Only the region tagged boundingbox counts as a hit; a hit returns true even when the
        // item is locked.
        if (this.hitTester.getTagAt(x, y).equals("boundingbox")) {
            if (isPurchaseLocked()) {
                SoundManager.playEffect(152, false);
            } else {
                this.skeleton.setAnimationLooped(this.buyAnimation, false);
            }
            return true;
        }
        return false;
    }

    public final void playAppearAnimation() {
        this.skeleton.setAnimationInternal(this.appearAnimation, 1);
    }

    public void update() {
        // The price comes from GameController.iapPrices, defaulting to BUY. A label such as
        // 500@Coins gives title 500 and subtitle Coins; parts after a second @ are dropped, and
        // 500@ splits into a single part, so that label is shown whole.
        this.label = (String) GameController.iapPrices.getOrDefault(this.itemData.productId, "BUY");
        this.title = null;
        this.subtitle = null;
        String str = this.label;
        // a price label of the form "title@subtitle" is shown in two parts
        if (str != null && str.contains("@")) {
            String[] parts = this.label.split("@");
            if (parts.length > 1) {
                this.title = parts[0];
                this.subtitle = parts[1];
            }
        }
        int animID = this.skeleton.currentAnimId;
        // Any animation other than click, entry or idle is replaced by the idle loop on the next
        // update.
        if (!(animID == this.buyAnimation || animID == this.appearAnimation || animID == this.idleAnimation)) {
            this.skeleton.setAnimationLooped(this.idleAnimation, true);
        }
        // The tile follows the screen skeleton's button bone and takes the product's scale; hit
        // boxes are refreshed after the skeleton update so they match this frame's pose.
        this.skeleton.skeleton.setPosition(this.buttonBone.getWorldX(), this.buttonBone.getWorldY());
        this.skeleton.skeleton.getRootBone().setScale(this.itemData.scale);
        this.skeleton.update();
        this.hitTester.refresh();
        // The impression is logged once per visible stretch: while the entry animation plays or
        // the button bone is off screen the flag is cleared, so scrolling away and back logs
        // again.
        if (this.skeleton.currentAnimId == this.appearAnimation || this.buttonBone.getWorldY() < 0.0f || this.buttonBone.getWorldY() >= GameManager.screenHeight || this.buttonBone.getWorldX() < 0.0f || this.buttonBone.getWorldX() > GameManager.screenWidth) {
            resetImpressionLogged();
        } else if (!this.impressionLogged) {
            this.impressionLogged = true;
            logPackImpression();
        }
        SpineSkeletonWrapper spineSkeletonWrapper = this.packSkeleton;
        if (spineSkeletonWrapper != null) {
            // The pack skeleton is moved and advanced only when a character bone exists, though
            // render draws it either way.
            Bone bone = this.characterBone;
            if (bone != null) {
                spineSkeletonWrapper.skeleton.setPosition(bone.getWorldX(), this.characterBone.getWorldY());
                this.packSkeleton.update();
            }
        }
    }
}
