package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.inputmapping.AG2Action;

import java.util.LinkedHashMap;

/**
 * Builds, feeds and draws the on-screen controls of the gameplay view. One controller per player
 * number; touches, keys and tutorial selections reach player 1's, as the gameplay view has one
 * set of on-screen controls.
 */
public class ControllerManager {
    public static LinkedHashMap<Integer, Controller> controllers = new LinkedHashMap<>();

    public static Controller getController() {
        return controllers.get(1);
    }

    /**
     * Drops the old controls and gives player 1 a new DpadController, keeping its listener.
     * hasToBePacked packs its bitmaps into the HUD atlas.
     */
    public static void init(boolean hasToBePacked) {
        Controller old = getController();
        ControllerListener listener = old == null ? null : old.listener;
        deallocate();
        Controller controller = new DpadController(hasToBePacked);
        controller.setListener(listener);
        controllers.put(1, controller);
    }

    /**
     * The player's actions come from the controller of its player number (one is built if that
     * player has none).
     */
    public static void attachPlayer(ControllerListener listener, int playerNum) {
        Controller controller = controllers.get(playerNum);
        if (controller == null) {
            controller = new DpadController(false);
            controllers.put(playerNum, controller);
        }
        controller.setListener(listener);
        controller.onActivate(playerNum);
    }

    /**
     * The listener's controls are released and stop sending it actions.
     */
    public static void removeListener(ControllerListener listener) {
        for (Integer playerNum : controllers.keySet()) {
            Controller controller = controllers.get(playerNum);
            if (controller != null && controller.listener == listener) {
                controller.resetControls();
                controller.onDeactivate(playerNum);
                controller.setListener(null);
            }
        }
    }

    /**
     * Re-reads the connected gamepads' input: every held button and direction of the on-screen
     * controls is released, so the two do not fight over the player.
     */
    public static void connectControllers() {
        resetInputs();
    }

    public static void update() {
        for (Controller controller : controllers.values()) {
            controller.shootHandler.update();
            controller.update();
        }
    }

    public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
        for (Controller controller : controllers.values()) {
            controller.paint(polygonSpriteBatch);
        }
    }

    public static void pointerPressed(int pointer, int x, int y) {
        Controller controller = getController();
        if (controller != null) controller.pointerPressed(pointer, x, y);
    }

    public static void pointerDragged(int pointer, int x, int y) {
        Controller controller = getController();
        if (controller != null) controller.pointerDragged(pointer, x, y);
    }

    public static void pointerReleased(int pointer, int x, int y) {
        Controller controller = getController();
        if (controller != null) controller.pointerReleased(pointer, x, y);
    }

    public static void keyPressed(int keyCode, int status) {
        Controller controller = getController();
        if (controller != null) controller.onKeyPressed(keyCode);
    }

    public static void keyReleased(int keyCode, int status) {
        Controller controller = getController();
        if (controller != null) controller.onKeyReleased(keyCode);
    }

    /**
     * Hands the tutorial's selected action (e.g. THROW, "specialAttack") back to the controls.
     */
    public static void restoreButton(AG2Action action, String param) {
        Controller controller = getController();
        if (controller != null) controller.onActionSelected(action, param);
    }

    /**
     * True while player 1's shoot button was pressed twice within its window (a combo).
     */
    public static boolean isInputLocked() {
        Controller controller = getController();
        return controller != null && controller.shootHandler.comboPressed;
    }

    public static boolean isControllerActive() {
        return isInputLocked();
    }

    /**
     * Releases every button of every controller.
     */
    public static void resetInputs() {
        for (Controller controller : controllers.values()) {
            controller.resetControls();
            controller.shootHandler.reset();
        }
    }

    public static void reset() {
        resetInputs();
    }

    public static void resetControllerState() {
        resetInputs();
    }

    public static void deallocate() {
        for (Controller controller : controllers.values()) {
            controller.deallocate();
            controller.setListener(null);
        }
        controllers.clear();
    }
}
