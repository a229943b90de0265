/*
 * Shows a loading screen: a spine skeleton plays its idle animation in a loop at the centre of the
 * screen. A "Downloading:" caption below it names the current level, or "Room" for a room level.
 * The skeleton is advanced and drawn from paintGUI, and paint does nothing. deallocate releases
 * this view's resources, then the shared static resources and the bitmap packages.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewDownloader extends GameView implements AnimationEventListener {
    /**
     * Resolved once when the class loads and shared by every instance.
     */
    public static final int idleAnimationId = PlatformService.getId("idle");
    public SpineSkeleton skeleton;
    public Bone backgroundBone;
    public boolean closing = false;

    public ViewDownloader() {
        super("ViewDownloader");
        viewId = 999;
        try {
            // If loading the skeleton throws, the exception is printed and skeleton stays null.
            // paintGUI then draws only the caption.
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
            backgroundBone = skeleton.skeleton.findBone("bg");
            skeleton.setAnimation(idleAnimationId, true);
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void paint(PolygonSpriteBatch g, float dt) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        if (skeleton != null) {
            // The animation advances only while paintGUI runs, once per call.
            skeleton.updateFrame();
            SpineSkeleton.render(g, skeleton.skeleton);
        }
        // Either caption is centred at half the screen width and 5% of the screen height.
        if (LevelInfo.isRoomLevel()) {

             drawCenteredText(g, LocalizationManager.translate("Downloading:") + "Room", GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, Game.smallBlackAndWhiteFont, 1);
        } else {

             drawCenteredText(g, LocalizationManager.translate("Downloading:") +" "+ LevelInfo.getCurrentLevel().getName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, Game.smallBlackAndWhiteFont, 1);
        }
    }

    @Override
    public void paint3D(ModelBatch cam) {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void onTextReceived(int n, String data) {
    }


    private void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale) {
        // Shifts x left by half the scaled text width and y up by half the scaled line height, so
        // the given point becomes the text centre. For example, text 200 wide at scale 1 with x
        // 640 starts at 540.
        font.drawString(text, g, x - (font.getStringWidth(text) / 2) * scale, y - (font.getLineHeight() / 2) * scale, 255, 255, 255, 255, scale);
    }


    public static void updateProgress(float p) {
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int deviceId) {

    }

    @Override
    public void keyReleased(int keyCode, int deviceId) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void onTextArrayReceived(int keyCode, int deviceId, String[] data) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void pendingStateChanged(int oldPendingState, int newPendingState) {

    }

    @Override
    public void exitView() {

    }

    @Override
    public void animationEventOfSkeleton(int noOfAnimation, float TrackTime, String event) {

    }

    public void onSoundEnd(String soundName) {


    }

    public void onSoundStart(String soundName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int noOfAnimation, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int noOfAnimaiton) {

    }

    @Override
    public void deallocate() {
        // Release order is this view's resources first, then the static GameView resources, then
        // the bitmap packages.
        releaseResources();
        GameView.releaseStaticResources();
        Bitmap.disposePackages();
    }


    @Override
    public void releaseResources() {
        // Guards against re-entry while the base class releases resources
        if (closing) {
            return;
        }
        closing = true;
        super.releaseResources();
        // The flag is reset after the base call so that a later release runs again.
        closing=false;
    }

}
