/*
 * Turns touch pointers into movement and action events for an on-screen dpad with jump, shoot and
 * throw buttons, draws those buttons, and drives tutorial hints around them. A press goes through
 * pointerPressed to handleTouchDown, which tests each button's enlarged hit box, records which
 * pointer now owns the button and notifies the listener or shootHandler; pointerReleased and
 * handleTouchUp match the lifted pointer's id back to its button. When jumpButtonMode and
 * shootButtonMode are both 2, the same pointer events instead grab and drag button positions,
 * pushing neighbours aside, and savePositions and loadSavedPositions keep that layout in Storage.
 * The constructor must load images before positions are built, because the layout math reads image
 * sizes.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateSpecialAttack;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import app.storage.Storage;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

/**
 * Ownership is tracked per button in the *PointerId fields: a button is held while its field
 * equals a live pointer id, and each release method puts back that button's own negative value, so
 * a lifted pointer can be routed by comparing ids.
 */
public class DpadController extends Controller {

    /**
     * Static and so shared by every instance; set on the first shoot press and not cleared
     * anywhere in this class, it hides the attack help icon in drawDpad unless ControlMapping is
     * 3.
     */
    public static boolean shootTouched = false ;
    /**
     * Help icons are static: loadImages creates them and deallocate disposes and nulls them, so a
     * deallocate through one instance removes them for every instance until loadImages runs again.
     */
    public static Bitmap leftImage, rightImage, jumpImage, shootIconImage, attackIconImage, attackClickIconImage;
    /**
     * Same rule as shootTouched: each flag is set on the first press of its button, is never
     * cleared here, and from then on hides that button's help icon.
     */
    public static boolean leftTouched = false, rightTouched = false, jumpTouched = false, powerUpTouched = false;

    public boolean touchConsumed;
    /**
     * Each id holds the pointer that owns the button or, when free, its own negative value (jump
     * -199, shoot -299, throw -799), set by initialize and by the release methods.
     */
    public int jumpPointerId, shootPointerId, throwPointerId;
    public boolean jumpActive, throwActive, shootActive;
    public boolean rightActive, leftActive, downActive, upActive;
    /**
     * Free values are -399, -499, -599 and -699; releaseDirections restores all four at once, so
     * only one direction is held at a time.
     */
    public int leftPointerId, rightPointerId, downPointerId, upPointerId;

    public boolean enabled;
    /**
     * Sets the gap inside each button pair: each dpad half, and shoot and jump, sit 1.7 × dpad
     * width / 2 + 50 px from their pair's centre, which is 135 px for a 100 px dpad.
     */
    public final float dpadSpacingScale = 1.7f;
    /**
     * Touch boxes reach hitWidthScale half-widths and hitHeightScale half-heights from a button's
     * centre, so a 100×100 image gives a box 300 px wide and 180 px tall.
     */
    public final float hitWidthScale = 3f;
    public final float hitHeightScale = 1.8f;
    /**
     * Scale applied about the image centre when a button is drawn held or highlighted.
     */
    public final float pressedScale = 1.2f;

    public Bitmap bgImage;
    public Bitmap dpadImage;
    public Bitmap dpadPressedImage;
    public Bitmap jumpIdleImage;
    public Bitmap jumpPressedImage;
    public Bitmap altJumpImage;
    public Bitmap altJumpPressedImage;
    public Bitmap specialJumpImage;
    public Bitmap specialJumpPressedImage;
    public Bitmap shootImage;
    public Bitmap shootPressedImage;
    public Bitmap powerUpImage;
    public Bitmap powerUpPressedImage;
    public Bitmap shootIdleImage;
    public Bitmap shootHeldImage;

    /**
     * Tutorial step picked by onActionSelected; under SHOOT, currentActionParam tells attack from
     * specialAttack and must be non-null, since several methods call equalsIgnoreCase on it when
     * the action is SHOOT.
     */
    public AG2Action currentAction;
    public String currentActionParam;
    /**
     * Maps each button's position object to the image that sizes it; resolveAgainstRegions walks
     * it to keep dragged buttons from overlapping.
     */
    public DictionaryKeyValue<Vector22, Bitmap> touchRegions;

    /**
     * Layout-edit drag state: a button follows pointer moves only while its flag is true and the
     * moving pointer equals its drag id; the releaseXDrag methods clear the flag and set a
     * negative id.
     */
    public boolean jumpDragging;
    public int jumpDragId;
    public boolean shootDragging;
    public int shootDragId;
    public boolean leftDragging;
    public int leftDragId;
    public boolean rightDragging;
    public int rightDragId;
    public boolean powerUpDragging;
    public int powerUpDragId;

    /**
     * Only updateButtonPositions sets these, from helpPromptPosition and the dpad height.
     */
    public Vector22 topPosition, bottomPosition;        //Above and below the help prompt
    public Vector22 leftPosition, rightPosition;        //Dpad Button
    public Vector22 jumpPosition, shootPosition;        //Jump and shoot Buttons
    public Vector22 helpPromptPosition;                //Prompt over DPAD

    public Vector22 powerUpPosition;                         //Throwable Weapon position

    /**
     * Order matters: loadImages runs first because createPoints and updateButtonPositions read
     * dpadImage and jumpIdleImage sizes, and initTouchRegions runs last so the region map is keyed
     * by the final position objects.
     */
    public DpadController(boolean hasToBePacked) {
        initControllerType();
        loadImages(hasToBePacked);
        initialize();

        initTouchRegions();
    }

    public void initControllerType() {
        controllerType = 2;
    }

    @Override
    public void deallocate() {
        // Passes this controller and a list holding its listener to Deallocator, then puts the
        // held flags and pointer ids back to the free values initialize uses.
        ArrayList arrayList = new ArrayList();
        arrayList.add(listener);
        Deallocator.deallocate(this, arrayList, false);

        //Reset the attributes
        jumpActive = false;
        shootActive = false;
        rightActive = false;
        leftActive = false;
        downActive = false;
        upActive = false;

        jumpPointerId = -199;
        shootPointerId = -299;
        leftPointerId = -399;
        rightPointerId = -499;
        downPointerId = -599;
        upPointerId = -699;
        throwPointerId = -799;

        //Dispose Generic Images
        if(leftImage!= null) {
            leftImage.dispose();
            leftImage = null;
        }
        if(rightImage!= null) {
            rightImage.dispose();
            rightImage = null;
        }
        if(jumpImage!= null) {
            jumpImage.dispose();
            jumpImage = null;
        }
        if(shootIconImage!= null) {
            shootIconImage.dispose();
            shootIconImage = null;
        }
        if(attackIconImage!= null) {
            attackIconImage.dispose();
            attackIconImage = null;
        }
        if(attackClickIconImage!= null) {
            attackClickIconImage.dispose();
            attackClickIconImage = null;
        }
    }

    /**
     * Draws the shoot slot and then the throw slot; shootButtonMode and tutorial state pick the
     * shoot images, and the throw slot draws only when throwButtonMode is 7 or 9.
     */
    private void drawFireButtons(PolygonSpriteBatch spriteBatch) {

        // In layout-edit mode a filled rectangle sized like a hit box (3 by 1.8 dpad sizes) goes
        // under the shoot button, with the attack icon raised by 0.8 of the shoot image height.
        if (shootButtonMode == 2 && jumpButtonMode == 2) {
            Bitmap.fillRect(spriteBatch, shootPosition.x - dpadImage.getWidth() / 2.0f * 3, shootPosition.y - dpadImage.getHeight() / 2.0f * 1.8f, dpadImage.getWidth() * 3, dpadImage.getHeight() * 1.8f, 255, 255, 255, 155);
            Bitmap.drawBitmapTransformed(spriteBatch, attackIconImage,
                    shootPosition.x - attackIconImage.getWidth() / 2,
                    shootPosition.y - attackIconImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f),
                    attackIconImage.getWidth() / 2, attackIconImage.getHeight() / 2, 0, 1, 1);
        }
        // Mode 3 uses the action images, scaled by pressedScale while held; this test comes before
        // the tutorial branch, so in mode 3 the tutorial click icon never replaces them.
        if (shootButtonMode == 3) {
            if (shootActive) {
                Bitmap.drawBitmapTransformed(spriteBatch, shootHeldImage,
                        this.shootPosition.x - shootHeldImage.getWidth() / 2,
                        this.shootPosition.y - shootHeldImage.getHeight() / 2,
                        shootHeldImage.getWidth() / 2, shootHeldImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
            } else {
                Bitmap.drawBitmap(spriteBatch, shootIdleImage,
                        this.shootPosition.x - shootIdleImage.getWidth() / 2,
                        this.shootPosition.y - shootIdleImage.getHeight() / 2);
            }
        } else if(!TutorialManager.isFinished()){
            if(TutorialManager.getInstance().isRunning()){

                // Only while a running tutorial is on the specialAttack step and reports the click
                // icon as shown does that icon replace the shoot button; every other path falls
                // through to drawShootButton.
                if(currentAction != null && currentAction.equals(AG2Action.SHOOT) && currentActionParam.equalsIgnoreCase("specialAttack")){

                    if(TutorialManager.getInstance().isAttackClickShown()){
                        Bitmap.drawBitmapTransformed(spriteBatch, attackClickIconImage, shootPosition.x - attackClickIconImage.getWidth()/2, shootPosition.y - attackClickIconImage.getHeight()/2, attackClickIconImage.getWidth()/2, attackClickIconImage.getHeight()/2, 0, pressedScale, pressedScale);
                    } else {
                        drawShootButton(spriteBatch);
                    }
                }else{
                    drawShootButton(spriteBatch);
                }
            }else{
                drawShootButton(spriteBatch);
            }
        } else {
            drawShootButton(spriteBatch);

        }

        // Mode 7 draws the throw button in its idle or held image according to throwActive.
        if (throwButtonMode == 7) {
            if (throwActive) {
                Bitmap.drawBitmapTransformed(spriteBatch, powerUpPressedImage,
                        this.powerUpPosition.x - powerUpPressedImage.getWidth() / 2,
                        this.powerUpPosition.y - powerUpPressedImage.getHeight() / 2,
                        powerUpPressedImage.getWidth() / 2, powerUpPressedImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
            } else {
                Bitmap.drawBitmap(spriteBatch, this.powerUpImage,
                        this.powerUpPosition.x - this.powerUpImage.getWidth() / 2,
                        this.powerUpPosition.y - this.powerUpImage.getHeight() / 2);
            }
        } else if(throwButtonMode == 9){

            Bitmap.fillRect(spriteBatch, powerUpPosition.x - dpadImage.getWidth() / 2.0f * 3, powerUpPosition.y - dpadImage.getHeight() / 2.0f * 1.8f, dpadImage.getWidth() * 3, dpadImage.getHeight() * 1.8f, 255, 255, 255, 155);

            Bitmap.drawBitmapTransformed(spriteBatch, powerUpPressedImage,
                    powerUpPosition.x - powerUpPressedImage.getWidth() / 2,
                    powerUpPosition.y - powerUpPressedImage.getHeight() / 2,
                    powerUpPressedImage.getWidth() / 2, powerUpPressedImage.getHeight() / 2, 0, pressedScale, pressedScale);
            Bitmap.drawBitmapTransformed(spriteBatch, shootIconImage,
                    powerUpPosition.x - shootIconImage.getWidth() / 2,
                    powerUpPosition.y - shootIconImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f),
                    shootIconImage.getWidth() / 2, shootIconImage.getHeight() / 2, 0, 1, 1);
        }
    }

    /**
     * Pushes movingPoint off lockedPoint along whichever axis separates them more and leaves the
     * other axis alone; half-sizes on both axes are scaled by hitHeightScale. Example: locked at
     * (100,100), moving at (150,110), both images 40 px wide: dx 50 beats dy 10, the locked right
     * edge 100+36=136 passes the moving left edge 150−36=114, so moving.x becomes 100+36+36=172.
     * Equal dx and dy take the vertical branch, and coincident points move nothing.
     */
    public void resolveOverlap(Vector22 lockedPoint, Vector22 movingPoint, Bitmap lockedImage, Bitmap movingImage) {
        if (Math.abs(lockedPoint.y - movingPoint.y) < Math.abs(lockedPoint.x - movingPoint.x)) {
            if (lockedPoint.x > movingPoint.x && lockedPoint.x - (lockedImage.getWidth() / 2 * hitHeightScale) < movingPoint.x + movingImage.getWidth() / 2 * hitHeightScale) {
                movingPoint.x = lockedPoint.x - (lockedImage.getWidth() / 2 * hitHeightScale) - (movingImage.getWidth() / 2 * hitHeightScale);
            }
            if (lockedPoint.x < movingPoint.x && lockedPoint.x + (lockedImage.getWidth() / 2 * hitHeightScale) > movingPoint.x - movingImage.getWidth() / 2 * hitHeightScale) {
                movingPoint.x = lockedPoint.x + (lockedImage.getWidth() / 2 * hitHeightScale) + (movingImage.getWidth() / 2 * hitHeightScale);
            }
        } else {
            if (lockedPoint.y > movingPoint.y && lockedPoint.y - (lockedImage.getHeight() / 2 * hitHeightScale) < movingPoint.y + movingImage.getHeight() / 2 * hitHeightScale) {
                movingPoint.y = lockedPoint.y - (lockedImage.getHeight() / 2 * hitHeightScale) - (movingImage.getHeight() / 2 * hitHeightScale);
            } else if (lockedPoint.y < movingPoint.y && lockedPoint.y + (lockedImage.getHeight() / 2 * hitHeightScale) > movingPoint.y - movingImage.getHeight() / 2 * hitHeightScale) {
                movingPoint.y = lockedPoint.y + (lockedImage.getHeight() / 2 * hitHeightScale) + (movingImage.getHeight() / 2 * hitHeightScale);
            }
        }
    }

    // The dragged point pushes every other button region out of its way
    public final void resolveAgainstRegions(Vector22 movingPoint, Bitmap movingImage) {
        // The dragged point is passed as the locked point, so it stays under the finger and only
        // the other regions move, one key at a time.
        Iterator regionIterator = this.touchRegions.keys();
        while (regionIterator.hasNext()) {
            Vector22 region = (Vector22) regionIterator.next();
            Bitmap regionImage = this.touchRegions.get(region);
            // Skips the entry that isSameAs reports as the dragged point, so the point is not
            // pushed off itself.
            if (region.isSameAs(movingPoint)) continue;
            this.resolveOverlap(movingPoint, region, movingImage, regionImage);
        }
    }

    /**
     * Draws, in order, the dpad prompt, optional hit boxes, help icons and the two dpad halves, so
     * later layers sit on top.
     */
    public final void drawDpad(PolygonSpriteBatch spriteBatch) {

        HUDHelpPrompts.drawDpadPrompt(spriteBatch, helpPromptPosition);
        // With ControlMapping 3, both dpad hit boxes are filled, every help icon except the throw
        // icon shows whatever its touched flag says, and both halves draw pressed.
        if (ControlMapping == 3) {
            Bitmap.fillRect(spriteBatch, leftPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, leftPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
            Bitmap.fillRect(spriteBatch, rightPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, rightPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
        }


        // Help icons appear only at level 1 or below (or with mapping 3), each raised above its
        // button by 0.8 of the shoot image height.
        if (LevelInfo.getLevel() <= 1 || ControlMapping == 3) {
            if (!leftTouched || ControlMapping == 3) {
                Bitmap.drawBitmapTransformed(spriteBatch, leftImage, leftPosition.x - leftImage.getWidth() / 2, leftPosition.y - leftImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f), leftImage.getWidth() / 2, leftImage.getHeight() / 2, 0, 1, 1);
            }
            if (!rightTouched || ControlMapping == 3) {
                Bitmap.drawBitmapTransformed(spriteBatch, rightImage, rightPosition.x - rightImage.getWidth() / 2, rightPosition.y - rightImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f), rightImage.getWidth() / 2, rightImage.getHeight() / 2, 0, 1, 1);
            }
            if (!jumpTouched || ControlMapping == 3) {
                Bitmap.drawBitmapTransformed(spriteBatch, jumpImage, jumpPosition.x - jumpImage.getWidth() / 2, jumpPosition.y - jumpImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f), jumpImage.getWidth() / 2, jumpImage.getHeight() / 2, 0, 1, 1);
            }
            if (!shootTouched || ControlMapping == 3) {
                Bitmap.drawBitmapTransformed(spriteBatch, attackIconImage, shootPosition.x - attackIconImage.getWidth() / 2, shootPosition.y - attackIconImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f), attackIconImage.getWidth() / 2, attackIconImage.getHeight() / 2, 0, 1, 1);
            }

            // The throw icon ignores ControlMapping and shows only for throwButtonMode 7 until the
            // throw button is first touched.
            if (!powerUpTouched && throwButtonMode == 7) {
                Bitmap.drawBitmapTransformed(spriteBatch, shootIconImage, powerUpPosition.x - shootIconImage.getWidth() / 2, powerUpPosition.y - shootIconImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f), shootIconImage.getWidth() / 2, shootIconImage.getHeight() / 2, 0, 1, 1);
            }
        }

        if (this.rightActive || ControlMapping == 3) {
            Bitmap.drawBitmap(spriteBatch, dpadPressedImage, rightPosition.x - dpadPressedImage.getWidth() / 2, rightPosition.y - dpadPressedImage.getHeight() / 2);
        } else {
            Bitmap.drawBitmap(spriteBatch, dpadImage, rightPosition.x - dpadImage.getWidth() / 2, rightPosition.y - dpadImage.getHeight() / 2);
        }

        // The left half reuses the right-pointing dpad images, rotated 180 degrees about their
        // centre.
        if (this.leftActive || ControlMapping == 3) {
            Bitmap.drawBitmapTransformed(spriteBatch, dpadPressedImage,
                    leftPosition.x - dpadPressedImage.getWidth() / 2,
                    leftPosition.y - dpadPressedImage.getHeight() / 2,
                    dpadPressedImage.getWidth() / 2, dpadPressedImage.getHeight() / 2, 180f, 1, 1);
        } else {
            Bitmap.drawBitmapTransformed(spriteBatch, dpadImage,
                    leftPosition.x - dpadImage.getWidth() / 2,
                    leftPosition.y - dpadImage.getHeight() / 2,
                    dpadImage.getWidth() / 2, dpadImage.getHeight() / 2, 180f, 1, 1);
        }

        // Debug mode outlines the left, right, jump and shoot touch boxes, all sized from
        // dpadImage.
        if (Debug.debugMode) {
            Bitmap.fillRect(spriteBatch, leftPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, leftPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
            Bitmap.fillRect(spriteBatch, rightPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, rightPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
            Bitmap.fillRect(spriteBatch, jumpPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, jumpPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
            Bitmap.fillRect(spriteBatch, shootPosition.x - dpadImage.getWidth() / 2.0f * hitWidthScale, shootPosition.y - dpadImage.getHeight() / 2.0f * hitHeightScale, dpadImage.getWidth() * hitWidthScale, dpadImage.getHeight() * hitHeightScale, 255, 255, 255, 155);
        }
    }

    /**
     * Keys are the live position objects, so a position moved by moveDraggedPoint or
     * resolveOverlap moves its region too; the values only size the overlap checks, and left and
     * right both use dpadImage.
     */
    public final void initTouchRegions() {
        this.touchRegions = new DictionaryKeyValue<>();
        this.touchRegions.put(jumpPosition, jumpIdleImage);
        this.touchRegions.put(shootPosition, shootImage);
        this.touchRegions.put(leftPosition, dpadImage);
        this.touchRegions.put(rightPosition, dpadImage);
        this.touchRegions.put(powerUpPosition, powerUpImage);
    }

    /**
     * Each coordinate defaults to its current value as a string, so a key never saved leaves that
     * coordinate unchanged; a stored string that is not a float makes Float.parseFloat throw
     * NumberFormatException.
     */
    public final void loadSavedPositions() {
        jumpPosition.x = Float.parseFloat(Storage.get("jumpPositionX", "" + jumpPosition.x));
        jumpPosition.y = Float.parseFloat(Storage.get("jumpPositionY", "" + jumpPosition.y));
        shootPosition.x = Float.parseFloat(Storage.get("shootPositionX", "" + shootPosition.x));
        shootPosition.y = Float.parseFloat(Storage.get("shootPositionY", "" + shootPosition.y));
        leftPosition.x = Float.parseFloat(Storage.get("leftPositionX", "" + leftPosition.x));
        leftPosition.y = Float.parseFloat(Storage.get("leftPositionY", "" + leftPosition.y));
        rightPosition.x = Float.parseFloat(Storage.get("rightPositionX", "" + rightPosition.x));
        rightPosition.y = Float.parseFloat(Storage.get("rightPositionY", "" + rightPosition.y));
        powerUpPosition.x = Float.parseFloat(Storage.get("powerUpPositionX", "" + powerUpPosition.x));
        powerUpPosition.y = Float.parseFloat(Storage.get("powerUpPositionY", "" + powerUpPosition.y));
    }

    /**
     * Builds default positions, lets saved ones override them, then frees every pointer slot;
     * loadSavedPositions must come after createPoints, which would otherwise replace the loaded
     * objects.
     */
    public final void initialize() {
        createPoints();
        updateButtonPositions();
        loadSavedPositions();
        this.jumpPointerId = -199;
        this.shootPointerId = -299;
        this.leftPointerId = -399;
        this.rightPointerId = -499;
        this.downPointerId = -599;
        this.upPointerId = -699;
        this.throwPointerId = -799;
    }

    /**
     * With hasToBePacked, the BitmapCacher button images are loaded under HUD packing; packing is
     * reset first so the six help icons load as separate files, which deallocate later disposes.
     */
    public final void loadImages(boolean hasToBePacked) {
        if (hasToBePacked) {
            Bitmap.setPacking(Bitmap.Packing.HUD);
        }
        BitmapCacher.loadDpadBitmaps();
        this.bgImage = BitmapCacher.dpadBackgroundBitmap;
        this.dpadImage = BitmapCacher.dpadBitmap;
        this.dpadPressedImage = BitmapCacher.dpadPressedBitmap;
        this.jumpIdleImage = BitmapCacher.dpadJumpBitmap;
        this.jumpPressedImage = BitmapCacher.dpadJumpPressedBitmap;
        this.shootImage = BitmapCacher.dpadShootBitmap;
        this.shootPressedImage = BitmapCacher.dpadShootPressedBitmap;
        this.powerUpImage = BitmapCacher.dpadMissileBitmap;
        this.powerUpPressedImage = BitmapCacher.dpadMissilePressedBitmap;
        this.shootIdleImage = BitmapCacher.dpadActionBitmap;
        this.shootHeldImage = BitmapCacher.dpadActionPressedBitmap;
        this.altJumpImage = BitmapCacher.dpadInBitmap;
        this.altJumpPressedImage = BitmapCacher.dpadInPressedBitmap;
        this.specialJumpImage = BitmapCacher.dpadOutBitmap;
        this.specialJumpPressedImage = BitmapCacher.dpadOutPressedBitmap;

        // HUD help prompt icons
        Bitmap.resetPacking();
        leftImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/left.png");
        rightImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/right.png");
        jumpImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/jump.png");
        shootIconImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/shoot.png");
        attackIconImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/attack.png");
        attackClickIconImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/attackClick.png");
    }

    /**
     * Treats a drag as a fresh press unless the pointer already owns shoot, jump or throw, so a
     * finger sliding across the dpad can change direction while a held button keeps its pointer.
     * Example: a finger on left slides into the right box; handleDirectionPress releases all
     * directions and presses RIGHT.
     */
    public final void forwardNewPointer(int id, int x, int y) {
        if (id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId) {
            return;
        }
        this.pointerPressed(id, x, y);
    }

    /**
     * Tests direction, then shoot, throw and jump, and later tests skip pointers claimed earlier,
     * so the order decides ownership: a touch inside both the left box and the shoot box becomes
     * LEFT only.
     */
    public final void handleTouchDown(int id, int x, int y) {
        touchConsumed = false;

        handleDirectionPress(id, x, y);

        // Example: a 100×100 shoot image at (800,600) gives a box from x 650 to 950 and y 510 to
        // 690; edges count as inside.
        if (this.shootPosition != null && shootImage != null && x >= this.shootPosition.x - shootImage.getWidth() / 2 * hitWidthScale && x <= this.shootPosition.x + shootImage.getWidth() / 2 * hitWidthScale &&
                y >= this.shootPosition.y - shootImage.getHeight() / 2 * hitHeightScale && y <= this.shootPosition.y + shootImage.getHeight() / 2 * hitHeightScale) {
            HUDHelpPrompts.onShootPressed();
            // A pointer already owning a direction does not also take shoot, but the shoot help
            // prompt is still told of the press.
            if (!(id == this.downPointerId || id == this.upPointerId || id == this.leftPointerId || id == this.rightPointerId)) {
                this.shootActive = true;
                this.shootPointerId = id;
                shootHandler.onPress();
                shootTouched = true;
            }
        }
        // The throw box is sized from the shoot image scaled by hitHeightScale on both axes and
        // only responds in throwButtonMode 7; throw goes to the listener as THROW, not to
        // shootHandler.
        if (throwButtonMode == 7 && powerUpPosition != null && x >= this.powerUpPosition.x - shootImage.getWidth() / 2 * hitHeightScale && x <= this.powerUpPosition.x + shootImage.getWidth() / 2 * hitHeightScale &&
                y >= this.powerUpPosition.y - shootImage.getHeight() / 2 * hitHeightScale && y <= this.powerUpPosition.y + shootImage.getHeight() / 2 * hitHeightScale) {
            HUDHelpPrompts.onShootPressed();
            if (!(id == this.downPointerId || id == this.upPointerId || id == this.leftPointerId || id == this.rightPointerId)) {
                powerUpTouched = true;
                this.throwActive = true;
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.THROW);
                }
                this.throwPointerId = id;
            }

        }

        // JUMP
        if (jumpButtonMode != 3 && this.jumpPosition != null && this.jumpIdleImage != null && x >= this.jumpPosition.x - this.jumpIdleImage.getWidth() / 2 * hitWidthScale && x <= this.jumpPosition.x + this.jumpIdleImage.getWidth() / 2 * hitWidthScale && y >= this.jumpPosition.y - this.jumpIdleImage.getHeight() / 2 * hitHeightScale && y <= this.jumpPosition.y + this.jumpIdleImage.getHeight() / 2 * hitHeightScale) {
            HUDHelpPrompts.onJumpPressed();
            if (!(id == this.downPointerId || id == this.upPointerId || id == this.leftPointerId || id == this.rightPointerId || id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId)) {
                this.jumpActive = true;
                this.jumpPointerId = id;
                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.JUMP);
                }
                jumpTouched = true;
            }
        }
    }

    /**
     * Routes the lifted pointer by id; a pointer not owning shoot, jump or throw releases all four
     * directions, even if it never touched the dpad.
     */
    public final void handleTouchUp(int id, int x, int y) {
        if (id == this.shootPointerId) {
            this.releaseShoot();
        } else if (id == this.jumpPointerId) {
            this.releaseJump();
        } else if (id == this.throwPointerId) {
            this.releaseThrow();
        } else {
            releaseDirections();
        }
    }

    /**
     * The prompt is drawn first so the button covers it; in layout-edit mode (shootButtonMode 2)
     * the pressed image always shows.
     */
    public final void drawShootButton(PolygonSpriteBatch spriteBatch) {
        HUDHelpPrompts.drawShootPrompt(spriteBatch, shootPosition);

        if (this.shootActive || shootButtonMode == 2) {

            Bitmap.drawBitmapTransformed(spriteBatch, shootPressedImage,
                    shootPosition.x - shootPressedImage.getWidth() / 2,
                    shootPosition.y - shootPressedImage.getHeight() / 2,
                    shootPressedImage.getWidth() / 2, shootPressedImage.getHeight() / 2, 0f, pressedScale, pressedScale);
        } else {
            Bitmap.drawBitmap(spriteBatch, shootImage,
                    shootPosition.x - shootImage.getWidth() / 2,
                    shootPosition.y - shootImage.getHeight() / 2);
        }
    }

    /**
     * Resets only the drag bookkeeping; the button keeps the place it was dragged to.
     */
    public final void releaseShootDrag() {
        this.shootDragging = false;
        this.shootDragId = -546;
    }

    /**
     * Frees all four direction slots and sends a release for every direction to the listener,
     * pressed or not, so callers can use it to clear directional input unconditionally.
     */
    public final void releaseDirections() {
        this.leftPointerId = -399;
        this.rightPointerId = -499;
        this.downPointerId = -599;
        this.upPointerId = -699;
        this.upActive = false;
        this.downActive = false;
        this.leftActive = false;
        this.rightActive = false;
        if (this.listener != null) {
            this.listener.onActionReleased(AG2Action.DOWN);
            this.listener.onActionReleased(AG2Action.UP);
            this.listener.onActionReleased(AG2Action.RIGHT);
            this.listener.onActionReleased(AG2Action.LEFT);
        }
    }

    /**
     * Sends the JUMP release even when jump was not held, as resetControls relies on.
     */
    public final void releaseJump() {
        this.jumpActive = false;
        this.jumpPointerId = -199;
        if (this.listener != null) {
            this.listener.onActionReleased(AG2Action.JUMP);
        }
    }

    public final void releaseJumpDrag() {
        this.jumpDragging = false;
        this.jumpDragId = -984;
    }

    public final void releaseLeftDrag() {
        this.leftDragging = false;
        this.leftDragId = -984;
    }

    public final void releaseThrow() {
        this.throwActive = false;
        this.throwPointerId = -799;
        if (this.listener != null) {
            this.listener.onActionReleased(AG2Action.THROW);
        }
    }

    public final void releasePowerUpDrag() {
        this.powerUpDragging = false;
        this.powerUpDragId = -546;
    }

    public final void releaseRightDrag() {
        this.rightDragging = false;
        this.rightDragId = -984;
    }

    /**
     * Always ends the hold through shootHandler; the rest applies only while the tutorial is
     * running.
     */
    public final void releaseShoot() {
        this.shootActive = false;
        this.shootPointerId = -299;
        shootHandler.onRelease();

        if(TutorialManager.isFinished())
            return;

        if(!TutorialManager.getInstance().isRunning())
            return ;

        // On the specialAttack step, the player's state at index 9 is read as the special-attack
        // state: if its loop has started, this release completes the step and clears the hint;
        // otherwise the hold hint comes back so the player tries again.
        if(currentAction != null && currentAction.equals(AG2Action.SHOOT) && currentActionParam.equalsIgnoreCase("specialAttack")){

            PlayerStateSpecialAttack specialAttackState = (PlayerStateSpecialAttack)((PlayerBeatEmUp) ViewGameplay.playerQuery.get()).stateManager.states.get(9);
            if(specialAttackState.loopStarted){
                currentActionParam = null;
                currentAction = null;
                TutorialManager.getInstance().setHint(null, TutorialManager.HINT_NONE);

                TutorialManager.getInstance().completeSpecialAttack();
            } else {
                TutorialManager.getInstance().showHint(shootPosition, TutorialManager.HINT_HOLD);
            }
        }
    }

    /**
     * Resets left and right to their defaults, centred on screenWidth*0.2 + offSetX. Example: a
     * 100 px dpad gives 1.7*100/2 + 50 = 135, so the halves are 270 px apart, both at 85% of
     * screen height. The prompt markers sit half a dpad height plus adjusted above and below the
     * prompt. With a 100 px jump image, adjusted is 20.
     */
    public final void updateButtonPositions() {
        float adjusted = jumpIdleImage.getWidth() * 0.2f;
        leftPosition.set((GameManager.screenWidth) * 0.2f + GameManager.offSetX - (this.dpadSpacingScale * dpadImage.getWidth() / 2.0f + 50f), GameManager.height * 0.85f);
        rightPosition.set((GameManager.screenWidth) * 0.2f + GameManager.offSetX + (this.dpadSpacingScale * dpadImage.getWidth() / 2.0f + 50f), GameManager.height * 0.85f);

        this.topPosition.x = this.helpPromptPosition.x;
        this.topPosition.y = this.helpPromptPosition.y - dpadImage.getHeight() / 2 - adjusted;
        this.bottomPosition.x = this.helpPromptPosition.x;
        this.bottomPosition.y = this.helpPromptPosition.y + dpadImage.getHeight() / 2 + adjusted;
    }

    /**
     * Stores the chosen tutorial step and shows the hint that fits it; a null action clears the
     * hint. Jump, attack and throw hints show only while their step is not yet done, while the
     * specialAttack hold hint always shows.
     */
    @Override
    public void onActionSelected(AG2Action action, String param) {
        currentAction = action;
        currentActionParam = param;

        if(action != null) {
            if (action == AG2Action.JUMP) {
                if (!TutorialManager.getInstance().isJumpDone()) {
                    TutorialManager.getInstance().showHint(jumpPosition, TutorialManager.HINT_TAP);
                }
            } else if (action == AG2Action.SHOOT) {
                // A SHOOT action needs a non-null param, since it is compared here with
                // equalsIgnoreCase.
                if (param.equalsIgnoreCase("specialAttack")) {
                    TutorialManager.getInstance().showHint(shootPosition, TutorialManager.HINT_HOLD);

                }
                if (param.equalsIgnoreCase("attack") && !TutorialManager.getInstance().isAttackDone()) {
                    TutorialManager.getInstance().showHint(shootPosition, TutorialManager.HINT_TAP);
                }
            } else if (action == AG2Action.THROW) {
                if (!TutorialManager.getInstance().isThrowDone()) {
                    TutorialManager.getInstance().showHint(powerUpPosition, TutorialManager.HINT_TAP);
                }
            }
        }else{
            TutorialManager.getInstance().showHint(null, TutorialManager.HINT_NONE);

        }
        // When the tutorial is not running, the selection is dropped, so the press and release
        // checks see no pending step.
        if(!TutorialManager.getInstance().isRunning()){
            currentAction = null;
            currentActionParam = null;
        }
    }

    /**
     * Key input is ignored; this controller reacts only to pointers.
     */
    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    /**
     * The tutorial overlay is painted last so its hints sit over the buttons, and setDrawingHUD
     * brackets all HUD drawing for the recorder.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        RIGamePlayRecorder.setDrawingHUD(true);
        this.drawDpad(polygonSpriteBatch);
        drawFireButtons(polygonSpriteBatch);
        this.drawJumpButton(polygonSpriteBatch);

        if(!TutorialManager.isFinished())
            TutorialManager.getInstance().paint(polygonSpriteBatch);


        RIGamePlayRecorder.setDrawingHUD(false);


    }

    /**
     * In layout-edit mode drags move the grabbed button; otherwise they may act as new presses
     * through forwardNewPointer.
     */
    @Override
    public void pointerDragged(int pointer, int x, int y) {
        if (jumpButtonMode == 2 && shootButtonMode == 2){
            //DRAG TARGET AROUND
            moveDraggedPoint(pointer, x, y);
        }else{
            //FORWARD TO CONTROLLER FUNCTIONS
            forwardNewPointer(pointer, x, y);
        }
    }

    /**
     * Outside layout-edit mode, once handleTouchDown has updated the held flags, a running
     * tutorial completes its pending step if the matching button is now held. Example: pending
     * JUMP and the press lands in the jump box, so jumpActive is true, the step and hint are
     * cleared and completeJump runs.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (jumpButtonMode == 2 && shootButtonMode == 2) {
            beginDrag(pointer, x, y);
        } else {
            handleTouchDown(pointer, x, y);

            if (TutorialManager.isFinished())
                return;

            if (!TutorialManager.getInstance().isRunning())
                return;

            if (jumpActive && currentAction != null && currentAction.equals(AG2Action.JUMP)) {
                currentActionParam = null;
                currentAction = null;
                TutorialManager.getInstance().setHint(null, TutorialManager.HINT_NONE);

                TutorialManager.getInstance().completeJump();
            } else if (shootActive && currentAction != null && currentAction.equals(AG2Action.SHOOT)) {
                // specialAttack is not completed on press; its hint is cleared and releaseShoot
                // decides on release whether the hold lasted until the attack loop began.
                if(currentActionParam.equalsIgnoreCase("specialAttack")){
                    TutorialManager.getInstance().showHint(shootPosition, TutorialManager.HINT_NONE);

                }else{
                    currentActionParam = null;
                    currentAction = null;
                    TutorialManager.getInstance().setHint(null, TutorialManager.HINT_NONE);

                    TutorialManager.getInstance().completeAttack();
                }
            } else if (throwActive && currentAction != null && currentAction.equals(AG2Action.THROW)) {
                currentActionParam = null;
                currentAction = null;
                TutorialManager.getInstance().setHint(null, TutorialManager.HINT_NONE);

                TutorialManager.getInstance().completeThrow();
            }
        }
    }

    /**
     * Releases end a drag in layout-edit mode and otherwise free whatever button the pointer
     * owned.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (jumpButtonMode == 2 && shootButtonMode == 2) {
            endDrag(pointer, x, y);
        } else {
            handleTouchUp(pointer, x, y);
        }
    }

    /**
     * Releasing shoot also calls shootHandler.onRelease and can run releaseShoot's tutorial logic;
     * listener.releaseAll runs after the single releases.
     */
    @Override
    public void resetControls() {
        this.releaseShootDrag();
        this.releaseJumpDrag();
        this.releaseDirections();
        this.releaseJump();
        this.releaseShoot();
        this.releaseThrow();
        if (this.listener != null) {
            this.listener.releaseAll();
        }
    }

    /**
     * Default layout: dpad halves around 20% of screen width and shoot and jump around 76%, all at
     * 85% of height, with throw at 80% width and 60% height; offSetX is added on the left and
     * subtracted on the right. Example: screenWidth 1280, offSetX 0 and a 100 px dpad give an
     * offset of 135, so shoot x = 972.8 − 135 = 837.8 and jump x = 1107.8. New Vector22 objects
     * replace the old ones, so the region map is rebuilt at the end.
     */
    @Override
    public void createPoints() {
        leftPosition = new Vector22();
        rightPosition = new Vector22();
        topPosition = new Vector22();
        bottomPosition = new Vector22();
        helpPromptPosition = new Vector22(187f, GameManager.height * 0.845f);
        jumpPosition = new Vector22();
        shootPosition = new Vector22();
        powerUpPosition = new Vector22((GameManager.screenWidth) * 0.8f - GameManager.offSetX, GameManager.height * 0.6f);
        shootPosition.set((GameManager.screenWidth) * 0.76f - GameManager.offSetX - (this.dpadSpacingScale * dpadImage.getWidth() / 2.0f + 50f), GameManager.height * 0.85f);
        jumpPosition.set((GameManager.screenWidth) * 0.76f - GameManager.offSetX + (this.dpadSpacingScale * dpadImage.getWidth() / 2.0f + 50f), GameManager.height * 0.85f);

        updateButtonPositions();
        initTouchRegions();
    }

    /**
     * Keys match loadSavedPositions; each float is stored as its decimal string, which
     * Float.parseFloat reads back.
     */
    @Override
    public void savePositions() {
        Storage.save("jumpPositionX", "" + jumpPosition.x);
        Storage.save("jumpPositionY", "" + jumpPosition.y);
        Storage.save("shootPositionX", "" + shootPosition.x);
        Storage.save("shootPositionY", "" + shootPosition.y);
        Storage.save("leftPositionX", "" + leftPosition.x);
        Storage.save("leftPositionY", "" + leftPosition.y);
        Storage.save("rightPositionX", "" + rightPosition.x);
        Storage.save("rightPositionY", "" + rightPosition.y);
        Storage.save("powerUpPositionX", "" + powerUpPosition.x);
        Storage.save("powerUpPositionY", "" + powerUpPosition.y);
    }

    /**
     * Does nothing once the tutorial is finished. On the specialAttack step it switches to the
     * release hint once the state at index 9 reports its loop started, paired with releaseShoot,
     * which completes the step on release.
     */
    @Override
    public void update() {

        if (TutorialManager.isFinished())
            return;

        TutorialManager.getInstance().update();
        if(currentAction != null && currentAction.equals(AG2Action.SHOOT) && currentActionParam.equalsIgnoreCase("specialAttack")) {

            PlayerStateSpecialAttack specialAttackState = (PlayerStateSpecialAttack)((PlayerBeatEmUp) ViewGameplay.playerQuery.get()).stateManager.states.get(9);
            if(specialAttackState.loopStarted){
                TutorialManager.getInstance().showHint(shootPosition, TutorialManager.HINT_RELEASE);
            }
        }
    }

    /**
     * Only the first matching drag in this order moves: the button is centred on the pointer and
     * the other regions are pushed away from it. Debug.print logs the id on every drag event.
     */
    public final void moveDraggedPoint(int id, int x, int y) {
        //DRAG
        if (this.shootDragging && this.shootDragId == id) {
            this.shootPosition.x = x;
            this.shootPosition.y = y;
            this.resolveAgainstRegions(this.shootPosition, shootImage);
        } else if (this.jumpDragging && this.jumpDragId == id) {
            this.jumpPosition.x = x;
            this.jumpPosition.y = y;
            this.resolveAgainstRegions(this.jumpPosition, jumpIdleImage);
        } else if (this.leftDragging && this.leftDragId == id) {
            this.leftPosition.x = x;
            this.leftPosition.y = y;
            this.resolveAgainstRegions(this.leftPosition, this.dpadImage);
        } else if (this.rightDragging && this.rightDragId == id) {
            this.rightPosition.x = x;
            this.rightPosition.y = y;
            this.resolveAgainstRegions(this.rightPosition, this.dpadImage);
        } else if (this.powerUpDragging && this.powerUpDragId == id) {
            this.powerUpPosition.x = x;
            this.powerUpPosition.y = y;
            this.resolveAgainstRegions(this.powerUpPosition, this.powerUpImage);
        }
        Debug.print("ID " + id);
    }

    /**
     * The first hit in the order jump, shoot, left, right, throw is grabbed, so where buttons
     * overlap the earlier one wins; a press on no button starts no drag. The hit test here is
     * isInsideBitmap, not the enlarged touch boxes.
     */
    public final void beginDrag(int id, int x, int y) {
        //GRAB TARGET
        if (isInsideBitmap(jumpIdleImage, jumpPosition, x, y)) {
            this.jumpDragging = true;
            this.jumpDragId = id;
        } else if (isInsideBitmap(shootImage, shootPosition, x, y)) {
            this.shootDragging = true;
            this.shootDragId = id;
        } else if (isInsideBitmap(this.dpadImage, leftPosition, x, y)) {
            this.leftDragging = true;
            this.leftDragId = id;
        } else if (isInsideBitmap(this.dpadImage, rightPosition, x, y)) {

            this.rightDragging = true;
            this.rightDragId = id;
        } else if (isInsideBitmap(this.powerUpImage, powerUpPosition, x, y)) {
            this.powerUpDragging = true;
            this.powerUpDragId = id;
        }
    }

    /**
     * Ends only the drag owned by this pointer; other pointers' drags go on.
     */
    public final void endDrag(int id, int x, int y) {
        //RELEASE DRAG
        if (this.shootDragging && this.shootDragId == id) {
            this.releaseShootDrag();
        } else if (this.jumpDragging && this.jumpDragId == id) {
            this.releaseJumpDrag();
        } else if (this.leftDragging && this.leftDragId == id) {
            this.releaseLeftDrag();
        } else if (this.rightDragging && this.rightDragId == id) {
            this.releaseRightDrag();
        } else if (this.powerUpDragging && this.powerUpDragId == id) {
            this.releasePowerUpDrag();
        }
    }

    /**
     * Left is tested before right, and the else means a touch inside both boxes presses only left.
     * Example: a 100×100 dpad at (200,600) gives a left box from x 50 to 350 and y 510 to 690.
     */
    public final void handleDirectionPress(int id, int x, int y) {

        if (this.leftPosition != null && this.dpadImage != null && x >= this.leftPosition.x - this.dpadImage.getWidth() / 2 * hitWidthScale && x <= this.leftPosition.x + this.dpadImage.getWidth() / 2 * hitWidthScale &&
                y >= this.leftPosition.y - this.dpadImage.getHeight() / 2 * hitHeightScale && y <= this.leftPosition.y + this.dpadImage.getHeight() / 2 * hitHeightScale) {
            HUDHelpPrompts.onDpadPressed();
            // The prompt is told of the press before this check, so a pointer owning another
            // button still updates it but changes no direction.
            if (id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId) {
                return;
            }
            // Releasing first sends release events for all four directions, so a pointer held on
            // left that reaches here again through forwardNewPointer makes the listener see LEFT
            // released and pressed on each drag event inside the box.
            this.releaseDirections();
            this.leftPointerId = id;
            this.rightActive = false;
            this.leftActive = true;
            if (this.listener != null) {
                this.listener.onActionPressed(AG2Action.LEFT);
            }
            leftTouched = true;
        } else {
            if (this.rightPosition != null && this.dpadImage != null && x >= this.rightPosition.x - this.dpadImage.getWidth() / 2 * hitWidthScale && x <= this.rightPosition.x + this.dpadImage.getWidth() / 2 * hitWidthScale &&
                    y >= this.rightPosition.y - this.dpadImage.getHeight() / 2 * hitHeightScale && y <= this.rightPosition.y + this.dpadImage.getHeight() / 2 * hitHeightScale) {
                HUDHelpPrompts.onDpadPressed();
                if (id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId) {
                    return;
                }
                this.releaseDirections();
                this.rightPointerId = id;
                this.rightActive = true;
                this.leftActive = false;

                if (this.listener != null) {
                    this.listener.onActionPressed(AG2Action.RIGHT);
                }
                rightTouched = true;
            }
        }
    }

    /**
     * In layout-edit mode the jump button gets the same hit-box rectangle and raised icon as
     * shoot.
     */
    public final void drawJumpButton(PolygonSpriteBatch spriteBatch) {
        if (shootButtonMode == 2 && jumpButtonMode == 2) {
            Bitmap.fillRect(spriteBatch, jumpPosition.x - dpadImage.getWidth() / 2.0f * 3, jumpPosition.y - dpadImage.getHeight() / 2.0f * 1.8f, dpadImage.getWidth() * 3, dpadImage.getHeight() * 1.8f, 255, 255, 255, 155);
            Bitmap.drawBitmapTransformed(spriteBatch, jumpImage,
                    jumpPosition.x - jumpImage.getWidth() / 2,
                    jumpPosition.y - jumpImage.getHeight() / 2 - (shootImage.getHeight() * 0.8f),
                    jumpImage.getWidth() / 2, jumpImage.getHeight() / 2, 0, 1, 1);
        }

        // Modes 1 and 2 use the jump images (2 always pressed), 5 and 6 use the alt and special
        // images, and 4 shows the power-up images at the jump position; any other value, such as
        // 3, draws no jump button.
        switch (jumpButtonMode) {
            case 1:
            case 2:
                HUDHelpPrompts.drawJumpPrompt(spriteBatch, jumpPosition);
                if (this.jumpActive|| jumpButtonMode == 2) {
                        Bitmap.drawBitmapTransformed(spriteBatch, jumpPressedImage,
                                this.jumpPosition.x - jumpPressedImage.getWidth() / 2,
                                this.jumpPosition.y - jumpPressedImage.getHeight() / 2,
                                jumpPressedImage.getWidth() / 2, jumpPressedImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
                    } else {
                        Bitmap.drawBitmap(spriteBatch, this.jumpIdleImage,
                                this.jumpPosition.x - this.jumpIdleImage.getWidth() / 2,
                                this.jumpPosition.y - this.jumpIdleImage.getHeight() / 2);
                }break;
            case 5:
                if (this.jumpActive) {
                    Bitmap.drawBitmapTransformed(spriteBatch, this.altJumpPressedImage,
                            this.jumpPosition.x - this.altJumpPressedImage.getWidth() / 2,
                            this.jumpPosition.y - this.altJumpPressedImage.getHeight() / 2,
                            this.altJumpPressedImage.getWidth() / 2, this.altJumpPressedImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
                    break;
                }
                Bitmap.drawBitmap(spriteBatch, this.altJumpImage,
                        this.jumpPosition.x - this.altJumpImage.getWidth() / 2,
                        this.jumpPosition.y - this.altJumpImage.getHeight() / 2);
                break;
            case 6:
                if (this.jumpActive) {
                    Bitmap.drawBitmapTransformed(spriteBatch, this.specialJumpPressedImage,
                            this.jumpPosition.x - this.specialJumpPressedImage.getWidth() / 2,
                            this.jumpPosition.y - this.specialJumpPressedImage.getHeight() / 2,
                            this.specialJumpPressedImage.getWidth() / 2, this.specialJumpPressedImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
                    break;
                }
                Bitmap.drawBitmap(spriteBatch, this.specialJumpImage,
                        this.jumpPosition.x - this.specialJumpImage.getWidth() / 2,
                        this.jumpPosition.y - this.specialJumpImage.getHeight() / 2);
                break;
            case 4:
                if (this.jumpActive || shootButtonMode == 2) {
                    Bitmap.drawBitmapTransformed(spriteBatch, this.powerUpPressedImage,
                            this.jumpPosition.x - this.powerUpPressedImage.getWidth() / 2,
                            this.jumpPosition.y - this.powerUpPressedImage.getHeight() / 2,
                            this.powerUpPressedImage.getWidth() / 2, this.powerUpPressedImage.getHeight() / 2, 0, this.pressedScale, this.pressedScale);
                } else {
                    Bitmap.drawBitmap(spriteBatch, this.powerUpImage,
                            this.jumpPosition.x - this.powerUpImage.getWidth() / 2,
                            this.jumpPosition.y - this.powerUpImage.getHeight() / 2);
                }
                break;
        }
    }
}
