/*
 * Shows one Spine-animated in-app purchase offer and drives its purchase. The constructor stores
 * itself in the static instance and posts initialize to the render thread, which loads the atlas
 * and skeleton, finds the price and timer bones, strips any currency prefix from the price and
 * builds the minimized icon. The product's state (SHOWING, MINIMIZED, PURCHASED) is shared by
 * update, paint and handleTouch: a tap on the open offer requests a purchase, a tap on the icon
 * reopens it, and other taps while open collapse it. startPurchase runs billing on a new thread
 * and passes the response code to handlePurchaseResponse, which grants rewards on the render
 * thread through grantPurchase.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DynamicIAPClient implements AnimationEventListener {
    /**
     * Set true whenever the offer opens or paint finds it neither SHOWING nor MINIMIZED; nothing
     * in this class clears it.
     */
    public static boolean refreshNeeded = true;
    /**
     * The most recently constructed client, set in the constructor.
     */
    public static DynamicIAPClient instance;
    public static void resetStatic() {
    }

    //GUI Stuff
    public GUIObject guiObject;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public DynamicIAPProduct product;
    /**
     * Current root-bone scale, eased toward targetPosition by update; reset to 0 by show, minimize
     * and dismiss so the offer grows from nothing when it next opens.
     */
    public float animProgress;
    /**
     * Scale the animation eases toward: showTarget while open, 0 once minimized; handleTouch
     * treats a non-zero value as the offer being open.
     */
    public float targetPosition;
    public Bone textBone;
    public Bone countdownBone;
    public GameFont font;
    /**
     * Scale for the price text, taken from priceTextScale; textScale holds the timer text scale.
     */
    public float sizeFactor;
    public float textScale;
    public boolean showing;
    public String priceText;
    public String timeLeftText;
    public boolean impressionLogged;
    /**
     * Set by formatTimeLeft when purchaseChances is 1000 or more; paint then skips drawing the
     * countdown.
     */
    public boolean timerHidden;


    /**
     * Loading textures and skeletons is posted to the render thread; if initialize throws, the
     * exception is printed and the product is never marked SHOWING.
     */
    public DynamicIAPClient(final DynamicIAPProduct product) {
        instance = this;
        this.showing = false;
        this.product = product;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    initialize();
                    if (skeleton != null) {
                        skeleton.update();
                    }
                    setShowing(product);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only SCROLLING offers change their owned flag after a grant; other display types keep it as
     * is.
     */
    public void updateScrolling() {
        try {
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrollState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets ownership from the consumable flag: a consumable product is left unowned and a
     * non-consumable one becomes owned.
     */
    public void toggleScrollState() {
        try {
            if (product.consumable) {
                product.owned = false;
            } else {
                product.owned = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    public DynamicIAPProduct getProductChecked(boolean shouldCheck) {
      return product;
    }

    /**
     * timeLeft is in milliseconds. With fewer than 5 chances the count minus one is shown instead,
     * e.g. purchaseChances 3 gives "Chances left : 2", and timerHidden is left unchanged on that
     * path.
     */
    public String formatTimeLeft(long timeLeft) {
        //if few purchase chances are left, show the count instead of a timer
        if (product.purchaseChances < 5) {
            return "Chances left : " + (product.purchaseChances - 1);
        }

        // A chance count of 1000 or more still formats the text, but paint will not draw it.
        if (product.purchaseChances >= 1000) {
            timerHidden = true;
        } else {
            timerHidden = false;
        }

        // Example: 3725000 ms gives secs 3725, hours 1, remainder 125, mins 2, secs 5, so the
        // result is "1h:2m".
        int secs = (int) (timeLeft / 1000);
        int hours = secs / 3600;
        secs = secs - hours * 3600;
        int mins = secs / 60;
        secs = secs - mins * 60;

        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (mins == 0) {
                    // Zero or negative time remaining shows "Last Chance" rather than a timer.
                    if (secs <= 0) {
                        return "Last Chance";
                    } else {
                        return secs + "s";
                    }
                } else {
                    return mins + "m" + ":" + secs + "s";
                }
            } else {
                return hours + "h" + ":" + mins + "m";
            }

        } else {
            // hours still holds the total hour count computed above when days are shown.
            return days + "D" + ":" + hours + "H";
        }
    }

    /**
     * Must run on the render thread, as the constructor arranges, because it creates textures and
     * a texture atlas.
     */
    public void initialize() {
        ListsToDisposeLists.init();

        Vector22 pos = new Vector22();
        Vector22 guiSize = new Vector22();

        pos.x = product.positionX;
        pos.y = product.positionY;

        // guiSize stays zero, so the icon is created with zero size arguments and placed at (0,0);
        // pos only places the skeleton.
        guiSize.x = 0;
        guiSize.y = 0;
        targetPosition = product.showTarget;
        textScale = product.timerTextScale;
        sizeFactor = product.priceTextScale;

        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        // A JSON skeleton is used when jsonFile exists, otherwise the binary skelFile; if the
        // binary load fails, skeleton stays null and the next use throws, aborting initialize.
        if (product.jsonFile != null && (product.jsonFile.exists())) {
            SkeletonJson skeletonJSON = new SkeletonJson(atlas);
            skeletonJSON.setScale(product.skeletonScale);
            SkeletonData data = skeletonJSON.readSkeletonData(new FileHandle(product.jsonFile));

            skeleton = new SpineSkeleton(this, atlas, data);
        } else {
            try {
                SkeletonBinary json = new SkeletonBinary(atlas);
                json.setScale(product.skeletonScale);
                SkeletonData data = json.readSkeletonData(new FileHandle(product.skelFile));
                skeleton = new SpineSkeleton(this, atlas, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skeleton.setListener(this);
        skeleton.skeleton.setPosition(pos.x, pos.y);

        // The offer animation loops continuously.
        skeleton.setAnimation(product.animationName, true);

        textBone = skeleton.skeleton.findBone(product.priceBoneName);
        // findBone returns null for an unknown name; paint skips the timer when countdownBone is
        // null but always reads textBone.
        countdownBone = skeleton.skeleton.findBone(product.timerBoneName);

        this.collision = new CollisionSpine(skeleton.skeleton);

        // skip any currency prefix before the first digit of the price
        int tempCount = 0;
        while (tempCount < product.price.length()) {
            if (Character.isDigit(product.price.charAt(tempCount)))
                break;
            tempCount++;

        }
        // Example: "$4.99" stops at index 1 and becomes "4.99"; a price with no digits at all
        // resets the index to 0 and is kept whole.
        if (tempCount >= product.price.length()) {
            tempCount = 0;
        }

        product.price = product.price.substring(tempCount, product.price.length());
        // A single-space currency becomes "USD", giving priceText such as "USD:4.99".
        if (product.currency.equalsIgnoreCase(" ")) {
            product.currency = "USD";
        }
        priceText = product.currency.trim() + ":" + product.price.trim();
        timeLeftText = formatTimeLeft(product.timeLeft);

        try {
            // A failed font load leaves font null; paint's exception handler then catches every
            // SHOWING frame.
            font = new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bitmap guiBitmap = new Bitmap();
            // If the icon fails to load, guiObject stays null; handleTouch checks for that, while
            // paint in MINIMIZED throws and is caught.
            Texture texture = new Texture(new FileHandle(product.iconFile));
            guiBitmap.texture = texture;
            guiBitmap.sprite = new Sprite(texture, 0, 0, texture.getWidth(), guiBitmap.texture.getHeight());
            guiBitmap.sprite.flip(false, true);

            guiObject = GUIObject.create(1, (int) guiSize.x, (int) guiSize.y, guiBitmap);
            guiObject.setScale(product.iconScale);
            guiObject.setPosition(guiSize.x, guiSize.y);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * On desktop no billing runs: rewards are granted with a null purchase and the shop is
     * notified at once. Elsewhere the work moves to a new thread, so the caller returns
     * immediately and the shop callback runs on that thread.
     */
    public void startPurchase(final String prodID, final DynamicShopPallete dynamicShop) {
        try {

            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                grantPurchase(prodID, null);
                dynamicShop.onPurchaseCompleted(prodID);
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // -1 remains if the purchase call throws, and handlePurchaseResponse has
                        // no case for it, so nothing changes.
                        int IAPResponse = -1;
                        IAPPurchase purchase = null;

                        //Check if internet is connected or not
                        if (!Utility.isNetworkConnected()) {
                            IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                            // Without a network connection the response handler and shop callback
                            // are both skipped.
                            return;
                        }
                        try {

                            PendingIAPInfo info = new PendingIAPInfo(prodID, product.consumable, product.getRewards(prodID));
                            IAPPurchaseResponse responseArr = IAP.purchase(prodID, info, true);
                            System.out.println("InAppBilling Response Client : " + responseArr + " Prod ID " + prodID);
                            purchase = (responseArr).purchase;
                            System.out.println("InAppBilling Response Client Purchase: " + purchase);
                            IAPResponse = (responseArr).responseCode;
                            System.out.println("InAppBilling Response Client Code: " + IAPResponse);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Debug.log(" IAPResponse = " + IAPResponse);
                        handlePurchaseResponse(prodID, purchase, IAPResponse);

                        // The shop is notified whenever a purchase object came back, whatever the
                        // response code was.
                        if (purchase != null) {
                            dynamicShop.onPurchaseCompleted(prodID);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * With moveToNext, the head of DynamicConfigClient.pendingClients is shown with show(false),
     * so no impression is logged, and then removed from the queue.
     */
    public void minimize(boolean moveToNext) {
        animProgress = 0;
        targetPosition = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        if (moveToNext && DynamicConfigClient.pendingClients.size() > 0) {
            DynamicConfigClient.pendingClients.get(0).show(false);
            DynamicConfigClient.pendingClients.remove(0);
        }
    }

    /**
     * Unlike minimize, keeps animProgress and never advances the pending queue, so reopening from
     * the icon resumes from the last scale.
     */
    public void minimizeQuietly() {
        targetPosition = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Same as minimize, plus a DISMISS event for this product.
     */
    public void dismiss(boolean moveToNext) {
        animProgress = 0;
        targetPosition = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productID);
        if (moveToNext && DynamicConfigClient.pendingClients.size() > 0) {
            DynamicConfigClient.pendingClients.get(0).show(false);
            DynamicConfigClient.pendingClients.remove(0);
        }
    }

    /**
     * Rewards count as a real purchase only for Type.IAP products; this grants product.rewards
     * directly, and a non-empty purchaseMessage replaces the default thank-you text.
     */
    public void onPurchaseCompleted() {
        try {

            boolean isRealPurchase = (product.type == DynamicIAPProduct.Type.IAP);
            DynamicConfigClient.grantRewards(product.rewards, isRealPurchase, 0);

            String msg = "Purchase completed, Your have received the rewards.";

            if (product != null) {
                String productMsg = product.purchaseMessage;
                if (productMsg != null) {
                    if (!productMsg.isEmpty()) {
                        msg = product.purchaseMessage;
                    }
                }
            }
            PlatformService.showDialog(PlatformService.getDialogId(product.productID), "Thank You", msg, new String[]{"OK"});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same work as grantPurchase's posted task, but synchronously on the calling thread
     * and without recording a purchase.
     */
    public void grantReward(final String productId) {
        try {

            Game.removeAds();
            DynamicConfigClient.grantRewards(product.getRewards(productId), true, 0);
            updateScrolling();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the billing thread and from DynamicIAPClient$2, so reward granting is posted to
     * the render thread; setPurchase runs immediately on the caller's thread and therefore usually
     * before the rewards are granted.
     */
    public void grantPurchase(final String productId, final IAPPurchase purchase) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.removeAds();
                DynamicConfigClient.grantRewards(product.getRewards(productId), true, 0);
                updateScrolling();
            }
        });
        product.setPurchase(purchase);
    }

    /**
     * Only codes 101 and 103 with a non-null purchase grant anything; 105 minimizes the offer, and
     * 104 and any other code, including -1, change nothing.
     */
    public void handlePurchaseResponse(String prodID, IAPPurchase purchase, int IAPResponse) {

        switch (IAPResponse) {
            case 101:
            case 103:
                if (purchase != null) {
                    grantPurchase(prodID, purchase);
                    SoundManager.playSound(153, false);
                    product.state = DynamicIAPProduct.State.PURCHASED;
                    showing = false;

                    // save the purchase information under its own key
                    Utility.saveValue("Dynamic_" + product.productID, "true");

                    try {
                        // SCROLLING offers consume only consumable purchases, so non-consumables
                        // stay owned; every other display type consumes the purchase.
                        if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                            if (product.consumable) {
                                IAP.consumePurchase(purchase);
                            }
                        } else {
                            IAP.consumePurchase(purchase);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;
            case 104:
                break;
            case 105:
                product.state = DynamicIAPProduct.State.MINIMIZED;
                break;
        }
    }

    /**
     * Returns true when the touch was used. x of -999 dismisses and advances the queue; otherwise
     * the checks run in order: a hit on the open offer, a hit on the icon while minimized, then
     * any touch while open.
     */
    public boolean handleTouch(int x, int y) {
        if (x == -999) {
            dismiss(true);
            return true;
        }

        if (collision != null && collision.contains(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {

            // With debug.Logger.testPurchases set, rewards are granted without billing and the
            // offer is minimized.
            if (debug.Logger.testPurchases) {
                onPurchaseCompleted();
                product.state = DynamicIAPProduct.State.MINIMIZED;
            } else {
                product.requestPurchase(true);
            }
            return true;

        } else if (guiObject != null && guiObject.contains(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            // Reopening resets targetPosition but not animProgress, so the scale eases from
            // wherever it last stopped.
            onShowHook();
            refreshNeeded = true;
            targetPosition = product.showTarget;
            product.state = DynamicIAPProduct.State.SHOWING;
            showing = true;
            return true;
        } else if (targetPosition != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            minimizeQuietly();
            resetStatic();
            return true;
        }
        return false;
    }

    /**
     * SHOWING draws a translucent black overlay extending 20% past every screen edge, then the
     * skeleton, the price rotated with its bone, and the timer centred on its bone: x is boneX
     * minus textScale times the text width over two.
     */
    public void paint(PolygonSpriteBatch batch) {
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                showing = true;
                Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
                SpineSkeleton.render(batch, skeleton.skeleton);
                font.drawRotated(batch, priceText, textBone.getWorldX(), textBone.getWorldY(), sizeFactor, -textBone.getWorldRotationX());
                if (countdownBone != null) {
                    // Recomputed every frame so the countdown follows product.timeLeft.
                    timeLeftText = formatTimeLeft(product.timeLeft);
                    if (!timerHidden) {
                        font.drawString(batch, timeLeftText, countdownBone.getWorldX() - ((textScale * font.getStringWidth(timeLeftText)) / 2.0f), countdownBone.getWorldY() - ((textScale * font.getLineHeight()) / 2.0f), textScale);
                    }
                }

            } else {
                if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                    showing = false;
                    guiObject.paint(batch);
                } else {
                    refreshNeeded = true;
                    showing = false;
                }
            }
        } catch (Exception e) {
            // A failed frame marks the offer as not showing.
            showing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called when the minimized icon is tapped to open the offer.
     */
    public void onShowHook() {
    }

    /**
     * Marks the given product SHOWING without touching the animation, so the first display grows
     * from animProgress 0 toward the showTarget set in initialize.
     */
    public void setShowing(DynamicIAPProduct dynamicIapProduct) {
        dynamicIapProduct.state = DynamicIAPProduct.State.SHOWING;
    }

    /**
     * Opens the offer from scale 0; an IMPRESSION event is logged only when isAutoShow is true.
     */
    public void show(final boolean isAutoShow) {
        refreshNeeded = true;
        animProgress = 0;
        targetPosition = product.showTarget;
        product.state = DynamicIAPProduct.State.SHOWING;
        showing = true;
        if (!impressionLogged) {
            impressionLogged = true;
        }
        if (isAutoShow == true) {
            DictionaryKeyValue<String, String> parmMap = new DictionaryKeyValue<String, String>();
            parmMap.put("isAutoImpression", "false");
            product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.productID);
        }
    }

    /**
     * Every preference key must equal the string stored locally under that key, and a missing
     * stored value reads as empty; an empty preference map returns true.
     */
    public boolean allPreferencesMatch() {
        Object[] keys = product.userPreferences.getKeys();
        for (int i = 0; i < keys.length; i++) {
            String userPrefKey = (String) keys[i];
            String userPrefVal = product.userPreferences.get(userPrefKey);
            String localPrefVal = Storage.getString(userPrefKey, "");
            if (!localPrefVal.equals(userPrefVal)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only an open offer animates: the root bone scale eases 10% toward the target each call, and
     * the collision shape is updated after the skeleton so the hit area follows the scaled bones.
     */
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {


            animProgress = com.taltavik.gamemanager.Utility.lerp(animProgress, targetPosition, 0.1f);
            skeleton.skeleton.getRootBone().setScale(animProgress);
            skeleton.update();
            collision.update();


        }
    }

    /**
     * Animation events, completions and interruptions are ignored; the offer animation simply
     * loops.
     */
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

}
