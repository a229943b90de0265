/*
 * Shows a help overlay for the beat-em-up controls on top of a live gameplay view, where the
 * player picks one of four moves and sees its input sequence as icons. The constructor either
 * builds everything at once or hands a runnable to a loading screen. While currentScreen is
 * non-null, input, drawing and updates all go to that screen; once it is cleared, the skeleton
 * panel, arrows and move buttons take over. onActivate selects the up-kick move and registers this
 * view as the player's help listener, which feeds showActionSequence and the button callbacks.
 * Tapping the back box plays a skeleton animation whose completion callback closes the view.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import app.gameplay.ActionHandler;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Acts as help listener, skeleton animation listener and action handler. The animation callback
 * ends the view, and the action-handler callbacks step through the icon sequence.
 */
public class ViewHelpBeatEmUp extends GameView implements HelpActionListener, AnimationEventListener, ActionHandler {
    /**
     * When non-null, this view is told via onChildViewClosed once the closing animation completes;
     * otherwise Game.pushViewStack(508) is called.
     */
    public GameView parentView;
    /**
     * Drawn and updated beneath the help panel. setupViews creates one if none was passed in.
     */
    public ViewGameplay gameplayView;

    public Screen loadingScreen;
    public Screen currentScreen;

    /**
     * When true, setupViews runs inside the constructor and does not call onActivate itself. When
     * false, setup is deferred to the loading screen and this view also deallocates gameplayView.
     */
    public boolean loaded;

    public ControlButton upKickButton;
    public ControlButton downKickButton;
    public ControlButton grabButton;
    public ControlButton specialButton;
    public GUIObject leftArrow;
    public GUIObject rightArrow;


    /**
     * The order here is the index order used by selectedIndex: 0 up kick, 1 down kick, 2 grab, 3
     * special.
     */
    public ArrayList buttonList;
    /**
     * Holds the icons for the current move's sequence, and currentIndex points at the icon that
     * the next button press animates. It is empty until showActionSequence fills it.
     */
    public ArrayList uiButtonList;
    public int currentIndex;
    /**
     * Holds boxed Float x positions from buildPositions, aligned one-to-one with uiButtonList.
     */
    public ArrayList positionList;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Holds the skeleton bones button1 to button4, which anchor the four move buttons in
     * buttonList order.
     */
    public Bone buttonBones[];
    /**
     * The A/B pairs exist because each icon object has a single position, so a sequence that shows
     * the same icon twice, such as up then up, needs two objects.
     */
    public ControlButtonUI rightButtonA;
    public ControlButtonUI rightButtonB;
    public ControlButtonUI upButtonA;
    public ControlButtonUI upButtonB;
    public ControlButtonUI attackButton;

    /**
     * This is the move button whose help is currently shown. It stays null until onActivate first
     * sets it.
     */
    public ControlButton activeButton;

    /**
     * Kept in 0..3. update re-derives it from activeButton each frame, so the arrows step from
     * whichever button was last chosen, by tap or by arrow.
     */
    public int selectedIndex;

    public Bone arrowLeftBone;
    public Bone arrowRightBone;


    public Bone leftBone;

    /**
     * This is the left bone's local x captured after setup. update adds GameManager.offsetX to
     * this fixed base, so the offset never accumulates frame to frame.
     */
    public float baseX;

    {
        viewId = 532;
    }


    public ViewHelpBeatEmUp(boolean loaded, GameView parentView, ViewGameplay gameplayView) {
        this.loaded = loaded;
        this.parentView = parentView;
        this.gameplayView = gameplayView;

        // When deferred, the loading screen becomes currentScreen and receives this view, and
        // setupViews runs later through the runnable.
        if (!loaded) {
            loadingScreen = new ScreenViewLoadingHelper(new Runnable() {
                @Override
                public void run() {
                    setupViews();
                }
            },this);
            currentScreen = loadingScreen;
        } else {
            setupViews();
        }
    }

    private void setupViews() {

        PlayerHelpViewController.initialize();

        // The current level is set to 0 before a ViewGameplay may be constructed below.
        LevelInfo.setCurrentLevel(0);
        if (gameplayView == null) {
            gameplayView = new ViewGameplay(true);
        }

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/helpScreen", 1.0f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.setAnimation("idle", true);
        // Places the skeleton at half of GameManager.screenWidth and half of GameManager.screenHeight.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // Built from the skeleton, so pointerPressed can ask which bounding box, such as backBox,
        // lies under a tap.
        collision = new CollisionSpine(skeleton.skeleton);
        leftBone = skeleton.skeleton.findBone("left");
        // Bones are named from 1 while the array is indexed from 0, so buttonBones[0] is
        // "button1".
        buttonBones = new Bone[4];
        for (int i = 0; i < buttonBones.length; i++) {
            buttonBones[i] = skeleton.skeleton.findBone("button" + (i + 1));
        }

        SkeletonResources buttons = new SkeletonResources("Images/GUI/helpScreen/buttons", 1.0f);

        upKickButton = new ControlButton(buttons, "upKick", buttonBones[0], "upkick");
        downKickButton = new ControlButton(buttons, "downKick", buttonBones[1], "downkick");
        grabButton = new ControlButton(buttons, "grabNthrow", buttonBones[2], "grabAndThrow");
        specialButton = new ControlButton(buttons, "specialAttack", buttonBones[3], "specialAttack");

        // The skeleton is updated before the buttons' update() calls, so the bones handed to the
        // buttons have been updated first.
        skeleton.update();
        buttonList = new ArrayList();
        buttonList.add(upKickButton);
        buttonList.add(downKickButton);
        buttonList.add(grabButton);
        buttonList.add(specialButton);
        selectedIndex = 0;

        upKickButton.update();
        downKickButton.update();
        grabButton.update();
        specialButton.update();

        arrowLeftBone = skeleton.skeleton.findBone("arrow_left");
        arrowRightBone = skeleton.skeleton.findBone("arrow_right");

        // both arrows share the same normal and pressed bitmaps
        Bitmap[] leftArrowBitmaps = new Bitmap[2];
        Bitmap[] rightArrowBitmaps = new Bitmap[2];
        leftArrowBitmaps[0] = new Bitmap("Images/GUI/helpScreen/arrow.png");
        leftArrowBitmaps[1] = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        // The right arrow reuses the same two Bitmap objects as the left arrow rather than loading
        // them again.
        rightArrowBitmaps[0] = leftArrowBitmaps[0];
        rightArrowBitmaps[1] = leftArrowBitmaps[1];

        // Arrow positions are read once here from the bones' world coordinates and truncated to
        // int. This is why skeleton.update() must already have run.
        leftArrow = GUIObject.createButton(0, (int) arrowLeftBone.getWorldX(), (int) (arrowLeftBone.getWorldY()), leftArrowBitmaps);

        rightArrow = GUIObject.createButton(0, (int) arrowRightBone.getWorldX(), (int) (arrowRightBone.getWorldY()), rightArrowBitmaps);

        SkeletonResources UIbuttons = new SkeletonResources("Images/GUI/helpScreen/uiButtons", 0.8f);

        // Every icon starts at (0, 0); showActionSequence sets the real positions.
        rightButtonA = new ControlButtonUI(UIbuttons, "right", 0, 0);
        rightButtonB = new ControlButtonUI(UIbuttons, "right", 0, 0);
        upButtonA = new ControlButtonUI(UIbuttons, "up", 0, 0);
        upButtonB = new ControlButtonUI(UIbuttons, "up", 0, 0);
        attackButton = new ControlButtonUI(UIbuttons, "attack", 0, 0);

        uiButtonList = new ArrayList();

        skeleton.update();
        // A second skeleton.update() runs before baseX is captured, so the stored x reflects the
        // fully set-up skeleton.
        baseX = leftBone.getX();
        // In the deferred case nothing else activates the view after the runnable, so onActivate
        // is called here. In the loaded case it is left to the caller.
        if (!loaded) {
            onActivate();
        }
    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {
        // A release anywhere resets both arrows to state 0, which clears the pressed look set in
        // pointerPressed.
        if (currentScreen != null) currentScreen.pointerReleased(x, y, pointerId);
        else {
            leftArrow.state = 0;
            rightArrow.state = 0;
        }

    }

    @Override
    public void keyRepeated(int x, int y) {

    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {

    }

    @Override
    public void pointerPressed(int x, int y, int pointerId) {
        if (currentScreen != null) currentScreen.pointerPressed(x, y, pointerId);
        else {
            // The four move buttons follow the same pattern. Tapping a button other than the
            // active one plays the whoosh, the old button's exit, and the new button's click and
            // help. activeButton is reassigned either way, and selectedIndex catches up in the
            // next update.
            if (upKickButton.isPointInside(x, y)) {
                if (!activeButton.equals(upKickButton)) {
                    Game.playWhooshSound();
                    activeButton.playSelectedExit();
                    upKickButton.playClick();
                    upKickButton.showHelp(this);
                }
                activeButton = upKickButton;
            } else if (downKickButton.isPointInside(x, y)) {
                if (!activeButton.equals(downKickButton)) {
                    Game.playWhooshSound();
                    activeButton.playSelectedExit();
                    downKickButton.playClick();
                    downKickButton.showHelp(this);
                }
                activeButton = downKickButton;
            } else if (grabButton.isPointInside(x, y)) {
                if (!activeButton.equals(grabButton)) {
                    Game.playWhooshSound();
                    activeButton.playSelectedExit();
                    grabButton.playClick();
                    grabButton.showHelp(this);
                }
                activeButton = grabButton;
            } else if (specialButton.isPointInside(x, y)) {
                if (!activeButton.equals(specialButton)) {
                    Game.playWhooshSound();
                    activeButton.playSelectedExit();
                    specialButton.playClick();
                    specialButton.showHelp(this);
                }
                activeButton = specialButton;
            } else {
                // Arrows step selectedIndex by one and clamp it to 0..3. For example, at index 0 a
                // left tap gives -1, which becomes 0, so the same button stays active and nothing
                // is replayed.
                if (leftArrow.isInside(x, y)) {
                    Game.playTapSound();
                    leftArrow.setPressed();
                    selectedIndex--;
                } else if (rightArrow.isInside(x, y)) {
                    Game.playTapSound();
                    rightArrow.setPressed();
                    selectedIndex++;
                }

                if (selectedIndex < 0) selectedIndex = 0;
                else if (selectedIndex > 3) selectedIndex = 3;

                // This also runs for a tap that hits neither arrow. There selectedIndex still
                // matches activeButton after update, so cb equals activeButton and nothing
                // changes.
                ControlButton cb = getSelectedButton();

                if (!cb.equals(activeButton)) {
                    activeButton.playSelectedExit();
                    cb.showSelectedIdle();
                    cb.showHelp(this);
                    activeButton = cb;
                }
            }
            // The back-box test runs after the button handling for every tap. backClick is started
            // only if it is not already the current animation, so repeated taps do not restart it.
            if (collision.getBoundingBoxName(x, y).equalsIgnoreCase("backBox")) {
                if (skeleton.currentAnimation != PlatformService.getId("backClick")) {
                    skeleton.playAnimation(PlatformService.getId("backClick"), false);
                }
            }
        }
    }

    // x positions of totalCount items spaced ancSpacing apart and centred on ancX
    public static ArrayList buildPositions(float ancX, float ancSpacing, int totalCount) {
        ArrayList pos = new ArrayList();

        float firstPos;

        if (totalCount % 2 == 0) {
            float offSet = (ancSpacing * totalCount) / 2;
            firstPos = (ancX - offSet) + ancSpacing / 2;
        } else {
            firstPos = (ancX - (ancSpacing * (totalCount - 1)) / 2);
        }

        for (int i = 0; i < totalCount; i++) {
            pos.add((firstPos + ancSpacing * i));
        }


        return pos;
    }

    @Override
    public void showActionSequence(String s) {
        if (s.equalsIgnoreCase("upkick")) {
            currentIndex = 0;
            uiButtonList.clear();
            uiButtonList.add(upButtonA);
            uiButtonList.add(upButtonB);
            positionList = buildPositions((GameManager.screenWidth / 2.0f), 150, 2);
        } else if (s.equalsIgnoreCase("downkick")) {
            currentIndex = 0;
            uiButtonList.clear();
            uiButtonList.add(upButtonA);
            uiButtonList.add(attackButton);
            positionList = buildPositions((GameManager.screenWidth / 2.0f), 150, 2);
        } else if (s.equalsIgnoreCase("grabAndThrow")) {
            currentIndex = 0;
            uiButtonList.clear();
            uiButtonList.add(rightButtonA);
            uiButtonList.add(rightButtonB);
            positionList = buildPositions((GameManager.screenWidth / 2.0f), 150, 2);
        } else if (s.equalsIgnoreCase("specialAttack")) {
            currentIndex = 0;
            uiButtonList.clear();
            uiButtonList.add(attackButton);
            positionList = buildPositions((GameManager.screenWidth / 2.0f), 150, 1);
        }

        // Every icon is positioned first, then all are updated. Each icon's y is GameManager.screenHeight
        // * 0.68.
        for (int i = 0; i < uiButtonList.size(); i++) {
            ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(i);
            // positionList is indexed with the same i as uiButtonList, which holds because every
            // branch passes the number of icons it added as totalCount.
            buttonUI.setPosition((Float) positionList.get(i), GameManager.screenHeight * 0.68f);
        }

        for (int i = 0; i < uiButtonList.size(); i++) {
            ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(i);
            buttonUI.update();
        }
    }

    @Override
    public void performAction(String s) {
        if (s.equalsIgnoreCase("upkick")) {
            PlayerHelpViewController.upKick();
        } else if (s.equalsIgnoreCase("downkick")) {
            PlayerHelpViewController.downKick();
        } else if (s.equalsIgnoreCase("grabAndThrow")) {
            PlayerHelpViewController.grabAndThrow();
        } else if (s.equalsIgnoreCase("specialAttack")) {
            PlayerHelpViewController.specialAttack();
        }
    }

    @Override
    public void keyPressed(int x, int y) {

    }

    @Override
    public void keyReleased(int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Layering goes gameplay view first, then the skeleton panel, arrows and sequence icons,
        // with the four move buttons drawn last on top.
        if (currentScreen != null) currentScreen.draw(polygonSpriteBatch);
        else {

            gameplayView.draw(polygonSpriteBatch);

            SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
            leftArrow.paint(polygonSpriteBatch, 1, 1);
            // Both arrows share the same bitmaps; the paint calls differ only in the first factor,
            // 1 for the left arrow and -1 for the right.
            rightArrow.paint(polygonSpriteBatch, -1, 1);

            for (int i = 0; i < uiButtonList.size(); i++) {
                ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(i);
                buttonUI.draw(polygonSpriteBatch);
            }
            upKickButton.draw(polygonSpriteBatch);
            downKickButton.draw(polygonSpriteBatch);
            grabButton.draw(polygonSpriteBatch);
            specialButton.draw(polygonSpriteBatch);
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch, float gameTime) {
        if (currentScreen != null) currentScreen.drawBackground(polygonSpriteBatch);
        else gameplayView.drawBackground(polygonSpriteBatch, gameTime);
    }

    @Override
    public void draw3D(ModelBatch modelBatch) {

    }

    @Override
    public void onTextEntered(int key, String character) {

    }

    @Override
    public void onDialogResult(int key, int gameAction, String[] repString) {

    }

    @Override
    public void onActivate() {
        super.onActivate();
        // The previously active button is unselected first, so re-activation never leaves two
        // buttons looking selected.
        if (activeButton != null) {
            activeButton.showUnselected();
        }
        activeButton = upKickButton;
        activeButton.showSelectedIdle();
        PlayerHelpViewController.reset();

        PlayerUpgradeViewController.reset();
        // The controllers are reset before the up-kick demo starts. Player.setHelpActionListener
        // is set right after, so the player reports back to this view.
        PlayerHelpViewController.startAction(this,"upkick");
        Player.setHelpActionListener(this);
        for (int i = 0; i < uiButtonList.size(); i++) {
            ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(i);
            buttonUI.update();
        }
        // Map entities are reset before update() runs once, so the first frame draws from a fresh
        // map and a synced selectedIndex. The day and night switches are then looked up by name
        // from that reset map.
        PolygonMap.getInstance().resetEntities();
        update();

        Switch_v2 day_switch = (Switch_v2) PolygonMap.entitiesByName.get("Switch_day");
        Switch_v2 night_switch = (Switch_v2) PolygonMap.entitiesByName.get("Switch_night");

        day_switch.activate();
        night_switch.deactivate();
    }

    @Override
    public void buttonPressed(AG2Action action) {
        // Plays the click on the icon at currentIndex; the matching release moves the cursor on.
        ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(currentIndex);
        buttonUI.playClick();
    }

    @Override
    public void buttonReleased(AG2Action action) {
        ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(currentIndex);
        buttonUI.playIdle();
        // Advances and wraps past the last icon. With two icons the index goes 0, 1, 0, and with
        // one icon it stays at 0.
        currentIndex++;
        if (currentIndex > uiButtonList.size() - 1) currentIndex = 0;
    }

    @Override
    public void update() {
        if (currentScreen != null) currentScreen.update();
        else {
            // This derives selectedIndex from the active button. For example, after tapping grab
            // it becomes 2, so a right-arrow tap then selects special at 3.
            selectedIndex = buttonList.indexOf(activeButton);
            gameplayView.update();

            PlayerHelpViewController.update();
            skeleton.update();
            collision.update();
            // The bone is set from the fixed baseX plus the current GameManager.offsetX each
            // frame, so it tracks the offset without drifting.
            leftBone.setX(baseX + GameManager.offsetX);

            upKickButton.update();
            downKickButton.update();
            grabButton.update();
            specialButton.update();

            for (int i = 0; i < uiButtonList.size(); i++) {
                ControlButtonUI buttonUI = (ControlButtonUI) uiButtonList.get(i);
                buttonUI.update();
            }
        }
    }

    /**
     * Logs a menuImpression event with the balance of wallet currency 1 as a string and shows a
     * debug message for 4000. Any exception is printed and swallowed, so logging never interrupts
     * the caller.
     */
    public void logMenuImpression() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("menuImpression", dict, false);
            DebugScreenDisplay.showMessage("menuImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as logMenuImpression, under the event name controlsImpression.
     */
    public void logControlsImpression() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("controlsImpression", dict, false);
            DebugScreenDisplay.showMessage("controlsImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void setCurrentScreen(Screen screen) {
        currentScreen = screen;
    }

    @Override
    public void deallocate() {
        if (loadingScreen != null) loadingScreen.deallocate();
        loadingScreen = null;

        if (!loaded) {
            if (gameplayView != null) gameplayView.deallocate();
            gameplayView = null;
        }

        if (buttonList != null) buttonList.clear();
        buttonList = null;

        if (uiButtonList != null) uiButtonList.clear();
        uiButtonList = null;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        if (collision != null) collision.deallocate();
        collision = null;

        if (leftArrow != null) leftArrow.deallocate();
        leftArrow = null;

        if (rightArrow != null) rightArrow.deallocate();
        rightArrow = null;

        buttonBones = null;

        arrowLeftBone = null;
        arrowRightBone = null;

        activeButton = null;

        if (upKickButton != null) upKickButton.deallocate();
        upKickButton = null;

        if (downKickButton != null) downKickButton.deallocate();
        downKickButton = null;

        if (grabButton != null) grabButton.deallocate();
        grabButton = null;

        if (specialButton != null) specialButton.deallocate();
        specialButton = null;

        if (rightButtonA != null) rightButtonA.deallocate();
        rightButtonA = null;

        if (rightButtonB != null) rightButtonB.deallocate();
        rightButtonB = null;

        if (upButtonA != null) upButtonA.deallocate();
        upButtonA = null;

        if (upButtonB != null) upButtonB.deallocate();
        upButtonB = null;

        if (attackButton != null) attackButton.deallocate();
        attackButton = null;

        currentScreen = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        skeleton.setAnimation("idle", true);
        Player.setHelpActionListener(null);
        if (parentView != null) {
            parentView.onChildViewClosed();
        } else {
            Game.pushViewStack(508);
        }
    }

    /**
     * selectedIndex must be within 0..3. pointerPressed clamps it before calling this, and update
     * keeps it equal to activeButton's index.
     */
    public final ControlButton getSelectedButton() {
        return (ControlButton) buttonList.get(selectedIndex);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }
}
