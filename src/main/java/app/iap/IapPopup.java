/*
 * Shows one dynamic in-app purchase offer as a full-screen Spine skeleton overlay with a price
 * label and a chances or countdown text, and collapses it to an icon button when minimized. The
 * constructor posts load to the render thread, which builds the skeleton, bones, hit area, label
 * strings, font and icon button, and then sets the product to SHOWING. product.state drives
 * everything else: handleTouch switches between MINIMIZED and SHOWING or starts a purchase, while
 * paint and update draw and animate according to the current state. Purchases run on a background
 * thread through Billing, and handlePurchaseResult grants rewards through finishPurchase, which
 * posts fulfillment back to the render thread. DynamicPurchaseManager.pendingList is a queue
 * shared with other popups; its head is shown whenever this popup is minimized or dismissed with
 * checkPendingList set.
 */
package app.iap;

import util.Prefs;
import util.GameUtils;
import util.SkeletonListener;
import app.billing.Billing;
import app.billing.BillingRequest;
import app.billing.Callback;
import app.billing.result.BillingResult;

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
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.DisplayType;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.EVENTS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.State;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.Type;
import app.storage.Connectivity;
import debug.Logger;
import app.zenteza.PurchaseCallback;
import collision.ButtonGroup;
import app.collections.HashMapWrapper;

import java.io.File;

public class IapPopup implements SkeletonListener {
    /**
     * Overwritten by every constructor call, so it refers to the most recently created popup.
     */
    public static IapPopup instance;

    public BitmapFont font;

    /**
     * Set by show, by handleTouch and on a successful purchase; paint then resets it on every
     * frame from the current state.
     */
    public boolean shown = false;
    public boolean autoImpressionSent = false;

    /**
     * Side effect of formatTimeLeft: true when chancesLeft is at least 1000, and paint then hides
     * the chances text; when chancesLeft is below 5, formatTimeLeft returns early and leaves the
     * flag unchanged.
     */
    public boolean unlimitedChances = false;

    /**
     * Does nothing; handleTouch calls it after collapsing the overlay.
     */
    public static void clearInput() {}
    /**
     * Static, so it is shared by every popup; show, handleTouch and paint (for states other than
     * SHOWING and MINIMIZED) set it to true.
     */
    public static boolean pendingReset = true;

    public SpineSkeletonWrapper actor;
    public DynamicIAPProduct product;

    public Button button;
    public float slideOffset; // current slide position
    public float slideTarget; // target slide position

    /**
     * Built from the skeleton in load and refreshed each SHOWING frame in update; a touch inside
     * it while SHOWING starts the purchase.
     */
    public ButtonGroup hitArea;
    /**
     * Built once in load in the form currency:digits, for example "USD:4.99".
     */
    public String priceLabel;
    public String chancesText;

    /**
     * Looked up by priceBoneName, and it positions and rotates the price label in paint.
     */
    public Bone titleBone;
    /**
     * Looked up by timerBoneName, and it centres the chances text in paint; when it is null that
     * text is skipped.
     */
    public Bone priceBone;

    /**
     * Taken from product.timerScale and applied to the chances text; fontScale comes from
     * priceScale and applies to the price label.
     */
    public float textScale;
    public float fontScale;



    public IapPopup(final DynamicIAPProduct product) {
        instance = this;

        shown = false;
        this.product = product;
        // Loading creates textures and other GL resources, which libGDX only allows on the
        // rendering thread. If load throws, the exception is printed and setShowingState is
        // skipped, so the product keeps its previous state.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    load();
                    if (actor != null) actor.update();
                    setShowingState(product);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Only SCROLLING popups change their enabled flag after a purchase; other display types are
     * left untouched.
     */
    public void scrollIfNeeded() {
        try {
            if (product.displayType == DisplayType.SCROLLING)
                toggleScrolling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float normalizedTime, String eventName) {}

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {}

    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int loopIndex) {}

    public void toggleScrolling() {
        try {
            // Consumable products stay enabled after a purchase, and non-consumable ones become
            // disabled.
            if (product.consumable)
                product.disabled = false;
            else
                product.disabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPurchaseThanks() {
        try {
            boolean isIap = product.type == Type.IAP;
            // Grants the rewards directly with no billing call; handleTouch uses this path when
            // Logger.testPurchases is set.
            DynamicPurchaseManager.fulfillPurchases(product.rewards, isIap, 0);
            String title = "Thank You";
            String message = "Purchase completed, Your have received the rewards.";

            if (product != null) {
                if (product.purchaseMessage != null && !product.purchaseMessage.isEmpty())
                    message = product.purchaseMessage;
            }

            String[] options = {"OK"};
            // The dialog id is derived from the product name, with a fixed title and a default
            // message unless purchaseMessage is non-empty.
            GameUtils.showDialog(GameUtils.toDialogId(product.name),
                    title, message, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps finishPurchase defers, but synchronously on the caller's thread, and it
     * records no purchase.
     */
    public void completePurchase(String productId) {
        try {
            GameController.removeAds();
            DynamicPurchaseManager.fulfillPurchases(product.getRewards(productId), true, 0);
            scrollIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishPurchase(final String productId, final Callback purchase) {
        // Fulfillment is posted to the render thread because this method is called from the
        // background purchase thread. recordPurchase below runs immediately, so it can complete
        // before the rewards are granted.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {

                GameController.removeAds();
                DynamicPurchaseManager.fulfillPurchases(product.getRewards(productId), true, 0);
                scrollIfNeeded();
            }

        });
        product.recordPurchase(purchase);
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * Ignores its flag and returns the same product as getProduct.
     */
    public DynamicIAPProduct getProductChecked(boolean checkActiveAppPromoPopups) {
        return product;
    }

    public String formatTimeLeft(long leftMili) {
        // With fewer than 5 chances the time is ignored: chancesLeft 3 gives "Chances left : 2".
        if (product.chancesLeft < 5) return "Chances left : " + (product.chancesLeft - 1);
        if (product.chancesLeft >= 1000) unlimitedChances = true;
        else unlimitedChances = false;
        // Sub-second remainders are truncated. Example: 93,784,000 ms gives 93,784 s, hours 26,
        // mins 3, secs 4 and days 1, which returns "1D:2H"; 125,000 ms returns "2m:5s".
        int totalSecs = (int) (leftMili / 1000);
        int hours = totalSecs / 3600;
        int mins = (totalSecs - hours * 3600) / 60;
        int secs = totalSecs - (hours * 3600 + mins * 60);
        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (mins == 0) {
                    // Zero or negative remaining time both produce "Last Chance".
                    if (secs <= 0) return "Last Chance";
                    else return secs + "s";
                } else return mins + "m:" + secs + "s";
            } else return hours + "h:" + mins + "m";
        } else return days + "D:" + (hours % 24) + "H";
    }

    public void load() {
        GameState.prepare();
        Vector22 iapSlotPos = new Vector22();
        Vector22 iapSlotOffset = new Vector22();
        iapSlotPos.x = product.posX;
        iapSlotPos.y = product.posY;
        // The offset is zero here, so the icon button sits at the origin, independent of the
        // skeleton position.
        iapSlotOffset.x = 0;
        iapSlotOffset.y = 0;

        // slideOffset is still 0, so update grows the skeleton's root scale from zero toward this
        // value.
        slideTarget = product.slideDistance;
        textScale = product.timerScale;
        fontScale = product.priceScale;

        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        File jsonFile = product.jsonFile;
        // The JSON skeleton is used when its file exists; otherwise the binary file is read. If
        // both fail, actor stays null and the setOwner call throws out of load.
        if(jsonFile!=null && jsonFile.exists()){
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.skeletonScale);
            SkeletonData data = json.readSkeletonData(new FileHandle(product.jsonFile));

            actor = new SpineSkeletonWrapper(this, atlas, data);
        }else{
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.skeletonScale);
                SkeletonData data = binary.readSkeletonData(new FileHandle(product.binaryFile));
                actor = new SpineSkeletonWrapper(this, atlas, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        actor.setOwner(this);
        actor.skeleton.setPosition(iapSlotPos.x, iapSlotPos.y);
        // The skeleton must exist before the bones and hit area below are looked up.
        actor.loopAnimation(product.animationName, true);
        titleBone = actor.skeleton.findBone(product.priceBoneName);
        priceBone = actor.skeleton.findBone(product.timerBoneName);
        hitArea = new ButtonGroup(actor.skeleton);


        // Normalize the price string
        int marker = 0;
        // Skips leading non-digit characters such as a currency symbol: "$4.99" gives marker 1 and
        // "4.99". With no digit at all, marker stays 0 and the whole string is kept. The result is
        // written back into product.price, so a later load finds a digit at index 0 and leaves the
        // price as it is.
        for (int i = 0; i < product.price.length(); ++i) {
            if (Character.isDigit(product.price.charAt(i))) {
                marker = i;
                break;
            }
        }
        product.price = product.price.substring(marker, product.price.length());
        // Only a currency of exactly one space is replaced with USD.
        if (product.currency.equalsIgnoreCase(" "))
            product.currency = "USD";
        priceLabel = product.currency.trim() + ":" + product.price.trim();
        // Also sets unlimitedChances before the first paint.
        chancesText = formatTimeLeft(product.timeLeft);

        try {
            font = new BitmapFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // If the icon file cannot be loaded, the exception is printed and button stays null,
            // so handleTouch skips the icon check.
            Bitmap closeSp = new Bitmap();
            Texture texture = new Texture(new FileHandle(product.iconFile));
            closeSp.texture = texture;
            closeSp.sprite = new Sprite(closeSp.texture, 0, 0, closeSp.texture.getWidth(), closeSp.texture.getHeight());
            closeSp.sprite.flip(false, true);
            button = Button.create(1, (int) iapSlotOffset.x, (int) iapSlotOffset.y, closeSp);
            button.setScale(product.iconScale);
            button.setPosition(iapSlotOffset.x, iapSlotOffset.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void purchase(final String productId, final PurchaseCallback purchaseListener) {
        try {


            // On desktop or while gameplay is paused, rewards are granted with no billing call and
            // the listener is notified synchronously.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop || GameController.gameplayPaused) {
                finishPurchase(productId, null);
                purchaseListener.onPurchased(productId);
                return;
            }
            final Thread purchaseThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {


                        // Offline: an error dialog is shown, the purchase result is not handled
                        // and the listener is not notified.
                        if (!Connectivity.isConnected()) {
                            Billing.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{ "OK" }, null);
                            return;
                        }

                        Callback purchase = null;
                        // If Billing.purchase throws, responseCode stays -1, which
                        // handlePurchaseResult treats as neither success nor 105, so the state is
                        // unchanged.
                        int responseCode = -1;
                        try {
                            BillingRequest billingRequest = new BillingRequest(productId, product.consumable, product.getRewards(productId));
                            BillingResult billingResult = Billing.purchase(productId, billingRequest, true);
                            System.out.println("InAppBilling Response Client : " + billingResult + " Prod ID " + productId);
                            purchase = billingResult.purchase;
                            System.out.println("InAppBilling Response Client Purchase: " + purchase);
                            responseCode = billingResult.responseCode;
                            System.out.println("InAppBilling Response Client Code: " + responseCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.log(" IAPResponse = " + responseCode);
                        handlePurchaseResult(productId, purchase, responseCode);

                        // The listener is notified whenever a purchase object came back,
                        // regardless of the response code.
                        if (purchase != null)
                            purchaseListener.onPurchased(productId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            purchaseThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the overlay at once. With checkPendingList set, it then shows the first queued
     * popup with show(false), which logs no impression, and removes it from the queue.
     */
    public void minimize(boolean checkPendingList) {
        slideOffset = 0;
        slideTarget = 0;
        product.state = State.MINIMIZED;
        if (checkPendingList && DynamicPurchaseManager.pendingList.size() > 0) {
            DynamicPurchaseManager.pendingList.get(0).show(false);
            DynamicPurchaseManager.pendingList.remove(0);
        }
    }

    /**
     * Minimizes the popup without sending a dismiss event.
     */
    public void resetToMinimized() {
        // Unlike minimize, slideOffset is kept, no event is logged and the pending list is not
        // touched.
        slideTarget = 0;
        product.state = State.MINIMIZED;
    }

    /**
     * Same as minimize, but it also logs a DISMISS event.
     */
    public void dismiss(boolean checkPendingList) {
        slideOffset = 0;
        slideTarget = 0;
        product.state = State.MINIMIZED;
        product.logEvent(EVENTS.DISMISS, product.name);
        if (checkPendingList && DynamicPurchaseManager.pendingList.size() > 0) {
            DynamicPurchaseManager.pendingList.get(0).show(false);
            DynamicPurchaseManager.pendingList.remove(0);
        }
    }

    public void onShowing() {}

    public void handlePurchaseResult(String productId, Callback purchase, int responseCode) {
        // Codes 101 and 103 count as success only when a purchase object exists; 105 returns the
        // popup to MINIMIZED; any other code changes nothing.
        if (responseCode == 101 ||
                responseCode == 103) {
            // purchase succeeded
            if (purchase != null) {
                finishPurchase(productId, purchase);

                SoundManager.playEffect(153, false);
                product.state = State.PURCHASED;
                shown = false;

                // remember which popup was purchased
                Connectivity.saveValue("Dynamic_" + product.name, "true");

                // consume the purchase
                try {
                    // A non-consumable purchase on a SCROLLING popup is not consumed; every other
                    // display type consumes the purchase whether or not the product is consumable.
                    if (product.displayType == DisplayType.SCROLLING) {

                        if (product.consumable) Billing.consume(purchase);
                    } else {
                        Billing.consume(purchase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (responseCode == 105) {
                product.state = State.MINIMIZED;
            }
        }
    }

    /**
     * Returns true when the touch is handled. The checks run in order: the -999 sentinel dismisses
     * the popup and shows the next queued one; a touch inside the hit area while SHOWING buys; a
     * touch on the icon while MINIMIZED expands the popup; any other touch while SHOWING collapses
     * it without an event.
     */
    public boolean handleTouch(int x, int y) {

        if (x == -999) {
            dismiss(true);
            return true;
        }

        if (hitArea != null && hitArea.contains(x, y)) {
            if (product.state == State.SHOWING) {
                if (Logger.testPurchases) {
                    showPurchaseThanks();
                    product.state = State.MINIMIZED;
                } else {
                    product.startPurchase(true);
                }
                return true;
            }
        }

        if (button != null && button.contains(x, y)) {
            if (product.state == State.MINIMIZED) {
                onShowing();
                pendingReset = true;
                slideTarget = product.slideDistance;
                product.state = State.SHOWING;
                shown = true;
                return true;
            }
        }

        // After minimize or dismiss, slideTarget is 0, so this collapse branch cannot fire until
        // the popup is shown again.
        if (slideTarget != 0 && product.state == State.SHOWING) {
            resetToMinimized();
            clearInput();
            return true;
        }

        return false;
    }

    public void setShowingState(DynamicIAPProduct product) {
        product.state = State.SHOWING;
    }

    public void paint(PolygonSpriteBatch ex) {
        try {
            if (product.state == State.SHOWING) {
                shown = true;
                // The rectangle starts at -20% of the screen and spans 140% in each direction, so
                // it covers the whole screen with a 20% margin on every side, filled black at
                // alpha 200.
                float left = -GameManager.screenWidth * 0.2f;         //left offset
                float top = -GameManager.screenHeight * 0.2f;          //top offset
                float width = GameManager.screenWidth * 1.4f;         //width
                float height = GameManager.screenHeight * 1.4f;        //height
                Bitmap.drawPixelRect(ex, left, top, width, height, 0, 0, 0, 200);
                SpineSkeletonWrapper.renderWithDefaults(ex, actor.skeleton);
                // The label is rotated by the negative of the bone's world rotation.
                font.drawRotatedString(ex, priceLabel, titleBone.getWorldX(), titleBone.getWorldY(), fontScale, -titleBone.getWorldRotationX());

                if (priceBone != null) {
                    // Recomputed every frame because product.timeLeft changes. The text is centred
                    // on the bone by subtracting half of its scaled width and half of the scaled
                    // line height.
                    chancesText = formatTimeLeft(product.timeLeft);
                    if (!unlimitedChances)
                        font.drawString(ex, chancesText, priceBone.getWorldX() - textScale * font.getStringWidth(chancesText) / 2, priceBone.getWorldY() - textScale * font.getLineHeight() / 2, textScale);
                }
            } else if (product.state == State.MINIMIZED) {
                shown = false;
                button.paint(ex);
            } else {
                pendingReset = true;
                shown = false;
            }
        } catch (Exception e) {
            // Any drawing failure marks the popup as not shown for this frame.
            shown = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();

        }
    }

    public void show(boolean checkPendingList) {
        // Restarts the slide from 0 toward slideDistance.
        pendingReset = true;
        slideOffset = 0;
        slideTarget = product.slideDistance;
        product.state = State.SHOWING;
        shown = true;
        if (!autoImpressionSent) {
            this.autoImpressionSent = true;
        }

        // An impression is logged only when checkPendingList is true; popups shown from the
        // pending queue pass false and log none.
        if (checkPendingList) {
            new HashMapWrapper().put("isAutoImpression", "false");
            product.logEvent(EVENTS.IMPRESSION, product.name);
        }

    }

    /**
     * Every required key must equal its stored pref, which defaults to "" when missing; a null
     * required value never matches, and an empty requirement map returns true.
     */
    public boolean allPrefsMatch() {

        Object[] keys = product.requiredPrefs.keys();

        for (int i = 0; i < keys.length; i++) {
            String v1 = (String) product.requiredPrefs.get((String) keys[i]);
            String v2 = Prefs.get((String) keys[i], "");
            if (!v2.equals(v1)) {
                return false;
            }

        }

        return true;
    }


    public void update() {

        // Animation, slide and hit-area updates happen only while SHOWING, so a minimized popup
        // keeps its last pose.
        if (product.state == State.SHOWING) {

            // slideOffset is eased toward slideTarget with lerp at factor 0.1 and becomes the root
            // bone's scale, so the skeleton's size follows the slide value.
            slideOffset = GeometryUtils.lerp(slideOffset, slideTarget, 0.1f);
            actor.skeleton.getRootBone().setScale(slideOffset);
            actor.update();
            hitArea.update();
        }
    }
}
