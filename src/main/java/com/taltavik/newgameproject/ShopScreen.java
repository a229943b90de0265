/*
 * Runs a quick-shop overlay drawn as a Spine skeleton and tracks the purchasable gadgets shown on
 * it. The constructor loads the shop assets, wraps the skeleton, then creates the items. ShopItem
 * is an inner class that looks up its bones through the enclosing spineHandler, so items can only
 * be built after spineHandler exists. Each item works out its animation name, price tier, owned
 * count and display text from the current mission. Animation callbacks either set a flag or reset
 * the shop. onClose raises the count of every item whose animation name matches the static
 * currentAction.
 */
package com.taltavik.newgameproject;

import collision.ButtonGroup;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.gameplay.GadgetManager;
import app.gui.ActionListener;
import app.hud.GunSlotPanel;
import item.ItemCatalog;
import game.item.LevelFormulas;
import util.GameUtils;
import app.util.KeyIterator;
import util.PropertyMap;
import util.SkeletonListener;
import app.credits.GameplayView;

public class ShopScreen implements SkeletonListener,  ActionListener {
    public static String currentAction;
    public static BitmapFont shopPanel;
    /**
     * Numeric ids of animation names from GameUtils.stringId, compared in the animation callbacks
     * and used to start shop animations.
     */
    public static final int adrenalinePressId = GameUtils.stringId("_adrenaline_press");
    public static final int airstrikePressId = GameUtils.stringId("_airstrike_press");
    public static final int bulletsPressId = GameUtils.stringId("_bullets_press");
    public static final int lifePressId = GameUtils.stringId("_life_Press");
    public static final int shopId = GameUtils.stringId("shop");
    public static final int shopInId = GameUtils.stringId("_shop_in");
    public static final int shopPressId = GameUtils.stringId("_shop_press");
    public static final int mgDronePressId = GameUtils.stringId("_MGDrone_press");
    public static final int chaserDronePressId = GameUtils.stringId("_chaserDrone_press");
    public static final int heavyDronePressId = GameUtils.stringId("_heavyDrone_press");

    public Bone cashBone;
    public Bone goldBone;
    public PropertyMap items = new PropertyMap();
    public boolean pendingRefresh = false;
    public ButtonGroup skeletonAnimator;
    public SpineSkeletonWrapper spineHandler;
    public boolean animationEventTriggered;
    public boolean purchasing;

    public ShopScreen() {
        GameAssets.loadQuickShopAssets();
        this.spineHandler = new SpineSkeletonWrapper(this, GameAssets.quickShopSkeleton);
        skeletonAnimator = new ButtonGroup(spineHandler.skeleton);
        cashBone = spineHandler.skeleton.findBone("cash");
        goldBone = spineHandler.skeleton.findBone("gold");

        // Must follow the spineHandler assignment, since each ShopItem resolves its bones through
        // spineHandler.skeleton.
        createItems();
        spineHandler.setAnimationLooped(shopId, false);
        // The skeleton is advanced three times after the non-looped shop animation is set, before
        // the button group is initialised.
        spineHandler.update();
        spineHandler.update();
        spineHandler.update();
        skeletonAnimator.init();
        spineHandler.skeleton.setPosition(GameManager.screenWidth * 0.95F, GameManager.screenHeight * 0.5F);
        // The second setPosition overrides the first, so the skeleton ends up centred on the
        // screen.
        spineHandler.skeleton.setPosition(GameManager.screenWidth * 0.5F, GameManager.screenHeight * 0.5F);
    }


    public static void clearStatics() {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float trackTime, String eventName) {
        // Only the event with this id sets the flag; resetState clears it.
        if (eventId == 111)
            animationEventTriggered = true;
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int interruptedBy) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Completion of the shop, shop-in or shop-press animation leaves the state alone; a
        // completion reporting any other value resets the shop.
        if (trackIndex != shopPressId && trackIndex != shopInId && trackIndex != shopId) {
            resetState();
        }
    }

    public final void resetState() {
        // Steps the transition once always, and a second time when sounds are muted; it then
        // clears the purchase flags and replays the shop-in animation without looping.
        GameplayView.transitionStep(null);
        GunSlotPanel.instanceCount = false;
        purchasing = false;
        animationEventTriggered = false;
        spineHandler.setAnimationLooped(shopInId, false);
        if (GameController.soundsMuted) GameplayView.transitionStep(null);
    }

    public final void createItems() {
        ShopItem adrenaline = new ShopItem("adrenaline", "adrenaline", "bone5", "adrenaline", ItemCatalog.Gadgets.Adrenaline.price, true, "bone6", 2);
        items.put(adrenaline.key, adrenaline);

        ShopItem airstrike = new ShopItem("airstrike", "airstrike", "bone4", "airstrike", ItemCatalog.Gadgets.Airstrike.price, true, "bone9", 2);
        items.put(airstrike.key, airstrike);

        // Bullets and life get a price of -999 and no coin expense, and life's maximum count is 0
        // where the other items have 2.
        ShopItem bullets = new ShopItem("bullets", "bullets", "bone3", ItemCatalog.Gadgets.bulletsId, -999, false, "bone10", 2);
        items.put(bullets.key, bullets);

        ShopItem life = new ShopItem("life", "life", "bone2", ItemCatalog.Gadgets.lifeId, -999, false, "bone15", 0);

        ShopItem mgDrone = new ShopItem("mgDrone", "MGDrone", "bone12", "machineGunDrone", ItemCatalog.Gadgets.MachineGunDrone.price, true, "bone13", 2);

        ShopItem chaserDrone = new ShopItem("chaserdrone", "chaserDrone", "bone7", "chaserDrones", ItemCatalog.Gadgets.ChaserDrone.price, true, "bone11", 2);
        ShopItem heavyDrone = new ShopItem("energydrone", "heavyDrone", "bone8", "heavyDrone", ItemCatalog.Gadgets.HeavyDrone.price, true, "bone14", 2);

        // All seven items end up in the map under their keys.
        items.put(life.key, life);
        items.put(mgDrone.key, mgDrone);
        items.put(chaserDrone.key, chaserDrone);
        items.put(heavyDrone.key, heavyDrone);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClose() {
        incrementSelectedItem();
    }

    public void incrementSelectedItem() {
        KeyIterator it = items.keys();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) items.get((String) it.next());
            // Matches against animationName, which has the "InGame" suffix in stage 1001 and boss
            // fights, so currentAction must use the same form; a null currentAction throws here.
            if (currentAction.equals(item.animationName)) {
                ShopItem.setCount(item, ShopItem.getCount(item) + 1);
            }
        }
    }

    @Override
    public void onConfirm() {
    }

    /**
     * Inner (non-static) class, so each item needs an enclosing ShopScreen whose spineHandler is
     * already set.
     */
    public class ShopItem {
        public int count;
        public String animationName;
        public Bone buttonBone;
        public String countLabel;
        public String baseName;
        public Bone iconBone;
        public Bone labelBone;

        public String key;
        public int price;

        public boolean withCost;
        public final int maxCount;
        public int ownedCount;

        public String countText;

        public int priceTier = 0;

        public ShopItem(String key, String iconName, String labelName, String animName, int price, boolean coinExpense, String buttonName, int maxValue) {
            this.countLabel = "";
            this.key = key;
            iconBone = spineHandler.skeleton.findBone(iconName);
            labelBone = spineHandler.skeleton.findBone(labelName);
            buttonBone = spineHandler.skeleton.findBone(buttonName);

            animationName = animName;
            baseName = animName;
            // Stage 1001 and boss fights use the in-game animation variants
            if (LevelManager.currentMission.stageId == 1001 || LevelManager.currentMission.bossFight) animationName = baseName + "InGame";

            this.price = price;
            // Runs before the tier and text are set, so updateCountText sees the owned count.
            loadOwnedCount();

            withCost = coinExpense;
            maxCount = maxValue;
            // In stage 1001 or boss fights only adrenaline and bullets get tier 1 and the rest
            // stay at 0; everywhere else every item starts at tier 1.
            if (1001 == LevelManager.currentMission.stageId || LevelManager.currentMission.bossFight) {
                if (this.baseName.equals("adrenaline") || this.baseName.equals(ItemCatalog.Gadgets.bulletsId))
                    this.priceTier = 1;
            } else this.priceTier = 1;

            // This is a reference comparison with literals. Outside stage 1001 and boss fights,
            // animationName is the literal passed from createItems, so the chaser and heavy drones
            // drop to tier 0 here.
            if (animationName == "chaserDrones" || animationName == "heavyDrone")
                priceTier = 0;

            // Checked last, so this flag overrides both earlier tier decisions.
            if (GameController.skipStartupAd) {
                priceTier = 1;
            }
            updateCountText();

            // In stage 1001 and boss fights an item starts at its maximum count; elsewhere count
            // keeps its default 0.
            if (1001 == LevelManager.currentMission.stageId || LevelManager.currentMission.bossFight) {
                count = maxCount;
            }

        }

        public static int getCount(ShopItem type) {
            return type.count;
        }

        public static void setCount(ShopItem type, int amount) {
            type.count = amount;
        }

        public final void loadOwnedCount() {
            // Looks up the owned gadgets by the unsuffixed base name in the current level world.
            this.ownedCount = GadgetManager.getCountByName(this.baseName, GameplayView.levelWorld.getCurrent());
        }

        public final void updateCountText() {
            // The computed value is truncated to an int, so 250.7 gives "250". countLabel gets the
            // formatted number, and countText becomes "Free" when the player already owns one,
            // while countLabel keeps the number.
            float amount = LevelFormulas.computeValue(this.animationName, 100, priceTier);
            countText = "" + (int) amount;
            countLabel = GeometryUtils.formatCount(Integer.parseInt(countText));
            if (ownedCount > 0) {
                countText = "Free";
            }
        }
    }

}
