/*
 * Static registry that routes platform input to per-player InputControllers, held in controllers
 * under their player number. Most routing methods fetch one entry, do nothing while paused or when
 * that entry is missing, and otherwise forward the call. updateAll, renderAll, cancelAll and
 * disposeAll walk every entry. The controller class in each slot is swapped at run time; each swap
 * cancels and deactivates the old object and carries its listener over. Methods that read
 * controllers without a null check need initControllers to have run first, and the remaining
 * shortcuts set or step back the shared InputController values.
 */
package app.controls;

import util.EntryIterator;
import util.PropertyMap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.inputmapping.AG2Action;

public class InputManager {

    /**
     * Maps player number to InputController. Entry 1 is the primary player and is the one used by
     * every touch, trigger, command, show and reset-primary call.
     */
    public static PropertyMap controllers;

    public boolean dirty = false;
    /**
     * While true, routing methods drop events; only resume, and initControllers through it, set it
     * back to false.
     */
    public static boolean paused;


    public static void setModeTwo() {
        InputController.setMode(2);
    }

    public static void setPoseNine() {
        InputController.setPose(9);
    }

    public static void setLevelThree() {
        InputController.setLevel(3);
    }

    public static void setAimOne() {
        InputController.setAim(1);
    }

    public static void setAimTwo() {
        InputController.setAim(2);
    }

    public static void restoreMode() {
        InputController.setMode(InputController.prevMode);
    }

    public static void restoreLevel() {
        InputController.setLevel(InputController.prevLevel);
    }

    public static void restorePose() {
        InputController.setPose(InputController.prevPose);
    }

    public static void restoreAim() {
        InputController.setAim(InputController.prevAim);
    }


    public static void clearAll() {
    }

    public static void resetAll() {
        resetListeners();
    }


    public static void dispatchCommand(AG2Action action, String parameters) {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return;
        controller.onCommand(action, parameters);
    }


    /**
     * Ticks every controller, which advances its trigger timer. The whole loop is skipped while
     * paused, so a deferred trigger hold waits until resume.
     */
    public static void updateAll() {
        if (controllers == null) return;

        if(paused) return;

        EntryIterator e = controllers.keyIterator();
        while (e.hasNext()) {
            Integer pID = ((Integer) e.next());
            InputController controller = (InputController) controllers.get(pID);
            controller.tick();
        }
    }


    public static void initialize() {
    }

    /** The attack button is pressed: player 1's trigger is pressed (it tells the player). */
    public static void pressTrigger() {
        InputController controller = (InputController) controllers.get(1);
        if (controller != null && !paused) controller.trigger.press();
    }

    /** The attack button is let go: player 1's trigger is released. */
    public static void releaseTrigger() {
        InputController controller = (InputController) controllers.get(1);
        if (controller != null && !paused) controller.trigger.release();
    }

    public static void disposeAll() {
        if (controllers == null) return;

        EntryIterator e = controllers.keyIterator();
        while (e.hasNext()) {
            Integer pID = ((Integer) e.next());
            InputController controller = (InputController) controllers.get(pID);
            if (controller != null) {
                controller.deactivate();
                controller.setListener(null);
            }

        }
        controllers = null;
    }

    /**
     * Cancels the player's controller only when not already paused, so repeated calls do not
     * cancel twice; paused is set either way.
     */
    public static void pauseControl(int playerNum) {
        InputController controller = (InputController) controllers.get(playerNum);
        if (controller != null && !paused)
            controller.cancel();
        paused = true;
    }


    public static void resume() {
        paused = false;
    }


    /**
     * Order matters. disposeAll deactivates and detaches the old controllers, then a
     * PlayerInputController is placed at slot 1. resetAll then replaces it with
     * HudControls(false), carrying over its listener, which is none at this point, and resume
     * clears the pause.
     */
    public static void initControllers(boolean activate) {
        disposeAll();

        controllers = new PropertyMap();

        controllers.put(1, new PlayerInputController());

        resetAll();
        resume();
    }

    /**
     * True while player 1's trigger has seen a second press since its last reset, that is, while
     * its deferred onHold has not yet fired.
     */
    public static boolean hasPendingTrigger() {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return false;
        return controller.trigger != null && controller.trigger.longPress;
    }

    /**
     * On desktop, a key sent to a controller whose kind is not 1 first swaps every slot to a
     * PlayerInputController. The slot is then read again so the key reaches the new controller.
     */
    public static void onKeyDown(int key, int playerNum) {
        InputController controller = (InputController) controllers.get(playerNum);
        if (controller != null && controller.kind != 1) {
            if (!paused && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                resetToDesktop();
                controller = (InputController) controllers.get(playerNum);
            }
        }
        if (controller == null || paused) return;
        controller.onKeyPress(key);
    }

    public static void onKeyHold(int key, int playerNum) {
        if (controllers == null) return;

        InputController controller = (InputController) controllers.get(playerNum);

        if (controller == null || paused) return;
        controller.onKeyHold(key);
    }


    /**
     * Draws only when the current canvas has priority 500. Entries are rendered without a null
     * check, so every slot must hold a controller here.
     */
    public static void renderAll(PolygonSpriteBatch spritebatch) {
        if (GameManager.currentCanvas.priority != 500) return;

        if (controllers == null || paused) return;

        EntryIterator e = controllers.keyIterator();
        while (e.hasNext()) {
            Integer pID = ((Integer) e.next());
            InputController controller = (InputController) controllers.get(pID);
            controller.render(spritebatch);
        }
    }

    public static void onTouchDown(int pointerID, int touchX, int touchY) {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return;
        controller.onTouchDown(pointerID, touchX, touchY);
    }

    /**
     * A drag on a controller whose kind is not 2 first runs resetAll, which swaps every slot for a
     * HudControls(false) that keeps the old listener. Slot 1 is then read again so the drag
     * reaches the new controller.
     */
    public static void onTouchDrag(int pointerID, int touchX, int touchY) {
        InputController controller = (InputController) controllers.get(1);
        if (controller != null && controller.kind != 2) {
            if (!paused) {
                resetAll();
                controller = (InputController) controllers.get(1);
            }
        }
        if (controller == null || paused) return;
        controller.onTouchDrag(pointerID, touchX, touchY);
    }

    public static void onTouchUp(int pointerID, int touchX, int touchY) {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return;
        controller.onTouchUp(pointerID, touchX, touchY);
    }

    public static void cancelOne(int playerNum) {
        InputController controller = (InputController) controllers.get(playerNum);
        if (controller == null || paused) return;
        controller.cancel();
    }


    /**
     * An exception thrown while cancelling is printed and swallowed; it ends the loop early but
     * does not reach the caller.
     */
    public static void cancelAll() {

        try {
            if (controllers == null) return;

            EntryIterator e = controllers.keyIterator();
            while (e.hasNext()) {
                Integer pID = ((Integer) e.next());
                InputController controller = (InputController) controllers.get(pID);
                if (controller != null) controller.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onEnterFrame() {
    }


    public static void onExitFrame() {
    }

    public static void onResume() {
    }


    public static void onSuspend() {
    }

    public static void onDispose() {
    }


    public static void showPrimary() {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return;
        controller.onShow();
    }

    /**
     * Hides player 1's controls, then steps each shared value back once. A restore calls the
     * setter, which stores the current value as prev, so a second restore undoes the first. For
     * example, from aim 1, setAimTwo gives aim 2 with prev 1, restoreAim gives aim 1 with prev 2,
     * and restoreAim again gives aim 2.
     */
    public static void resetPrimary() {
        InputController controller = (InputController) controllers.get(1);
        if (controller == null || paused) return;
        controller.onHide();
        restoreAim();
        restoreMode();
        restorePose();
        restoreLevel();
    }

    /**
     * Replaces each slot with a new HudControls(false). The old controller is cancelled and
     * deactivated and its listener moves to the replacement; a slot holding null gets a
     * replacement with no listener. The entry is removed through the iterator before the new one
     * is put under the same key.
     */
    public static void resetListeners() {


        EntryIterator e = controllers.keyIterator();

        while (e.hasNext()) {

            Integer pID = ((Integer) e.next());
            InputController input = (InputController) controllers.get(pID);
            if (input != null) {
                input.cancel();
                input.deactivate();
            }

            InputListener listener = input == null ? null : input.listener;

            InputController replacement = new HudControls(false);
            replacement.setListener(listener);

            e.remove();
            controllers.put(pID, replacement);
        }

    }

    /**
     * Makes the same swap as resetListeners, but each slot gets a new PlayerInputController, the
     * kind 1 controller that onKeyDown expects.
     */
    public static void resetToDesktop() {

        EntryIterator e = controllers.keyIterator();

        while (e.hasNext()) {

            Integer pID = ((Integer) e.next());
            InputController input = (InputController) controllers.get(pID);
            if (input != null) {
                input.cancel();
                input.deactivate();
            }

            InputListener listener = input == null ? null : input.listener;

            InputController replacement = new PlayerInputController();
            replacement.setListener(listener);

            e.remove();
            controllers.put(pID, replacement);
        }

    }

    /**
     * A missing slot gets a new PlayerInputController holding the listener. Otherwise the existing
     * controller's listener is replaced, even with null.
     */
    public static void setListener(InputListener listener, int playerNum) {
        InputController input = (InputController) controllers.get(playerNum);
        if (input == null) {
            input = new PlayerInputController();
            input.setListener(listener);
            controllers.put(playerNum, input);
            return;
        }
        input.setListener(listener);
    }
}
