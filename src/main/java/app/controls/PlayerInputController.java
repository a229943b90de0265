/*
 * Keyboard controller of kind 1 that turns the game's key codes into listener actions. onKeyPress
 * sends onPress and onKeyHold sends onHold for the same codes, except 125, which exists only on
 * the hold side. Key 150 goes through InputManager's trigger path instead, so its press and
 * release pass through ActionTrigger timing. render draws two HUD bitmaps at fixed fractions of
 * the screen, while the touch, show, hide, deactivate and tick hooks do nothing.
 */
package app.controls;

import app.hud.HudBitmaps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerInputController extends InputController {
    /**
     * Centres of the two HUD buttons drawn by render. They are computed once at construction, so
     * they do not follow later changes to the screen size.
     */
    public final Vector22 leftButton, rightButton;

    public PlayerInputController() {
        kind = 1;
        // Buttons sit at 31.8% and 71.8% of screenWidth, both at 1.1 * screenHeight. For example,
        // 800 by 480 gives (254.4, 528) and (574.4, 528).
        leftButton = new Vector22(GameManager.screenWidth * .318f, GameManager.screenHeight * 1.1f);
        rightButton = new Vector22(GameManager.screenWidth * .718f, GameManager.screenHeight * 1.1f);

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void deactivate() {

    }

    /**
     * Draws HudBitmaps' first image at leftButton and its third image at rightButton on each
     * render call.
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {

        HudBitmaps.paintFirst(spriteBatch, leftButton);
        HudBitmaps.paintThird(spriteBatch, rightButton);
    }

    @Override
    public void onTick() {

    }

    // Key codes are the game's own input codes.
    @Override
    public void onKeyPress(int key) {
        // Codes without a case are ignored. Every case except 150 sends its action only when a
        // listener is set.
        switch (key) {
            case 176:
                // The second HUD flag is cleared even when no listener is set, before JUMP is
                // reported.
                HudBitmaps.clearSecondFlag();
                if (listener != null)
                    listener.onPress(AG2Action.JUMP);

                break;
            case 175:
                if (listener != null)
                    listener.onPress(AG2Action.CYCLE_GUNS);
                break;
            case 131:
                if (listener != null)
                    listener.onPress(AG2Action.PAUSE);
                break;
            case 104:
                if (listener != null)
                    listener.onPress(AG2Action.SELECT_GUN_1);
                break;
            case 105:
                if (listener != null)
                    listener.onPress(AG2Action.SELECT_GUN_2);
                break;
            case 106:
                if(listener !=null)
                    listener.onPress(AG2Action.SELECT_GUN_3);
                break;
            case 114:
                if (listener != null)
                    listener.onPress(AG2Action.UP);
                break;
            case 117:
                if (listener != null)
                    listener.onPress(AG2Action.RIGHT);
                break;

            case 179:
                if (listener != null)
                    listener.onPress(AG2Action.STOP_PLAYER);
                break;
            case 150:
                // Key 150 presses the attack trigger, as the attack button does.
                HudBitmaps.clearFourthFlag();
                // pressTrigger acts on the controller stored as player 1, not necessarily this
                // one, and does nothing while InputManager is paused. The trigger then reports
                // onPress to that controller's listener.
                InputManager.pressTrigger();
                break;
            case 155:
                if (listener != null)
                    listener.onPress(AG2Action.THROW);
                break;
            case 116:
                if (listener != null)
                    listener.onPress(AG2Action.LEFT);
                break;
            case 115:
                if (listener != null)
                    listener.onPress(AG2Action.DOWN);
                break;
        }
    }

    @Override
    public void onKeyHold(int key) {

        // Mirrors onKeyPress with onHold calls, plus code 125 for CHARGE_GUN, which has no press
        // case. The last case needs no break because nothing follows it.
        switch (key) {

            case 125:
                if (listener != null)
                    listener.onHold(AG2Action.CHARGE_GUN);
                break;
            case 176:

                if (listener != null)
                    listener.onHold(AG2Action.JUMP);
                break;
            case 175:

                if (listener != null)
                    listener.onHold(AG2Action.CYCLE_GUNS);
                break;
            case 155:
                if (listener != null)
                    listener.onHold(AG2Action.THROW);
                break;
            case 179:
                if (listener != null)
                    listener.onHold(AG2Action.STOP_PLAYER);
                break;
            // Releasing through InputManager lets ActionTrigger decide whether onHold is sent now
            // or deferred to its timer.
            case 150:
                // Letting go of key 150 releases the attack trigger, as the attack button does.
                InputManager.releaseTrigger();
                break;
            case 131:
                if (listener != null)
                    listener.onHold(AG2Action.PAUSE);
                break;
            case 104:
                if (listener != null)
                    listener.onHold(AG2Action.SELECT_GUN_1);
                break;
            case 105:
                if (listener != null)
                    listener.onHold(AG2Action.SELECT_GUN_2);
                break;
            case 106:
                if (listener != null)
                    listener.onHold(AG2Action.SELECT_GUN_3);
                break;
            case 116:
                if (listener != null)
                    listener.onHold(AG2Action.LEFT);
                break;
            case 117:
                if (listener != null)
                    listener.onHold(AG2Action.RIGHT);
                break;
            case 114:
                if (listener != null)
                    listener.onHold(AG2Action.UP);
                break;
            case 115:
                if (listener != null)
                    listener.onHold(AG2Action.DOWN);
        }
    }

    /**
     * Touch input is not handled by this controller.
     */
    @Override
    public void onTouchDown(int pointerID, int touchX, int touchY) {

    }

    @Override
    public void onTouchDrag(int pointerID, int touchX, int touchY) {

    }

    @Override
    public void onTouchUp(int pointerID, int touchX, int touchY) {

    }

    /**
     * Passes cancellation straight to the listener. InputManager calls this on pause, in cancelAll
     * and cancelOne, and before swapping controllers.
     */
    @Override
    public void cancel() {
        if (listener != null)
            listener.cancel();

    }
}
