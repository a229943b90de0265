/*
 * A coin shop screen drawn over the running game scene behind a dark overlay. It has two forms: a
 * built-in fallback with six coin packs, made in the constructor, and a dynamic shop whose
 * skeleton and purchase buttons come from the dynamic IAP offers and shop configs. onActivate lays
 * out the fallback, starts the dynamic shop once when canShowShop allows it, and afterwards lays
 * it out on each activation. renderFront picks which form to draw from touchables, loadFailed and
 * DynamicIAPManager.unavailable. Pack purchases go out as billing requests, and onResourceLoaded
 * grants the matching coin amount.
 */
package app.zenteza;

import collision.ButtonGroup;

import app.credits.GameplayView;

import app.core.ScreenCallbacks;
import util.GameUtils;
import app.core.Messenger;
import app.collections.ObjectList;

import app.entity.SpineAnimationData;

import app.billing.BillingRequest;
import app.billing.Callback;

import app.booster.ResourceListener;

import app.valsavia.Analytics;

import app.iap.DynamicPurchaseManager;
import app.iap.IapPopup;

import app.collections.HashMapWrapper;

import app.gameplay.CurrencyWallet;

import debug.Logger;

import app.shop.ShopAssetConfig;

import java.util.concurrent.CountDownLatch;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.CoinPackButton;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

public class ZenteZaScreen extends GameScreen implements ScreenCallbacks, ResourceListener
{
    public static final int ANIM_ENTRY = GameUtils.idOf("entry");
    public static final int CLOSE_ANIM = GameUtils.idOf("closeClick");
    public static final int ANIM_IDLE = GameUtils.idOf("idle");
    public final int SCREEN_ID = 1001;
    /**
     * Index k here is the id of the pack button made k-th in initPackButtons, and it is also the
     * index into coinAmounts, so button 2 sends "coin_pack_3" and is worth 11000 coins.
     */
    public String[] productIds = { "coin_pack_1", "coin_pack_2", "coin_pack_3", "coin_pack_4", "coin_pack_5", "coin_pack_6" };
    public Button closeButton;
    public SpineSkeletonWrapper skeleton;
    public ButtonGroup boneController;
    public Bone[] coinPackBones, priceBones,headingBones;
    public ObjectList coinPackButtons;
    public SpineSkeletonWrapper backgroundSpine;
    public boolean started;
    public boolean loadFailed;
    /**
     * Coins granted per pack, read by the same index as productIds. onResourceLoaded maps
     * "coin_pack_6" back to index 5 and grants 50000.
     */
    public int[] coinAmounts = {1000,5000,11000,20000,30000,50000};
    public boolean insufficientImpressionSent;
    public boolean impressionSent;
    /**
     * Shared by all instances. Each constructor sets it to zero, and onUnload adds one, so
     * applyBackgroundAnimation moves to the next entry animation on each visit.
     */
    public static int sessionCount = 0;

    public Bone topBone, bottomBone, scrollBone;
    /**
     * Local Y of the scroll bone, captured in initShop. onUnload puts the bone back to it.
     */
    public float scrollY;
    public float topY;
    public float velocity;
    public float scrollSpeed = 0.1f;
    public int dragDistance;
    public int lastY;


    /**
     * Pointer tracked for drag detection, with -999 as the sentinel for none.
     */
    public int touchId;
    public ObjectList touchables=null;

    /**
     * Number of dots after the loading text. renderFront cycles it 1, 2, 3, 4 and then back to 1.
     */
    public int dotsCount = 1;
    public FrameTimer dotsTimer = new FrameTimer(1);
    public String dotsText;
    /**
     * While running, renderFront shows the loading text instead of the fallback shop. After its
     * first tick it is stopped, and onUnload restarts it.
     */
    public FrameTimer loadingTimer;
    /**
     * Sent as the "place" property of both impression events, and set through setPlacement.
     */
    public String placement = "NA";

    public ZenteZaScreen(GameView owner)
    {
        super(437, owner, "ZenteZaScreen");
        // The counter is static, so building a new screen restarts the entry animation cycle at
        // the first animation.
        sessionCount = 0;
        dotsTimer.restart();
        loadingTimer = new FrameTimer(5);

        // Placed at 90% of screen width less xOffset and 10% of screen height. Its id 1001 is
        // above 5, so onButtonPressed never treats it as a coin pack.
        closeButton = Button.create(SCREEN_ID, (int) (GameManager.screenWidth * 0.9f - GameManager.xOffset), (int) (GameManager.screenHeight * 0.1), new Bitmap[] { new Bitmap("dynamicShop/donotdelete/close"), new Bitmap("dynamicShop/donotdelete/closePressed")}, 0.8f);

        // The fallback shop is always built here, so updatePacks and renderShop can use it before
        // any dynamic shop exists.
        initPackButtons();

    }
    @Override
    public void onMessage(String message)
    {

    }

    @Override
    public void onCommand(int code, int param, String[] data)
    {

    }

    /**
     * Loads the dynamic shop skeleton, records scroll reference values, and makes one
     * PurchaseCallback per offer whose button config names a bone present in the skeleton. Offers
     * with no config or no matching bone get no button.
     */
    public void initShop() {
        // The list is created before loading. If loading then throws, touchables is non-null and
        // onActivate sets loadFailed, so renderFront draws the fallback shop instead of the
        // loading text.
        touchables = new ObjectList();
        loadSkeletonData("coinPacks");

        topBone = backgroundSpine.skeleton.findBone("top");
        bottomBone = backgroundSpine.skeleton.findBone("bottom");

        scrollBone = backgroundSpine.skeleton.findBone("scroll");

        float x = (float) GameManager.screenWidth / 2;
        float y = (float) (GameManager.screenHeight) / 2f;
        backgroundSpine.skeleton.setPosition(x, y);

        // Both updates run before the bone world positions are read just below.
        backgroundSpine.update();
        backgroundSpine.update();

        scrollY = scrollBone.getY();
        // Read after positioning at screen centre, so this is the top bone's world Y for that
        // placement.
        topY = topBone.getWorldY();
        applyBackgroundAnimation();

        if (DynamicPurchaseManager.offersByProductId != null && DynamicPurchaseManager.offersByProductId.size() > 0) {
            // Every offer in the map is visited. The cast assumes each value is an IapPopup.
            Object[] productKeys = DynamicPurchaseManager.offersByProductId.keys();

            for (int idx = 0; idx < productKeys.length; ++idx) {
                IapPopup offer = (IapPopup) DynamicPurchaseManager.offersByProductId.get(productKeys[idx]);
                if (offer.product.buttonConfig != null) {
                    Bone innerButtonBone = backgroundSpine.skeleton.findBone(offer.product.buttonConfig.boneName);

                    if (offer.product.buttonConfig != null && innerButtonBone != null) {
                        PurchaseCallback button = new PurchaseCallback(this, offer, innerButtonBone);
                        touchables.add(button);
                    }
                }
            }
        }

        // no active touch
        touchId = -999;
    }

    /**
     * Sends the "insufficientImpression" event at most once until onUnload clears the flag. Any
     * exception while building or sending is printed and swallowed.
     */
    public final void sendInsufficientImpression()
    {
        if(insufficientImpressionSent) return;
        insufficientImpressionSent = true;
        try
        {
            HashMapWrapper eventProperties = new HashMapWrapper();
            eventProperties.put("place",placement);

            Analytics.sendEvent("insufficientImpression" ,eventProperties,false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Requires a non-empty offer map. When assets are not bundled, the IAP manager must also be
     * available and its assets ready. With bundled assets, those two checks are skipped.
     */
    public final boolean canShowShop() {

        if(DynamicPurchaseManager.offersByProductId == null) return false;
        if(DynamicPurchaseManager.offersByProductId.size() == 0) return false;

        if (!DynamicIAPProduct.useBundledAssets) {
            if (DynamicIAPManager.unavailable) return false;

            if (!DynamicIAPManager.assetsReady) return false;
        }

        return true;
    }

    /**
     * The result goes through a one-slot array so the runnable posted by loadSkeletonPack can hand
     * the atlas back to the waiting thread.
     */
    public final void loadAtlas(String shopId, TextureAtlas[] outputResult) {
        ShopAssetConfig shop = (ShopAssetConfig) DynamicIAPManager.shopConfigs.get(shopId);

        FileHandle atlasFile = new FileHandle(shop.atlasFile);
        outputResult[0] = new TextureAtlas(atlasFile);
    }

    /**
     * Bundled assets load from the game's own "dynamicShop" folder through loadBackgroundPack.
     * Otherwise the downloaded files named in the shop config are read.
     */
    public final void loadSkeletonData(String shopId) {
        if(DynamicIAPProduct.useBundledAssets){
            loadBackgroundPack(shopId);
        }
        else
        loadSkeletonPack(shopId);

    }
    /**
     * Builds backgroundSpine from downloaded files. The atlas is created on the thread recorded in
     * GameGDX.lastThreadId, then the skeleton is read from JSON if that file exists, else from
     * binary.
     */
    public final void loadSkeletonPack(String shopId)
    {
        SkeletonData skeletonData = null;
        TextureAtlas[] output = { null };
        Throwable[] error = { null };
        CountDownLatch done = new CountDownLatch(1);

        // On any other thread, atlas creation is posted to the libGDX application thread, where
        // texture loading runs. The catch and finally there make sure the latch is released even
        // when loading fails.
        if (GameGDX.lastThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZenteZaScreen.this.loadAtlas(shopId, output);
                    } catch (Throwable t) {
                        error[0] = t;
                    } finally {
                        done.countDown();
                    }
                }
            });
        } else {
            loadAtlas(shopId, output);
            done.countDown();
        }

        // wait until the atlas has been loaded on the render thread
        while (done.getCount() > 0) {
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A failure on the posted runnable is rethrown here with its original throwable as the
        // cause.
        if (output[0] == null) {
            throw new RuntimeException("Atlas not loaded", error[0]);
        }

        ShopAssetConfig shop = (ShopAssetConfig) DynamicIAPManager.shopConfigs.get(shopId);

        if (shop.skeletonJsonFile != null && shop.skeletonJsonFile.exists()) {
            SkeletonJson skeletonJson = new SkeletonJson(output[0]);
            skeletonJson.setScale(shop.scale);
            skeletonData = skeletonJson.readSkeletonData(new FileHandle(shop.skeletonJsonFile));
        } else {
            // If binary reading throws, the error is only printed, and skeletonData stays null
            // when it is passed to the wrapper.
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(output[0]);
                skeletonBinary.setScale(shop.scale);
                skeletonData = skeletonBinary.readSkeletonData(new FileHandle(shop.skeletonBinaryFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.backgroundSpine = new SpineSkeletonWrapper(this, output[0], skeletonData);
    }
    /**
     * Loads the bundled version of a downloaded shop. The folder name is taken from the configured
     * atlas path, for example ".../backgroundSpine/coinPacks/skeleton.atlas" becomes "coinPacks",
     * giving "dynamicShop/coinPacks".
     */
    public final void loadBackgroundSpine(String shop) {
        ShopAssetConfig shopData = (ShopAssetConfig) DynamicIAPManager.shopConfigs.get(shop);
        // replace removes every occurrence of each literal. A path without the fixed prefix keeps
        // it whole in the name.
        String name = shopData.atlasFile.getPath()
                .replace("/data/user/0/com.example.game/app_dynamiciap/backgroundSpine/", "")
                .replace("/skeleton.atlas","");

        String start = "dynamicShop"+"/"+name;

        SpineAnimationData skeleton = new SpineAnimationData(start,shopData.scale);
        backgroundSpine = new SpineSkeletonWrapper(this,skeleton.atlas,skeleton.skeletonData);
    }
    /**
     * Builds the fallback coin pack screen and its six pack buttons.
     */
    public void initPackButtons() {
        SpineAnimationData insufficientCoinBackground = new SpineAnimationData("dynamicShop"+"/"+"skeleton_insufficientCoin",0.6f);
        SpineAnimationData coinPackData = new SpineAnimationData("dynamicShop"+"/"+"coinPacks",0.6f);

        // The fallback background loops its "coinPacks" animation. Each pack button below gets its
        // own wrapper over the shared coinPackData.
        skeleton = new SpineSkeletonWrapper(this,insufficientCoinBackground);
        skeleton.loopAnimation("coinPacks", true);

        boneController = new ButtonGroup(skeleton.skeleton);

        // Six slots each, matched by index to coinPackButtons, coinAmounts and productIds.
        coinPackBones = new Bone[6];
        priceBones = new Bone[6];
        headingBones = new Bone[6];

        for (int i = 0; i < coinPackBones.length; i++) {
            // Bones "coinPack1" to "coinPack6" give the on-screen spot of each button, used by
            // updatePacks.
            coinPackBones[i] = skeleton.skeleton.findBone("coinPack" +(i+1));
        }

        coinPackButtons = new ObjectList();
        CoinPackButton packButton;
        int i = 0;
        // The first argument is the button id, which runs from 0 to 5 as i is incremented after
        // each button. The label array is replaced per button in setPlacement.
        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        // Price and heading bones come from the button's own skeleton, so the "BUY" text and the
        // amount follow that button.
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        packButton = CoinPackButton.create(i, new SpineSkeletonWrapper(this,coinPackData), 0, 0, new String[] { "coinPack" +1, "coinPack" +1, "click", "coinPack" +1}, this);
        coinPackButtons.add(packButton);
        priceBones[i] = packButton.wrapper.skeleton.findBone("priceBone");
        headingBones[i++] = packButton.wrapper.skeleton.findBone("heading");

        // Platforms that do not delay shop loading get an almost zero timer, so the loading text
        // is replaced by the fallback shop at once.
        if(!GameGDX.instance.platform.delaysShopLoading()) loadingTimer.resetWithDuration(0.01f);

    }

    /**
     * Same thread handoff and polling wait as loadSkeletonPack, but for the bundled skeleton built
     * by loadBackgroundSpine.
     */
    public final void loadBackgroundPack(String shopId) {
        Throwable[] error = { null };
        CountDownLatch done = new CountDownLatch(1);
        if(GameGDX.lastThreadId != Thread.currentThread().getId())
        {
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        loadBackgroundSpine(shopId);
                    } catch (Throwable t) {
                        error[0] = t;
                    } finally {
                        done.countDown();
                    }
                }
            });
        }
        else
        {
            loadBackgroundSpine(shopId);
            done.countDown();
        }

        // wait until the skeleton has been created on the render thread
        while (done.getCount() > 0) {
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Success is judged by the field being set, and the posted runnable's error becomes the
        // cause.
        if (backgroundSpine == null) {
            throw new RuntimeException("Background skeleton not loaded", error[0]);
        }

    }
    /**
     * Runs after a purchase completes, or directly from onButtonPressed on desktop. It notifies
     * the owner, removes ads, then grants coins tagged with the current level name when gameplay
     * is showing, or "NA" otherwise.
     */
    @Override
    public void onResourceLoaded(String key, Callback resource) {
        owner.onPurchaseComplete(owner.currentItem);
        GameController.removeAds();
        // "COIN_PACK_4" lowercases to "coin_pack_4", leaves "4", and gives index 3, which is 20000
        // coins. A key without a number throws NumberFormatException, and a number above 6 falls
        // outside coinAmounts.
        int index = Integer.parseInt(key.toLowerCase().replace("coin_pack_", ""))-1;
        CurrencyWallet.addCurrency(coinAmounts[index],1,"zenteZa", GameManager.currentCanvas instanceof GameplayView ? LevelManager.getCurrentLevel().getName() : "NA");

    }
    /**
     * Draws the fallback shop and sends "defaultInsufficientImpression" the first time it runs,
     * guarded by impressionSent.
     */
    public final void renderShop(PolygonSpriteBatch spriteBatch) {
        if(!impressionSent)
        {
            impressionSent = true;
            try
            {
                HashMapWrapper eventProperties = new HashMapWrapper();
                eventProperties.put("place",placement);
                Analytics.sendEvent("defaultInsufficientImpression" ,eventProperties, false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        SpineSkeletonWrapper.renderWithDefaults(spriteBatch, skeleton.skeleton);

        for (int i = 0; i < coinPackButtons.count(); ++i) {
            ((CoinPackButton) coinPackButtons.get(i)).draw(spriteBatch);
        }
        // The "BUY" label and the coin amount are drawn at bones of each button's skeleton, after
        // the buttons themselves, so the text sits on top.
        for ( int i =0;i<priceBones.length;i++){
            GameController.blackWhiteSmallFont.drawAtBone(spriteBatch, "BUY",  priceBones[i]);
        }
        for ( int i =0;i<headingBones.length;i++){
            // The heading bone's X scale is passed as the text scale, so the amount grows and
            // shrinks with the heading animation.
            GameController.blackWhiteSmallFont.drawAt(spriteBatch, ""+coinAmounts[i],  headingBones[i].getWorldX(), headingBones[i].getWorldY(), headingBones[i].getScaleX());
        }


    }

    /**
     * Stores the analytics placement and resets every pack button to label set "coinPack" plus its
     * position from 1, so button 2 gets "coinPack3", and to state 0.
     */
    public void setPlacement(String placement) {
        this.placement = placement;
        if(coinPackButtons != null)
        {
            for (int i = 0; i <coinPackButtons.count(); i++)
            {
                ((CoinPackButton) coinPackButtons.get(i)).setLabels(new String[] {"coinPack" +(i+1),"coinPack" +(i+1),"click", "coinPack" +(i+1)});
                ((CoinPackButton) coinPackButtons.get(i)).setState(0);

            }
        }
    }

    /**
     * Called at the end of each onActivate once the dynamic shop is shown.
     */
    public final void updateShop() {}

    /**
     * Works as teardown here: it drops the owner and disposes the close button, purchase buttons,
     * pack buttons and both skeletons. Any exception is logged as a single message and the
     * remaining steps are skipped.
     */
    @Override
    public void onLoad()
    {
        try {
            this.owner = null;

            if (closeButton != null) {
                closeButton.dispose();
            }
            closeButton = null;

            if (touchables != null) {
                for (int i = 0; i < touchables.count(); ++i) {
                    ((PurchaseCallback) touchables.get(i)).dispose();
                }
                touchables.clear();
            }
            touchables = null;

            if (coinPackButtons != null) {
                for (int i = 0; i < coinPackButtons.count(); ++i) {
                    ((CoinPackButton) coinPackButtons.get(i)).dispose();
                }
                // The pack list is emptied but kept, so the loops over coinPackButtons elsewhere
                // find no buttons.
                coinPackButtons.clear();
            }

            if (skeleton != null) {
                skeleton.dispose();
            }
            skeleton = null;

            if (backgroundSpine != null) {
                backgroundSpine.dispose();
            }
            backgroundSpine = null;
        } catch (Exception e) {
            Logger.log("==========================================================Error during shop deallocation=================================================================");
        }

    }
    /**
     * Prepares the next visit by advancing the session counter and re-arming the insufficient
     * impression. It also resets the drag state and the scroll bone, and restarts the loading
     * timer.
     */
    @Override
    public void onUnload()
    {
        sessionCount++;
        insufficientImpressionSent = false;
        // Runs after the counter changes, so the background switches to the next entry animation
        // in its list.
        applyBackgroundAnimation();
        velocity = 0f;
        dragDistance = 0;

        if(scrollBone != null)
            scrollBone.setY(scrollY);
        
        loadingTimer.restart();


    }

    @Override
    public boolean onButtonHeld(Button b) {
        return false;
    }

    /**
     * Calls update on every purchase button, printing and swallowing any exception.
     */
    @Override
    public void onPause() {
        try {
            if (touchables != null) {
                for (int i = 0; i < touchables.count(); ++i) {
                    ((PurchaseCallback) touchables.get(i)).update();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onButtonPressed(Button button)
    {
        // Only the six pack buttons, ids 0 to 5, act here. The result is always false.
        if(button.getId()<=5)
        {
            // On desktop the purchase is granted at once through onResourceLoaded with a null
            // resource. Elsewhere a billing request carries the coin amount under "coins", with
            // this screen as its target.
            if(Application.ApplicationType.Desktop == Gdx.app.getType()) {


                onResourceLoaded(productIds[button.getId()], null);
            }
            else
            {
                HashMapWrapper extraMap = new HashMapWrapper();
                extraMap.put("coins",coinAmounts[button.getId()]);
                Messenger.send(new BillingRequest(productIds[button.getId()], true,extraMap), ZenteZaScreen.this);
            }
        }
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onResourceUnloaded(String key) {
    }

    @Override
    public void onKeyDown(int key) {

    }
    /**
     * Showing the screen makes the same owner call used after a purchase and on a close tap.
     */
    @Override
    public void onShow()
    {
        owner.onPurchaseComplete(owner.currentItem);
    }

    /**
     * The game scene, if one exists, is painted first, so it shows through the overlay drawn in
     * renderFront.
     */
    @Override
    public void renderBack(PolygonSpriteBatch sb) {
        if (GameScene.getInstance() != null) GameScene.getInstance().paintEntities(sb);
    }

    /**
     * Draws the overlay and close button, then one of three states: loading text or the fallback
     * while the dynamic shop is not created, the fallback when it failed or is unavailable, or the
     * dynamic shop.
     */
    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch)
    {
        // The fill runs from -20% to 120% of each screen dimension with alpha 240, covering the
        // whole view even past the edges.
        Bitmap.fillRect(spriteBatch, -GameManager.screenWidth*0.2f, -GameManager.screenHeight*0.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight* 1.4f, 0, 0, 0, 240);

        closeButton.render(spriteBatch);




        // touchables is null only before initShop runs, or after onLoad clears it.
        if (touchables == null && !loadFailed)
        {
            // Each tick adds a dot, so the text goes "." to "...." and back to ".".
            if(dotsTimer.tick())
            {
                dotsCount++;
                if(dotsCount >= 5) dotsCount = 1;
            }
            dotsText = "";
            for(int i=0;i<dotsCount;i++)
            {
                dotsText += ".";
            }
            // Once the timer ticks it is stopped, and from then on the fallback shop is shown in
            // place of the text until the dynamic shop exists.
            if(loadingTimer.tick())
            {
                loadingTimer.stop();
            }

            if(!loadingTimer.isRunning())
            {
                renderShop(spriteBatch);
            }
            else
            {
                // Centred on the width of "Setting up shop" plus two spaces at scale 1.3, so the
                // changing dots do not shift the text.
                GameController.levelClearFont.drawString(spriteBatch, "Setting up shop"+dotsText, GameManager.screenWidth / 2.0f  - GameController.levelClearFont.getWidth("Setting up shop" + "  ") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
            }

            closeButton.render(spriteBatch);

            return;
        }


        // These two conditions are opposites, so exactly one of the two blocks draws each frame.
        if (loadFailed || DynamicIAPManager.unavailable) {
            renderShop(spriteBatch);
            closeButton.render(spriteBatch);
        }
        if (!DynamicIAPManager.unavailable && !loadFailed) {


           SpineSkeletonWrapper.renderWithDefaults(spriteBatch, backgroundSpine.skeleton);

            closeButton.render(spriteBatch);

            for (int i = 0; i < touchables.count(); ++i) {
                ((PurchaseCallback) touchables.get(i)).render(spriteBatch);
            }
        }



    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        if (touchId == pointerId) {
            // Only the pointer claimed in onPointerDown is tracked. Velocity is smoothed by half
            // each call: at 20 with a 40 pixel step it becomes 30. Once dragDistance is past 100,
            // nothing more is added to it.
            velocity = GeometryUtils.lerp(velocity, y - lastY, 0.5F);
            lastY = y;
            if (dragDistance > 100) {
                return;
            }

            // Each move adds the size of the smoothed step. With velocity 30, dragDistance goes
            // from 90 to 120.
            dragDistance += (int)Math.abs(velocity);
        }
    }


    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        // -999 means no tracked pointer. The first press claims one and resets the drag.
        if (touchId == -999) {
            touchId = pointerId;
            lastY = y;
            dragDistance = 0;
        }

        // The press only plays the sound and resets the close button. Closing happens on release
        // in onPointerUp.
        if(closeButton.handleTouch(x,y))
        {
            GameController.playButtonForwardSound();
            closeButton.reset();
        }

    }
    /**
     * Hit tests run in order: close button, dynamic purchase buttons, then fallback pack buttons.
     */
    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // The close button's pressed look is cleared on every release.
        closeButton.state = 0;
        if (touchId == pointerId) {
            touchId = -999;
            // If the tracked pointer moved more than 10 in total, the release counts as a drag and
            // no button gets the tap.
            if (dragDistance > 10) {
                return;
            }
        }
        if(closeButton.handleTouch(x,y))
        {
            owner.onPurchaseComplete(owner.currentItem);
        }
        if (touchables != null) {
            for (int i = 0; i < touchables.count(); ++i) {
                // The first purchase button that accepts the tap consumes it.
                if (((PurchaseCallback) touchables.get(i)).handleTouch(x, y)) {
                    return;
                }
            }

            // the dynamic shop takes all touches while it is shown
            if(touchables.count() > 0) {
                return;
            }
        }
        if(coinPackButtons!=null)
        {
            // Every pack button gets the tap, with no early exit.
            for (int i = 0; i <coinPackButtons.count(); i++) {
                ((CoinPackButton) coinPackButtons.get(i)).onTouch(x,y);
            }
        }

    }
    /**
     * The fallback is laid out on every call. The dynamic shop is started at most once, because
     * started stays true even if loading throws.
     */
    @Override
    public void onActivate()
    {

        updatePacks();

        if (touchables == null) {
            // If canShowShop is false on this call, started stays false, so a later activation can
            // still start the shop.
            if (!started && canShowShop()) {
                started = true;
                try {
                    initShop();
                } catch (Exception exception) {
                    loadFailed = true;
                    exception.printStackTrace();
                }
                // The call that starts the shop returns at once, so the dynamic shop's layout
                // first happens on the next activation.
                return;
            }

            return;
        }

        // Each activation while the shop is shown re-centres the background, updates it, and lays
        // out every purchase button from the new bone positions.
        if (!DynamicIAPManager.unavailable && !loadFailed) {
            sendInsufficientImpression();
            float x = (float) GameManager.screenWidth / 2.0F;
            float y = (float) (GameManager.screenHeight) / 2f;
            backgroundSpine.skeleton.setPosition(x, y);

            backgroundSpine.update();

            for (int i = 0; i < touchables.count(); ++i) {
                ((PurchaseCallback) touchables.get(i)).layout();
            }

            updateShop();

        }
    }

    /**
     * Chooses the next entry animation from the "coinPacks" shop config, cycling by sessionCount.
     * With no list it loops the idle animation. It does nothing until backgroundSpine exists.
     */
    public final void applyBackgroundAnimation() {
        if (backgroundSpine != null) {
            ShopAssetConfig data = (ShopAssetConfig) DynamicIAPManager.shopConfigs.get("coinPacks");
            String[] entryAnims = data.animations;

            if (entryAnims != null) {
                // With three animations and sessionCount 4, index 4 % 3 = 1 picks the second
                // animation.
                int animIndex = sessionCount % entryAnims.length;
                int animId = GameUtils.idOf(entryAnims[animIndex]);
                backgroundSpine.setAnimationLooped(animId, true);
            } else {
                backgroundSpine.setAnimationLooped(ANIM_IDLE, true);
            }

            backgroundSpine.update();
            backgroundSpine.update();
        }
    }
    /**
     * Centres the fallback skeleton and moves each pack button to its "coinPack" bone. It relies
     * on coinPackBones having a bone for every button index.
     */
    public final void updatePacks() {
        float x = (float) GameManager.screenWidth / 2.0F;
        float y = (float) (GameManager.screenHeight) / 2f;
        skeleton.skeleton.setPosition(x, y);
        skeleton.update();

        // Positions come from bone world coordinates, so the skeleton update just above must come
        // first.
        for(int i = 0; i < coinPackButtons.count(); ++i) {
            ((CoinPackButton) coinPackButtons.get(i)).setPosition(coinPackBones[i].getWorldX(), coinPackBones[i].getWorldY());
            ((CoinPackButton) coinPackButtons.get(i)).refresh();
        }

        boneController.layout();
    }

}
