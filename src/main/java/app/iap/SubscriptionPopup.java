/*
 * Shows a subscription offer either as a full Spine popup with one card per plan or as a small
 * minimized button, and turns a plan purchase into granted rewards. load builds the popup
 * skeleton, the button through loadView and the plan cards, then starts a thread that calls
 * processProducts to fetch store prices and mark owned plans. Each frame, update keeps cards on
 * their anchor bones and queues other showing popups, while paint draws according to
 * product.state. Taps reach handleTouch, and purchases end in completePurchase, which calls
 * SubscriptionRewards.activateSubscription.
 */
package app.iap;

import game.item.LevelFormulas;

import util.GameUtils;
import app.collections.ObjectList;
import app.core.ScreenCallbacks;
import util.Prefs;
import util.PropertyMap;
import util.SkeletonListener;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.BitmapInfo;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.SpineButton;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.CurrencyUtils;
import com.taltavik.riextensions.PriceFormatter;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPSettings;

import app.billing.BillingManager;
import app.billing.StoreProduct;
import app.booster.BoosterManager;
import app.collections.HashMapWrapper;
import app.ui.UiAssets;
import app.subscription.SubscriptionPlan;
import app.subscription.SubscriptionProduct;
import app.zenteza.PurchaseCallback;
import collision.ButtonGroup;

public class SubscriptionPopup extends IapPopup implements ScreenCallbacks, SkeletonListener {
    /**
     * Popup skeleton built in load; update and paint use it only while the state is SHOWING.
     */
    public SpineSkeletonWrapper spineView;
    /**
     * One SubscriptionButton per plan, null until load runs; paint and update return early while
     * it is null or empty, so nothing is drawn before then.
     */
    public ObjectList buttons;
    /**
     * The same object as product, held under its subscription type so that plans can be read from
     * it.
     */
    public SubscriptionProduct productSource;
    public boolean isReady;

    /**
     * Prints with a fixed prefix to standard output; SubscriptionRewards logs through it too.
     */
    public static void logSubTest(String str){
        System.out.println("SUB TES   "+str);
    }

    /**
     * The single argument is cast twice, to DynamicIAPProduct for the superclass and to
     * SubscriptionProduct for plan access, so it must be a SubscriptionProduct or the constructor
     * throws ClassCastException.
     */
    public SubscriptionPopup(Object ref) {
        super((DynamicIAPProduct) ref);
        shown = false;
        productSource = (SubscriptionProduct)ref;
        isReady = true;
    }

    /**
     * Every card whose plan id matches is marked purchased and supplies the duration and revoke
     * list, so the last match wins. With no match, duration stays 0 and revoke stays the empty
     * string, which is not null, so activateSubscription still records the id as purchased.
     */
    @Override
    public void completePurchase(String id){
        try{
            int duration = 0;
            String revoke = "";
            for(int i = 0; i< buttons.size(); i++){
                if(((SubscriptionButton)buttons.get(i)).product.productId.equals(id)){
                    ((SubscriptionButton)buttons.get(i)).isPurchased = true;
                    duration = ((SubscriptionButton)buttons.get(i)).product.duration;
                    revoke = ((SubscriptionButton)buttons.get(i)).product.revokeItems;
                }
            }

            // The success alert comes before the server-time check, so it appears even when the
            // check below finds no connection and no reward is granted.
            GameUtils.showAlert("Success", "Congratulations your subscription is active now!");

            long lastPlayed = GameUtils.getServerTime();
            // -1 means the server time could not be read; in that case this call grants nothing
            // and writes no prefs.
            if(lastPlayed == -1L){
                GameUtils.showAlert("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            }else{
                try{
                    // The plan's daily message is saved under dailyRewardMsg_<id>, where
                    // grantDailyRewards reads it in place of its default text; any failure here is
                    // printed and activation still goes on.
                    SubscriptionPlan temp = (SubscriptionPlan)productSource.plans.get(id);
                    if(temp.dailyRewardMessage != null)
                        Prefs.set("dailyRewardMsg_"+id, temp.dailyRewardMessage);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The server time serves as both the purchase time and the current time, and the
                // daily-reward map is null, so grantDailyRewards returns at once. With unit 0,
                // scheduleSubscription adds duration × 0 = 0 days, so startDate_<id> is stored as
                // lastPlayed itself.
                SubscriptionRewards.activateSubscription(lastPlayed, lastPlayed, product.getItemCounts(id), null, id, revoke, true, 0, duration);
            }

            minimize(false);

            // Booster counts are reloaded so that items just granted show up; this is skipped when
            // the booster list has not been created.
            if(BoosterManager.items != null){
                for(int i = 0; i< BoosterManager.items.length; i++){
                    BoosterManager.items[i].loadCounts();
                }
            }
        }catch (Exception e){
            // The whole method sits in one try, so a failure part way leaves the steps already
            // done in place and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductChecked(boolean check) {
        return product;
    }

    /**
     * When fewer than 5 chances remain, the count shown is one less than chancesLeft, for example
     * 3 gives "Chances left : 2". Otherwise the time is split into units: 93,784,000 ms gives
     * totalSec 93784, totalMin 1563, totalHours 26, Days 1 and remainderHours 2, so the result is
     * "1D:2H", while 125,000 ms gives "2m:5s".
     */
    @Override
    public String formatTimeLeft(long millisecondsLeft) {
        if (product.chancesLeft < 5)
            return "Chances left : " + (product.chancesLeft -1);

        int totalSec = (int) (millisecondsLeft / 1000L);
        int totalMin = (totalSec / 60);
        int totalHours = totalMin / 60;
        int remainderSeconds = totalSec - (60 * totalMin);
        int remainderMinutes = totalMin - (60 * totalHours);
        int remainderHours = totalHours % 24;
        int Days = totalHours / 24;

        if (Days == 0) {
            if (totalHours == 0) { //only less than 60 Minutes
                if (totalMin == 0) { //last minutes left : show in seconds
                    // In this branch remainderSeconds equals totalSec, so zero, or less than one
                    // second once the milliseconds are truncated, shows "Last Chance".
                    if (remainderSeconds<=0)
                        return "Last Chance";
                    else
                        return remainderSeconds + "s";

                }
                else//more than 1 minute : show in minutes
                    return totalMin + "m:" + remainderSeconds + "s";
            } else // more than 1 hour : show hours, minutes left
                return totalHours + "h:" + remainderMinutes + "m";
        } else {// more than 1 day : show Days, Hours
            return Days + "D:" + remainderHours + "H";
        }
    }
    @Override
    public void load(){
        Vector22 position = new Vector22();
        // Stays at (0, 0); loadView uses it only for the image-button fallback.
        Vector22 btnPosition = new Vector22();

        position.x = product.x;
        position.y = product.y;

        slideTarget = product.slideTarget;
        textScale = product.textScale;
        fontScale = product.fontScale;
        // A single atlas backs both the JSON and the binary skeleton loaders.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasPath));

        // JSON skeleton data is used when that file exists; otherwise the binary file is read at
        // the same scale.
        if(product.jsonPath != null && product.jsonPath.exists()) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(product.scale);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.jsonPath));
            spineView = new SpineSkeletonWrapper(this, atlas, skeletonData);
        }
        else{
            try {
                SkeletonBinary bin = new SkeletonBinary(atlas);
                bin.setScale(product.scale);
                SkeletonData skeletonData = bin.readSkeletonData(new FileHandle(product.binaryPath));
                spineView = new SpineSkeletonWrapper(this, atlas, skeletonData);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        spineView.setOwner(this);
        spineView.skeleton.setPosition(position.x, position.y);
        // The idle animation loops from load onward, so the popup is already animating whenever it
        // switches to SHOWING.
        spineView.loopAnimation(product.idleAnimation, true);
        // The hit area is built from the skeleton and returns the tags that handleTouch tests,
        // such as one containing "close".
        hitArea = new ButtonGroup(spineView.skeleton);

        try {
            // The dispose flag is saved and restored around fetching the font, so any change made
            // while obtaining it is undone.
            boolean temp = GameState.disposeEnabled;
            font = UiAssets.font;
            GameState.disposeEnabled = temp;
        } catch (Exception e){
            e.printStackTrace();
        }

        // The minimized button is built first, then the popup skeleton is updated once before the
        // cards are created and attached to its bones.
        loadView(btnPosition);
        spineView.update();

        buttons = new ObjectList();

        //add plans
        Object[] planKeys = productSource.plans.keys();
        // Declared final so the thread can read it; it holds each plan's store productId, which
        // need not equal the map key used for lookup.
        final String[] keyArray = new String[planKeys.length];

        for (int i = 0; i < planKeys.length; i++){
            // Plan keys are turned into strings with String.valueOf before lookup.
            SubscriptionPlan plan = (SubscriptionPlan)productSource.plans.get(String.valueOf(planKeys[i]));
            // Each card follows the popup bone named by its plan's anchorBoneName; see
            // SubscriptionButton.update.
            buttons.add(new SubscriptionButton(plan, spineView.skeleton.findBone(plan.anchorBoneName)));
            keyArray[i] = plan.productId;
        }

        //wait until the game is ready, then query the store for the plan products
        Thread  th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second, first until LevelFormulas.instance exists and then until a
                // canvas exists, with no time limit; an interrupt is printed and the polling
                // continues.
                while (LevelFormulas.instance == null) {
                    try {Thread.sleep(1000L); } catch (InterruptedException e2) {e2.printStackTrace();}
                }
                while (GameManager.currentCanvas == null) {
                    try {Thread.sleep(1000L); } catch (InterruptedException e2) {e2.printStackTrace();}
                }
                // processProducts runs on this background thread, so card purchase flags and
                // purchaseTokens are written off the render thread.
                runProcessProducts(SubscriptionPopup.this, keyArray);
            }
        });
        // load returns without waiting for the store, so the cards read "BUY" until prices arrive.
        // The initial state set next is compared in lower case; a value other than "showing" or
        // "minimized" leaves the state unchanged.
        th.start();

        //setting the initial state of popup
        if (product.initialState.toLowerCase().equals("showing"))
            product.state = DynamicIAPProduct.State.SHOWING;
        else if (product.initialState.toLowerCase().equals("minimized"))
            product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    @Override
    public boolean onTouchDown(Button button) {
        return false;
    }

    @Override
    public boolean onTouchUp(Button button) {
        return false;
    }

    /**
     * Resets the slide values and minimizes the popup. On request it shows the first queued popup
     * and only then removes it from the queue; the DISMISS event fires in every case.
     */
    @Override
    public void dismiss(boolean tryToShowNext){
        slideOffset = 0.0F;
        slideTarget = 0.0F;
        product.state = DynamicIAPProduct.State.MINIMIZED;

        if (tryToShowNext && DynamicPurchaseManager.pendingList.size() > 0) {
            IapPopup next = (IapPopup) DynamicPurchaseManager.pendingList.get(0);
            next.show(false);
            DynamicPurchaseManager.pendingList.remove(0);
        }
        product.fireEvent(DynamicIAPProduct.EVENTS.DISMISS, product.eventTag);
    }

    @Override
    public boolean handleTouch(int x, int y) {
        // The -999 x value dismisses without checking y or the current state, and tries to show
        // the next queued popup.
        if (x == -999) {
            //sentinel touch: dismiss right away
            dismiss(true);
            return true;
        }

        // While SHOWING, every touch is consumed, even one that hits nothing, so it does not reach
        // anything beneath.
        if(product.state == DynamicIAPProduct.State.SHOWING) {
            String tag = hitArea.hitTest(x, y);
            // Any hit tag containing "close" closes the popup, not only an exact "close".
            if (tag.contains("close")) {
                GameController.playButtonForwardSound();
                dismiss(true);
            } else {
                // Every card receives the tap; each one checks only its own price box.
                for(int i = 0; i< buttons.size(); i++){
                    (((SubscriptionButton)buttons.get(i))).handleTap(x, y);
                }
            }

            return true;
        }else{
            // When not showing, only a hit on the minimized button counts, and only from the
            // MINIMIZED state; show(true) then also fires an IMPRESSION event.
            if(button != null && button.hitTest(x, y)){
                if(product.state == DynamicIAPProduct.State.MINIMIZED) {
                    onShowing();
                    IapPopup.pendingReset = true;
                    slideTarget = product.slideTarget;
                    product.state = DynamicIAPProduct.State.SHOWING;
                    shown = true;
                    show(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        try {
            if(buttons == null || buttons.size() == 0)
                return;
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                shown = true;
                SpineSkeletonWrapper.renderWithDefaults(spriteBatch, spineView.skeleton);
                if(product.displayType != DynamicIAPProduct.DisplayType.COMBO){
                    if (titleBone != null)
                        font.drawStringRotated(spriteBatch, priceLabel, titleBone.getWorldX(), titleBone.getWorldY(), fontScale, -titleBone.getWorldRotationX());

                    if (priceBone != null) {
                        // The time text is rebuilt every frame from timeLeftMillis.
                        chancesText = formatTimeLeft(product.timeLeftMillis);

                        // The text is centered on the price bone by moving left by half its scaled
                        // width and down by half its scaled line height.
                        if (!unlimitedChances)
                            font.drawString(spriteBatch, chancesText, priceBone.getWorldX() - (font.stringWidth(chancesText) * priceBone.getScaleX() * product.textScale / 2), priceBone.getWorldY() - (font.lineHeight() * priceBone.getScaleY() * product.textScale / 2), priceBone.getWorldScaleX() * product.textScale);
                    }
                }

                for(int i = 0; i< buttons.size(); i++){
                    (((SubscriptionButton)buttons.get(i))).draw(spriteBatch);
                }
            } else if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // Position and scale come from per-view tables keyed by the current canvas view
                // id; a view with no entry fails on unboxing, and the catch below then marks the
                // popup as not shown.
                button.setPosition(((Float)product.xByView.get(GameManager.currentCanvas.getViewId())),((Float)product.yByView.get(GameManager.currentCanvas.getViewId())));
                button.setScale( ((Float) product.scaleByView.get(GameManager.currentCanvas.getViewId())) );

                if(((DynamicIAPProduct.PopupSpec)product.popupByView.get(GameManager.currentCanvas.getViewId())).layout != null){
                    // With a layout set, the button moves inward by xOffset: for example, with
                    // screenWidth 1000 a button at x 900 moves to 900 - xOffset, and one at x 100
                    // moves to 100 + xOffset.
                    if(button.getX()>GameManager.screenWidth / 2){
                        button.setPosition(button.getX()-GameManager.xOffset, button.getY());
                    }else{
                        button.setPosition(button.getX()+GameManager.xOffset, button.getY());
                    }
                }
                button.draw(spriteBatch);
            }else {
                pendingReset = true;
                shown = false;
            }
        } catch (Exception e) {
            // Any paint failure is printed and marks the popup as not shown, without stopping the
            // frame.
            shown = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void setShowingState(DynamicIAPProduct product) {
        product.state = DynamicIAPProduct.State.SHOWING;

        if(!(Prefs.get("dynamicSubPurchased", "")).equals(""))
            product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    @Override
    public void show(boolean manual) {
        IapPopup.pendingReset = true;
        slideOffset = 0.0F;
        slideTarget = product.slideTarget;
        product.state = DynamicIAPProduct.State.SHOWING;
        shown = true;

        if (!autoImpressionSent) {
            autoImpressionSent = true;
        }

        if (manual) {
            HashMapWrapper properties = new HashMapWrapper();
            properties.put("isAutoImpression", "false");
            product.fireEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.eventTag);
        }
    }


    @Override
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            // slideOffset jumps straight to slideTarget and is used as the root bone scale, so
            // slideTarget acts as the popup's scale.
            slideOffset = slideTarget;
            spineView.skeleton.getRootBone().setScale(slideOffset);

            spineView.update();
            hitArea.update();
        }
        // The minimized button is updated in every state, not only when minimized.
        if(button != null){
            button.update();
        }
        if(buttons == null || buttons.size() == 0)
            return;

        // Cards update after the popup skeleton, because they copy their anchor bones' world
        // positions.
        for(int i = 0; i< buttons.size(); i++){
            (((SubscriptionButton)buttons.get(i))).update();
        }

        //while this popup shows, other showing popups are hidden and queued
        try{
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                // Each active POPUP-type offer that is SHOWING is queued and minimized, so dismiss
                // can show it again later.
                for (int i = 0; i < DynamicPurchaseManager.activeOffers.size(); i++) {
                    IapPopup othersIap = ((IapPopup)DynamicPurchaseManager.activeOffers.get(i));
                    if (othersIap.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && othersIap.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicPurchaseManager.pendingList.add(othersIap);
                        othersIap.minimize(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plan card: its own Spine skeleton, loaded from the popup product's card files, sits on an
     * anchor bone of the popup, draws its price or state label and slot texts, and handles
     * purchase taps.
     */
    public class SubscriptionButton implements SkeletonListener{
        public SpineSkeletonWrapper spineView;
        /**
         * Shadows the outer product: here it is the plan, and the popup product is reached through
         * SubscriptionPopup.this.product.
         */
        public SubscriptionPlan product;
        /**
         * anchorBone belongs to the popup skeleton; labelBone belongs to this card's skeleton, and
         * draw requires it to be non-null.
         */
        public Bone anchorBone, labelBone;
        public String buyLabel = "BUY";
        public PropertyMap labelOverrides = new PropertyMap();
        public ButtonGroup skeletonHelper;
        /**
         * Animation indices are parsed from the plan's animation strings with GameUtils.toInt.
         */
        public int buyAnimIndex, activeAnimIndex, idleAnimIndex;
        /**
         * Hit tag of the price box; the plan can replace this default.
         */
        public String priceBoxName = "priceBox";
        /**
         * Set by completePurchase or processProducts; it switches the label to ACTIVE and turns a
         * tap into a sound only.
         */
        public boolean isPurchased;

        public SubscriptionButton(SubscriptionPlan pro, Bone anchor){
            product = pro;

            TextureAtlas atlas = new TextureAtlas(new FileHandle(SubscriptionPopup.this.product.iconAtlasPath));
            if(SubscriptionPopup.this.product.cardJsonFile != null && SubscriptionPopup.this.product.cardJsonFile.exists()) {
                SkeletonJson skeletonJson = new SkeletonJson(atlas);
                skeletonJson.setScale(SubscriptionPopup.this.product.scale);
                SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.cardJsonFile));
                spineView = new SpineSkeletonWrapper(this, atlas, skeletonData);
            }
            else{
                try {
                    SkeletonBinary bin = new SkeletonBinary(atlas);
                    bin.setScale(SubscriptionPopup.this.product.scale);
                    SkeletonData skeletonData = bin.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.cardBinaryFile));
                    spineView = new SpineSkeletonWrapper(this, atlas, skeletonData);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            buyAnimIndex = GameUtils.toInt(pro.buyAnimation);
            activeAnimIndex = GameUtils.toInt(pro.activeAnimation);
            idleAnimIndex = GameUtils.toInt(pro.idleAnimation);

            // The buy animation plays first; when it completes, animationStateCompleteOfSkeleton
            // switches to looping idle.
            spineView.setAnimationInternal(buyAnimIndex, 1);
            anchorBone = anchor;
            labelBone = spineView.skeleton.findBone(pro.labelBoneName);


            if(pro.priceBoxName != null)
                priceBoxName = pro.priceBoxName;
            skeletonHelper = new ButtonGroup(spineView.skeleton);
        }

        public void draw(PolygonSpriteBatch spriteBatch){
            SpineSkeletonWrapper.renderWithDefaults(spriteBatch, spineView.skeleton);

            if (!isPurchased) {
                buyLabel = "BUY";
                // A token has the form "<currencyCode>@<formatted amount>" from processProducts;
                // it is null until the store query finishes, and then "BUY" is shown.
                String sss_label = (String) SubscriptionRewards.purchaseTokens.get(product.productId);
                if (sss_label == null){
                    font.drawStringScaled(spriteBatch, buyLabel, labelBone.getWorldX() - font.stringWidth(buyLabel) * labelBone.getScaleX() / 2, labelBone.getWorldY() - (font.lineHeight() * labelBone.getScaleY() / 2), labelBone.getScaleX(), labelBone.getScaleY());
                }else{
                    String showMsg = sss_label.replace("@", "");
                    float extraWidth = 1;

                    if(sss_label.contains("@")){
                        String[] sss = sss_label.split("@");
                        showMsg = sss[0]+" "+sss[1];
                        String coinName = CurrencyUtils.getCurrencySymbol(sss[0]);
                        if(coinName != null){
                            BitmapInfo[] coins = font.getGlyphs(coinName);
                            if(coins != null){
                                if(!PurchaseCallback.hasMissingGlyphs(coins)){
                                    showMsg = coinName+sss[1];
                                }
                            }
                            if(sss_label.length() > 10) {
                                extraWidth = PurchaseCallback.fitScale(font, sss_label, 10);
                            }
                        }
                    }

                    font.drawStringScaled(spriteBatch, showMsg, labelBone.getWorldX() - font.stringWidth(showMsg) * labelBone.getScaleX() * extraWidth / 2, labelBone.getWorldY() - (font.lineHeight() * labelBone.getScaleY() * extraWidth/ 2), labelBone.getScaleX() * extraWidth, labelBone.getScaleY() * extraWidth);
                }
            } else {
                buyLabel = "ACTIVE";
                font.drawStringScaled(spriteBatch, buyLabel, labelBone.getWorldX() - font.stringWidth(buyLabel) * labelBone.getScaleX() / 2, labelBone.getWorldY() - (font.lineHeight() * labelBone.getScaleY() / 2), labelBone.getScaleX(), labelBone.getScaleY());
            }

            //each slot key names a bone of the skeleton; the slot's text is drawn at that bone
            Object[] keys = product.slots.keys();
            // Each slot key must name a bone. alignPercent sets the anchor point: 50 centers the
            // text on the bone, 0 starts it at the bone, and 100 ends it there, with the same
            // fraction applied vertically.
            for (int i = 0; i < keys.length; i++) {
                String name = String.valueOf(keys[i]);
                SubscriptionPlan.PlanSlot temp = (SubscriptionPlan.PlanSlot) product.slots.get(name);
                font.drawStringScaled(spriteBatch, temp.text, spineView.skeleton.findBone(name).getWorldX() - font.stringWidth(temp.text) * spineView.skeleton.findBone(name).getScaleX() * temp.scale * ((float)temp.alignPercent / 100), spineView.skeleton.findBone(name).getWorldY() - (font.lineHeight() * spineView.skeleton.findBone(name).getScaleY() * temp.scale * ((float)temp.alignPercent / 100)), spineView.skeleton.findBone(name).getScaleX() * temp.scale, spineView.skeleton.findBone(name).getScaleY() * temp.scale);
            }
        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if(buyAnimIndex  == i){
                spineView.setAnimationLooped(idleAnimIndex, true);
            }
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {
        }

        /**
         * Only a hit on the price-box tag acts. In test mode the purchase completes directly
         * without the store; otherwise the popup product requests the plan's id.
         */
        public void handleTap(int x, int y){
            String hit = skeletonHelper.hitTest(x, y);
            if (hit.equals(priceBoxName)) {
                if(isPurchased){
                    SoundManager.playEffect(152, false);
                }else {
                    GameController.playButtonForwardSound();
                    if (DynamicIAPSettings.testMode) {
                        completePurchase(product.productId);
                    } else
                        SubscriptionPopup.this.product.requestPurchase(product.productId);
                }
            }
        }

        public void update() {
            // Each frame, the anchor bone's world scale and position are copied to the card, so
            // cards follow the popup's slide scale.
            spineView.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
            spineView.skeleton.setPosition(anchorBone.getWorldX(),anchorBone.getWorldY());

            spineView.update();
            skeletonHelper.update();
        }
    }

    /**
     * Builds the minimized button. If the button atlas exists, a Spine button is made with its id
     * parsed from eventTag; otherwise an image button is made at aPosition, scaled by heightScale.
     * Failures are only printed.
     */
    public final void loadView(final Vector22 aPosition) {
        try {
            if (product.buttonAtlasFile.exists()) {
                TextureAtlas atlas=new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                SpineSkeletonWrapper personView=null;
                if(product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
                    SkeletonJson skeletonJson = new SkeletonJson(atlas);
                    // The skeleton scale is the product of the two scales, for example 0.5 × 2
                    // gives 1.0.
                    skeletonJson.setScale(product.widthScale * product.heightScale);
                    SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.skeletonJsonFile));
                    personView = new SpineSkeletonWrapper(this, atlas, skeletonData);

                }
                else{
                    try {
                        SkeletonBinary bin = new SkeletonBinary(atlas);
                        bin.setScale(product.widthScale * product.heightScale);
                        SkeletonData skeletonData = bin.readSkeletonData(new FileHandle(product.skeletonBinaryFile));
                        personView = new SpineSkeletonWrapper(this, atlas, skeletonData);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The four state names alternate between "press" and "idle".
                String[] name = new String[] { "press", "idle", "press", "idle" };
                button = SpineButton.create(GameUtils.toInt(product.eventTag), personView, 0.0F, 0.0F, name, this);
                button.enabled = true;
            } else {
                Bitmap img = new Bitmap();
                img.texture = new Texture(new FileHandle(product.imagePath));
                img.sprite = new Sprite(img.texture, 0, 0, img.texture.getWidth(), img.texture.getHeight());
                // The sprite is flipped vertically before it is wrapped in the button.
                img.sprite.flip(false, true);

                button = Button.createButton(1, (int) aPosition.x, (int) aPosition.y, img);
                button.setScale(product.heightScale);
                button.enabled = true;
                button.setPosition(aPosition.x, aPosition.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge used by the thread that load starts.
     */
    public static void runProcessProducts(SubscriptionPopup p, String[] newStrings){
        p.processProducts(newStrings);
    }

    //caches the store prices and activates plans the store reports as owned
    public final void processProducts(String[] productIDs){
        try{
            // While a restore is in progress, nothing is fetched or marked, and the cards keep
            // showing "BUY".
            if(GameUtils.isRestoring())
                return;

            // Entries the store does not return come back null and are skipped.
            StoreProduct[] tempProducts = BillingManager.getAppProducts(productIDs);
            for (int i = 0; i < tempProducts.length; i++) {
                StoreProduct storeProduct = tempProducts[i];
                if (storeProduct != null) {
                    // For example, "4.00" becomes "4". Only the StoreProduct's price string
                    // changes; the token below is built from priceAmount instead.
                    if (storeProduct.price.endsWith(".00")) {
                        String price = tempProducts[i].price;
                        tempProducts[i].price = price.substring(0, price.length() - 3);
                    }
                    SubscriptionRewards.purchaseTokens.put(tempProducts[i].productId, tempProducts[i].currencyCode + "@" + PriceFormatter.format(tempProducts[i].priceAmount));
                    // A non-null purchaseInfo means the store reports the plan as owned, so the
                    // matching card is marked purchased.
                    if (tempProducts[i].purchaseInfo != null) {
                        for (int j = 0; j < buttons.size(); j++) {
                            SubscriptionButton planButton = (SubscriptionButton) buttons.get(j);
                            if (planButton.product.productId.equals(tempProducts[i].productId)) {
                                planButton.isPurchased = true;
                                String purchased = Prefs.get("dynamicSubPurchased", "");
                                logSubTest("SUB_TEST cachin ");
                                // This is a substring test on the comma-joined id list, so a
                                // recorded id that contains this id also counts as present.
                                if (!purchased.contains(planButton.product.productId)) {
                                    logSubTest("SUB_TEST cachin ID: " + planButton.product.productId);
                                    if (planButton.product.dailyRewardMessage != null) {
                                        Prefs.set("dailyRewardMsg_" + planButton.product.productId, planButton.product.dailyRewardMessage);
                                    }
                                    // Owned plans that are not yet recorded go through the full
                                    // purchase path, including rewards and the success alert;
                                    // recorded ones only get the purchased flag.
                                    completePurchase(planButton.product.productId);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
