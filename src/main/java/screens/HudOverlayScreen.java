package screens;

import app.controls.InputManager;
import app.credits.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

/**
 * The adjust-controls screen (id 403) the pause menu's controls button opens. While it shows, the
 * on-screen controls are in their layout-editing look (InputController mode and aim 2, pose 9,
 * level 3: every button pressed, with its touch box and label), and HudControls moves a button
 * the player grabs instead of pressing it. Back (or the back key) returns to the pause screen;
 * leaving the screen keeps the layout (HudControls.onHide writes the positions to Prefs) and
 * gives the four states their earlier values. Reset puts the buttons at their default places.
 */
public class HudOverlayScreen extends GameScreen {
    public Button backButton;
    public Button resetButton;
    /** Set while the controls are in layout editing, so the earlier states are saved only once. */
    public boolean editing;

    public HudOverlayScreen(int canvasID, GameView eventManager) {
        super(canvasID, eventManager, "ScreenAdjustControls");
        GameAssets.loadControlsBitmaps();
        // Back in the top left corner, reset in the top right one.
        backButton = Button.create(1, (int) (GameManager.xOffset + 150.0f), 100, new Bitmap[]{GameAssets.controlsBackBitmap, GameAssets.controlsBackPressedBitmap});
        resetButton = Button.create(2, (int) (GameManager.screenWidth - GameManager.xOffset - 150.0f), 100, new Bitmap[]{GameAssets.resetBitmap, GameAssets.resetPressedBitmap});
    }

    /** Back to the pause screen; leaving (onPause) keeps the layout. */
    public final void goBack() {
        GameplayView.setHudOverlay(GameplayView.pauseScreen);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int id, int x, String[] args) {
    }

    @Override
    public void onLoad() {
    }

    /**
     * Entering: the controls switch to layout editing.
     */
    @Override
    public void onUnload() {
        if (!editing) {
            InputManager.setModeTwo();
            InputManager.setAimTwo();
            InputManager.setPoseNine();
            InputManager.setLevelThree();
            editing = true;
        }
        backButton.state = 0;
        resetButton.state = 0;
    }

    /**
     * Leaving: HudControls.onHide saves the positions and the four states go back.
     */
    @Override
    public void onPause() {
        if (editing) {
            InputManager.resetPrimary();
            editing = false;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onKeyDown(int keyCode) {
        // 4 is the back key.
        if (keyCode == 4) {
            goBack();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderBack(PolygonSpriteBatch spriteBatch) {
        GameplayView.getGameplay().renderBack(spriteBatch);
    }

    @Override
    public void renderFront(PolygonSpriteBatch spriteBatch) {
        InputManager.renderAll(spriteBatch);
        backButton.render(spriteBatch);
        resetButton.render(spriteBatch);
    }

    /**
     * A drag moves the button this pointer grabbed (HudControls.onTouchDown in layout editing).
     */
    @Override
    public void onPointerMove(int pointer, int x, int y) {
        InputManager.onTouchDown(pointer, x, y);
    }

    /**
     * A press on back or reset shows it pressed; any other press grabs the control under it
     * (HudControls.onTouchDrag in layout editing).
     */
    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (backButton.contains(x, y)) {
            backButton.onClick();
            SoundManager.playEffect(157, false);
        } else if (resetButton.contains(x, y)) {
            resetButton.onClick();
            SoundManager.playEffect(157, false);
        } else {
            InputManager.onTouchDrag(pointer, x, y);
        }
    }

    /**
     * The grabbed control is let go; a release on a pressed button takes its action.
     */
    @Override
    public void onPointerUp(int pointer, int x, int y) {
        InputManager.onTouchUp(pointer, x, y);
        if (backButton.state == 1) {
            backButton.onClick();
            if (backButton.contains(x, y)) {
                goBack();
            }
        }
        if (resetButton.state == 1) {
            resetButton.onClick();
            if (resetButton.contains(x, y)) {
                // HudControls.onShow lays the buttons out at their default places.
                InputManager.showPrimary();
            }
        }
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void dispose() {
        if (backButton != null) {
            backButton.dispose();
        }
        backButton = null;
        if (resetButton != null) {
            resetButton.dispose();
        }
        resetButton = null;
        super.dispose();
    }
}
