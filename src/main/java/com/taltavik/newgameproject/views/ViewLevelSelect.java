/*
 * Shows a scrollable map of level buttons built from a Spine skeleton, and routes touches to start
 * a level, go back, open credits or open a cloud-save popup. The constructor must call
 * initMapSkeleton, findLevelBones and createLevelButtons in that order, because each one needs
 * what the one before it set: first the skeleton, then mapBone and levelBones. Each update moves
 * mapBone by scrollVelocity, poses the skeleton again and places every button that is near the
 * screen on its bone's world position. pointerPressed, pointerDragged and trackDrag build up
 * scrollVelocity and dragDistance, and pointerReleased reads dragDistance to tell a tap from a
 * scroll. An activeScreen, the save popup and a running tutorial each take input ahead of the map.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Animation ids are computed once from their names. createLevelButtons uses the idle set for
     * normal levels and the boss set for boss levels. Both clicked ids come from the same name,
     * "clicked", so they are equal.
     */
    public static final int idleCompletedAnim = PlatformService.stringToId("idle_completed");
    public static final int idleClickedAnim = PlatformService.stringToId("clicked");
    public static final int idleCurrentLevelAnim = PlatformService.stringToId("idle_currentLevel");
    public static final int idleLockAnim = PlatformService.stringToId("idle_lock");
    public static final int bossCompletedAnim = PlatformService.stringToId("boss_completed");
    public static final int bossClickedAnim = PlatformService.stringToId("clicked");
    public static final int bossCurrentLevelAnim = PlatformService.stringToId("boss_currentLevel");
    public static final int bossLockAnim = PlatformService.stringToId("boss_lock");

    /**
     * Copied into levelCount by the constructor. It decides how many "levelN" bones are looked up
     * and how many buttons are made.
     */
    public static int maxLevelCount = 60;

    /**
     * The constructor clears this flag and starts the tutorial on the bone of the last unlocked
     * level.
     */
    public static boolean tutorialPending = false; //Need to run level select tutorial when reached
    /**
     * Static and modal. While it is non-null, update drives only this screen and returns, and
     * pointerReleased hands the release to it. deallocate sets it back to null.
     */
    public static Screen activeScreen = null;
    /**
     * Indexed by level, and each button id equals its index. An entry stays null when the map
     * skeleton has no bone for that level, and every loop over this array skips null entries.
     */
    public GUIObjectAnimated[] levelButtons = null;

    /**
     * pointerReleased stops early while this is set, after it has reset the back button state.
     */
    public boolean inputLocked = false;

    /**
     * Set by onActivityResult. The next update tears this view down and restarts the game.
     */
    public boolean needsReload;

    //Skeleton setup
    public Bone firstLevelBone, commingSoonBone;
    public GUIObjectAnimated currentLevelButton, previousLevelButton, removeAdsButton;
    public GUIObject backButton;
    /**
     * X coordinate of the last drag event. trackDrag measures each drag delta against it.
     */
    public int lastTouchX;
    /**
     * Sum of the velocity magnitudes seen during one drag. If it goes above 10, pointerReleased
     * treats the touch as a scroll and not as a tap.
     */
    public int dragDistance;
    public SpineSkeleton mapSkeleton, overlaySkeleton;
    public CollisionSpine mapCollision;
    public Bone mapBone;
    public Bone[] levelBones;
    /**
     * -999 means no pointer is tracked. The first pointer pressed is tracked until it is released,
     * and drags from any other pointer are ignored.
     */
    public int activePointer = -999;
    /**
     * Pixels added to mapBone's x on each update. Positive values move the map to the right.
     */
    public float scrollVelocity = 0;
    public float scrollDamping = 0.1f;
    public float mapScale = 0.68f;
    public int backButtonId = 103;

    public int levelCount;
    public GameFont gameFont;

    ///Save your progress popup
    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObject saveProgressButton;
    public GUIObject creditsButton;

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        // Events are forwarded only while the popup is showing. Events that come while it is
        // hidden are dropped.
        if(saveProgressPopUp!=null && saveProgressPopUp.isShowing){
            saveProgressPopUp.onAnimationEvent(trackIndex, time, event);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void deallocate() {
        // Teardown runs from the popup to the map and overlay skeletons, then the level buttons,
        // then the shared bitmap and static caches. Fields are set to null as their objects are
        // disposed.
        if (saveProgressPopUp != null)
            saveProgressPopUp.deallocate();

        activeScreen = null;
        Bitmap.disposePackages();

        if (mapSkeleton != null) {
            mapSkeleton.dispose();
        }
        mapSkeleton = null;

        if (overlaySkeleton != null) {
            overlaySkeleton.dispose();
        }
        overlaySkeleton = null;

        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i] != null) {
                levelButtons[i].deallocate();
            }
        }
        levelButtons = null;

        disposeResources();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearAll();
    }

    public int getViewMode() {
        return 1;
    }

    @Override
    public void pointerMoved(int xf, int yi) {
    }

    @Override
    public void pointerHovered(int xi, int yi) {
    }

    @Override
    public void pointerScrolled(int xf, int yf) {
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press first. While a tutorial runs, back does nothing.
        // Otherwise view 508 is pushed.
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.onBackPressed();
            return;
        }

        if (TutorialManager.getInstance().isTutorialActive()) {
            return;
        } else {
            Game.pushViewStack(508);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ciPolygonSpriteBatch, float f) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order sets the layering. The map goes first and the save popup goes last, so the
        // popup covers everything else.
        SpineSkeleton.paint(polygonSpriteBatch, mapSkeleton.skeleton);

        for (int i = 0; i < levelCount; i++) {
            GUIObjectAnimated levelButton = levelButtons[i];
            if (levelButton != null) {
                if(levelButton.isVisible()) {
                    levelButton.paintWithFont(polygonSpriteBatch,gameFont);
                }
                // In debug mode, or while a video reward is pending, each button shows its
                // one-based level number, so id 0 is labelled "1".
                if (Debug.debugEnabled || Game.isVideoRewardPending) {
                    Bitmap.fontRenderer.drawString("" + (levelButton.getId() + 1), polygonSpriteBatch, levelButton.getPosX(), levelButton.getPosY());
                }
            }
        }
        if (currentLevelButton != null) {
            currentLevelButton.paint(polygonSpriteBatch);
        }
        if (previousLevelButton != null) {
            previousLevelButton.paint(polygonSpriteBatch);
        }
        if (removeAdsButton != null) {
            if (!Game.adsRemoved)
                removeAdsButton.paint(polygonSpriteBatch);
        }

        backButton.paint(polygonSpriteBatch);

        if (TutorialManager.getInstance().isTutorialActive()) {
            TutorialManager.getInstance().paint(polygonSpriteBatch);
        }

        creditsButton.paint(polygonSpriteBatch);

        if (activeScreen != null) {
            activeScreen.paint(polygonSpriteBatch);
        }
        if(saveProgressButton!=null){
            saveProgressButton.paint(polygonSpriteBatch);
        }

        // paint is called whenever the popup exists. Any check on isShowing is left to the popup
        // itself.
        if(saveProgressPopUp!=null )
            saveProgressPopUp.paint(polygonSpriteBatch);


    }

    @Override
    public void onPause() {
    }

    @Override
    public void pointerDragged(int x, int xi, int yi) {
        if(saveProgressPopUp!=null && saveProgressPopUp.isShowing){
            return;
        }
        if (TutorialManager.getInstance().isTutorialActive()) {
            return;
        }

        // Only the pointer that pointerPressed began tracking can scroll. The first parameter is
        // that pointer's id.
        if (activePointer == x) {
            //Check if the drag started on a button, if no then scroll
            trackDrag(xi, yi);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int xf, int yf) {
        if (TutorialManager.getInstance().isTutorialActive()) {
            return;
        }

        //Start tracking the pointer
        if (activePointer == -999) {
            activePointer = pointerId;
            lastTouchX = xf;
            // dragDistance is reset on each new tracked press, so each touch is judged on its own
            // drag.
            dragDistance = 0;
        }

        if(saveProgressPopUp!=null && saveProgressPopUp.isShowing){
            saveProgressPopUp.pointerPressed(pointerId,xf,yf);
            return;
        }

        // Presses on the save button return early, so the back and credits buttons are not pressed
        // along with it.
        if (saveProgressButton != null && saveProgressButton.collidesWith(xf, yf)) {
            return;
        }

        if (backButton.collidesWith(xf, yf)) {
            Game.playTapSound();
            // The press only changes the button's look and plays a sound. Navigation happens on
            // release.
            backButton.setPressed();
        }

        if (creditsButton.collidesWith(xf, yf)) {
            Game.playWhooshSound();
            creditsButton.setPressed();
        }



    }

    /**
     * While a tutorial runs, only the current level's button gets the release. The index comes
     * from LevelInfo.getLastUnlockedLevel() and must be within levelButtons.
     */
    @Override
    public void pointerReleased(int pointerId, int xf, int yf) {
        if (TutorialManager.getInstance().isTutorialActive()) {
            levelButtons[LevelInfo.getLastUnlockedLevel()].collidesWith(xf, yf);
            return;
        }

        // The back button is reset to state 0 on every release outside a tutorial, even when input
        // is locked.
        backButton.state=0;
        if (inputLocked) {
            return;
        }


        if (activeScreen != null) {
            activeScreen.pointerReleased(pointerId, xf, yf);
            return;
        }

        //Save your progress popup
        if (saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.pointerReleased(pointerId,xf, yf);
            return;
        }

        //If was previously dragging the scroll
        if (activePointer == pointerId) {
            // Releasing the tracked pointer ends tracking. When its drag built up more than 10,
            // the touch was a scroll, and no button gets the release.
            activePointer = -999;
            //If not a drag
            if (dragDistance > 10) {
                return;
            }
        }

        // Credits is checked before the level buttons, so a release over both opens view 502.
        if (creditsButton.collidesWith(xf, yf)) {
            Game.pushViewStack(502);
            return;
        }

        // For the current, previous and remove-ads buttons, the collidesWith call is all that
        // happens here, and the release stops at the first match. Remove-ads only stops it while
        // ads are still shown. After that it falls through to the buttons below.
        if (currentLevelButton != null && currentLevelButton.collidesWith(xf, yf)) {
            return;
        }
        if (previousLevelButton != null && previousLevelButton.collidesWith(xf, yf)) {
            return;
        }
        if (removeAdsButton != null && removeAdsButton.collidesWith(xf, yf)) {
            if (!Game.adsRemoved)
                return;
        }

        if (backButton.collidesWith(xf, yf)) {
            Game.pushViewStack(508);
            return;
        }

        // Each non-null level button gets the release, and the loop does not stop at the first
        // hit.
        for (int i = 0; i < levelCount; i++) {
            GUIObjectAnimated levelButton = levelButtons[i];

            if (levelButton != null) {
                levelButton.collidesWith(xf, yf);
            }

        }
        // The velocity is cleared after a tap, so the map stops gliding.
        scrollVelocity = 0;

    }

    @Override
    public void onResume() {
    }

    @Override
    public void update() {
        // The view is detached from GameManager before it is deallocated, and list disposal is
        // turned off afterward. The restart runs even if the teardown throws.
        if (needsReload) {
            try {
                GameView gameView = GameManager.currentView; //placed in a local so the view can still be deallocated after the reference is cleared
                GameManager.currentView = null;
                GameManager.currentCanvas = GameManager.currentView;
                ListsToDisposeLists.disposeAll();
                if (gameView != null)
                    gameView.deallocate();
                ListsToDisposeLists.disposeEnabled = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            PlatformService.restartGame();
        }
        // While a modal screen is open, the map, buttons and tutorial are frozen.
        if(activeScreen!=null){
            activeScreen.update();
            return;
        }
        //Tutorial
        if (TutorialManager.getInstance().isTutorialActive()) {
            TutorialManager.getInstance().update();
        }

        scrollMap();

        if (currentLevelButton != null) {
            // The root bone's scale is set to 1.5 on every frame before update, for each of these
            // three buttons.
            currentLevelButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            currentLevelButton.update();
        }

        if (previousLevelButton != null) {
            previousLevelButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            previousLevelButton.update();
        }
        if (removeAdsButton != null) {
            if (!Game.adsRemoved) {
                removeAdsButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
                removeAdsButton.update();
            }
        }



        // The map is placed again each frame. For example, screenWidth 1280, screenHeight 720 and
        // offsetX 0 put it at (768, 360). The position set in initMapSkeleton is overridden here.
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.6f + GameManager.offsetX, GameManager.screenHeight * 0.5f);
        mapSkeleton.updateFrame();
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] == null) {
                continue;
            }
            // Buttons outside the range of isBoneOnScreen are flagged off screen, and they are
            // neither moved nor updated. Their last position stays until they return to the range.
            if (isBoneOnScreen(levelBones[i])) {
                levelButtons[i].onScreen = true;
                levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                levelButtons[i].update();
            } else {
                levelButtons[i].onScreen = false;
            }

        }

        // The back button is moved every frame, which replaces the position createBackButton gave
        // it.
        backButton.setPosition(GameManager.offsetX + 50.0f, 50.0f);
        if(saveProgressPopUp!=null){
            saveProgressPopUp.update();
        }
        if(saveProgressButton!= null){
            saveProgressButton.update();
        }
    }

    @Override
    public void onPlatformMessage(int i, String s) {
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onPlatformMessage(s);
        }
    }

    @Override
    public void onActivityResult(int i, int i1, String[] strings) {
        // Only request code 123 with status 0 schedules the reload. Every result is still passed
        // on to the popup.
        if (i == 123 && i1 == 0) {
            needsReload = true;
        }
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onActivityResult(i, i1, strings);
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }
    /**
     * Creates the back button for the level selection menu.
     */
    public final void createBackButton(){
        backButton = GUIObject.createButton(backButtonId, (int) (GameManager.offsetX + 150.0f), 100, new Bitmap[]{new Bitmap("Images/GUI/viewLevelSelect/back"), new Bitmap("Images/GUI/viewLevelSelect/backPressed")});
    }

    /**
     * True when getWorldX() is strictly between -0.15 and 1.15 times screenWidth. For example, screenWidth
     * 1280 gives -192 to 1472, so buttons just past the edges still update.
     */
    public final boolean isBoneOnScreen(Bone boneToCheck) {
        if (boneToCheck.getWorldX() > -(GameManager.screenWidth * 0.15f) && boneToCheck.getWorldX() < GameManager.screenWidth * 1.15f) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject button) {
        // The save button is matched by id, not by reference, and it is the only case that returns
        // true.
        if (saveProgressButton !=null && button.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.show();
            return true;
        }

        if ((removeAdsButton != null) && (button == removeAdsButton) && !Game.adsRemoved) {
            // Remove-ads only starts a purchase while ads are still shown. Otherwise the click
            // falls through to the level-button branch.
            InformationCenter.startPurchase("removeAds", 100, 2, 1);
        } else if (previousLevelButton != null && button == previousLevelButton) {
            // Sets the level just below the last unlocked one, then opens view 500.
            LevelInfo.setCurrentLevel(LevelInfo.getLastUnlockedLevel()-1);
            Game.pushViewStack(500);
        } else if (currentLevelButton != null && button == currentLevelButton) {
        } else {
            // Level button ids equal their index. A level above the current one is blocked while
            // Game.debugEnabled is set (its default, as GameController.adsOnTransition in
            // LevelSelectView), unless a video reward is pending.
            if (button.getId() > LevelInfo.getLastUnlockedLevel() && Game.debugEnabled) {
                // A pending video reward lets a locked level through.
                if (Game.isVideoRewardPending) {
                } else {
                    PlatformService.showMessageBox(1, "Level Locked", "Complete the Previous Level to Unlock !!");
                    return false;
                }
            }
            // Autostart is turned off, the clicked button's id becomes the current level, and view
            // 500 is pushed.
            LevelInfo.autoStart = false;
            LevelInfo.setCurrentLevel(button.getId());
            Game.pushViewStack(500);
        }
        return false;
    }

    /**
     * Blends the new pointer delta into scrollVelocity. Only the size of the velocity is added to
     * dragDistance, and nothing once dragDistance is past 100.
     */
    public void trackDrag(int xf, int yf){
        scrollVelocity = Utility.lerp(scrollVelocity,xf-lastTouchX,0.5f);
        lastTouchX = xf;
        if(dragDistance > 100){
            return;
        }

        dragDistance += (int)(Math.abs(scrollVelocity));
    }

    /**
     * Scrolling stops at the ends of the map. Positive velocity is refused if firstLevelBone would
     * pass 0.25 times screenWidth, and negative velocity if commingSoonBone would drop under 0.9
     * times screenWidth. With screenWidth 1280 those limits are 320 and 1152.
     */
    public final void scrollMap(){
        //Scroll/drag the view
        if(scrollVelocity >0 && firstLevelBone.getWorldX()+scrollVelocity >GameManager.screenWidth*0.25f){
            return;
        }

        if(scrollVelocity <0 && commingSoonBone.getWorldX()+scrollVelocity <GameManager.screenWidth*0.9f){
            return;
        }

        // After the edge checks pass, the map moves by the velocity, and then the velocity is
        // pulled toward 0 by Utility.lerp with 0.1. When an edge blocks the move, the velocity is
        // left as it is.
        mapBone.setX(mapBone.getX() + scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity,0,0.1f);

    }

    public final void initMapSkeleton(){
        // Both skeletons use cached data loaded by the constructor. updateFrame gives them world
        // transforms before any bone is read.
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.viewLevelSelectSkeleton);

        mapSkeleton.setAnimationByName("idle", true);
        // update overrides this position on every frame.
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.5f - GameManager.offsetX);

        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.viewLevelSelectPalletteSkeleton);
        overlaySkeleton.setAnimation(idleCompletedAnim, true);

        mapCollision = new CollisionSpine(mapSkeleton.skeleton);
        mapSkeleton.updateFrame();
        overlaySkeleton.updateFrame();
    }

    public final void findLevelBones(){
        //Find level cordinates
        firstLevelBone = mapSkeleton.skeleton.findBone("level1");

        mapBone = mapSkeleton.skeleton.findBone("map");

        levelBones = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }

        commingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");

        // World positions are read only after the skeleton has been updated, so the centring below
        // sees real coordinates.
        mapSkeleton.updateFrame();
        mapSkeleton.updateFrame();

        // The one-based bone name for the zero-based last unlocked level. For example, level index
        // 4 uses "level5".
        Bone currentLevelBone = mapSkeleton.skeleton.findBone("level" + (LevelInfo.getLastUnlockedLevel() + 1));

        // For levels above 2, the map is shifted by the gap between the current level's bone and
        // half of screenWidth. For example, a bone at 900 with screenWidth 1280 gives 260,
        // subtracted from the map bone.
        if(LevelInfo.getLastUnlockedLevel()>2) {
            float distance = currentLevelBone.getWorldX() - GameManager.screenWidth / 2.0f;
            // The shift is made in world space and then turned back into mapBone's local x through
            // worldToLocal.
            mapBone.setX(mapBone.worldToLocal(new Vector2(mapBone.getWorldX() - distance, mapBone.getWorldY())).x);
        }
    }

    public final void createLevelButtons(){
        // The skeleton is updated first, so each button starts on its bone's current world
        // position.
        mapSkeleton.updateFrame();
        mapSkeleton.updateFrame();
        mapSkeleton.updateFrame();
        levelButtons = new GUIObjectAnimated[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelBones[i] == null) {
                continue;
            }
            LevelInfo levelInformation = LevelInfo.getLevel(i);

            // The four animation names go in a fixed order: completed, lock, clicked, current
            // level. Boss levels use the boss versions.
            levelButtons[i] = GUIObjectAnimated.createFromSkeleton(i, new SpineSkeleton(this, BitmapCacher.viewLevelSelectPalletteSkeleton), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f,
                    new String[]{PlatformService.idToString(levelInformation.isBossLevel?bossCompletedAnim:idleCompletedAnim), PlatformService.idToString(levelInformation.isBossLevel?bossLockAnim:idleLockAnim), PlatformService.idToString(levelInformation.isBossLevel?bossClickedAnim:idleClickedAnim), PlatformService.idToString(levelInformation.isBossLevel?bossCurrentLevelAnim:idleCurrentLevelAnim)
                    }, this);

            levelButtons[i].tag = i;
            // The start animation depends on position against the last unlocked level. With last
            // unlocked level 4, indexes 0–3 play completed, 4 plays current, and 5 and up play
            // lock.
            if (i == LevelInfo.getLastUnlockedLevel()) {
                if(levelInformation.isBossLevel){
                    levelButtons[i].spineSkeleton.setAnimation(bossCurrentLevelAnim, true);
                }else {
                    levelButtons[i].spineSkeleton.setAnimation(idleCurrentLevelAnim, true);
                }
            } else {
                if (i < LevelInfo.getLastUnlockedLevel()) {
                    if(levelInformation.isBossLevel){
                        levelButtons[i].spineSkeleton.setAnimation(bossCompletedAnim, true);
                    }else {
                        levelButtons[i].spineSkeleton.setAnimation(idleCompletedAnim, true);
                    }
                } else {
                    if(levelInformation.isBossLevel){
                        levelButtons[i].spineSkeleton.setAnimation(bossLockAnim, true);
                    }else {
                        levelButtons[i].spineSkeleton.setAnimation(idleLockAnim, true);
                    }
                }
            }
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].update();
        }

    }

    public ViewLevelSelect(){
        super("ViewLevelSelect");

        // View id 505.
        viewId = 505;


        // Sounds, level data and skeleton caches must be loaded before the map and buttons are
        // built from them.
        SoundManager.loadMenuSounds();
        LevelInfo.initialize();
        BitmapCacher.loadLevelSelectSkeletons();
        BitmapCacher.loadPlayerSkeleton();


        levelCount = maxLevelCount;

        initMapSkeleton();


        findLevelBones();


        createLevelButtons();
        PlatformService.notifyViewLoaded();
        gameFont = Game.defaultFont;

        if (!MusicManager.isTrackPlaying())
            MusicManager.requestTrack(1);


        LevelInfo.updateLevelStates();
        createBackButton();
        ScreenLoading.resetLoadState();

        //Invoke level cordinates
        update();

        if (Game.isCloudSyncEnabled()) {
            // The button position is created once and kept in Game, so later instances reuse it.
            if (Game.saveProgressButtonPoint == null) {
                Game.saveProgressButtonPoint = new ScreenPoint("180,1152+offset");
            }
            saveProgressPopUp = new SaveYourProgressPopUp(439,this,"saveYourProgress",null);
            SkeletonResources sr = new SkeletonResources("Images/GUI/buttons_skeleton/", 0.8f);
            String []frameNames = new String[]{"saveYourProgress","saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            saveProgressButton = GUIObjectAnimated.createFromResources(5001,  sr, Game.saveProgressButtonPoint.getX(), Game.saveProgressButtonPoint.getY(), frameNames, this);
            SaveYourProgressPopUp.loadAssets();
        }

        //Start tutorial if pending
        if (tutorialPending) {
            tutorialPending = false;
            // Needs levelBones, so it must come after findLevelBones. The tutorial points at the
            // last unlocked level's bone.
            TutorialManager.getInstance().startTutorial(levelBones[LevelInfo.getLastUnlockedLevel()], TutorialManager.levelSelectTutorial);
        }

        // Placed by screen fraction. With a 1280×720 screen it sits near (1190, 648) at a scale of
        // 0.8.
        creditsButton = GUIObject.createScaledButton(445,(int) (GameManager.screenWidth * 0.93f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png"), new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")}, 0.8f);
    }
}
