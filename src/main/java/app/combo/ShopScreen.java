/*
 * Runs the shop menu: a Spine skeleton with a horizontally scrolling strip of five pack sections,
 * plus ShopItems built from the loaded IAP products. A press tracks one pointer, and drags feed
 * scrollOffset, which updateLogic applies to the scroll bone with decay. A release with little
 * drag counts as a tap, which goes to every item and then to the section tabs or back box. A tab
 * tap starts an interpolation of the scroll bone that brings that section to the centre. Once it
 * ends, each tick plays the animation of the section nearest the centre. The back box plays
 * closePressed, and its completion requests screen 508.
 */
package app.combo;

import util.GameUtils;

import app.collections.ObjectList;

import util.SkeletonListener;

import app.booster.IapProduct;

import app.booster.IapProductLoader;

import app.booster.ShopItem;

import app.collections.HashMapWrapper;

import app.gameplay.CurrencyWallet;

import app.valsavia.Analytics;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeletonWrapper;

import debug.Logger2;

public class ShopScreen extends GameView implements SkeletonListener {
    public static final int boosterPacksId = GameUtils.getId("boosterPacks");
    public static final int closePressedId = GameUtils.getId("closePressed");
    public static final int coinPacksId = GameUtils.getId("coinPacks");
    public static final int saveMePacksId = GameUtils.getId("saveMePacks");
    public static final int freeGiftsId = GameUtils.getId("freeGifts");
    public static final int specialPacksId = GameUtils.getId("specialPacks");

    /**
     * -999 means no pointer is tracked. Only the first pointer pressed while none is tracked
     * drives scrolling.
     */
    public int touchId = -999;
    public int touchX;
    /**
     * Grows with drag movement. A tracked release with more than 10 counts as a drag, not a tap.
     */
    public int dragDistance;
    public float scrollOffset = 0;
    public float scrollDecel = 0.1f;
    public boolean scrollEnabled = true;
    /**
     * Progress of a tab-triggered scroll from scrollFrom to scrollTo. Below 1, updateLogic
     * interpolates, and at 1 free scrolling and nearest-section selection take over.
     */
    public float animTime = 0.99f;
    public float scrollFrom = 0f;
    public float scrollTo = 0f;

    public Bone leftBone;
    public Bone rightBone;
    public Bone boosterPackBone;
    public Bone saveMePackBone;
    public Bone scrollBone;
    public Bone coinBone;
    public Bone coinPackBone;
    public Bone freeGiftsBone;
    public Bone specialPacksBone;

    public SpineSkeletonWrapper screenAnimator;
    public ButtonGroup buttons;
    public ObjectList items;

    public boolean touchDown;
    /**
     * Parallel to packIds, in the order special, free gifts, coin, save-me, booster.
     * updateScrollTarget uses the index of the smallest offset to pick the animation.
     */
    public float[] packOffsets;
    public int[] packIds;

    public ShopScreen() {
        super("ViewShop");
        priority = 515;
        GameAssets.loadShopScreenSkeleton();
        screenAnimator = new SpineSkeletonWrapper(this, GameAssets.shopScreenSkeleton);
        screenAnimator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        buttons = new ButtonGroup(screenAnimator.skeleton);

        items = new ObjectList();

        bindBones();

        packOffsets = new float[]{0, 0, 0, 0, 0};
        packIds = new int[]{specialPacksId, freeGiftsId, coinPacksId, saveMePacksId, boosterPacksId};

        // The skeleton is updated before scrollToPack reads bone world X values in the next step.
        screenAnimator.update();
        screenAnimator.update();
        screenAnimator.update();

        // Starts the screen scrolled to the special packs section. This also sets animTime to 0,
        // so the 0.99 start value is replaced before the first tick.
        scrollToPack(specialPacksBone, specialPacksId);

        buildPackItems();

        MusicManager.changeTrackSafely(1);
        MusicManager.beginFadeIn();

        SoundManager.loadMenuSounds();

        try {
            HashMapWrapper map = new HashMapWrapper();
            map.put("currency", "" + CurrencyWallet.getBalance(1));
            Analytics.sendEvent("shopImpression", map, false);
            Logger2.logEvent("shopImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getViewId() {
        return 10;
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {

    }

    @Override
    public void onKeyReleased(int keyCode, int value) {

    }

    @Override
    public void onKeyPressed(int keyCode, int value) {

    }

    @Override
    public void loadResources() {
        GameController.requestScreen(508);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Draws the skeleton, then the type-1 balance at the coin bone, then each shop item on top.
     */
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, screenAnimator.skeleton);
        GameController.blackWhiteSmallFont.drawText(polygonSpriteBatch, "" + GeometryUtils.formatCount(CurrencyWallet.getBalance(1)), coinBone);

        for (int i = 0; i < items.size(); i++) {
            ((ShopItem) items.get(i)).render(polygonSpriteBatch);
        }
    }

    @Override
    public void unloadResources() {

    }

    /**
     * A drag over any section tab kills scroll momentum instead of scrolling. Other drags scroll
     * only if they come from the tracked pointer.
     */
    @Override
    public void onPointerDragged(int pointer, int x, int y) {

        if (isPackBox(x, y)) {
            scrollOffset = 0;
            return;
        } else if (touchId == pointer) {
            dragScroll(x, y);
        }
    }

    /**
     * touchDown is set for any pointer, while the tracked pointer and its start X are taken only
     * when none is already tracked.
     */
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        touchDown = true;

        if (touchId == -999) {
            touchId = pointer;
            touchX = x;
            dragDistance = 0;
        }
    }

    /**
     * Releasing the tracked pointer frees it, and ends here if the drag went past 10. Releases
     * from untracked pointers skip that check.
     */
    @Override
    public void onPointerReleased(int pointer, int x, int y) {

        if (touchId == pointer) {
            touchId = -999;
            if (dragDistance > 10) {
                return;
            }
        }

        // Handles only one tap per press, so a release with no press since the last handled one
        // does nothing.
        if (!touchDown) return;
        touchDown = false;

        for (int j = 0; j < items.size(); j++) {
            ((ShopItem) items.get(j)).onTouch(x, y);
        }

        String key = buttons.getButtonAt(x, y);
        switch (key) {
            case "backBox":
                screenAnimator.setAnimationInternal(closePressedId, 1);
                break;
            case "specialPacks_box":
                GameController.playArrowClickSound();
                scrollToPack(specialPacksBone, specialPacksId);
                break;
            case "freeGifts_box":
                GameController.playArrowClickSound();
                scrollToPack(freeGiftsBone, freeGiftsId);
                break;
            case "boosterPacks_box":
                GameController.playArrowClickSound();
                scrollToPack(boosterPackBone, boosterPacksId);
                break;
            case "coinPacks_box":
                GameController.playArrowClickSound();
                scrollToPack(coinPackBone, coinPacksId);
                break;
            case "saveMePacks_box":
                GameController.playArrowClickSound();
                scrollToPack(saveMePackBone, saveMePacksId);
                break;
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // Only the end of the close animation leaves the shop. Other animations finishing are
        // ignored.
        if (i == closePressedId) {
            GameController.requestScreen(508);
        }
    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {
        SoundManager.unloadAll();
        MusicManager.stopAndClear();

        if (screenAnimator != null) {
            screenAnimator.dispose();
        }

        screenAnimator = null;

        if (buttons != null) {
            buttons.dispose();
        }

        buttons = null;
    }

    /**
     * During a tab scroll, the bone is moved by interpolation in steps of 1/30, about 30 ticks.
     * After that, each tick applies drag momentum within the strip's edges and re-picks the
     * section animation.
     */
    @Override
    public void updateLogic() {
        screenAnimator.update();
        buttons.update();

        for (int i = 0; i < items.size(); i++) {
            ((ShopItem) items.get(i)).update();
        }

        if (animTime >= 1) {
            animTime = 1;
            clampScroll();
            float center = GameManager.screenWidth / 2;
            updateScrollTarget(center);
        } else {
            animTime += 1 / 30f;
            scrollBone.setX(GeometryUtils.interpolate(scrollFrom, scrollTo, animTime));
        }

    }

    @Override
    public void onGameEvent(int i, String s) {

    }

    @Override
    public void onGameCommand(int gameCommandId, int floatParam, String[] stringParam) {

    }

    public final void buildPackItems() {
        new IapProductLoader().loadIapProducts();

        for (int i = 0; i < IapProductLoader.iapProducts.size(); i++) {
            IapProduct product = (IapProduct) IapProductLoader.iapProducts.get(i);
            ShopItem item = new ShopItem(this, product);
            items.add(item);
        }
    }

    /**
     * Skipped while closePressed plays, so the section animations don't override the close
     * animation.
     */
    public final void updateScrollTarget(float center) {
        if (screenAnimator.currentAnimId == closePressedId) return;

        packOffsets[0] = GeometryUtils.gapBetween(center, specialPacksBone.getWorldX());
        packOffsets[1] = GeometryUtils.gapBetween(center, freeGiftsBone.getWorldX());
        packOffsets[2] = GeometryUtils.gapBetween(center, coinPackBone.getWorldX());
        packOffsets[3] = GeometryUtils.gapBetween(center, saveMePackBone.getWorldX());
        packOffsets[4] = GeometryUtils.gapBetween(center, boosterPackBone.getWorldX());

        int index = 0;
        float offset = packOffsets[index];

        // Strict less-than keeps the earlier section when two offsets tie.
        for (int i = 0; i < packOffsets.length; i++) {
            if (packOffsets[i] < offset) {
                offset = packOffsets[i];
                index = i;
            }
        }

        // When the strip's right edge, shifted by scrollOffset, is inside the screen, the last
        // section (booster) wins. When the left edge is past 0, the first (special) wins.
        // Otherwise the nearest section is used.
        boolean atEnd = rightBone.getWorldX() + GameManager.xOffset + scrollOffset < GameManager.screenWidth;
        boolean atStart = leftBone.getWorldX() - GameManager.xOffset + scrollOffset > 0;

        if (atEnd) {
            screenAnimator.setAnimationInternal(packIds[packIds.length - 1], -1);
        } else if (atStart) {
            screenAnimator.setAnimationInternal(packIds[0], -1);
        } else {
            screenAnimator.setAnimationInternal(packIds[index], -1);
        }
    }

    /**
     * True when the point lies in one of the five section tab boxes. onPointerDragged uses this to
     * stop scrolling over the tabs.
     */
    public final boolean isPackBox(float x, float y) {
        String key = buttons.getButtonAt(x, y);
        String[] allowed = {"freeGifts_box", "boosterPacks_box", "coinPacks_box", "saveMePacks_box", "specialPacks_box"};

        for (int i = 0; i < 5; i++) {
            if (key.equals(allowed[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pushing further past an edge already inside the screen returns early, without moving the
     * bone and without decaying scrollOffset. Otherwise the bone moves by scrollOffset, which is
     * then eased toward 0 with factor scrollDecel.
     */
    public final void clampScroll() {
        if (scrollOffset > 0) {
            if (leftBone.getWorldX() - GameManager.xOffset + scrollOffset > 0) return;
        }

        if (scrollOffset < 0) {
            if (rightBone.getWorldX() + GameManager.xOffset + scrollOffset < GameManager.screenWidth) return;
        }

        scrollBone.setX(scrollBone.getX() + scrollOffset);
        scrollOffset = GeometryUtils.lerp(scrollOffset, 0, scrollDecel);
    }

    public final void bindBones() {
        leftBone = screenAnimator.skeleton.findBone("left");
        rightBone = screenAnimator.skeleton.findBone("right");
        scrollBone = screenAnimator.skeleton.findBone("scroll");
        coinBone = screenAnimator.skeleton.findBone("coin");
        // freeGiftsBone is bound to the skeleton bone named specialGunPack.
        freeGiftsBone = screenAnimator.skeleton.findBone("specialGunPack");
        boosterPackBone = screenAnimator.skeleton.findBone("boosterPack");
        coinPackBone = screenAnimator.skeleton.findBone("coinPack");
        saveMePackBone = screenAnimator.skeleton.findBone("saveMePack");
        specialPacksBone = screenAnimator.skeleton.findBone("specialPacks");
    }

    /**
     * Eases scrollOffset halfway toward the finger's movement since the last event. For example,
     * touchX 200 and x 240 give a delta of 40 and a factor of 0.5. dragDistance stops growing once
     * past 100, which is already well over the tap limit of 10.
     */
    public void dragScroll(int x, int y) {
        scrollOffset = GeometryUtils.lerp(scrollOffset, x - touchX, 0.5f);
        touchX = x;

        if (dragDistance > 100) return;

        dragDistance += (int) Math.abs(scrollOffset);
    }

    /**
     * Resets drag state so the tab tap isn't counted as a drag. It then aims the scroll bone to
     * move by the distance between the target bone and the screen centre. For example, on a
     * 1280-wide screen a coin pack bone at world X 900 gives an offset of 260, so scrollTo is 260
     * less than the current X.
     */
    public final void scrollToPack(Bone targetBone, int animId) {

        dragDistance = 0;
        scrollOffset = 0;

        float boneX = targetBone.getWorldX();
        float screenCenter = GameManager.screenWidth / 2f;
        float offset = boneX - screenCenter;
        float extraOffset = 0;

        scrollFrom = scrollBone.getX();
        // The special and booster sections get fixed extra shifts of 240 and -260, each adjusted
        // by xOffset in opposite directions. The other sections get none.
        extraOffset = animId == specialPacksId ? 240 - GameManager.xOffset
                : (animId == boosterPacksId ? -260 + GameManager.xOffset : 0);

        scrollTo = scrollBone.getX() - (offset + extraOffset);

        // Restarting animTime at 0 makes updateLogic interpolate from scrollFrom to scrollTo over
        // the next ticks.
        animTime = 0;

        screenAnimator.setAnimationInternal(animId, -1);
    }
}
