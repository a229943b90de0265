/*
 * Full-screen coin shop overlay. The constructor builds the close button and a six-button fallback
 * pack grid from bundled skeletons. update repositions that grid every frame and, once canLoadShop
 * reports config and assets ready, calls loadPacks a single time to build the dynamic shop
 * skeleton and one DynamicShopPallete per configured product whose bone exists. paintGUI shows a
 * "Setting up shop" message while loadTimer runs; it shows the fallback grid when packs are still
 * absent after the timer or loading failed, and otherwise the dynamic skeleton and palettes. A
 * fallback button tap either buys through IAPManager or grants directly, and onPurchaseCompleted
 * leaves the screen and adds coins.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.IAPPurchaseListener;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.CountDownLatch;

/**
 * Shows coin pack items with backgrounds. Each item on click starts an in-app purchase, and on a successful
 * transaction the game grants coins.
 */
public class ZenteZaScreen extends Screen implements GUIObjectEventListener, IAPPurchaseListener {


    /**
     * Animation ids are resolved once, at class initialisation.
     */
    public static final int ENTRY_ANIM = PlatformService.getAnimationId("entry");
    public static final int CLOSE_CLICK_ANIM = PlatformService.getAnimationId("closeClick");
    public static final int IDLE_ANIM = PlatformService.getAnimationId("idle");
    public GUIObject closeButton;
    public SpineSkeleton packSkeleton;

    /*************************************For Dynamic Pack Screen*********************************************/
    public CollisionSpine collisionSpine;
    /**
     * Bones coinPack1 to coinPack6 in packSkeleton; updatePackPositions puts fallback button i at
     * bone i.
     */
    public Bone[] coinPackBones;
    /**
     * Fallback buttons with ids 0 to 5; onGuiTouchUp uses each id as an index into productIds and
     * coinAmounts.
     */
    public ArrayList packButtons;
    /**
     * Kept above 5 so onGuiTouchUp never treats the close button as a pack.
     */
    public final int closeId = 1001;
    /**
     * Found in each button's own skeleton; renderPacks draws "BUY" on these bones and the coin
     * amount on the matching heading bone.
     */
    public Bone[] priceBones;
    public Bone[] headingBones;
    /**
     * Set on the first renderPacks call and never reset, so the default impression is logged once
     * per screen instance.
     */
    public boolean defaultImpressionLogged;

    /*************************************For Scrolling Screen*********************************************/
    public int touchPointer;
    public int lastTouchY;
    /**
     * Accumulated drag size that separates a tap (10 or less) from a scroll; it stops growing once
     * it passes 100.
     */
    public int scrollDistance;
    public float scrollVelocity;

    public Bone scrollBone;
    public Bone topBone;
    public Bone bottomBone;

    /**
     * Limits loadPacks to a single attempt, even if that attempt throws.
     */
    public boolean initRequested;

    public SpineSkeleton shopSkeleton;

    public float scrollFriction = 0.1f;

    /**
     * The loading text cycles through one to four dots, moving on each time dotTimer fires.
     */
    public String dots;
    public int dotCount = 1;
    public Timer dotTimer = new Timer(1.0f);

    /**
     * Set when loadPacks throws; paintGUI then falls back to the static grid and update stops
     * after repositioning.
     */
    public boolean loadFailed;
    public float scrollStart;
    public float topY;
    /**
     * Reset in onShow, so the insufficient-impression event is logged once per showing.
     */
    public boolean insufficientLogged;
    public String placeName = "NA";

    public String[] productIds = new String[]{
            "coin_pack_1",
            "coin_pack_2",
            "coin_pack_3",
            "coin_pack_4",
            "coin_pack_5",
            "coin_pack_6",
    };

    /**
     * Parallel to productIds: button id 2 sells "coin_pack_3" for 11000 coins.
     */
    public int[] coinAmounts = {
            1000, 5000, 11000, 20000, 30000, 50000
    };
    /******************************************************************************************************/
    public static int packIndex;
    /**
     * Stays null until loadPacks starts; null means the dynamic shop is not built yet.
     */
    public ArrayList packList = null;
    /**
     * Runs 5 seconds by default; initSkeletons cuts it to 0.01 when the platform does not delay
     * shop loading.
     */
    public Timer loadTimer;

    public ZenteZaScreen(GameView gameView) {
        super(437, gameView, "ZenteZaScreen");
        packIndex = 0;
        dotTimer.activate();

        loadTimer = new Timer(5.0f);

        // Placed at 90% of screen width minus offsetX and 10% of height, with normal and pressed
        // bitmaps at scale 0.8.
        closeButton = GUIObject.createButton(closeId, (int) (GameManager.screenWidth * 0.9f - GameManager.offsetX), (int) (GameManager.screenHeight * 0.1),
                new Bitmap[]{new Bitmap("dynamicShop/donotdelete/close"), new Bitmap("dynamicShop/donotdelete/closePressed")}, 0.8f);
        initSkeletons();
    }
    @Override
    public void deallocate() {
        // Any exception is logged and swallowed, so release can stop partway; later references are
        // nulled only if reached.
        try {
            gameView = null;
            if (closeButton != null)
                closeButton.deallocate();
            closeButton = null;
            if (packList != null) {
                for (int i = 0; i < packList.size(); i++) {
                    ((DynamicShopPallete) packList.get(i)).deallocate();
                }
                packList.clear();
            }
            packList = null;
            if (packButtons != null) {
                for (int i = 0; i < packButtons.size(); i++) {
                    ((GUIObjectAnimated) packButtons.get(i)).deallocate();
                }
                packButtons.clear();
            }
            if (packSkeleton != null)
                packSkeleton.dispose();
            packSkeleton = null;

            if (shopSkeleton != null)
                shopSkeleton.dispose();
            shopSkeleton = null;
        } catch (Exception e) {
            Debug.log("==========================================================Error during shop deallocation=================================================================");
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if (touchPointer == pointerId) {
            // Moves velocity halfway toward the latest y delta: from velocity 0, a 20-unit move
            // gives 10.
            scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, 0.5f);
            lastTouchY = y;
            if (scrollDistance > 100) {
                return;
            }
            // Only the magnitude is added, so back-and-forth motion still counts as scrolling.
            scrollDistance += Math.abs(scrollVelocity);

        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        // Only the first pointer is tracked; later pointers only get the close-button check.
        if(touchPointer==-999){
            touchPointer = pointerId;
            lastTouchY = y;
            scrollDistance = 0;
        }

        if (closeButton.contains(x, y)) {
            Game.playWhooshSound();
            closeButton.press();
        }
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        closeButton.state = 0;
        if (touchPointer == pointerId) {
            touchPointer = -999;
            // A tracked release after more than 10 units of drag ends here, so a scroll never
            // fires a tap.
            if (scrollDistance > 10) {
                return;
            }
        }
        if (closeButton.contains(x, y)) {
            // Switching screens does not return, so palettes are still offered this release.
            gameView.setCurrentScreen(gameView.previousScreen);
        }
        if (packList != null) {
            int i = 0;
            // Palettes are asked in order, and the first one that handles the release stops the
            // loop.
            while (i < packList.size() && !((DynamicShopPallete) packList.get(i)).pointerReleased(x, y)) {
                i++;
            }
            // Any non-empty palette list returns here whether or not one handled it, so the
            // fallback buttons are only checked when no palettes exist.
            if (packList.size() > 0)
                return;
        }
        if (packButtons != null) {
            for (int i = 0; i < packButtons.size(); i++) {
                ((GUIObjectAnimated) packButtons.get(i)).contains(x, y);
            }
        }
    }

    @Override
    public void update() {
        // Runs every frame, even after the dynamic shop has loaded.
        updatePackPositions();
        if (packList == null) {
            if (!initRequested && canLoadShop()) {
                initRequested = true;
                try {
                    // A failure sets loadFailed and is not retried, because initRequested stays
                    // true.
                    loadPacks();
                } catch (Exception e) {
                    loadFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        if (DynamicIAPManager.downloadFailed || loadFailed)
            return;
        // Only reached once packs are loaded and nothing has failed.
        logInsufficientImpression();
        shopSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        shopSkeleton.update();

        //coin pack items update call
        for (int i = 0; i < packList.size(); i++) {
            ((DynamicShopPallete) (packList.get(i))).update();
        }

        onLoadComplete();
    }

    public void loadPacks() {
        // Assigned before loading, so if loadSkeleton throws, packList is non-null but empty;
        // together with loadFailed this makes paintGUI show the fallback grid.
        packList = new ArrayList();
        loadSkeleton("coinPacks");

        topBone = shopSkeleton.skeleton.findBone("top");
        bottomBone = shopSkeleton.skeleton.findBone("bottom");
        scrollBone = shopSkeleton.skeleton.findBone("scroll");
        shopSkeleton.skeleton.setPosition(GameManager.screenWidth/ 2f, GameManager.screenHeight / 2f);
        shopSkeleton.update();
        shopSkeleton.update();
        // Bones are read only after updating the skeleton at its new position, so these values
        // match the placed shop.
        scrollStart = scrollBone.getY();
        topY = topBone.getWorldY();

        playBackgroundAnimation();

        // Products without a shop palette, or whose bone name is missing from the shop skeleton,
        // get no palette.
        if (DynamicConfigClient.clientsByProductId != null && DynamicConfigClient.clientsByProductId.size() > 0) {
            Object[] productIds = DynamicConfigClient.clientsByProductId.keyArray();
            for (int i = 0; i < productIds.length; i++) {
                final DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) DynamicConfigClient.clientsByProductId.get(productIds[i]);

                final com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete zenteZa_shopPallete = dynamicIAPClient.product.shopPallete;

                if (zenteZa_shopPallete == null)
                    continue;

                Bone itemBone = shopSkeleton.skeleton.findBone(zenteZa_shopPallete.boneName);
                if (dynamicIAPClient.product.shopPallete == null || itemBone == null)
                    continue;

                DynamicShopPallete pallete = new DynamicShopPallete(this, dynamicIAPClient, itemBone);
                packList.add(pallete);
            }
        }
        touchPointer = -999;
    }

    public final void logInsufficientImpression() {
        if (insufficientLogged) return;
        insufficientLogged = true;
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", placeName);
            AnalyticsManager.logEvent("insufficientImpression", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one configured product. Bundled assets skip the download checks; otherwise
     * the download must not have failed and the assets must be ready.
     */
    public final boolean canLoadShop() {
        if (DynamicConfigClient.clientsByProductId == null)
            return false;
        if (DynamicConfigClient.clientsByProductId.size() == 0)
            return false;
        if (DynamicIAPProduct.useBundledAssets) return true;
        if (DynamicIAPManager.downloadFailed)
            return false;
        if (!DynamicIAPManager.assetsReady)
            return false;
        return true;
    }

    /**
     * Result is returned through atlas[0] so the posted Runnable in loadSkeletonFromFile can hand
     * it back.
     */
    public final void loadAtlas(String key, TextureAtlas[] atlas) {
        atlas[0] = new TextureAtlas(new FileHandle(((BackgroundSpineAssets) DynamicIAPManager.backgroundSpineAssets.get(key)).atlasFile));
    }

    public final void loadSkeleton(String key) {
        if (DynamicIAPProduct.useBundledAssets) {
            loadShopSkeleton(key);
            return;
        }
        loadSkeletonFromFile(key);
    }

    public final void loadSkeletonFromFile(final String key) {
        final TextureAtlas[] atlas = {null};
        final Throwable[] error = {null};
        final CountDownLatch done = new CountDownLatch(1);
        SkeletonData data = null;
        // Off the main thread, atlas creation is posted to the libGDX application thread, because
        // a TextureAtlas creates GL textures; on the main thread it runs inline.
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAtlas(key, atlas);
                    } catch (Throwable t) {
                        error[0] = t;
                    } finally {
                        done.countDown();
                    }
                }
            });
        } else {
            loadAtlas(key, atlas);
            done.countDown();
        }
        // wait until the atlas has been loaded on the main thread
        while (done.getCount() > 0) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null atlas is rethrown with any captured cause, which loadPacks turns into loadFailed.
        if (atlas[0] == null) {
            throw new RuntimeException("Atlas not loaded", error[0]);
        }
        BackgroundSpineAssets assets = (BackgroundSpineAssets) DynamicIAPManager.backgroundSpineAssets.get(key);
        // Binary skeleton data is used when there is no JSON file. A binary read failure is only
        // printed, leaving data null.
        if (assets.skeletonJsonFile == null || !assets.skeletonJsonFile.exists() ) {
            try {

                SkeletonBinary skeletonJson = new SkeletonBinary(atlas[0]);
                skeletonJson.setScale(assets.scale);
                data = skeletonJson.readSkeletonData(new FileHandle(assets.skeletonBinaryFile));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            SkeletonJson skeletonJson = new SkeletonJson(atlas[0]);
            skeletonJson.setScale(assets.scale);
            data = skeletonJson.readSkeletonData(new FileHandle(assets.skeletonJsonFile));
        }
        shopSkeleton = new SpineSkeleton(this, atlas[0], data);

    }

    public final void loadSkeletonFromResources(String str) {
        BackgroundSpineAssets assets = (BackgroundSpineAssets) DynamicIAPManager.backgroundSpineAssets.get( str);
        // Strips a fixed on-device directory prefix and the trailing "/skeleton.atlas" to get the
        // asset folder name, so ".../coinPacks/skeleton.atlas" loads bundled
        // "dynamicShop/coinPacks".
        String str2 = "dynamicShop/" + assets.atlasFile.getPath().replace("/data/user/0/com.taltavik.streetfight/app_dynamiciap/backgroundSpine/", "").replace("/skeleton.atlas", "");
        SkeletonResources skeletonResources = new SkeletonResources(str2, assets.scale);
        shopSkeleton = new SpineSkeleton(this, skeletonResources.atlas, skeletonResources.skeletonData);
    }

    @Override
    public void onEvent(String eventName) {

    }

    public void initSkeletons() {
        // Both skeletons load at scale 0.6; the coin-pack resources are shared by all six buttons.
        SkeletonResources packSkeletonResources = new SkeletonResources("dynamicShop/skeleton_insufficientCoin", 0.6f);
        SkeletonResources coinPackSkeletonResources = new SkeletonResources("dynamicShop/coinPacks", 0.6f);
        packSkeleton = new SpineSkeleton(this, packSkeletonResources);
        packSkeleton.playAnimation("coinPacks", true);

        collisionSpine = new CollisionSpine(packSkeleton.skeleton);

        coinPackBones = new Bone[6];
        priceBones = new Bone[6];
        headingBones = new Bone[6];
        for (int i = 0; i < coinPackBones.length; i++) {
            coinPackBones[i] = packSkeleton.skeleton.findBone("coinPack"+(i+1));
        }

        packButtons = new ArrayList();
        // Each button gets its own SpineSkeleton so they animate independently. All start with
        // coinPack1 animations until setPlaceName assigns coinPack1 to coinPack6.
        GUIObjectAnimated guiObjectAnimated0 = GUIObjectAnimated.create(0, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated0);
        priceBones[0] = guiObjectAnimated0.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[0] = guiObjectAnimated0.spineSkeleton.skeleton.findBone("heading");

        GUIObjectAnimated guiObjectAnimated1 = GUIObjectAnimated.create(1, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated1);
        priceBones[1] = guiObjectAnimated1.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[1] = guiObjectAnimated1.spineSkeleton.skeleton.findBone("heading");

        GUIObjectAnimated guiObjectAnimated2 = GUIObjectAnimated.create(2, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated2);
        priceBones[2] = guiObjectAnimated2.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[2] = guiObjectAnimated2.spineSkeleton.skeleton.findBone("heading");

        GUIObjectAnimated guiObjectAnimated3 = GUIObjectAnimated.create(3, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated3);
        priceBones[3] = guiObjectAnimated3.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[3] = guiObjectAnimated3.spineSkeleton.skeleton.findBone("heading");

        GUIObjectAnimated guiObjectAnimated4 = GUIObjectAnimated.create(4, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated4);
        priceBones[4] = guiObjectAnimated4.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[4] = guiObjectAnimated4.spineSkeleton.skeleton.findBone("heading");

        GUIObjectAnimated guiObjectAnimated5 = GUIObjectAnimated.create(5, new SpineSkeleton(this, coinPackSkeletonResources), 0, 0, new String[]{"coinPack1", "coinPack1", "click", "coinPack1"}, this);
        packButtons.add(guiObjectAnimated5);
        priceBones[5] = guiObjectAnimated5.spineSkeleton.skeleton.findBone("priceBone");
        headingBones[5] = guiObjectAnimated5.spineSkeleton.skeleton.findBone("heading");

        // Without a platform delay, the timer expires almost at once and the fallback grid appears
        // instead of the loading text.
        if (!GameGDX.instance.platform.delaysShopLoading())
            loadTimer.setDuration(0.01f);

    }

    public final void loadShopSkeleton(final String str) {
        final Throwable[] error = {null};
        final CountDownLatch done = new CountDownLatch(1);
        // Same thread hand-off as loadSkeletonFromFile; success is judged by shopSkeleton being
        // non-null.
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadSkeletonFromResources(str);
                    } catch (Throwable t) {
                        error[0] = t;
                    } finally {
                        done.countDown();
                    }
                }
            });
        } else {
            loadSkeletonFromResources(str);
            done.countDown();
        }
        // wait until the skeleton has been created on the main thread
        while (done.getCount() > 0) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (shopSkeleton == null) {
            throw new RuntimeException("Shop skeleton not loaded", error[0]);
        }
    }

    public final void renderPacks(PolygonSpriteBatch polygonSpriteBatch) {
        // Runs whenever the fallback grid is drawn, whether during loading or after a failure.
        if (!defaultImpressionLogged) {
            defaultImpressionLogged = true;
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("place", placeName);
                AnalyticsManager.logEvent("defaultInsufficientImpression", params, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SpineSkeleton.render(polygonSpriteBatch, packSkeleton.skeleton);
        for (int i = 0; i < packButtons.size(); i++) {
            ((GUIObjectAnimated) packButtons.get(i)).paint(polygonSpriteBatch);
        }

        for (int j = 0; j < priceBones.length; j++) {
            Game.smallBlackAndWhiteFont.drawOnBone(polygonSpriteBatch, "BUY", priceBones[j]);
        }

        for (int j = 0; j < headingBones.length; j++) {
            // The coin amount for index j is drawn at the heading bone, scaled by that bone's X
            // scale.
            Game.smallBlackAndWhiteFont.drawAt(polygonSpriteBatch, "" + coinAmounts[j], headingBones[j].getWorldX(), headingBones[j].getWorldY(), headingBones[j].getScaleX());
        }

    }


    public final void onLoadComplete() {
    }

    public final void playBackgroundAnimation() {
        if (shopSkeleton == null) {
            return;
        }
        // Expects a "coinPacks" entry in backgroundSpineAssets. The animation is chosen by
        // packIndex modulo count: with 3 animations and packIndex 4, strArr[1] plays.
        String[] strArr = ((BackgroundSpineAssets) DynamicIAPManager.backgroundSpineAssets.get( "coinPacks")).animations;
        if (strArr != null) {
            shopSkeleton.setAnimation(PlatformService.getAnimationId(strArr[packIndex % strArr.length]), true);
        } else {
            shopSkeleton.setAnimation(IDLE_ANIM, true);
        }
        shopSkeleton.update();
        shopSkeleton.update();
    }

    public void setPlaceName(String str) {

        // Resets each button to its own coinPackN animations and state 0 when the place changes.
        placeName = str;
        if (packButtons != null) {
            for (int i = 0; i < packButtons.size(); i++) {
                ((GUIObjectAnimated) packButtons.get(i)).setAnimations(new String[]{"coinPack"+(i+1), "coinPack"+(i+1), "click", "coinPack"+(i+1)});
                ((GUIObjectAnimated) packButtons.get(i)).setState( 0);
            }
        }
    }

    public final void updatePackPositions() {
        // packButtons must not outnumber coinPackBones (6), since button i reads bone i.
        packSkeleton.skeleton.setPosition(GameManager.screenWidth/ 2f, GameManager.screenHeight / 2f);
        packSkeleton.update();

        for (int i=0; i<packButtons.size();i++){
            ((GUIObjectAnimated) packButtons.get(i)).setPosition(coinPackBones[i].getWorldX(),coinPackBones[i].getWorldY());

           ((GUIObjectAnimated) packButtons.get(i)).update();
        }
        collisionSpine.update();
    }

    @Override
    public void handleBack() {
        gameView.setCurrentScreen(gameView.previousScreen);
    }

    @Override
    public void paintMap(PolygonSpriteBatch polygonSpriteBatch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(polygonSpriteBatch);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Nearly opaque black (alpha 240 of 255) that overshoots each screen edge by 20%.
        Bitmap.fillRect(polygonSpriteBatch,
                -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f,
                GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f,
                0, 0, 0, 240);

        closeButton.paint(polygonSpriteBatch);

        // Loading phase: packs are not built and nothing has failed.
        if(packList == null && !loadFailed){

            if(dotTimer.update()){
                dotCount += 1;
                if(dotCount >=5){
                    dotCount = 1;
                }
            }
            dots = "";
            for(int i=0; i<dotCount; i++){
                dots += ".";
            }

            // After the timer fires it is deactivated, which switches from the loading text to the
            // fallback grid.
            if(loadTimer.update()) loadTimer.deactivate();

            if(!loadTimer.isActive()){
                renderPacks(polygonSpriteBatch);
            }else{
                // Centered using the width of the text plus two spaces at scale 1.3, so the moving
                // dots do not shift it.
                Game.levelClearFont.drawString(polygonSpriteBatch, "Setting up shop" + dots,
                        GameManager.screenWidth / 2f - Game.levelClearFont.getStringWidth("Setting up shop  ") * 1.3f / 2f,
                        GameManager.screenHeight / 2, 1.3f);
            }

            closeButton.paint(polygonSpriteBatch);
            return;

        }

        // After a load or download failure the fallback grid is shown, then the method returns
        // before the dynamic shop is drawn.
        if (loadFailed || DynamicIAPManager.downloadFailed) {
            renderPacks(polygonSpriteBatch);
            closeButton.paint(polygonSpriteBatch);
        }

        if (DynamicIAPManager.downloadFailed || loadFailed) {
            return;
        }
        SpineSkeleton.render(polygonSpriteBatch, shopSkeleton.skeleton);
        closeButton.paint(polygonSpriteBatch);
        for(int i=0; i<packList.size(); i++){
            ((DynamicShopPallete) packList.get(i)).paint(polygonSpriteBatch);
        }
    }

    @Override
    public void onShow() {
        // Advancing packIndex makes each showing use the next background animation.
        packIndex++;
        insufficientLogged = false;
        playBackgroundAnimation();
        scrollVelocity = 0.0f;
        scrollDistance = 0;
        if (scrollBone != null) {
            scrollBone.setY(scrollStart);
        }
        // Restarts the loading delay for every showing.
        loadTimer.activate();
    }

    @Override
    public void pause() {
        try {
            // Palette pause errors are printed and swallowed.
            if (packList != null) {
                for (int i = 0; i < packList.size(); i++) {
                    ((DynamicShopPallete) packList.get(i)).pause();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean onGuiTouchDown(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGuiTouchUp(GUIObject guiObject) {
        // Ids above 5, such as the close button's 1001, are not packs.
        if (guiObject.getId() > 5) {
            return false;
        }
        int id = guiObject.getId();
        // A store purchase is only made off desktop and when not logged in; otherwise the pack is
        // granted directly with a null purchase.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && !Game.isLoggedIn) {
            DictionaryKeyValue keyValue = new DictionaryKeyValue();
            // The pending purchase carries the coin amount under "coins".
            keyValue.put("coins", coinAmounts[id]);

            IAPManager.purchase(new PendingIAPInfo(productIds[id], true, keyValue), this);
        } else {
            onPurchaseCompleted(productIds[id], null);
        }



        return false;
    }

    @Override
    public void onPurchaseCompleted(String productId, IAPPurchase purchase) {
        // Leaves the shop, removes ads, then credits the coins.
        gameView.setCurrentScreen(gameView.previousScreen);
        Game.removeAds();
        // Turns the product id into an array index: "coin_pack_3" gives 3 - 1 = 2, which is 11000
        // coins. Ids outside this pattern throw NumberFormatException.
        int packNumber = Integer.parseInt(productId.toLowerCase().replace("coin_pack_", "")) - 1;
        // The current level name is passed only while in gameplay; otherwise "NA" is passed.
        PlayerWallet.addCoins(coinAmounts[packNumber], 1, "zenteZa", GameManager.currentView instanceof ViewGameplay ? LevelInfo.getCurrentLevel().getName() : "NA");
    }

    @Override
    public void onFocusChanged(int i) {

    }

    @Override
    public void onVisibilityChanged(int i) {

    }
}
