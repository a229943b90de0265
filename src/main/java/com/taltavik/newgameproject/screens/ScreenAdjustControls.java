package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * The adjust-controls screen (id 403) the pause menu's controls button opens, for the older
 * gameplay view (twin of screens.HudOverlayScreen). While it shows, the on-screen controls are in
 * their layout-editing look (jump and shoot mode 2, throw 9, mapping 3: every button pressed, with
 * its touch box and label), and the controller moves a button the player grabs instead of
 * pressing it. Back (or the back key) returns to the pause screen; leaving the screen saves the
 * layout (Controller.savePositions) and gives the modes their earlier values. Reset puts the
 * buttons at their default places.
 */
public class ScreenAdjustControls extends Screen {
    public GUIObject backButton;
    public GUIObject resetButton;
    /** Set while the controls are in layout editing, so the earlier modes are saved only once. */
    public boolean editing;
    public int savedJumpMode, savedJumpType, savedShootMode, savedShootType, savedThrowMode, savedMapping;

    public ScreenAdjustControls(int id, GameView gameView) {
        super(id, gameView, "ScreenAdjustControls");
        BitmapCacher.loadControlsScreenBitmaps();
        // Back in the top left corner, reset in the top right one.
        backButton = GUIObject.createButton(1, (int) (GameManager.offsetX + 150.0f), 100, new Bitmap[]{BitmapCacher.backButtonBitmap, BitmapCacher.backPressedBitmap});
        resetButton = GUIObject.createButton(2, (int) (GameManager.screenWidth - GameManager.offsetX - 150.0f), 100, new Bitmap[]{BitmapCacher.resetButtonBitmap, BitmapCacher.resetPressedBitmap});
    }

    /** Back to the pause screen; leaving (onExit) saves the layout. */
    public final void goBack() {
        ViewGameplay.queueScreenSwitch(ViewGameplay.pauseScreen);
    }

    @Override
    public void onEnter() {
        if (!editing) {
            savedJumpMode = Controller.jumpButtonMode;
            savedJumpType = Controller.jumpButtonType;
            savedShootMode = Controller.shootButtonMode;
            savedShootType = Controller.shootButtonType;
            savedThrowMode = Controller.throwButtonMode;
            savedMapping = Controller.ControlMapping;
            Controller.setMode(2);
            Controller.shootButtonMode = 2;
            Controller.shootButtonType = 2;
            Controller.setLayout(9);
            Controller.ControlMapping = 3;
            editing = true;
        }
        backButton.state = 0;
        resetButton.state = 0;
    }

    @Override
    public void onExit() {
        if (!editing) {
            return;
        }
        Controller controller = ControllerManager.getController();
        if (controller != null) {
            controller.savePositions();
        }
        Controller.jumpButtonMode = savedJumpMode;
        Controller.jumpButtonType = savedJumpType;
        Controller.shootButtonMode = savedShootMode;
        Controller.shootButtonType = savedShootType;
        Controller.throwButtonMode = savedThrowMode;
        Controller.ControlMapping = savedMapping;
        editing = false;
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        ControllerManager.paint(polygonSpriteBatch);
        backButton.paint(polygonSpriteBatch);
        resetButton.paint(polygonSpriteBatch);
    }

    /**
     * A press on back or reset shows it pressed; any other press grabs the control under it.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (backButton.contains(x, y)) {
            Game.playTapSound();
            backButton.setPressed();
        } else if (resetButton.contains(x, y)) {
            Game.playTapSound();
            resetButton.setPressed();
        } else {
            ControllerManager.pointerPressed(pointer, x, y);
        }
    }

    /** A drag moves the control this pointer grabbed. */
    @Override
    public void pointerDragged(int pointer, int x, int y) {
        ControllerManager.pointerDragged(pointer, x, y);
    }

    /**
     * The grabbed control is let go; a release on a pressed button takes its action.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {
        ControllerManager.pointerReleased(pointer, x, y);
        if (backButton.state == 1) {
            backButton.state = 0;
            if (backButton.contains(x, y)) {
                goBack();
            }
        }
        if (resetButton.state == 1) {
            resetButton.state = 0;
            Controller controller = ControllerManager.getController();
            if (resetButton.contains(x, y) && controller != null) {
                controller.createPoints();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void destroy() {
        if (backButton != null) {
            backButton.deallocate();
        }
        backButton = null;
        if (resetButton != null) {
            resetButton.deallocate();
        }
        resetButton = null;
        super.destroy();
    }
}
