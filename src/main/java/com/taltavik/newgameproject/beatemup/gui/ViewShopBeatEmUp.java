/*
 * Runs a sideways-scrolling shop screen drawn from one spine skeleton. The constructor loads the
 * skeleton, looks up its bones, centres on the special packs section and builds one pallete per
 * loaded product. Each update advances the skeleton and its collision boxes and refreshes prices.
 * It then either eases the scroll bone toward the target set by scrollToPack or, once that
 * transition ends, applies drag momentum and plays the section animation nearest the screen
 * centre. The pointer callbacks share lastTouch, initialX, change, dragReleaseCount and
 * buttonPressed to tell a drag from a tap. A tap goes to every pallete and is then matched against
 * named hit boxes, either to jump to a section or to play the back animation, whose completion
 * pushes view 508.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.ShopInfo;
import com.taltavik.newgameproject.beatemup.ShopMetaData;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Shop view for the Street Fight project. Displays special packs, free gifts, coin packs,
 * save-me packs and booster packs driven by the shop spine skeleton.
 */
public class ViewShopBeatEmUp extends GameView implements AnimationEventListener {

    /**
     * Animation played when the back box is tapped. Its completion leaves the screen, and
     * snapToNearestPack stops switching sections while it is current.
     */
    public static final int backButton = PlatformService.stringToId("closePressed");

    /**
     * Section animation ids. The sections array lists them in the same order that
     * snapToNearestPack fills distanceArray, so one index picks both a bone distance and its
     * animation.
     */
    public static final int specialPacks = PlatformService.stringToId("specialPacks");
    public static final int freeGift     = PlatformService.stringToId("freeGifts");
    public static final int coinPacks    = PlatformService.stringToId("coinPacks");
    public static final int saveMePack   = PlatformService.stringToId("saveMePacks");
    public static final int boosterPacks = PlatformService.stringToId("boosterPacks");

    public SpineSkeleton shopScreenSkeleton;
    public CollisionSpine collisionSpine;

    public Bone leftBone;
    public Bone rightBone;
    public Bone scrollBone;
    public Bone centerBone;
    public Bone coinTextBone;
    public Bone specialBone;
    public Bone boosterBone;
    public Bone coinsBone;
    public Bone saveMeBone;
    public Bone specialCenterBone;

    public ArrayList<DynamicShopPalleteBeatEmUp> shopItemsButtons;
    /**
     * Scratch array holding one distance per section bone from the screen centre, refilled by
     * every snapToNearestPack call.
     */
    public float[] distanceArray;
    public int[] sections;

    /**
     * Horizontal scroll velocity in pixels per update. Drags set it, applyScroll decays it, and
     * scrollToPack clears it.
     */
    public float change = 0.0f;
    /**
     * Pointer id that owns the current drag, or -999 when no pointer is tracked.
     */
    public int lastTouch = -999;
    public float maxScrollSpeed = 0.1f;
    public boolean isScrollable = true;
    public boolean buttonPressed;
    public int initialX;
    /**
     * Rough total of drag movement since the tracked press. A value above 10 at release makes the
     * touch a drag rather than a tap.
     */
    public int dragReleaseCount;
    public float fromX;
    public float toX;
    /**
     * scrollToPack resets this to 0, and update adds 1/30 to it each frame, so a jump runs about
     * 30 updates before drag scrolling takes over again.
     */
    public float transitionTime = 0.99f;

    public ViewShopBeatEmUp() {
        super("ViewShop");
        viewId = 515;
        BitmapCacher.loadShopScreenSkeleton();
        shopScreenSkeleton = new SpineSkeleton(this, BitmapCacher.shopScreenSkeleton);
        shopScreenSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        collisionSpine = new CollisionSpine(shopScreenSkeleton.skeleton);

        shopItemsButtons = new ArrayList<>();
        // The bones must be looked up before the scrollToPack call below reads them.
        initAllBones();
        distanceArray = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        sections = new int[]{specialPacks, freeGift, coinPacks, saveMePack, boosterPacks};

        // The skeleton is updated before scrollToPack, which reads bone world X positions.
        shopScreenSkeleton.update();
        shopScreenSkeleton.update();
        shopScreenSkeleton.update();
        scrollToPack(specialCenterBone, specialPacks);

        loadButtonsOutOfAssets();
        MusicManager.switchMusicOnThread(1);
        MusicManager.startFadeIn();

        SoundManager.loadGuiSounds();
        // An analytics failure is only printed, so construction still completes.
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue<>();
            eventData.put("currency", "" + PlayerWallet.getCurrency(1));
            AnalyticsManager.logCustomEvent("shopImpression", eventData, false);
            DebugScreenDisplay.addMessage("shopImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // Only completion of the back animation leaves the screen, through the same view push as
        // onBackPressed.
        if (animationID == backButton) {
            Game.pushViewStack(508);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationID, float trackTime2, String eventEnumID) { }

    @Override
    public void animationInterruptedOfSkeleton(int animationID, int nextAnimationID) { }

    @Override
    public int getViewType() {
        return 10;
    }

    @Override
    public void onBackPressed() {
        Game.pushViewStack(508);
    }

    @Override
    public void resume() { }

    @Override
    public void update() {
        shopScreenSkeleton.update();
        collisionSpine.update();

        for (int i = 0; i < shopItemsButtons.size(); i++) {
            shopItemsButtons.get(i).refreshPrice();
        }
        // After a scripted jump finishes, progress is pinned at 1 so this branch keeps running
        // free drag scrolling and section snapping every frame.
        if (transitionTime >= 1.0f) {
            transitionTime = 1.0f;
            applyScroll();
            snapToNearestPack(GameManager.screenWidth / 2);
        } else {
            transitionTime += 0.033333335f;
            scrollBone.setX(Utility.interpolate(fromX, toX, transitionTime));
        }
    }

    /**
     * Refuses a move that would drag either end into view: moving right stops once the left bone
     * minus offsetX would pass 0, and moving left stops once the right bone plus offsetX would
     * fall inside the screen width. While blocked, change is not decayed, so the same test repeats
     * each frame until a drag or a jump alters it.
     */
    public final void applyScroll() {
        if (change > 0 && leftBone.getWorldX() - GameManager.offsetX + change > 0) {
            return;
        }
        if (change < 0 && rightBone.getWorldX() + GameManager.offsetX + change < GameManager.screenWidth) {
            return;
        }
        scrollBone.setX(scrollBone.getX() + change);
        change = Utility.lerp(change, 0f, maxScrollSpeed);
    }

    @Override
    public void paintWithOffset(PolygonSpriteBatch polygonSpriteBatch, float screenOffsetX) { }

    @Override
    public void paint3D(ModelBatch modelBatch) { }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The skeleton is drawn first, then the currency count at the coin bone, and the palletes
        // last so they sit on top.
        SpineSkeleton.render(polygonSpriteBatch, shopScreenSkeleton.skeleton);
        Game.smallBlackAndWhiteFont.drawString(polygonSpriteBatch, "" + Utility.formatNumber(PlayerWallet.getCurrency(1)), coinTextBone);

        for (int i = 0; i < shopItemsButtons.size(); i++) {
            shopItemsButtons.get(i).render(polygonSpriteBatch);
        }
    }

    @Override
    public void pause() { }

    /**
     * True when the point lies on any of the five section tab boxes.
     */
    public final boolean isOverButtonBox(float x, float y) {
        String hitBox = collisionSpine.getCollisionBoxName(x, y);
        String[] buttonHitBoxes = {
                "freeGifts_box",
                "boosterPacks_box",
                "coinPacks_box",
                "saveMePacks_box",
                "specialPacks_box",
        };

        for (String boxName : buttonHitBoxes) {
            if (hitBox.equals(boxName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Dragging across a tab kills momentum and ignores the movement, so the tab strip does not
        // scroll the list.
        if (isOverButtonBox(x, y)) {
            change = 0;
            return;
        }
        if (lastTouch == pointerId) {
            trackDrag(x, y);
        }
    }

    public void trackDrag(int x, int y) {
        // The new delta is blended with the previous velocity rather than replacing it, which
        // smooths jittery pointer samples.
        change = Utility.lerp(change, x - initialX, 0.5f);
        initialX = x;
        // Nothing more is counted once past 100. The int += float truncates, so 2.7 adds 2.
        if (dragReleaseCount > 100) {
            return;
        }
        dragReleaseCount += Math.abs(change);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Any pointer arms a tap, but only a press while no pointer is tracked becomes the drag
        // owner and resets the start X and the movement count.
        buttonPressed = true;
        if (lastTouch == -999) {
            lastTouch = pointerId;
            initialX = x;
            dragReleaseCount = 0;
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releasing the tracked pointer frees the drag slot. If it moved more than 10 in total,
        // the release is a drag and no tap is handled. Releases of other pointers skip this test.
        if (lastTouch == pointerId) {
            lastTouch = -999;
            if (dragReleaseCount > 10) {
                return;
            }
        }

        // Consuming buttonPressed limits handling to one tap per press.
        if (!buttonPressed) {
            return;
        }
        buttonPressed = false;

        // Every pallete sees the tap before the section boxes are checked, whatever box was hit.
        for (int i = 0; i < shopItemsButtons.size(); i++) {
            shopItemsButtons.get(i).onTouch(x, y);
        }

        String hitBox = collisionSpine.getCollisionBoxName(x, y);
        // Each section tab jumps to its bone and animation, the same pairs used by
        // snapToNearestPack.
        switch (hitBox) {
            case "backBox":
                // The screen is left only after this animation completes, in
                // animationStateCompleteOfSkeleton.
                shopScreenSkeleton.setAnimation(backButton, 1);
                break;
            case "coinPacks_box":
                Game.playTapSound();
                scrollToPack(coinsBone, coinPacks);
                break;
            case "saveMePacks_box":
                Game.playTapSound();
                scrollToPack(saveMeBone, saveMePack);
                break;
            case "specialPacks_box":
                Game.playTapSound();
                scrollToPack(specialCenterBone, specialPacks);
                break;
            case "freeGifts_box":
                Game.playTapSound();
                scrollToPack(specialBone, freeGift);
                break;
            case "boosterPacks_box":
                Game.playTapSound();
                scrollToPack(centerBone, boosterPacks);
                break;
        }
    }

    @Override
    public void mouseHovered(int x, int y) { }

    @Override
    public void mouseScrolled(int x, int y) { }

    @Override
    public void pointerMoved(int x, int y) { }

    @Override
    public void deallocate() {
        // Releases sounds, music, the skeleton and the collision boxes, and nulls the fields that
        // hold them.
        SoundManager.releaseAllSounds();
        MusicManager.deallocate();
        if (shopScreenSkeleton != null) {
            shopScreenSkeleton.dispose();
        }
        shopScreenSkeleton = null;
        if (collisionSpine != null) {
            collisionSpine.deallocate();
        }
        collisionSpine = null;
    }

    /**
     * Bone names come from the skeleton data. Some field names differ from them: centerBone holds
     * "boosterPack" and specialBone holds "specialGunPack".
     */
    private void initAllBones() {
        leftBone = shopScreenSkeleton.skeleton.findBone("left");
        rightBone = shopScreenSkeleton.skeleton.findBone("right");
        scrollBone = shopScreenSkeleton.skeleton.findBone("scroll");
        coinTextBone = shopScreenSkeleton.skeleton.findBone("coin");

        specialBone = shopScreenSkeleton.skeleton.findBone("specialGunPack");
        centerBone = shopScreenSkeleton.skeleton.findBone("boosterPack");
        coinsBone = shopScreenSkeleton.skeleton.findBone("coinPack");
        saveMeBone = shopScreenSkeleton.skeleton.findBone("saveMePack");
        specialCenterBone = shopScreenSkeleton.skeleton.findBone("specialPacks");
    }

    public final void loadButtonsOutOfAssets() {
        (new ShopInfo()).loadProducts();
        for (int i = 0; i < ShopInfo.shopItems.size(); i++) {
            ShopMetaData shopMetaData = ShopInfo.shopItems.get(i);
            DynamicShopPalleteBeatEmUp dynamicShopPalleteBeatEmUp = new DynamicShopPalleteBeatEmUp(this, shopMetaData);
            shopItemsButtons.add(dynamicShopPalleteBeatEmUp);
        }
    }

    /**
     * Measures each section bone's distance from the centre and keeps the first minimum, since
     * ties fail the strict test. For distances 300, 40, 500, 800 and 1100, index 1 wins and
     * freeGift plays. Skipped while the back animation is current, so it is not replaced before it
     * completes.
     */
    public final void snapToNearestPack(float centre) {
        if (shopScreenSkeleton.currentAnimation == backButton) {
            return;
        }
        distanceArray[0] = Utility.distance(centre, specialCenterBone.getWorldX());
        distanceArray[1] = Utility.distance(centre, specialBone.getWorldX());
        distanceArray[2] = Utility.distance(centre, coinsBone.getWorldX());
        distanceArray[3] = Utility.distance(centre, saveMeBone.getWorldX());
        distanceArray[4] = Utility.distance(centre, centerBone.getWorldX());

        float minimum = distanceArray[0];
        int minIndex = 0;
        for (int i = 0; i < distanceArray.length; i++) {
            if (distanceArray[i] < minimum) {
                minimum = distanceArray[i];
                minIndex = i;
            }
        }

        // At the ends the edge tests from applyScroll override the nearest bone: a visible right
        // edge selects the last section, and a visible left edge selects the first.
        if (rightBone.getWorldX() + GameManager.offsetX + change < GameManager.screenWidth) {
            shopScreenSkeleton.setAnimation(sections[sections.length - 1], -1);
        } else if (leftBone.getWorldX() - GameManager.offsetX + change > 0) {
            shopScreenSkeleton.setAnimation(sections[0], -1);
        } else {
            shopScreenSkeleton.setAnimation(sections[minIndex], -1);
        }
    }

    @Override
    public void onPlatformEvent(int eventID, int type, String[] eventData) { }

    public void onAssetLoaded(int index, String loadTexture) { }

    /**
     * Stops momentum, clears the drag count, and computes a destination that moves the target bone
     * to screen centre, shifted for the special and booster sections.
     */
    public final void scrollToPack(Bone target, int animationId) {
        dragReleaseCount = 0;
        change = 0;
        // The offset of the target from screen centre. With screenWidth 1280, a target at 900
        // gives 260, so toX = fromX - 260 when offset is 0.
        float targetX = target.getWorldX() - GameManager.screenWidth / 2f;
        fromX = scrollBone.getX();
        // With offsetX 0, a special packs target 260 px right of centre gets offset 240, so toX =
        // fromX - 500, while a coin pack target there gives fromX - 260.
        float offset;
        if (animationId == specialPacks) {
            offset = 240 - GameManager.offsetX;
        } else if (animationId == boosterPacks) {
            offset = -260 + GameManager.offsetX;
        } else {
            offset = 0;
        }
        toX = scrollBone.getX() - (targetX + offset);
        // Setting progress to 0 hands scrolling to the interpolation branch of update, while the
        // section animation switches at once.
        transitionTime = 0;
        shopScreenSkeleton.setAnimation(animationId, -1);
    }
}
