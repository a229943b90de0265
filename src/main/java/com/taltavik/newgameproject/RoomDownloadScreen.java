/*
 * Shows a loading view while a room or level downloads: a looping Spine idle animation centered on
 * screen and a translated caption at 5% of screen height. The constructor builds the animation,
 * then sets its loop and position. If building the wrapper fails, the error is printed and
 * loadingAnimation stays null, which renderUI checks. renderUI advances and draws the animation
 * each frame, then picks the caption text from LevelManager. finish clears entities, resets shared
 * GameView state and disposes bitmap packages; most other callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.entity.SpineAnimationData;
import util.GameUtils;
import util.SkeletonListener;

public class RoomDownloadScreen extends GameView implements SkeletonListener{

    /**
     * Resolved once, at class load, from the animation name "idle".
     */
    public static final int ANIMATION_IDLE = GameUtils.getAnimationId("idle");
    public SpineSkeletonWrapper loadingAnimation;
    public Bone backgroundBone;
    /**
     * True only while clearEntityList runs the base clear; it blocks nested calls.
     */
    public boolean reentrant = false;
    public RoomDownloadScreen(){
        super("ViewDownloader");
        priority = 999;
        try {
            loadingAnimation = new SpineSkeletonWrapper(this, new SpineAnimationData("Images\\GUI\\LoadingScreen", 0.95f));
            backgroundBone = loadingAnimation.skeleton.findBone("bg");
            loadingAnimation.setAnimationLooped(ANIMATION_IDLE, true);
            // Centers on the screen size read at construction; a later change in screen size does
            // not move the skeleton.
            loadingAnimation.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        }catch (Exception ignored){
            ignored.printStackTrace();
        }
    }
    @Override
    public void loadResources() {

    }
    public static void tickTimer(float f){

    }
    @Override
    public void updateLogic() {

    }
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }
    @Override
    public void render3D(ModelBatch modelBatch) {

    }
    private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch,String thisL,float x,float y,BitmapFont bitmapFont,float scale){
        // Shifts x left by half the scaled text width and y by half the scaled line height, so (x,
        // y) is the text center: width 200 at scale 1 centered on 640 starts at 540. All four
        // color values are 255.
        bitmapFont.drawText(thisL,polygonSpriteBatch,x-((bitmapFont.getTextWidth(thisL)/2)*scale),y-((bitmapFont.getLineHeight()/2)*scale),255,255,255,255,scale);
    }
    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeletonWrapper loadingAnimation = this.loadingAnimation;
        if(loadingAnimation != null){
            // The animation advances here, once per UI frame, because updateLogic does nothing.
            loadingAnimation.update();
            SpineSkeletonWrapper.renderWithDefaults(polygonSpriteBatch, this.loadingAnimation.skeleton);
        }
        // With loadout enabled the caption is the translated label followed directly by "Room"
        // with no space; otherwise a space and the current level's name follow.
        if(LevelManager.isLoadoutEnabled()) {
            drawCenteredText(polygonSpriteBatch, LocalizationManager.translate("Downloading:") + "Room", GameManager.screenWidth / 2, GameManager.screenHeight *0.05f, GameController.blackWhiteSmallFont, 1);
        }else {
            drawCenteredText(polygonSpriteBatch, LocalizationManager.translate("Downloading:") + " " + LevelManager.getCurrentLevel().getName(), GameManager.screenWidth / 2, GameManager.screenHeight *0.05f, GameController.blackWhiteSmallFont, 1);
        }

    }
    @Override
    public void unloadResources() {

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
    public void onPointerDragged(int pointer, int x, int y) {

    }
    @Override
    public void onPointerPressed(int pointer, int x, int y) {

    }
    @Override
    public void onPointerReleased(int pointer, int x, int y) {

    }
    @Override
    public void onAfterLoad(){

    }
    /**
     * Tears down in three steps, and clearEntityList passes through this class's re-entry guard.
     */
    @Override
    public void finish(){
        clearEntityList();
        GameView.resetStaticState();
        Bitmap.disposePackages();
    }

    @Override
    public void onGameEvent(int eventId, String message) {

    }

    @Override
    public void onGameCommand(int commandCode, int subCommandCode, String[] args) {

    }
    @Override
    public void onMessageReceived(String message){

    }
    @Override
    public void onMessageSent(String message){

    }
    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventTime, String eventName) {

    }
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int interruptedByTrack) {

    }

    @Override
    public void clearEntityList() {
        // Guards against re-entrant calls while the base class clears.
        if (reentrant) return;
        // The flag is reset only after super returns, so an exception there leaves it set and
        // later calls return at once.
        reentrant = true;
        super.clearEntityList();
        reentrant = false;
    }

}
