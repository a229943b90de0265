/*
 * Draws and drives an on-screen touch controller made of a movable stick and separate shoot and
 * jump buttons. When both Controller.shootButtonType and Controller.jumpButtonType are 2, touches
 * move these widgets, and savePositions and loadSavedPositions keep their layout in Storage. In
 * every other case, touches press the buttons and drag the stick knob. Each update turns the
 * knob's offset from the base into a snapped angle, and that angle into press and release events
 * for the listener, while shoot events go to shootListener. The constructor must load bitmaps
 * before setup, because default positions and the stick radius are read from the base bitmap's
 * size.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import app.storage.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

public class VirtualJoystick extends Controller {
    public Vector22 outerCircle;           //Static portion of the joystick

    public Vector22 innerCircle; //Draggable portion of the joystick
    public Vector22 jumpPoint; //Jump
    public Vector22 shootPoint;
    /**
     * Pointer id of the touch that grabbed the stick; onDrag and handlePointerRelease only act on
     * this pointer.
     */
    public int pointerOnJoyStick;
    public int jumpPointer;
    public int shootPointer;
    public boolean pointerOnJoyStickTouched;
    public boolean jumpButtonPressed;
    public boolean shootButtonPressed;
    /**
     * Largest distance the knob may move from the base centre; setDefaultPositions sets it to half
     * the base bitmap's width.
     */
    public int radius;



    /**
     * True while a touch is holding the stick; drawStick uses it to choose full or idle knob
     * alpha.
     */
    public boolean pointerPressOnJoyStick;
    public boolean isJumpDragging;

    public int jumpButtonDragPointer;
    public boolean isShootDragging;
    public int shootButtonDragPointer;
    public boolean isJoyStickDragging;
    public int joystickDragPointer;
    public Bitmap stickBaseBitmap;
    public Bitmap stickKnobBitmap;
    public Bitmap jumpBitmap;
    public Bitmap jumpPressedBitmap;

    public Bitmap altJumpBitmap;
    public Bitmap altJumpPressedBitmap;
    public Bitmap defaultAltJumpBitmap;
    public Bitmap defaultAltJumpPressedBitmap;


    public Bitmap shootBitmap;
    public Bitmap shootPressedBitmap;
    public Bitmap shootDisabledBitmap;
    public Bitmap shootDisabledPressedBitmap;
    public Bitmap altShootBitmap;
    public Bitmap altShootPressedBitmap;

    /**
     * Scale for drawing a button's pressed image.
     */
    public final float pressScale = 1.2f;
    /**
     * Half-size multiplier for button hit boxes, for separateButtons spacing and for the
     * layout-edit outline rectangles.
     */
    public final float jumpScale = 1.5f;
    /**
     * Half-size multiplier for the stick's press box; with a 100 px wide base it gives 50 * 3.5 =
     * 175 px each side of the centre.
     */
    public final float hitScale = 3.5f;
    public final float stickScale = 1.15f;

    public boolean isLocked;
    /**
     * Alpha for the knob while no touch holds the stick, out of the 255 used when pressed.
     */
    public int idleKnobAlpha = 150;


    public VirtualJoystick(boolean isHUD) {

        isLocked = false;
        // The order matters: setup calls setDefaultPositions, which reads stickBaseBitmap's width,
        // so the bitmaps must already be loaded.
        initType();
        loadBitmaps(isHUD);
        setup();
    }

    private void drawJump(PolygonSpriteBatch polygonSpriteBatch) {
        // Layout-edit mode: a translucent white rectangle, 1.5 times the jump bitmap's size, marks
        // the area that can be grabbed.
        if (Controller.shootButtonType == 2 && Controller.jumpButtonType == 2) {
            Bitmap.drawRect(polygonSpriteBatch, jumpPoint.x - ((jumpBitmap.getWidth() / 2) * jumpScale), jumpPoint.y - ((jumpBitmap.getHeight() / 2) * jumpScale), jumpBitmap.getWidth() * jumpScale, jumpBitmap.getHeight() * jumpScale, 255, 255, 255, 150);
        }

        // The jump button type chooses which image pair is drawn; types 1 and 2 share the normal
        // jump images and the help prompt, and any type without a case, such as 3, draws no jump
        // image.
        switch (Controller.jumpButtonType) {
            case 1:
            case 2:
                HUDHelpPrompts.drawJumpPrompt(polygonSpriteBatch, jumpPoint);
                if (jumpButtonPressed) {
                    // Pressed images are passed their half size and pressScale, so they appear
                    // enlarged by 1.2 around the button point.
                    Bitmap.drawBitmapScaled(polygonSpriteBatch, jumpPressedBitmap, jumpPoint.x - (jumpPressedBitmap.getWidth() / 2), jumpPoint.y - (jumpPressedBitmap.getHeight() / 2), jumpPressedBitmap.getWidth() / 2, jumpPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);
                } else {
                    Bitmap.drawBitmap(polygonSpriteBatch, jumpBitmap, jumpPoint.x - (jumpBitmap.getWidth() / 2), jumpPoint.y - (jumpBitmap.getHeight() / 2));
                }
                break;
            case 4:
                if (jumpButtonPressed) {
                    Bitmap.drawBitmapScaled(polygonSpriteBatch, altShootPressedBitmap, jumpPoint.x - (altShootPressedBitmap.getWidth() / 2), jumpPoint.y - (altShootPressedBitmap.getHeight() / 2), altShootPressedBitmap.getWidth() / 2, altShootPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);
                } else {
                    Bitmap.drawBitmap(polygonSpriteBatch, altShootBitmap, jumpPoint.x - (altShootBitmap.getWidth() / 2), jumpPoint.y - (altShootBitmap.getHeight() / 2));
                }
                break;
            case 5:
                if (jumpButtonPressed) {
                    Bitmap.drawBitmapScaled(polygonSpriteBatch, altJumpPressedBitmap, jumpPoint.x - (altJumpPressedBitmap.getWidth() / 2), jumpPoint.y - (altJumpPressedBitmap.getHeight() / 2), altJumpPressedBitmap.getWidth() / 2, altJumpPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);
                } else {
                    Bitmap.drawBitmap(polygonSpriteBatch, altJumpBitmap, jumpPoint.x - (altJumpBitmap.getWidth() / 2), jumpPoint.y - (altJumpBitmap.getHeight() / 2));
                }
                break;
            case 6:
                if (jumpButtonPressed) {
                    Bitmap.drawBitmapScaled(polygonSpriteBatch, defaultAltJumpPressedBitmap, jumpPoint.x - (defaultAltJumpPressedBitmap.getWidth() / 2), jumpPoint.y - (defaultAltJumpPressedBitmap.getHeight() / 2), defaultAltJumpPressedBitmap.getWidth() / 2, defaultAltJumpPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);
                } else {
                    Bitmap.drawBitmap(polygonSpriteBatch, defaultAltJumpBitmap, jumpPoint.x - (defaultAltJumpBitmap.getWidth() / 2), jumpPoint.y - (defaultAltJumpBitmap.getHeight() / 2));
                }
                break;

        }
    }


    private void drawStick(PolygonSpriteBatch polygonSpriteBatch) {
        if (DebugScreenDisplay.isActive) {
            DebugScreenDisplay.addDebugValue("Controller inner circle ", innerCircle);
            DebugScreenDisplay.addDebugValue("pointerPressOnJoyStick ", pointerPressOnJoyStick);
        }

        HUDHelpPrompts.drawJoystickPrompt(polygonSpriteBatch, outerCircle);
        Bitmap.drawBitmapScaled(polygonSpriteBatch, stickBaseBitmap, outerCircle.x - (stickBaseBitmap.getWidth() / 2), outerCircle.y - (stickBaseBitmap.getHeight() / 2), stickBaseBitmap.getWidth() / 2, stickBaseBitmap.getHeight() / 2, 0.0f, stickScale, stickScale);
        // A held knob is drawn fully opaque at its exact position; an idle knob uses idleKnobAlpha
        // with its coordinates cut to whole pixels.
        if(pointerPressOnJoyStick){

            Bitmap.drawBitmapScaledWithAlpha(polygonSpriteBatch, stickKnobBitmap, innerCircle.x - (stickKnobBitmap.getWidth() / 2), innerCircle.y - (stickKnobBitmap.getHeight() / 2), stickKnobBitmap.getWidth() / 2, stickKnobBitmap.getHeight() / 2, 0.0f, stickScale, stickScale,255f);
        }else{
            Bitmap.drawBitmapScaledWithAlpha(polygonSpriteBatch, stickKnobBitmap,(int) innerCircle.x - (stickKnobBitmap.getWidth() / 2), (int)innerCircle.y - (stickKnobBitmap.getHeight() / 2), stickKnobBitmap.getWidth() / 2, stickKnobBitmap.getHeight() / 2, 0.0f, stickScale, stickScale, idleKnobAlpha);
        }
    }

    private void loadSavedPositions() {
        String outerPosX = Storage.getValue("outerCirclePositionX", "0.0f");
        // A stored value of 0, or a missing key (whose default "0.0f" also parses to 0), keeps the
        // default coordinate set just before. So a widget can't be restored to exactly 0 on either
        // axis.
        if (Float.parseFloat(outerPosX) != 0.0f) {
            outerCircle.x = Float.parseFloat(outerPosX);
        }
        String outerPosY = Storage.getValue("outerCirclePositionY", "0.0f");
        if (Float.parseFloat(outerPosY) != 0.0f) {
            outerCircle.y = Float.parseFloat(outerPosY);
        }
        String JumpPosX = Storage.getValue("jumpPositionX", "0.0f");
        if (Float.parseFloat(JumpPosX) != 0.0f) {
            jumpPoint.x = Float.parseFloat(JumpPosX);
        }
        String JumpPosY = Storage.getValue("jumpPositionY", "0.0f");
        if (Float.parseFloat(JumpPosY) != 0.0f) {
            jumpPoint.y = Float.parseFloat(JumpPosY);
        }
        String shootPosX = Storage.getValue("shootPositionX", "0.0f");
        if (Float.parseFloat(shootPosX) != 0.0f) {
            shootPoint.x = Float.parseFloat(shootPosX);
        }
        String shootPosY = Storage.getValue("shootPositionY", "0.0f");
        if (Float.parseFloat(shootPosY) != 0.0f) {
            shootPoint.y = Float.parseFloat(shootPosY);
        }
    }

    private void setup() {
        setDefaultPositions();
        loadSavedPositions();
        // The knob is created again after the saved base position is applied, so that it starts at
        // the centre of the restored base rather than the default one.
        innerCircle = new Vector22(outerCircle);
    }

    private void loadBitmaps(boolean isHUD) {
        if (isHUD) {
            // HUD packing is set only for the joystick load and reset afterwards, so later loads
            // are unaffected.
            Bitmap.setPacking(Bitmap.Packing.HUD);
        }
        BitmapCacher.loadJoystickBitmaps();
        stickBaseBitmap = BitmapCacher.joystickBackgroundBitmap;
        stickKnobBitmap = BitmapCacher.joystickInnerBitmap;

        jumpBitmap = BitmapCacher.joystickJumpBitmap;
        jumpPressedBitmap = BitmapCacher.joystickJumpPressedBitmap;

        shootBitmap = BitmapCacher.joystickShootBitmap;
        shootPressedBitmap = BitmapCacher.joystickShootPressedBitmap;

        altShootBitmap = BitmapCacher.joystickMissileBitmap;
        altShootPressedBitmap = BitmapCacher.joystickMissilePressedBitmap;

        shootDisabledBitmap = BitmapCacher.joystickActionBitmap;
        shootDisabledPressedBitmap = BitmapCacher.joystickActionPressedBitmap;

        altJumpBitmap = BitmapCacher.joystickInBitmap;
        altJumpPressedBitmap = BitmapCacher.joystickInPressedBitmap;

        defaultAltJumpBitmap = BitmapCacher.joystickOutBitmap;
        defaultAltJumpPressedBitmap = BitmapCacher.joystickOutPressedBitmap;
        Bitmap.resetPacking();
    }


    private void handlePointerPress(int pointer, int x, int y) {

        // Each hit test runs on its own, so one touch inside overlapping boxes can press the stick
        // and one or both buttons at once.
        pressStick(pointer, x, y);
        if (shootPoint != null && shootBitmap != null && x > shootPoint.x - (shootBitmap.getHeight() / 2) * jumpScale && y > shootPoint.y - (shootBitmap.getHeight() / 2) * jumpScale && x < shootPoint.x + (shootBitmap.getWidth() / 2) * jumpScale && y < shootPoint.y + (shootBitmap.getHeight() / 2) * jumpScale) {
            HUDHelpPrompts.onShootPressed();
            shootButtonPressed = true;
            shootPointer = pointer;

            shootListener.onPressed();
        }

        // Jump type 3 turns jump presses off, although the stick and shoot tests above have
        // already run.
        if(Controller.jumpButtonType == 3){
            return;
        }

        // The press box extends 1.5 half-sizes around jumpPoint; for a 100 px bitmap that is 75 px
        // on each side.
        if (jumpPoint != null && x > jumpPoint.x - (jumpBitmap.getHeight() / 2) * jumpScale && y > jumpPoint.y - (jumpBitmap.getHeight() / 2) * jumpScale && x < jumpPoint.x + (jumpBitmap.getWidth() / 2) * jumpScale && y < jumpPoint.y + (jumpBitmap.getHeight() / 2) * jumpScale) {
            HUDHelpPrompts.onJumpPressed();
            jumpButtonPressed = true;
            jumpPointer = pointer;
            if (this.listener != null) {
                this.listener.onActionPressed(AG2Action.JUMP);
            }
        }
    }

    private void handlePointerRelease(int pointer, int x, int y) {
        // The stick is released only by the same pointer that grabbed it; other fingers lifting
        // leave it held.
        if (pointer == pointerOnJoyStick && pointerPressOnJoyStick) {
            releaseStick();

        }
        if (shootButtonPressed && pointer == shootPointer) {
           releaseShoot();

        }

        // Matches handlePointerPress: with jump type 3 no jump press was recorded, so there is
        // nothing to release.
        if(Controller.jumpButtonType == 3){
            return;
        }
        if (jumpButtonPressed && pointer == jumpPointer) {
            releaseJump();

        }


    }



    private void resetShootDrag() {
        isShootDragging = false;
        // Besides clearing the flag, this moves the drag pointer to a negative value, so only a
        // fresh startPointerDrag can start a drag again.
        shootButtonDragPointer = -546;
    }

    private void releaseJump() {
        jumpButtonPressed = false;
        // The flag cleared above is what stops later release matches; the pointer is moved to a
        // negative value as well.
        jumpPointer = -99;
        if (listener != null) {
            listener.onActionReleased(AG2Action.JUMP);
        }
    }

    private void resetJumpDrag() {
        isJumpDragging = false;
        jumpButtonDragPointer = -984;
    }

    private void releaseShoot() {
        shootButtonPressed = false;
        shootPointer = -299;
        // The shoot listener is told unconditionally, including when reset calls this with no
        // press active.
        shootListener.onReleased();
    }

    private void dragPointer(int pointer, int x, int y) {
        // Only the widget grabbed by this pointer moves. After a button moves, separateButtons
        // pushes the other button clear of it, never the other way round.
        if (isShootDragging && shootButtonDragPointer == pointer) {
            shootPoint.x = x;
            shootPoint.y = y;
            separateButtons(shootPoint, jumpPoint, shootBitmap, jumpBitmap);


        } else if (isJumpDragging && jumpButtonDragPointer == pointer) {
            jumpPoint.x = x;
            jumpPoint.y = y;
            separateButtons(jumpPoint, shootPoint, jumpBitmap, shootBitmap);


        } else if (isJoyStickDragging && joystickDragPointer == pointer) {

            // The base and the knob move together, so the knob stays centred while the stick is
            // repositioned.
            outerCircle.x = x;
            outerCircle.y = y;
            innerCircle.x = x;
            innerCircle.y = y;

        }
    }

    private void startPointerDrag(int pointer, int x, int y) {
        // A touch over several widgets grabs only one, with jump checked before shoot and shoot
        // before the stick base.
        if (Controller.isInsideBitmap(jumpBitmap, jumpPoint, x, y)) {
            isJumpDragging = true;

            jumpButtonDragPointer = pointer;
        } else if (Controller.isInsideBitmap(shootBitmap, shootPoint, x, y)) {
            isShootDragging = true;
            shootButtonDragPointer = pointer;
        } else if (Controller.isInsideBitmap(stickBaseBitmap, outerCircle, x, y)) {
            isJoyStickDragging = true;

            joystickDragPointer = pointer;
        }
    }

    private void endPointerDrag(int pointer, int x, int y) {
        // Ends only the drag owned by this pointer, checked in the same order dragPointer uses.
        if (isShootDragging && shootButtonDragPointer == pointer) {
            resetShootDrag();
        } else if (isJumpDragging && jumpButtonDragPointer == pointer) {
            resetJumpDrag();

        } else if (isJoyStickDragging && joystickDragPointer == pointer) {
            resetStickDrag();

        }
    }

    public void drawShoot(PolygonSpriteBatch polygonSpriteBatch) {
        // Layout-edit outline for the shoot button, built like the jump outline in drawJump.
        if (Controller.shootButtonType == 2 && Controller.jumpButtonType == 2) {
            Bitmap.drawRect(polygonSpriteBatch, shootPoint.x - ((shootBitmap.getWidth() / 2) * jumpScale), shootPoint.y - ((shootBitmap.getHeight() / 2) * jumpScale), shootBitmap.getWidth() * jumpScale, shootBitmap.getHeight() * jumpScale, 255, 255, 255, 150);
        }

        // Shoot type 3 swaps in the alternate image pair; the button still registers presses,
        // since handlePointerPress does not check this type.
        if (Controller.shootButtonType != 3) {
            HUDHelpPrompts.drawShootPrompt(polygonSpriteBatch, shootPoint);
            if (shootButtonPressed) {
                Bitmap.drawBitmapScaled(polygonSpriteBatch, shootPressedBitmap, shootPoint.x - (shootPressedBitmap.getWidth() / 2), shootPoint.y - (shootPressedBitmap.getHeight() / 2), shootPressedBitmap.getWidth() / 2, shootPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);

            } else {
                Bitmap.drawBitmap(polygonSpriteBatch, shootBitmap, shootPoint.x - (shootBitmap.getWidth() / 2), shootPoint.y - (shootBitmap.getHeight() / 2));

            }
        } else {
            if (shootButtonPressed) {
                Bitmap.drawBitmapScaled(polygonSpriteBatch, shootDisabledPressedBitmap, shootPoint.x - (shootDisabledPressedBitmap.getWidth() / 2), shootPoint.y - (shootDisabledPressedBitmap.getHeight() / 2), shootDisabledPressedBitmap.getWidth() / 2, shootDisabledPressedBitmap.getHeight() / 2, 0.0f, pressScale, pressScale);
            } else {
                Bitmap.drawBitmap(polygonSpriteBatch, shootDisabledBitmap, shootPoint.x - (shootDisabledBitmap.getWidth() / 2), shootPoint.y - (shootDisabledBitmap.getHeight() / 2));

            }

        }
    }

    /**
     * Moves point1, never point, so the two buttons' boxes (1.5 half-sizes each) no longer overlap
     * along whichever axis separates them more. Example: with both bitmaps 100 px wide, each
     * half-extent is 75. If point.x = 500, point1.x = 400 and the y gap is smaller, then 500 - 75
     * = 425 < 400 + 75 = 475, so point1.x becomes 425 - 75 = 350 and the boxes just touch.
     */
    public void separateButtons(Vector22 point, Vector22 point1, Bitmap bitmap, Bitmap bitmap1) {
        // The horizontal branch needs |dx| to be larger than |dy|, so dx is never 0 there. In the
        // vertical branch, equal y values, which include equal points, leave point1 where it is.
        if (Math.abs(point.y - point1.y) < Math.abs(point.x - point1.x)) {
            if (point.x > point1.x) {
                if (point.x - ((bitmap.getWidth() / 2) * jumpScale) < point1.x + ((bitmap1.getWidth() / 2) * jumpScale)) {
                    point1.x = (point.x - ((bitmap.getWidth() / 2) * jumpScale)) - ((bitmap1.getWidth() / 2) * jumpScale);
                }
            }

            if (point.x < point1.x) {
                if (point.x + (bitmap.getWidth() / 2 * jumpScale) > point1.x - (bitmap1.getWidth() / 2 * jumpScale)) {
                    point1.x = point.x + (bitmap.getWidth() / 2 * jumpScale) + (bitmap1.getWidth() / 2 * jumpScale);
                }
            }

        } else {
            if (point.y > point1.y) {
                if (point.y - ((bitmap.getHeight() / 2) * jumpScale) < point1.y + ((bitmap1.getHeight() / 2) * jumpScale)) {
                    point1.y = (point.y - ((bitmap.getHeight() / 2) * jumpScale)) - ((bitmap1.getHeight() / 2) * jumpScale);
                }
            } else if (point.y < point1.y) {
                if (point.y + (bitmap.getHeight() / 2 * jumpScale) > point1.y - (bitmap1.getHeight() / 2 * jumpScale)) {
                    point1.y = point.y + (bitmap.getHeight() / 2 * jumpScale) + (bitmap1.getHeight() / 2 * jumpScale);
                }
            }
        }
    }

    /**
     * The snapped angle computed in the current update; sendDirectionsForAngle presses the
     * directions for it.
     */
    public float currentAngle;
    /**
     * The angle snapped at the end of the previous update; releaseDirections releases whatever was
     * pressed for it.
     */
    public float previousAngle;

    // Snaps the stick angle to the nearest of 4 directions, or 8 when diagonals are enabled
    public float getStickAngle() {
        float angle = (float) Utility.angleBetween(outerCircle, innerCircle);
        // Two readings from Utility.angleBetween are corrected by position: a 360 with the knob
        // left of the base becomes 180, and a 270 with the knob's y below the base's is returned
        // at once as 90, without snapping.
        if (angle == 360.0f && outerCircle.x > innerCircle.x) {
            angle = 180.0f;
        }

        if (angle == 270.0f && innerCircle.y < outerCircle.y) {
            return 90.0f;
        }

        int div = 4;
        if (listener != null && listener.isDiagonalEnabled()) {
            div = 8;
        }

        // Integer division gives slices of 90 or 45 degrees.
        float slice = (360 / div);
        if (angle != 0) {
            // Adding half a slice before truncating rounds to the nearest slice. With a slice of
            // 90 and an angle of 100, the sum is 145; a wrapped value of 145 truncates to 1 slice,
            // giving 90. A result of 0 becomes 360, the value isRight expects. An input of exactly
            // 0 skips snapping and is returned as 0, which none of the direction tests match.
            angle = (int) (Utility.wrapAngle((angle + (slice / 2))) / slice) * slice;
            if (angle == 0) {
                return 360;
            }
        }
        return angle;
    }

    /**
     * The direction tests compare exact snapped values from getStickAngle; right is 360 rather
     * than 0.
     */
    public boolean isDown(float angle) {
        return angle == 270.0f;
    }

    public boolean isDownLeft(float angle) {
        return angle == 225.0f;
    }

    public boolean isDownRight(float angle) {
        return angle == 315.0f;
    }

    public boolean isLeft(float angle) {
        return angle == 180.0f;
    }

    public boolean isRight(float angle) {
        return angle == 360.0f;
    }

    public boolean isUp(float angle) {
        return angle == 90.0f;
    }

    public boolean isUpLeft(float angle) {
        return angle == 135.0f;
    }

    public boolean isUpRight(float angle) {
        return angle == 45.0f;
    }

    /**
     * Puts the knob back on the base centre and releases all four directions, whatever angle was
     * last sent.
     */
    public final void releaseStick() {
        pointerPressOnJoyStick = false;
        innerCircle.x = outerCircle.x;
        innerCircle.y = outerCircle.y;
        if (listener != null) {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.RIGHT);
            listener.onActionReleased(AG2Action.LEFT);
        }
    }

    public final void resetStickDrag() {
        isJoyStickDragging = false;
        joystickDragPointer = -675;
    }

    public void initType() {
        controllerType = 3;
    }

    @Override
    public void deallocate() {
        // The listener and both circle vectors go to Deallocator in a list together with this
        // controller; the button flags are cleared afterwards.
        ArrayList array = new ArrayList();
        array.add(listener);
        array.add(innerCircle);
        array.add(outerCircle);
        Deallocator.deallocateFields(this, array, false);

        jumpButtonPressed = false;
        shootButtonPressed = false;

    }



    @Override
    public void onActivate(int i) {

    }



    @Override
    public void onDeactivate(int i) {

    }


    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // The order sets the stacking: the stick is drawn first, then shoot, then jump on top.
        drawStick(polygonSpriteBatch);
        drawShoot(polygonSpriteBatch);
        drawJump(polygonSpriteBatch);
    }

    @Override
    public void onDrag(int pointer, int x, int y) {
        // In layout-edit mode, drags move widgets. Otherwise only the pointer holding the stick
        // moves the knob.
        if (Controller.shootButtonType == 2 && Controller.jumpButtonType == 2) {
            dragPointer(pointer, x, y);

        } else if (pointerPressOnJoyStick && pointer == pointerOnJoyStick) {
            if(outerCircle != null)
            {
                // The knob distance is clamped to radius. Example: with radius 100 and a touch
                // offset of (300, 400), the squared length of 250000 is not below 10000, so the
                // length becomes 100. The normalized direction (0.6, 0.8) then puts the knob at
                // offset (60, 80). An offset of (30, 40) is inside, so the square root 50 is used
                // and the knob sits under the finger.
                Vector22 diff = Vector22.between(outerCircle.x,outerCircle.y, x, y);

                float len =  diff.lengthSquared();
                if (len < radius * radius){
                    len = (float) Math.sqrt(len);
                }
                else {
                    len = radius;
                }
                diff.normalize();

                innerCircle.x = outerCircle.x + diff.x * len;
                innerCircle.y = outerCircle.y + diff.y * len;
            }


        }
    }





    @Override
    public void onPointerDown(int pointer, int x, int y) {
        // The same mode test as onDrag and update decides whether a touch grabs a widget to move
        // it or presses a control.
        if (Controller.shootButtonType == 2 && Controller.jumpButtonType == 2) {
            startPointerDrag(pointer, x, y);

        } else{
            handlePointerPress(pointer, x, y);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (Controller.shootButtonType == 2 && Controller.jumpButtonType == 2) {
            endPointerDrag(pointer, x, y);

        } else{
            handlePointerRelease(pointer, x, y);
        }
    }

    @Override
    public void reset() {
        // Drags are cleared first, then every press is released, which notifies the listeners even
        // for controls that were not pressed, and finally the listener is told of the reset.
        resetShootDrag();
        resetStickDrag();
        resetJumpDrag();
        releaseStick();
        releaseJump();
        releaseShoot();
        if (listener != null) {
            listener.onControllerReset();
        }
    }

    @Override
    public void setDefaultPositions() {
        // The base sits a fixed 187 px from the left; the buttons are placed by screen fractions.
        // On a 1920x1080 screen, jump lands at (1762.56, 961.2) and shoot at (1418.88, 961.2).
        outerCircle = new Vector22(187.0f, GameManager.screenHeight * 0.8f);
        jumpPoint = new Vector22(GameManager.screenWidth * 0.918f, GameManager.screenHeight * 0.89f);
        shootPoint = new Vector22(GameManager.screenWidth * 0.739f, GameManager.screenHeight * 0.89f);
        innerCircle = new Vector22(outerCircle);
        // Needs stickBaseBitmap to be loaded, which is why the constructor calls loadBitmaps
        // first.
        radius = stickBaseBitmap.getWidth() / 2;
    }

    @Override
    public void savePositions() {
        // Floats are stored as their plain string form, which Float.parseFloat reads back in
        // loadSavedPositions.
        Storage.saveValue("outerCirclePositionX", "" + outerCircle.x);
        Storage.saveValue("outerCirclePositionY", "" + outerCircle.y);
        Storage.saveValue("jumpPositionX", "" + jumpPoint.x);
        Storage.saveValue("jumpPositionY", "" + jumpPoint.y);
        Storage.saveValue("shootPositionX", "" + shootPoint.x);
        Storage.saveValue("shootPositionY", "" + shootPoint.y);
    }

    @Override
    public void update() {
        // Runs unless both button types are 2. In that mode touches rearrange the layout
        // rather than steer.
        if (!(Controller.shootButtonType == 2 && Controller.jumpButtonType == 2)) {
            // getStickAngle runs twice, so previousAngle holds the same snapped value sent in this
            // update, for releaseDirections to use next time.
            currentAngle = getStickAngle();
            sendDirectionsForAngle();
            previousAngle = getStickAngle();
        }
    }

    public final void sendDirectionsForAngle() {
        // Every update with a recognized angle first releases the previous update's directions and
        // then presses the current ones, even when both are the same. Diagonals press both of
        // their axis actions.
        if (listener != null) {
            if (isDown(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.DOWN);
            } else if (isUp(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.UP);
            } else if (isRight(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.RIGHT);
            } else if (isLeft(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.LEFT);
            } else if (isUpRight(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.UP);
                listener.onActionPressed(AG2Action.RIGHT);
            } else if (isUpLeft(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.UP);
                listener.onActionPressed(AG2Action.LEFT);
            } else if (isDownRight(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.DOWN);
                listener.onActionPressed(AG2Action.RIGHT);
            } else if (isDownLeft(currentAngle)) {
                releaseDirections();
                listener.onActionPressed(AG2Action.DOWN);
                listener.onActionPressed(AG2Action.LEFT);
            }
        }
    }

    public final void releaseDirections() {
        // Releases only the actions that match previousAngle; a previous angle that is not a
        // snapped direction releases nothing.
        if (listener != null) {
            if (isDown(previousAngle)) {
                listener.onActionReleased(AG2Action.DOWN);
            } else if (isUp(previousAngle)) {
                listener.onActionReleased(AG2Action.UP);
            } else if (isRight(previousAngle)) {
                listener.onActionReleased(AG2Action.RIGHT);
            } else if (isLeft(previousAngle)) {
                listener.onActionReleased(AG2Action.LEFT);
            } else if (isUpRight(previousAngle)) {
                listener.onActionReleased(AG2Action.UP);
                listener.onActionReleased(AG2Action.RIGHT);
            } else if (isUpLeft(previousAngle)) {
                listener.onActionReleased(AG2Action.UP);
                listener.onActionReleased(AG2Action.LEFT);
            } else if (isDownRight(previousAngle)) {
                listener.onActionReleased(AG2Action.DOWN);
                listener.onActionReleased(AG2Action.RIGHT);
            } else if (isDownLeft(previousAngle)) {
                listener.onActionReleased(AG2Action.DOWN);
                listener.onActionReleased(AG2Action.LEFT);
            }

        }
    }


    public final void pressStick(int pointer, int x, int y) {
        // The press box is 3.5 half-sizes wide, much larger than the base image, so a touch near
        // the stick still takes it.
        pointerOnJoyStickTouched = false;
        if( outerCircle != null && stickBaseBitmap != null && x > outerCircle.x - (stickBaseBitmap.getHeight() / 2) * hitScale && y > outerCircle.y - (stickBaseBitmap.getHeight() / 2) * hitScale && x < outerCircle.x + (stickBaseBitmap.getWidth() / 2) * hitScale && y < outerCircle.y + (stickBaseBitmap.getHeight() / 2) * hitScale){

            HUDHelpPrompts.onJoystickPressed();
            pointerPressOnJoyStick = true;
            pointerOnJoyStick = pointer;

            // Runs the drag logic at once so the knob jumps to the touch point, clamped to radius;
            // pointerPressOnJoyStick must be set before this for onDrag to move the knob.
            onDrag(pointer, x, y);
        }

    }


}
