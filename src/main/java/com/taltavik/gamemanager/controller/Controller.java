package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Base of the on-screen controls. The button modes are static and shared by every controller:
 * jump 1 and 2 standard (2 = layout editing, drawn pressed), 3 none, 4 power-up art, 5 alternate,
 * 6 special; shoot 2 layout editing, 3 action button; throw 7 shown, 8 hidden, 9 layout editing;
 * ControlMapping 3 outlines the touch areas. DpadController names them ...ButtonMode,
 * VirtualJoystick ...ButtonType: the setters keep both in step.
 *
 * The two controllers override the same events under two sets of names (paint/draw,
 * pointerPressed/onPointerDown, pointerDragged/onDrag, pointerReleased/onPointerUp,
 * resetControls/reset, createPoints/setDefaultPositions); the first of each pair forwards to the
 * second, and ControllerManager calls the first.
 */
public abstract class Controller {
    public static int jumpButtonMode = 1, shootButtonMode = 1, throwButtonMode = 8, ControlMapping = 1;
    public static int jumpButtonType = 1, shootButtonType = 1;

    public ControllerListener listener;
    /** 2 = DpadController, 3 = VirtualJoystick. */
    public int controllerType;
    public ShootTrigger shootHandler = new ShootTrigger(this);
    /** The same trigger under the name VirtualJoystick uses. */
    public ShootTrigger shootListener = shootHandler;

    /** Mode of the jump button. */
    public static void setMode(int mode) {
        jumpButtonMode = mode;
        jumpButtonType = mode;
    }

    /** Mode of the throw (power-up) button: 7 shown, 8 hidden. */
    public static void setLayout(int layout) {
        throwButtonMode = layout;
    }

    /**
     * Whether (x, y) lies in the bitmap's box centred on position, edges included.
     */
    public static boolean isInsideBitmap(Bitmap bitmap, Vector22 position, int x, int y) {
        if (bitmap == null || position == null) return false;
        return x >= position.x - bitmap.getWidth() / 2f && x <= position.x + bitmap.getWidth() / 2f
                && y >= position.y - bitmap.getHeight() / 2f && y <= position.y + bitmap.getHeight() / 2f;
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        draw(polygonSpriteBatch);
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void pointerPressed(int pointer, int x, int y) {
        onPointerDown(pointer, x, y);
    }

    public void onPointerDown(int pointer, int x, int y) {
    }

    public void pointerDragged(int pointer, int x, int y) {
        onDrag(pointer, x, y);
    }

    public void onDrag(int pointer, int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
        onPointerUp(pointer, x, y);
    }

    public void onPointerUp(int pointer, int x, int y) {
    }

    /** Releases every button and drag. */
    public void resetControls() {
        reset();
    }

    public void reset() {
    }

    /** Places the buttons at their default positions. */
    public void createPoints() {
        setDefaultPositions();
    }

    public void setDefaultPositions() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    /** The tutorial asks the controls to point out this action (null: none). */
    public void onActionSelected(AG2Action action, String param) {
    }

    public void onActivate(int playerNum) {
    }

    public void onDeactivate(int playerNum) {
    }

    public abstract void savePositions();

    public abstract void update();

    public abstract void deallocate();

    /**
     * The shoot button: press and release reach the listener as SHOOT. A second press within half
     * a second sets comboPressed (ControllerManager.isInputLocked); the release of such a double
     * tap is sent once the window ends with the button up.
     */
    public static class ShootTrigger {
        public Controller owner;
        public FrameTimer timer = new FrameTimer(0.5f);
        public int pressCount;
        public boolean held, comboPressed;

        public ShootTrigger(Controller owner) {
            this.owner = owner;
        }

        public void onPress() {
            held = true;
            if (owner.listener == null) return;
            owner.listener.onActionPressed(AG2Action.SHOOT);
            pressCount++;
            timer.restart();
            if (pressCount > 1) {
                comboPressed = true;
            }
        }

        public void onRelease() {
            held = false;
            if (owner.listener == null) return;
            if (!comboPressed) {
                owner.listener.onActionReleased(AG2Action.SHOOT);
            }
        }

        public void onPressed() {
            onPress();
        }

        public void onReleased() {
            onRelease();
        }

        public void update() {
            if (timer.tick()) {
                if (comboPressed && !held && owner.listener != null) {
                    owner.listener.onActionReleased(AG2Action.SHOOT);
                }
                reset();
            }
        }

        public void reset() {
            timer.stop();
            pressCount = 0;
            comboPressed = false;
        }
    }
}
