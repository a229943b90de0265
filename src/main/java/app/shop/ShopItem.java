/*
 * One purchasable skin entry in an upgrade screen. Its Spine skeleton is drawn and also hit-tested
 * through a ButtonGroup. Unlock state is persisted in Prefs and recovered in the constructor from
 * a stored purchase record, from Prefs or from free-item rules. onTouch taps either select the
 * skin, start a store purchase on a background thread (productId other than "---"), or spend
 * in-game currency (productId "---"). Every unlock path ends in unlockSkin, which logs the
 * purchase once, saves the flag and refreshes the player and screen. updateLayout and renderItem
 * are meant to run every frame, and both need owner to be an UpgradeScreen.
 */
package app.shop;

import app.billing.Billing;
import app.billing.BillingRequest;
import app.billing.Callback;
import app.billing.result.BillingResult;
import app.booster.PlayerCharacter;
import app.collections.HashMapWrapper;
import app.credits.GameplayView;
import app.entity.SpineAnimationData;
import app.gameplay.CurrencyWallet;
import app.gameplay.GameProgress;
import debug.Logger;
import debug.Logger2;
import app.valsavia.Analytics;
import app.storage.Connectivity;
import util.GameUtils;
import util.Prefs;
import util.SkeletonListener;
import collision.ButtonGroup;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.UpgradeScreen;
import com.taltavik.platform.SpineSkeletonWrapper;

public class ShopItem implements SkeletonListener {
    /**
     * Assigned only after the constructor's unlock and refresh calls, so those calls see null and
     * skip the screen refresh.
     */
    public final GameView owner;
    public final String skinId;
    public ButtonGroup skinSkeleton;
    public SpineSkeletonWrapper skinAnimation;
    public String productId;
    public String skinName;
    /**
     * True when Prefs holds "true" under either the skinName or the skinId key; unlockSkin writes
     * only the skinName key.
     */
    public boolean unlocked;
    public Bone equippedBone;
    public Bone anchorBone;
    public int price;
    public Bone buyBone;
    public int selectTextureId;
    public int buyTextureId;
    /**
     * Written by the purchase thread from the billing result.
     */
    public Callback purchaseResult;
    /**
     * True while the billing thread runs; onTouch ignores buy taps in that time, and every exit
     * from the thread clears it.
     */
    public boolean purchasing = false;

    public ShopItem(GameView owner, String skinId, String productId, String skinName, int price, SpineAnimationData skinAnimationData, Bone anchorBone) {
        this.productId = productId;
        this.skinId = skinId;
        this.skinName = skinName;
        this.price = price;
        selectTextureId = GameUtils.getId(skinId);
        buyTextureId = GameUtils.getId("buyClick");
        skinAnimation = new SpineSkeletonWrapper(this, skinAnimationData);
        skinAnimation.setAnimationInternal(selectTextureId, -1);
        skinSkeleton = new ButtonGroup(skinAnimation.skeleton);
        // These bones anchor the name and buy labels drawn in renderItem.
        equippedBone = skinAnimation.skeleton.findBone("name");
        buyBone = skinAnimation.skeleton.findBone("buy");


        // A stored purchase record unlocks the skin at once, is handed to GameController and has
        // its token acknowledged.
        BillingRequest purchaseHistory = GameController.getAdResult(productId);
        if (purchaseHistory != null) {
            unlockSkin();
            GameController.handleAdResult(purchaseHistory);
            Billing.acknowledge(purchaseHistory.token);
        }
        // Read after the record check; unlockSkin has already saved the skinName key by then, so
        // the result is true in that case.
        unlocked = Boolean.parseBoolean(Prefs.getString(skinName + "_unlocked", "false")) || Boolean.parseBoolean(Prefs.getString(skinId + "_unlocked", "false"));

        // Free currency items (price 0 and "---") and the GameController.bannerShown flag both
        // unlock without payment.
        if ((price == 0 && productId.equalsIgnoreCase("---")) ||  GameController.bannerShown) {
            unlockSkin();
        }

        // Only the entry for the current skin refreshes the shared view during construction.
        if (skinId.equals(GameProgress.getCurrentSkin())) {
            refreshShopView();
        }

        this.owner = owner;

        this.anchorBone = anchorBone;
        purchasing = false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // After any one-shot animation, such as the buy animation from refreshShopView, the select
        // animation resumes.
        skinAnimation.setAnimationInternal(selectTextureId, -1);
    }

    public int getPrice() {
        return this.price;
    }

    public String getSkinId() {
        return this.skinId;
    }

    public boolean isEquipped() {
        // Equipped compares with GameProgress.getCurrentSkin; selected compares with getValidSkin,
        // and the two can name different skins.
        return GameProgress.getCurrentSkin().equals(getSkinId());
    }

    public boolean isSelected() {
        return GameProgress.getValidSkin().equals(getSkinId());
    }

    private void onPurchaseResponse(String sku, Callback purchaseResult, int IAPResponse) {
        // The flag is cleared before the code is checked. Codes 101 and 103 both play effect 153
        // and unlock; any other code, including the 0 left by a failure, leaves the skin locked.
        purchasing = false;
        switch (IAPResponse) {
            case 101:
                SoundManager.playEffect(153, false);
                unlockSkin();
                break;
            case 103:
                SoundManager.playEffect(153, false);
                unlockSkin();
                break;
        }
    }

    public final void logPurchase() {
        try {
            // Any exception while building or sending the analytics event is caught, so logging
            // cannot stop unlockSkin.
            HashMapWrapper<String, String> param = new HashMapWrapper<>();
            param.put("level", LevelManager.getUnlockedLevel() + "");
            param.put("skinName", skinName);
            param.put("spot", GameManager.getCanvasId());
            param.put("currency", CurrencyWallet.getBalance(1) + "");
            Analytics.logEvent("skinPurchased", param, false);
            Logger2.postDelayed("skinPurchased|" + skinName, 8 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPurchase(String sku, boolean consumable) {
        // On desktop, or while GameController.gameplayPaused is set, the skin unlocks at once with
        // no billing.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop || GameController.gameplayPaused) {
            unlockSkin();
            return;
        }

        try {
            // Billing runs on its own thread, so onPurchaseResponse, and through it unlockSkin and
            // the view refresh, also run on that thread.
            Thread purchaseThread = new Thread(new Runnable() {
                public void run() {
                    // Open billing
                    int IAPResponse = 0;
                    try {
                        purchasing = true;
                        try {
                            // Without connectivity a dialog is shown and the thread returns before
                            // any response is handled.
                            if (!Connectivity.isConnected()) {
                                purchasing = false;
                                Billing.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                                return;
                            }
                            BillingResult x = Billing.purchase(sku, consumable, true);

                            purchaseResult = x.callback;
                            IAPResponse = x.responseCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed purchase call leaves the response at 0, which
                            // onPurchaseResponse ignores.
                            IAPResponse = 0;
                        }

                        // Billing finished
                        Logger.warn(" IAPResponse = " + IAPResponse);
                        // Parse IAP response
                        onPurchaseResponse(sku, purchaseResult, IAPResponse);
                    } catch (Throwable t) {
                        // Any other throwable also clears the flag, so later taps can try again.
                        purchasing = false;
                        t.printStackTrace();
                    }
                }
            });
            purchaseThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    public void renderItem(PolygonSpriteBatch batch) {

        SpineSkeletonWrapper.renderWithDefaults(batch, skinAnimation.skeleton);

        // Unlocked items show EQUIPPED for the valid skin and EQUIP otherwise; locked store items
        // show BUY, and locked currency items show "~" followed by the price.
        if (unlocked) {
            if (isSelected()) {
                ((UpgradeScreen) owner).smallFont.drawText(batch, "EQUIPPED", buyBone);
            } else {
                ((UpgradeScreen) owner).smallFont.drawText(batch, "EQUIP", buyBone);
            }
        } else {
            if (!productId.equalsIgnoreCase("---")) {
                ((UpgradeScreen) owner).smallFont.drawText(batch, "BUY", buyBone);
            } else {
                ((UpgradeScreen) owner).smallFont.drawText(batch, "~" + price, buyBone);
            }
        }
        ((UpgradeScreen) owner).smallFont.drawText(batch, "" + skinName, equippedBone);
    }

    public void onTouch(int x, int y) {
        String name = skinSkeleton.hitTest(x, y);
        // A tap on the body selects the skin even while it is locked; setCurrentSkin is passed the
        // current unlocked flag.
        if (name.equalsIgnoreCase("boundingbox")) {
            GameController.playArrowClickSound();
            refreshShopView();
        } else if (name.equalsIgnoreCase("buyBox")) {
            GameController.playArrowClickSound();

            //if UNLOCKED or free, should we still have a buy click?
            if ((!productId.equalsIgnoreCase("---")) && !unlocked) {
                if (!purchasing) {
                    startPurchase(productId, false);
                }
            } else {
                // This branch covers currency items and unlocked store items, and it does nothing
                // for unlocked ones. For example, a balance of 500 and a price of 300 spends 300
                // and unlocks; with a balance of 200, the view is refreshed and
                // parentScreen.purchaseItem is asked for this skinId.
                int currency = CurrencyWallet.getBalance(1);
                if (!unlocked) {
                    if (currency >= getPrice()) {
                        CurrencyWallet.spendCurrency(price, 1);
                        unlockSkin();
                    } else {
                        if (owner != null) {
                            refreshShopView();
                            try {
                                ((UpgradeScreen) owner).parentScreen.purchaseItem("" + skinId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public void refreshUnlocked() {
        unlocked = Boolean.parseBoolean(Prefs.getString(skinName + "_unlocked", "false")) || Boolean.parseBoolean(Prefs.getString(skinId + "_unlocked", "false"));
    }

    public final void refreshShopView() {
        // GameplayView.levelWorld must hold a PlayerCharacter. Its upgrade levels, animations and
        // mixes are reloaded in that order, after the new skin is set.
        GameProgress.setCurrentSkin(skinId, unlocked);

        ((PlayerCharacter) GameplayView.levelWorld.get()).loadUpgradeLevels();
        ((PlayerCharacter) GameplayView.levelWorld.get()).initAnimations();
        ((PlayerCharacter) GameplayView.levelWorld.get()).loadMixes();

        if (owner != null) {
            ((UpgradeScreen) owner).refreshSelection();
        }

        // The buy animation plays once; its completion handler puts the select animation back.
        skinAnimation.setAnimationInternal(buyTextureId, 1);

    }

    public void unlockSkin() {


        // The early return makes repeat calls do nothing, so the sink and analytics are logged at
        // most once per instance.
        if (unlocked) return;

        // The sink needs a positive price, while analytics also covers any store product. For
        // example, a price 0 "---" item logs neither, and a price 0 store item logs only
        // analytics.
        if (price > 0) {
            //Log an purchase sink
            GameStats.sendPurchaseSinkAsync("PlayerUpgrades", skinName, price, LevelManager.getUnlockedLevel() + "", true);
        }

        if (price > 0 || !productId.equals("---")) {
            logPurchase();
        }
        // Set before the refresh so that setCurrentSkin and the refreshed screen see the item as
        // unlocked.
        unlocked = true;
        GameProgress.setCurrentSkin(skinId, true);
        refreshShopView();

        // Saved under skinName, which the constructor and refreshUnlocked both accept.
        Prefs.setString(skinName + "_unlocked", "true");
        // The unlock is also forwarded to app.booster.ShopItem.unlockPack for this skinId.
        app.booster.ShopItem.unlockPack(skinId, false);
    }

    public void updateLayout() {
        // The skeleton is moved to the anchor bone, updated, and its hit areas refreshed in that
        // order, so hit tests match the drawn pose.
        skinAnimation.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        skinAnimation.update();
        skinSkeleton.refresh();

        //attach Buy
        if (unlocked) {
            // The "equipped" attachment depends on getValidSkin, and the selector depends on
            // getCurrentSkin, so the two marks can sit on different items.
            if (GameProgress.getValidSkin().equals(skinId)) {
                skinAnimation.skeleton.setAttachment("buy", "equipped");
            } else {
                skinAnimation.skeleton.setAttachment("buy", "buy");
            }
        } else {
            skinAnimation.skeleton.setAttachment("buy", "buy");
        }

        //attach selected
        if (isEquipped()) {
            skinAnimation.skeleton.setAttachment("selector", "selector");
        } else {
            skinAnimation.skeleton.setAttachment("selector", null);
        }
    }

}
