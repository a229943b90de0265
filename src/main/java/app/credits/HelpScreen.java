/*
 * Shows nine tutorial pages side by side, each made of a scene skeleton and a panel skeleton
 * placed one screen width apart. Arrows, keys and the back button set pageIndex or exitRequested,
 * and each updateLogic eases scrollOffset towards -pageIndex*screenWidth through updateScroll and
 * layoutPages. Only the current page and its direct neighbours are updated and drawn. Their
 * headings come from each scene's current animation name through toDisplayName and are drawn
 * centred on a panel bone. When exitRequested is set, the next update requests screen 508 and does
 * nothing else.
 */
package app.credits;

import util.GameUtils;
import app.collections.ObjectList;
import util.SkeletonListener;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

public class HelpScreen extends GameView implements SkeletonListener {

    /**
     * These are static, so each new HelpScreen replaces the previous screen's arrows;
     * clearEntityList leaves them in place.
     */
    public static Button leftArrow;
    public static Button rightArrow;
    /**
     * Indexed by pageIndex 0 to 8: each page has one scene wrapper, one panel wrapper and the
     * panel's headingBone, where its label is centred.
     */
    public SpineSkeletonWrapper[] sceneViews;
    public SpineSkeletonWrapper[] panelViews;
    public Bone[] headingBones;
    public ObjectList animations;
    public Bitmap background;
    public Button backButton;
    /**
     * Added to scrollProgress every update, so a page change reaches full progress after 100
     * updates.
     */
    public final float scrollStep = 0.01f;
    public float scrollProgress;
    public float scrollOffset;
    public boolean disposed = false;
    public int pageIndex = 0;
    /**
     * loadResources and a back-button release both set this; updateLogic checks it before anything
     * else.
     */
    public boolean exitRequested;

    public String nextLabel;
    public String currentLabel;
    public String prevLabel;

    public HelpScreen() {
        super();
        priority = 504;
        loadAssets();
        GameUtils.initialize();
        exitRequested = false;
        nextLabel = "";
        currentLabel = "";
        prevLabel = "";
    }

    /**
     * Unlisted animation names are returned unchanged as their own heading; a null name would
     * throw NullPointerException from the string switch.
     */
    public static String toDisplayName(String rawName) {
        switch (rawName) {
            case "gun_switching":
                return "Switching Gun";
            case "customControl":
                return "Control Setting";
            case "switchActivation":
                return "Activating Button";
            case "drone":
                return "Machine Gun Drone";
            case "explosive":
                return "Using Explosive";
            case "airStrike":
                return "Air Strike";
            case "tankEntry":
                return "Entering Ride";
            case "tankExit":
                return "Exiting Ride";
            case "jumpToLowerPlatform":
                return "Skipping Platform";
        }
        return rawName;
    }

    private void loadAssets() {
        this.background = new Bitmap("Images/GUI/background.png");

        Bitmap btnImage = new Bitmap("Images/GUI/Help/back");
        backButton = Button.createButton(0, (int) (GameManager.screenWidth * 0.06f), (int) (GameManager.screenHeight * 0.9f), btnImage);
        GameAssets.loadFonts();

        // Skeleton data is cached in GameAssets and built only when absent, so every wrapper of
        // each kind shares it.
        if (GameAssets.tutorialSceneSkeleton == null) {
            GameAssets.tutorialSceneSkeleton = new SpineAnimationData("Images/GUI/Tutorial/Scene/", 0.45f);
        }
        if (GameAssets.tutorialPanelSkeleton == null) {
            GameAssets.tutorialPanelSkeleton = new SpineAnimationData("Images/GUI/Tutorial/Panel/", 0.81f);
        }
        panelViews = new SpineSkeletonWrapper[9];
        sceneViews = new SpineSkeletonWrapper[9];
        headingBones = new Bone[9];
        for (int i = 0; i < 9; i++) {
            sceneViews[i] = new SpineSkeletonWrapper(this, GameAssets.tutorialSceneSkeleton);
            panelViews[i] = new SpineSkeletonWrapper(this, GameAssets.tutorialPanelSkeleton);
        }
        // Places page 0 centred and each later page one screenWidth further right before any
        // scrolling.
        layoutPages(0);

        // Animation names are read from the scene data, and page j loops animation j, so the data
        // must hold at least nine animations.
        Array<Animation> anims = sceneViews[0].skeleton.getData().getAnimations();
        animations = new ObjectList();
        for (int i = 0; i < anims.size; i++) {
            animations.add(anims.get(i));
        }

        for (int j = 0; j < 9; j++) {
            String animID = ((Animation) animations.get(j)).getName();
            sceneViews[j].loopAnimation(animID, true);
            panelViews[j].setAnimationLooped(GameConstants.PlayerActionIds.loopId, true);
            panelViews[j].update();
            headingBones[j] = panelViews[j].skeleton.findBone("headingBone");
        }
        Bitmap[] leftArrowImages = {new Bitmap("Images/GUI/Help/left")};
        // On a 1280-wide screen the left arrow sits at x 76 and the right at 1190, both vertically
        // centred.
        leftArrow = Button.createFrameButton(0, (int) (GameManager.screenWidth * 0.12f / 2.0f), GameManager.screenHeight / 2, leftArrowImages);
        Bitmap[] rightArrowImages = {new Bitmap("Images/GUI/Help/right")};
        rightArrow = Button.createFrameButton(0, (int) (GameManager.screenWidth * 0.93f), GameManager.screenHeight / 2, rightArrowImages);
    }

    @Override
    public void onKeyRepeated(int keyCode, int value) {
        // Holding 118 or 119 keeps paging through repeats, while 117 and 116 page on the first
        // press.
        if (keyCode == 118) {
            nextPage();

        } else if (keyCode == 119) {
            previousPage();
        }
    }

    @Override
    public void onKeyReleased(int keyCode, int value) {
    }

    @Override
    public void onKeyPressed(int keyCode, int value) {
        if (keyCode == 117) {
            nextPage();
        } else if (keyCode == 116) {
            previousPage();
        }
    }

    @Override
    public void loadResources() {
        exitRequested = true;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float a) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch ex) {
        Bitmap.drawBitmap(ex, background, 0, 0);
        // Pages are exactly screenWidth apart, so only the immediate neighbours can be in view
        // while sliding.
        if (pageIndex > 0) {
            SpineSkeletonWrapper.renderWithDefaults(ex, panelViews[pageIndex - 1].skeleton);
            SpineSkeletonWrapper.renderWithDefaults(ex, sceneViews[pageIndex - 1].skeleton);
        }
        SpineSkeletonWrapper.renderWithDefaults(ex, panelViews[pageIndex].skeleton);
        SpineSkeletonWrapper.renderWithDefaults(ex, sceneViews[pageIndex].skeleton);
        if (pageIndex < 8) {
            SpineSkeletonWrapper.renderWithDefaults(ex, panelViews[pageIndex + 1].skeleton);
            SpineSkeletonWrapper.renderWithDefaults(ex, sceneViews[pageIndex + 1].skeleton);
        }
        drawLabels(ex);
        backButton.draw(ex);
        if (pageIndex > 0) {
            leftArrow.draw(ex);
        }

        // panelViews.length - 1 is 8, the same last index the other bounds use.
        if (pageIndex < panelViews.length - 1) {
            rightArrow.draw(ex);
        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onPointerDragged(int fingerId, int x, int y) {

    }

    @Override
    public void onPointerPressed(int fingerId, int x, int y) {
    }

    @Override
    public void onPointerReleased(int fingerId, int x, int y) {
        // The arrows are hit-tested even when hidden; at either end nextPage and previousPage
        // ignore the tap.
        if (leftArrow.contains(x, y)) {
            previousPage();
        } else if (rightArrow.contains(x, y)) {

            nextPage();
        } else if (backButton.contains(x, y)) {
            GameController.playButtonForwardSound();
            exitRequested = true;
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void onAfterLoad() {

    }

    @Override
    public void finish() {
        this.clearEntityList();
        ResourceReleaser.releaseStaticResources();
    }

    @Override
    public void updateLogic() {
        if (exitRequested) {
            GameController.requestScreen(508);
            return;
        }
        updateScroll();
        if (pageIndex > 0) {
            sceneViews[pageIndex - 1].update();
            panelViews[pageIndex - 1].update();
        }
        sceneViews[pageIndex].update();
        panelViews[pageIndex].update();
        if (pageIndex < 8) {
            sceneViews[pageIndex + 1].update();
            panelViews[pageIndex + 1].update();
        }
        // Labels are refreshed every update; the neighbour labels are empty at the first and last
        // page.
        prevLabel = pageIndex > 0 ? toDisplayName(sceneViews[pageIndex - 1].getCurrentAnimName()) : "";
        currentLabel = toDisplayName(sceneViews[pageIndex].getCurrentAnimName());
        nextLabel = pageIndex < 8 ? toDisplayName(sceneViews[pageIndex + 1].getCurrentAnimName()) : "";
    }

    @Override
    public void onGameEvent(int type, String msg) {

    }

    @Override
    public void onGameCommand(int type, int count, String[] msg) {

    }

    public final void drawLabels(PolygonSpriteBatch ex) {
        if (pageIndex > 0) {
            // The width is multiplied by 2 to match the scale of 2 passed to drawString and halved
            // to centre it, so a width of 50 puts the text at bone x minus 50.
            float previousLabelX = headingBones[pageIndex - 1].getWorldX() - GameAssets.gameFont.getStringWidth(prevLabel) * 2f / 2f;
            float previousLabelY = headingBones[pageIndex - 1].getWorldY() - GameAssets.gameFont.getLineHeight() / 2;
            GameAssets.gameFont.drawString(prevLabel, ex, previousLabelX, previousLabelY, 0, 255, 255, 255, 2f);
        }

        float currentLabelX = headingBones[pageIndex].getWorldX() - GameAssets.gameFont.getStringWidth(currentLabel) * 2f / 2f;
        float currentLabelY = headingBones[pageIndex].getWorldY() - GameAssets.gameFont.getLineHeight() / 2;
        GameAssets.gameFont.drawString(currentLabel, ex, currentLabelX, currentLabelY, 0, 255, 255, 255, 2f);

        if (pageIndex < 8) {
            float nextLabelX = headingBones[pageIndex + 1].getWorldX() - GameAssets.gameFont.getStringWidth(nextLabel) * 2f / 2f;
            float nextLabelY = headingBones[pageIndex + 1].getWorldY() - GameAssets.gameFont.getLineHeight() / 2;
            GameAssets.gameFont.drawString(nextLabel, ex, nextLabelX, nextLabelY, 0, 255, 255, 255, 2f);
        }
    }

    public final void nextPage() {
        // On the last page nothing changes and no sound plays.
        if (pageIndex >= 8) {
            return;
        }
        pageIndex++;
        // Resetting progress restarts the easing towards the new page's offset.
        scrollProgress = 0;
        GameController.playButtonForwardSound();

        // The loop only restarts the looping animation of the page just reached.
        for (int j = 0; j < 9; j++) {
            if (j == pageIndex) {
                String id = ((Animation) animations.get(j)).getName();
                sceneViews[j].loopAnimation(id, true);
            }
        }
    }

    public final void previousPage() {
        if (pageIndex <= 0) {
            return;
        }
        pageIndex--;
        scrollProgress = 0;
        GameController.playButtonForwardSound();

        for (int j = 0; j < 9; j++) {
            if (j == pageIndex) {
                String id = ((Animation) animations.get(j)).getName();
                sceneViews[j].loopAnimation(id, true);
            }
        }
    }

    @Override
    public void clearEntityList() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (background != null)
            background.dispose();
        background = null;
        if (backButton != null)
            backButton.dispose();

        backButton = null;
        // The page arrays are dropped here, and the skeleton data in GameAssets is left as it is.
        sceneViews = null;
        panelViews = null;
        headingBones = null;
        animations = null;
        disposed = false;
    }

    /**
     * Page i sits at i*screenWidth + offset + screenWidth/2. For example, with screenWidth 1280
     * and offset -1280, page 1 lands at 640.
     */
    public void layoutPages(float offset) {
        // Adds half a screen width so that each page's skeleton is centred within its own
        // screen-wide slot.
        float startX = GameManager.screenWidth / 2;

        for (int i = 0; i < 9; i++) {
            sceneViews[i].skeleton.setPosition(
                    i * GameManager.screenWidth + offset + startX,
                    GameManager.screenHeight / 2
            );
            panelViews[i].skeleton.setPosition(
                    i * GameManager.screenWidth + offset + startX,
                    GameManager.screenHeight / 2
            );
        }
    }

    public final void updateScroll() {

        scrollProgress += scrollStep;
        // Clamped at 1, reached after 100 updates with a step of 0.01.
        if (scrollProgress > 1) {
            scrollProgress = 1;
        }

        // scrollOffset feeds back as the start each update, so with a linear lerp from 0 towards
        // page 1 on a 1280-wide screen it goes -12.8, then about -38.1, closing in faster as
        // progress grows.
        float targetOffset = MathHelper.lerp(scrollOffset, -pageIndex * GameManager.screenWidth, scrollProgress);
        scrollOffset = targetOffset;
        layoutPages(targetOffset);
    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onMessageSent(String message) {

    }
}
