package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;

import java.util.HashSet;

/**
 * Hands keyboard keys and controller input to the game session as key presses. Screens turn the
 * mapping off (setEnabled(false)) or block it while a menu or pop-up is up. A controller's stick
 * acts as the arrow keys. Keys held down are repeated to the session once per fixed step.
 */
public class InputMapper {
    // libGDX key codes of the arrow keys.
    public static final int KEY_UP = 19;
    public static final int KEY_DOWN = 20;
    public static final int KEY_LEFT = 21;
    public static final int KEY_RIGHT = 22;
    public static final float STICK_DEAD_ZONE = 0.5f;

    public static boolean enabled = true;
    public static boolean inputBlocked;
    public static boolean menuMode;
    public static InputMapper instance;

    public GameManager session;
    public Controller lastController;
    public final HashSet<Integer> heldKeys = new HashSet<Integer>();
    // Direction key each stick axis holds (0 for none), axes 0 (x) and 1 (y).
    public final int[] axisKeys = new int[2];
    public int repeatCount;

    public InputMapper(GameManager session) {
        this.session = session;
        instance = this;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
        if (!enable) {
            releaseAll();
        }
    }

    public static void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
        if (blocked) {
            releaseAll();
        }
    }

    public static void setMenuMode(boolean menu) {
        menuMode = menu;
    }

    public static void reset() {
        reset(true);
    }

    /**
     * Drops every held key and the blocks, and turns the mapping on or off.
     */
    public static void reset(boolean enable) {
        releaseAll();
        inputBlocked = false;
        menuMode = false;
        enabled = enable;
    }

    /**
     * Releases every key still held, so none stays pressed while input is off.
     */
    public static void releaseAll() {
        InputMapper mapper = instance;
        if (mapper == null) return;
        for (Integer keyCode : mapper.heldKeys.toArray(new Integer[0])) {
            mapper.keyUp(keyCode);
        }
        mapper.axisKeys[0] = 0;
        mapper.axisKeys[1] = 0;
    }

    public boolean accepts() {
        return enabled && !inputBlocked && session != null;
    }

    public void keyDown(int keyCode) {
        if (!accepts()) return;
        heldKeys.add(keyCode);
        session.keyPressed(keyCode, 0);
    }

    /**
     * A release reaches the session only for a key whose press did.
     */
    public void keyUp(int keyCode) {
        if (!heldKeys.remove(keyCode) || session == null) return;
        session.keyReleased(keyCode, 0);
    }

    public void buttonDown(Controller controller, int buttonCode) {
        noteController(controller);
        keyDown(buttonCode);
    }

    public void buttonUp(Controller controller, int buttonCode) {
        noteController(controller);
        keyUp(buttonCode);
    }

    public void axisMoved(Controller controller, int axisCode, float value) {
        noteController(controller);
        if (axisCode < 0 || axisCode > 1) return;
        int key = 0;
        if (value <= -STICK_DEAD_ZONE) {
            key = axisCode == 0 ? KEY_LEFT : KEY_UP;
        } else if (value >= STICK_DEAD_ZONE) {
            key = axisCode == 0 ? KEY_RIGHT : KEY_DOWN;
        }
        if (key == axisKeys[axisCode]) return;
        if (axisKeys[axisCode] != 0) {
            keyUp(axisKeys[axisCode]);
        }
        axisKeys[axisCode] = key;
        if (key != 0) {
            keyDown(key);
        }
    }

    /**
     * Tells the session when input comes from another controller than before.
     */
    public void noteController(Controller controller) {
        if (controller != lastController) {
            lastController = controller;
            if (session != null) {
                session.onControllerChanged(controller);
            }
        }
    }

    public void update() {
        if (heldKeys.isEmpty()) {
            repeatCount = 0;
            return;
        }
        if (!accepts()) return;
        repeatCount++;
        for (Integer keyCode : heldKeys.toArray(new Integer[0])) {
            session.keyRepeated(keyCode, repeatCount);
        }
    }
}
