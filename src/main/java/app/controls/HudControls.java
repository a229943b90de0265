/*
 * Draws an on-screen touch controller (left and right buttons, a shoot slot, a jump slot and a
 * power-up slot) and turns pointer events into AG2Action presses and holds sent to the inherited
 * listener. Each button keeps a held flag and the id of the pointer that owns it: handlePressStart
 * claims a pointer, handleRelease frees it by id, and cancel or deactivate clear them all. When
 * the inherited mode and aim both equal 2, the same touch callbacks instead drag buttons to new
 * spots, keeping them apart through touchAreas. onHide saves those spots to Prefs, and
 * loadButtonPositions reads them back. A tutorial step chosen in onCommand is held in
 * currentAction and completed when the matching button is pressed or the special attack fires.
 */
package app.controls;

import app.booster.PlayerCharacter;
import app.credits.GameplayView;
import debug.Logger;
import app.effects.TutorialManager;
import app.hud.HudBitmaps;
import app.activity.FrameTracker;
import app.player.state.SpecialAttackState;
import util.EntryIterator;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NoOpHelper;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Extends InputController, whose static mode, aim, pose and level values decide which images are
 * drawn and which areas are tested here; setDefaults sets the inherited kind to 2.
 */
public class HudControls extends InputController {
    /**
     * Set true when the shoot area takes a pointer, and read by drawDirectionButtons to hide the
     * attack hint icon; this class only ever sets it to true.
     */
    public static boolean shootButtonDown;
    /**
     * Hint icons loaded from separate files in loadImages and held in static fields, so every
     * instance shares one set; deactivate disposes them and sets them to null.
     */
    public static Bitmap leftImage;
    public static Bitmap rightImage;
    public static Bitmap jumpImage;
    public static Bitmap shootImage;
    public static Bitmap attackImage;
    public static Bitmap attackClickImage;
    /**
     * Static first-press flags: while one is unset and the unlocked level is at most 1,
     * drawDirectionButtons shows that button's hint icon. This class only sets them to true.
     */
    public static boolean leftTouched;
    public static boolean rightTouched;
    public static boolean jumpTouched;
    public static boolean powerUpTouched;
    /**
     * Centre of the power-up slot, created in onShow from the screen size and then possibly
     * replaced by the saved value in loadButtonPositions.
     */
    public Vector22 powerUpPosition;
    /**
     * Packed HUD bitmaps copied from GameAssets in loadImages; each slot has an up image and a
     * down image, and the down image is drawn at 1.2 scale while the slot is held.
     */
    public Bitmap idleOverlayImage;
    public Bitmap jumpUpImage;
    public Bitmap jumpDownImage;
    public Bitmap shootUpImage;
    public Bitmap shootDownImage;
    public Bitmap powerUpUpImage;
    public Bitmap powerUpDownImage;
    public Bitmap specialUpImage;
    public Bitmap specialDownImage;
    public Bitmap altUpImage;
    public Bitmap altDownImage;
    public Bitmap lastUpImage;
    public Bitmap lastDownImage;
    /**
     * Id of the pointer holding jump, shoot or throw, or its sentinel (-199, -299, -799) when
     * free; handleRelease compares a lifted pointer against these to decide what to release.
     */
    public int jumpPointerId;
    public int shootPointerId;
    public int throwPointerId;
    public boolean touchConsumed;
    /**
     * Held flags choose pressed images when drawing, and onTouchDrag reads them to decide whether
     * a press completes the current tutorial step.
     */
    public boolean jumpHeld;
    public boolean throwHeld;
    public boolean shootHeld;
    public boolean rightHeld;
    public boolean leftHeld;
    public boolean upHeld;
    public boolean downHeld;
    /**
     * Direction pointer ids. Because handleDirectionTouch runs first, handlePressStart refuses to
     * give shoot, power-up or jump a pointer already stored here.
     */
    public int leftPointerId;
    public int rightPointerId;
    public int upPointerId;
    public int downPointerId;
    /**
     * Layout-drag state: a dragging flag plus the pointer id that grabbed the button. The flag is
     * what prevents false matches, because jump, left and right share the free id -984, and shoot
     * and power-up share -546.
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
     * Tutorial step requested by onCommand, cleared when the step completes or the tutorial has no
     * target. The parameter is compared with equalsIgnoreCase whenever the action is SHOOT, so it
     * must be non-null in that case.
     */
    public AG2Action currentAction;
    public String currentActionParam;
    /**
     * Maps each button's position object (the same instances as the position fields) to the bitmap
     * whose size is used when buttons are pushed apart.
     */
    public PropertyMap touchAreas;
    /**
     * Anchor passed to HudBitmaps.paintSecond, and the base from which updateButtonPositions
     * derives the top and bottom positions.
     */
    public Vector22 basePosition;
    public Bitmap dpadImage;
    public Bitmap dpadPressedImage;
    public Vector22 leftPosition;
    public Vector22 rightPosition;
    public Vector22 topPosition;
    public Vector22 bottomPosition;
    public Vector22 jumpPosition;
    public Vector22 shootPosition;
    /**
     * hitScale widens and bodyScaleY heightens the drawn touch rectangles, and bodyScaleY also
     * sizes buttons in separateButtons. The hit tests use the literals 3.0 and 1.8, and the layout
     * code uses 1.7, so changing these fields does not change touch areas or default placement.
     */
    public final float bodyScaleX = 1.7f;
    public final float hitScale = 3.0f;
    public final float bodyScaleY = 1.8f;
    public final float pressedScale = 1.2f;
    public boolean loaded = false;

    /**
     * The order of steps matters. loadImages must run before initControls, because onShow and
     * updateButtonPositions read bitmap sizes. initControls creates the positions and then
     * overwrites them from Prefs. initTouchAreas runs last, so the map is rebuilt once the final
     * values are in place.
     */
    public HudControls(boolean main) {
        super();
        setDefaults();
        loadImages(main);
        initControls();
        initTouchAreas();
    }

    /**
     * Draws the shoot slot and the power-up slot. The shoot slot's image depends on aim and on the
     * tutorial step. The power-up slot depends on pose: 9 draws it pressed, 7 draws it by
     * throwHeld, and any other pose draws nothing there.
     */
    public final void drawAttackButtons(PolygonSpriteBatch spriteBatch) {
        if (aim == 2 && mode == 2) {
            // In layout-drag state the slot is marked by a rectangle filled with 255,255,255,155,
            // sized from dpadImage: a 60 by 40 dpad around (659, 510) spans x 569..749 and y
            // 474..546.
            Bitmap.fillRect(
                    spriteBatch,
                    shootPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    shootPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
            // The icon is raised by 0.8 of the shoot button's height. The origin arguments are
            // half the icon size, so rotation and scale act about its centre.
            Bitmap.drawRotatedScaled(spriteBatch,
                    attackImage,
                    shootPosition.x - (attackImage.getWidth() / 2),
                    shootPosition.y - (attackImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                    (attackImage.getWidth() / 2),
                    (attackImage.getHeight() / 2),
                    0, 1, 1
            );
        }
        // Unless aim is 3, the ordinary shoot button is drawn. The only exception is the
        // special-attack tutorial step while the tutorial reports paused, which draws
        // attackClickImage at 1.2 scale instead.
        if (aim != 3) {
            if (!TutorialManager.isDestroyed()) {
                AG2Action action;
                // isDestroyed is checked first, so getInstance is only used while the tutorial
                // exists. The assignment inside the condition lets the action be checked for null
                // before equals is called on it.
                if (TutorialManager.getInstance().hasTarget() && (action = this.currentAction) != null && action.equals(AG2Action.SHOOT) && this.currentActionParam.equalsIgnoreCase("specialAttack")) {
                    if (TutorialManager.getInstance().isPaused()) {
                        Bitmap.drawRotatedScaled(spriteBatch,
                                attackClickImage,
                                shootPosition.x - (attackClickImage.getWidth() / 2),
                                shootPosition.y - (attackClickImage.getHeight() / 2),
                                (attackClickImage.getWidth() / 2),
                                (attackClickImage.getHeight() / 2),
                                0, 1.2f, 1.2f
                        );
                    } else {
                        drawShootButton(spriteBatch);
                    }
                } else {
                    drawShootButton(spriteBatch);
                }
            } else {
                drawShootButton(spriteBatch);
            }
        } else {
            // With aim 3 the special images replace the shoot images: the down image at 1.2 scale
            // while shootHeld, otherwise the up image unscaled.
            if (shootHeld) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        specialDownImage,
                        shootPosition.x - (specialDownImage.getWidth() / 2),
                        shootPosition.y - (specialDownImage.getHeight() / 2),
                        (specialDownImage.getWidth() / 2),
                        (specialDownImage.getHeight() / 2),
                        0, 1.2f, 1.2f
                );
            } else {
                Bitmap.draw(spriteBatch,
                        specialUpImage,
                        shootPosition.x - (specialUpImage.getWidth() / 2),
                        shootPosition.y - (specialUpImage.getHeight() / 2)
                );
            }
        }
        // Pose 9 draws the power-up slot as always pressed, with the same marking rectangle and a
        // raised shoot icon. Pose 7 draws it pressed only while throwHeld.
        switch (pose) {
            case 9:
                Bitmap.fillRect(
                        spriteBatch,
                        powerUpPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                        powerUpPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                        dpadImage.getWidth() * hitScale,
                        dpadImage.getHeight() * bodyScaleY,
                        255, 255, 255, 155
                );
                Bitmap.drawRotatedScaled(spriteBatch,
                        powerUpDownImage,
                        powerUpPosition.x - (powerUpDownImage.getWidth() / 2),
                        powerUpPosition.y - (powerUpDownImage.getHeight() / 2),
                        (powerUpDownImage.getWidth() / 2),
                        (powerUpDownImage.getHeight() / 2),
                        0, 1.2f, 1.2f
                );
                Bitmap.drawRotatedScaled(spriteBatch,
                        shootImage,
                        powerUpPosition.x - (shootImage.getWidth() / 2),
                        powerUpPosition.y - (shootImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (shootImage.getWidth() / 2),
                        (shootImage.getHeight() / 2),
                        0, 1, 1
                );
                break;
            case 7:
                if (throwHeld) {
                    Bitmap.drawRotatedScaled(spriteBatch,
                            powerUpDownImage,
                            powerUpPosition.x - (powerUpDownImage.getWidth() / 2),
                            powerUpPosition.y - (powerUpDownImage.getHeight() / 2),
                            (powerUpDownImage.getWidth() / 2),
                            (powerUpDownImage.getHeight() / 2),
                            0, 1.2f, 1.2f
                    );
                    break;
                } else {
                    Bitmap.draw(spriteBatch,
                            powerUpUpImage,
                            powerUpPosition.x - (powerUpUpImage.getWidth() / 2),
                            powerUpPosition.y - (powerUpUpImage.getHeight() / 2)
                    );
                    break;
                }
        }
    }

    // Pushes "to" out of the button area of "from" along the axis where they are further apart.
    public void separateButtons(Vector22 from, Vector22 to, Bitmap aBitmap, Bitmap bBitmap) {
        // The axis is horizontal when |dx| is larger than |dy|, otherwise vertical, so equal
        // distances resolve vertically. Half sizes are scaled by bodyScaleY on both axes.
        if (Math.abs(from.y - to.y) < Math.abs(from.x - to.x)) {
            float fromX1 = from.x;
            float toX1 = to.x;
            // Example: from.x is 300, to.x is 260 and both bitmaps are 60 wide, giving half
            // extents of 54. Since 246 < 314, to.x becomes 300 - 54 - 54 = 192, and the two
            // buttons now just touch.
            if (fromX1 > toX1 && fromX1 - (aBitmap.getWidth() / 2) * bodyScaleY < toX1 + (bBitmap.getWidth() / 2) * bodyScaleY) {
                to.x = (from.x - (aBitmap.getWidth() / 2) * bodyScaleY) - (bBitmap.getWidth() / 2) * bodyScaleY;
            }
            // Positions are read again here. Once to has been moved left it is below from.x, so
            // this second test cannot also fire. When the x values are equal, neither branch moves
            // the button.
            float fromX2 = from.x;
            float toX2 = to.x;
            if (fromX2 < toX2 && fromX2 + (aBitmap.getWidth() / 2) * bodyScaleY > toX2 - (bBitmap.getWidth() / 2) * bodyScaleY) {
                to.x = (from.x + (aBitmap.getWidth() / 2) * bodyScaleY) + (bBitmap.getWidth() / 2) * bodyScaleY;
            }
        } else {
            float fromY1 = from.y;
            float toY1 = to.y;
            // The vertical rule mirrors the horizontal one, with else joining the two directions.
            if (fromY1 > toY1 && fromY1 - (aBitmap.getHeight() / 2) * bodyScaleY < toY1 + (bBitmap.getHeight() / 2) * bodyScaleY) {
                to.y = (from.y - (aBitmap.getHeight() / 2) * bodyScaleY) - (bBitmap.getHeight() / 2) * bodyScaleY;
            } else {
                float fromY2 = from.y;
                float toY2 = to.y;
                if (fromY2 < toY2 && fromY2 + (aBitmap.getHeight() / 2) * bodyScaleY > toY2 - (bBitmap.getHeight() / 2) * bodyScaleY) {
                    to.y = (from.y + (aBitmap.getHeight() / 2) * bodyScaleY) + (bBitmap.getHeight() / 2) * bodyScaleY;
                }
            }
        }
    }

    /**
     * Runs separateButtons against every other entry in touchAreas. The keys are the live position
     * objects, so adjusting a key moves that button. Entries for which isSame(from) is true are
     * skipped, so a button is never pushed away from itself.
     */
    public final void pushAwayFromButtons(Vector22 from, Bitmap body) {
        EntryIterator it = this.touchAreas.entries();
        while (it.hasNext()) {
            Vector22 p = (Vector22)it.next();
            Bitmap b = (Bitmap)this.touchAreas.get(p);
            if (!p.isSame(from)) {
                separateButtons(from, p, body, b);
            }
        }
    }

    /**
     * Draws the base graphic, the right button and the left button, plus first-time hint icons.
     * Level 3 forces the marking rectangles, every hint icon except power-up, and the pressed dpad
     * images. Logger.debugDrawEnabled adds rectangles around four slots.
     */
    public final void drawDirectionButtons(PolygonSpriteBatch spriteBatch) {
        HudBitmaps.paintSecond(spriteBatch, this.basePosition);
        if (level == 3) {
            Bitmap.fillRect(
                    spriteBatch,
                    leftPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    leftPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
            Bitmap.fillRect(
                    spriteBatch,
                    rightPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    rightPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
        }

        // Hint icons appear only while the unlocked level is at most 1, or while level is 3. Each
        // one disappears once its static touched flag is set, except under level 3.
        if (LevelManager.getUnlockedLevel() <= 1 || level == 3) {
            if (!leftTouched || level == 3) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        leftImage,
                        leftPosition.x - (leftImage.getWidth() / 2),
                        leftPosition.y - (leftImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (leftImage.getWidth() / 2),
                        (leftImage.getHeight() / 2),
                        0, 1, 1
                );
            }
            if (!rightTouched || level == 3) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        rightImage,
                        rightPosition.x - (rightImage.getWidth() / 2),
                        rightPosition.y - (rightImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (rightImage.getWidth() / 2),
                        (rightImage.getHeight() / 2),
                        0, 1, 1
                );
            }
            if (!jumpTouched || level == 3) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        jumpImage,
                        jumpPosition.x - (jumpImage.getWidth() / 2),
                        jumpPosition.y - (jumpImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (jumpImage.getWidth() / 2),
                        (jumpImage.getHeight() / 2),
                        0, 1, 1
                );
            }
            if (!shootButtonDown || level == 3) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        attackImage,
                        shootPosition.x - (attackImage.getWidth() / 2),
                        shootPosition.y - (attackImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (attackImage.getWidth() / 2),
                        (attackImage.getHeight() / 2),
                        0, 1, 1
                );
            }
            // The power-up hint also needs pose 7, and level 3 does not force it.
            if (!powerUpTouched && pose == 7) {
                Bitmap.drawRotatedScaled(spriteBatch,
                        shootImage,
                        powerUpPosition.x - (shootImage.getWidth() / 2),
                        powerUpPosition.y - (shootImage.getHeight() / 2) - (shootUpImage.getHeight() * 0.8f),
                        (shootImage.getWidth() / 2),
                        (shootImage.getHeight() / 2),
                        0, 1, 1
                );
            }
        }

        // Right draws the dpad bitmap as it is; left reuses the same bitmap rotated 180 degrees
        // about its centre, so one image serves both directions.
        if (!rightHeld && level != 3) {
            Bitmap.draw(
                    spriteBatch,
                    dpadImage,
                    rightPosition.x - (dpadImage.getWidth() / 2),
                    rightPosition.y - (dpadImage.getHeight() / 2)
            );
        } else {
            Bitmap.draw(
                    spriteBatch,
                    dpadPressedImage,
                    rightPosition.x - (dpadPressedImage.getWidth() / 2),
                    rightPosition.y - (dpadPressedImage.getHeight() / 2)
            );
        }

        if (!leftHeld && level != 3) {
            Bitmap.drawRotatedScaled(spriteBatch,
                    dpadImage,
                    leftPosition.x - (dpadImage.getWidth() / 2),
                    leftPosition.y - (dpadImage.getHeight() / 2),
                    (dpadImage.getWidth() / 2),
                    (dpadImage.getHeight() / 2),
                    180, 1, 1
            );
        } else {
            Bitmap.drawRotatedScaled(spriteBatch,
                    dpadPressedImage,
                    leftPosition.x - (dpadPressedImage.getWidth() / 2),
                    leftPosition.y - (dpadPressedImage.getHeight() / 2),
                    (dpadPressedImage.getWidth() / 2),
                    (dpadPressedImage.getHeight() / 2),
                    180, 1, 1
            );
        }
        // Debug rectangles use the same dpadImage-based size as the marking rectangles, centred on
        // left, right, jump and shoot.
        if (Logger.debugDrawEnabled) {
            Bitmap.fillRect(
                    spriteBatch,
                    leftPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    leftPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
            Bitmap.fillRect(
                    spriteBatch,
                    rightPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    rightPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
            Bitmap.fillRect(
                    spriteBatch,
                    jumpPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    jumpPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
            Bitmap.fillRect(
                    spriteBatch,
                    shootPosition.x - (dpadImage.getWidth() / 2.0f) * hitScale,
                    shootPosition.y - (dpadImage.getHeight() / 2.0f) * bodyScaleY,
                    dpadImage.getWidth() * hitScale,
                    dpadImage.getHeight() * bodyScaleY,
                    255, 255, 255, 155
            );
        }
    }

    /**
     * Must run after onShow creates the position objects, because the map stores those exact
     * instances and separation acts on them. Left and right both use dpadImage for their size.
     */
    public final void initTouchAreas() {
        touchAreas = new PropertyMap();
        touchAreas.put(jumpPosition, jumpUpImage);
        touchAreas.put(shootPosition, shootUpImage);
        touchAreas.put(leftPosition, dpadImage);
        touchAreas.put(rightPosition, dpadImage);
        touchAreas.put(powerUpPosition, powerUpUpImage);
    }

    /**
     * Each key falls back to the current coordinate as a string, so a missing key leaves that
     * coordinate unchanged. The keys match those onHide writes. A stored value that
     * Float.parseFloat cannot read throws NumberFormatException. Top and bottom positions are not
     * saved.
     */
    public final void loadButtonPositions() {
        jumpPosition.x = Float.parseFloat(Prefs.getString("jumpPositionX", "" + jumpPosition.x));
        jumpPosition.y = Float.parseFloat(Prefs.getString("jumpPositionY", "" + jumpPosition.y));
        shootPosition.x = Float.parseFloat(Prefs.getString("shootPositionX", "" + shootPosition.x));
        shootPosition.y = Float.parseFloat(Prefs.getString("shootPositionY", "" + shootPosition.y));
        leftPosition.x = Float.parseFloat(Prefs.getString("leftPositionX", "" + leftPosition.x));
        leftPosition.y = Float.parseFloat(Prefs.getString("leftPositionY", "" + leftPosition.y));
        rightPosition.x = Float.parseFloat(Prefs.getString("rightPositionX", "" + rightPosition.x));
        rightPosition.y = Float.parseFloat(Prefs.getString("rightPositionY", "" + rightPosition.y));
        powerUpPosition.x = Float.parseFloat(Prefs.getString("powerUpPositionX", "" + powerUpPosition.x));
        powerUpPosition.y = Float.parseFloat(Prefs.getString("powerUpPositionY", "" + powerUpPosition.y));
    }

    /**
     * onShow creates the positions with screen-based defaults, and updateButtonPositions places
     * left, right, top and bottom. loadButtonPositions then replaces five of them with saved
     * values before the pointer ids are reset.
     */
    public final void initControls() {
        onShow();
        updateButtonPositions();
        loadButtonPositions();
        // Distinct negative sentinels mean "no pointer assigned".
        jumpPointerId = -199;
        shootPointerId = -299;
        leftPointerId = -399;
        rightPointerId = -499;
        upPointerId = -599;
        downPointerId = -699;
        throwPointerId = -799;
    }

    /**
     * When switchPacking is true, the GameAssets joystick bitmaps load under HUD packing, which
     * resetPacking ends before the standalone icon files are loaded.
     */
    public final void loadImages(boolean switchPacking) {
        if (switchPacking) {
            Bitmap.setPacking(Bitmap.Packing.HUD);
        }
        GameAssets.loadJoystickBitmaps();
        this.idleOverlayImage = GameAssets.joystickBackground;
        this.dpadImage = GameAssets.dpad;
        this.dpadPressedImage = GameAssets.dpadPressed;
        this.jumpUpImage = GameAssets.jumpButton;
        this.jumpDownImage = GameAssets.jumpButtonPressed;
        this.shootUpImage = GameAssets.shootButton;
        this.shootDownImage = GameAssets.shootButtonPressed;
        this.powerUpUpImage = GameAssets.missileButton;
        this.powerUpDownImage = GameAssets.missileButtonPressed;
        this.specialUpImage = GameAssets.actionButton;
        this.specialDownImage = GameAssets.actionButtonPressed;
        this.altUpImage = GameAssets.inButton;
        this.altDownImage = GameAssets.inButtonPressed;
        this.lastUpImage = GameAssets.outButton;
        this.lastDownImage = GameAssets.outButtonPressed;
        Bitmap.resetPacking();
        // The static icons are replaced on each call, so every instance draws whichever set was
        // loaded last.
        HudControls.leftImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/left.png");
        HudControls.rightImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/right.png");
        HudControls.jumpImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/jump.png");
        HudControls.shootImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/shoot.png");
        HudControls.attackImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/attack.png");
        HudControls.attackClickImage = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/attackClick.png");
    }

    
    /**
     * Touch-down outside layout dragging. A pointer already holding shoot, jump or throw is
     * ignored; any other pointer goes through onTouchDrag, which runs handlePressStart and the
     * tutorial checks.
     */
    public final void handleDefaultTouch(final int id, final int x, final int y) {
        if (id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId) {
            return;
        }
        this.onTouchDrag(id, x, y);
    }

    /**
     * The order of tests matters. Directions claim the pointer first, and the shoot, power-up and
     * jump tests then refuse any pointer stored as a direction id, so one touch drives only one of
     * them even where areas overlap.
     */
    public final void handlePressStart(final int id, final int x, final int y) {
        this.touchConsumed = false;
        this.handleDirectionTouch(id, x, y);
        // The shoot area is the shootUp image widened by 3 and heightened by 1.8 about its centre:
        // an 80 by 50 image at (700, 500) accepts x 580..820 and y 455..545.
        if (this.shootPosition != null && this.shootUpImage != null && x >= this.shootPosition.x - this.shootUpImage.getWidth() / 2 * 3.0f && x <= this.shootPosition.x + this.shootUpImage.getWidth() / 2 * 3.0f && y >= this.shootPosition.y - this.shootUpImage.getHeight() / 2 * 1.8f && y <= this.shootPosition.y + this.shootUpImage.getHeight() / 2 * 1.8f) {
            HudBitmaps.clearFourthFlag();
            if (id != this.upPointerId && id != this.downPointerId && id != this.leftPointerId && id != this.rightPointerId) {
                this.shootHeld = true;
                this.shootPointerId = id;
                // Paired with InputManager.releaseTrigger() in releaseShoot.
                InputManager.pressTrigger();
                HudControls.shootButtonDown = true;
            }
        }
        // Power-up is tested only under pose 7. Its area uses the shoot image's size, scaled by
        // 1.8 on both axes rather than 3 horizontally.
        if (InputController.pose == 7 && this.powerUpPosition != null && this.powerUpPosition != null && x >= this.powerUpPosition.x - this.shootUpImage.getWidth() / 2 * 1.8f && x <= this.powerUpPosition.x + this.shootUpImage.getWidth() / 2 * 1.8f && y >= this.powerUpPosition.y - this.shootUpImage.getHeight() / 2 * 1.8f && y <= this.powerUpPosition.y + this.shootUpImage.getHeight() / 2 * 1.8f) {
            HudBitmaps.clearFourthFlag();
            if (id != this.downPointerId && id != this.upPointerId && id != this.leftPointerId && id != this.rightPointerId) {
                HudControls.powerUpTouched = true;
                this.throwHeld = true;
                if (listener != null) {
                    listener.onPress(AG2Action.THROW);
                }
                this.throwPointerId = id;
            }
        }
        // Mode 3 stops here, so no jump press can happen; drawJumpButton also draws nothing at the
        // jump slot for mode 3.
        if (InputController.mode == 3) {
            return;
        }
        // A touch outside the jump area (jumpUp size, 3 times wide by 1.8 times high) ends the
        // press handling here.
        if (this.jumpPosition == null || this.jumpUpImage == null || x < this.jumpPosition.x - this.jumpUpImage.getWidth() / 2 * 3.0f || x > this.jumpPosition.x + this.jumpUpImage.getWidth() / 2 * 3.0f || y < this.jumpPosition.y - this.jumpUpImage.getHeight() / 2 * 1.8f || y > this.jumpPosition.y + this.jumpUpImage.getHeight() / 2 * 1.8f) {
            return;
        }
        // clearSecondFlag runs for any pointer inside the jump area, even one that is rejected
        // below.
        HudBitmaps.clearSecondFlag();
        // Unlike shoot, jump refuses a pointer already bound to any button, including jump itself,
        // so a repeated event from the same finger does not press it again.
        if (id == this.downPointerId || id == this.upPointerId || id == this.leftPointerId || id == this.rightPointerId || id == this.shootPointerId || id == this.jumpPointerId || id == this.throwPointerId) {
            return;
        }
        this.jumpHeld = true;
        this.jumpPointerId = id;
        if (listener != null) {
            listener.onPress(AG2Action.JUMP);
        }
        HudControls.jumpTouched = true;
    }

    /**
     * Each pointer releases only what it owns. An id that matches none of shoot, jump or throw
     * resets every direction, so lifting any unbound finger also releases left or right.
     */
    public final void handleRelease(final int id, final int x, final int y) {
        if (id == this.shootPointerId) {
            this.releaseShoot();
        } else if (id == this.jumpPointerId) {
            this.releaseJump();
        } else if (id == this.throwPointerId) {
            this.releaseThrow();
        } else {
            this.resetDirections();
        }
    }

    /**
     * HudBitmaps.paintThird runs at the shoot position first. The button is then drawn pressed at
     * 1.2 scale about its centre while shootHeld or aim is 2, otherwise unscaled in its up image.
     */
    public final void drawShootButton(final PolygonSpriteBatch polygonSpriteBatch) {
        HudBitmaps.paintThird(polygonSpriteBatch, this.shootPosition);
        if (!this.shootHeld && InputController.aim != 2) {
            Bitmap.draw(polygonSpriteBatch, this.shootUpImage, this.shootPosition.x - this.shootUpImage.getWidth() / 2, this.shootPosition.y - this.shootUpImage.getHeight() / 2);
        } else {
            Bitmap.drawRotatedScaled(polygonSpriteBatch, this.shootDownImage, this.shootPosition.x - this.shootDownImage.getWidth() / 2, this.shootPosition.y - this.shootDownImage.getHeight() / 2, this.shootDownImage.getWidth() / 2, this.shootDownImage.getHeight() / 2, 0.0f, 1.2f, 1.2f);
        }
    }

    /**
     * Ends only the layout drag of the shoot button; the shoot press itself is released by
     * releaseShoot.
     */
    public final void resetShootTouch() {
        this.shootDragging = false;
        this.shootDragId = -546;
    }

    /**
     * Frees all four direction pointers and flags, and reports each direction through
     * listener.onHold. handleDirectionTouch calls this before every new direction press, so
     * switching from left to right sends all four onHold calls before the new onPress.
     */
    public final void resetDirections() {
        this.downPointerId = -699;
        this.upPointerId = -599;
        this.rightPointerId = -499;
        this.leftPointerId = -399;
        this.downHeld = false;
        this.upHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        if (listener != null) {
            listener.onHold(AG2Action.DOWN);
            listener.onHold(AG2Action.UP);
            listener.onHold(AG2Action.RIGHT);
            listener.onHold(AG2Action.LEFT);
        }
    }

    /**
     * Matches the onPress(JUMP) in handlePressStart. Restoring -199 means a later lift of that
     * finger no longer matches jump and falls through to resetDirections.
     */
    public final void releaseJump() {
        this.jumpHeld = false;
        this.jumpPointerId = -199;
        if (listener != null) {
            listener.onHold(AG2Action.JUMP);
        }
    }

    public final void resetJumpTouch() {
        this.jumpDragging = false;
        this.jumpDragId = -984;
    }

    public final void resetLeftTouch() {
        this.leftDragging = false;
        this.leftDragId = -984;
    }

    /**
     * Matches the onPress(THROW) from the power-up area and frees throwPointerId for the next
     * press.
     */
    public final void releaseThrow() {
        this.throwHeld = false;
        this.throwPointerId = -799;
        if (listener != null) {
            listener.onHold(AG2Action.THROW);
        }
    }

    public final void resetPowerUpTouch() {
        this.powerUpDragging = false;
        this.powerUpDragId = -546;
    }

    public final void resetRightTouch() {
        this.rightDragging = false;
        this.rightDragId = -984;
    }

    /**
     * Must run once for each press that called InputManager.pressTrigger, as handleRelease and
     * cancel do, so trigger presses and releases stay paired.
     */
    public final void releaseShoot() {
        this.shootHeld = false;
        this.shootPointerId = -299;
        InputManager.releaseTrigger();
        // During the special-attack tutorial step, this checks the SpecialAttackState at index 9
        // of the player's state machine. If it has fired, the step is finished and marked shown;
        // otherwise the target returns to the shoot button with tutorialStartId so the prompt
        // starts again.
        if (!TutorialManager.isDestroyed() && TutorialManager.getInstance().hasTarget() && this.currentAction != null && this.currentAction.equals(AG2Action.SHOOT) && this.currentActionParam.equalsIgnoreCase("specialAttack")) {
            if (((SpecialAttackState)((PlayerCharacter)GameplayView.levelWorld.getPlayer()).stateMachine.states.get(9)).attackFired) {
                this.currentActionParam = null;
                this.currentAction = null;
                TutorialManager.getInstance().setBoneTarget(null, TutorialManager.blankStepId);
                TutorialManager.getInstance().markSpecialAttackTutorialShown();
            } else {
                TutorialManager.getInstance().setObjectTarget(this.shootPosition, TutorialManager.tutorialStartId);
            }
        }
    }

    /**
     * Left and right sit on either side of screenWidth * 0.2 + xOffset. With screenWidth 1000,
     * xOffset 0 and a dpad 60 wide, the offset is 60 * 1.7 / 2 + 50 = 101, giving x = 99 and x =
     * 301. Both sit at y = screenHeight * 0.85.
     */
    public final void updateButtonPositions() {
        // gap is a fifth of the jump image width. With a 100-wide jump image and a 60-high dpad,
        // top sits 30 + 20 = 50 above basePosition and bottom sits 50 below it.
        final float gap = this.jumpUpImage.getWidth() * 0.2f;
        this.leftPosition.set(GameManager.screenWidth * 0.2f + GameManager.xOffset - (this.dpadImage.getWidth() * 1.7f / 2.0f + 50.0f), GameManager.screenHeight * 0.85f);
        this.rightPosition.set(GameManager.screenWidth * 0.2f + GameManager.xOffset + (this.dpadImage.getWidth() * 1.7f / 2.0f + 50.0f), GameManager.screenHeight * 0.85f);
        // Reads basePosition, so onShow must have created it before this runs.
        this.topPosition.x = this.basePosition.x;
        this.topPosition.y = this.basePosition.y - this.dpadImage.getHeight() / 2 - gap;
        this.bottomPosition.x = this.basePosition.x;
        this.bottomPosition.y = this.basePosition.y + this.dpadImage.getHeight() / 2 + gap;
    }

    /**
     * Sets the inherited kind before any images or positions are made.
     */
    public void setDefaults() {
        super.kind = 2;
    }

    /**
     * Releases every pointer without calling the listener, unlike cancel, then disposes the static
     * icons. Because those icons are static, this clears them for every instance until loadImages
     * runs again. Drag state and the touched flags keep their values.
     */
    @Override
    public void deactivate() {
        final ObjectList list = new ObjectList();
        list.add(listener);
        NoOpHelper.doNothing(this, list, false);
        this.jumpHeld = false;
        this.shootHeld = false;
        this.rightHeld = false;
        this.leftHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.jumpPointerId = -199;
        this.shootPointerId = -299;
        this.leftPointerId = -399;
        this.rightPointerId = -499;
        this.upPointerId = -599;
        this.downPointerId = -699;
        this.throwPointerId = -799;
        // The null checks let deactivate run more than once without disposing the same bitmap
        // twice.
        if (HudControls.leftImage != null) {
            HudControls.leftImage.dispose();
        }
        HudControls.leftImage = null;
        if (HudControls.rightImage != null) {
            HudControls.rightImage.dispose();
        }
        HudControls.rightImage = null;
        if (HudControls.jumpImage != null) {
            HudControls.jumpImage.dispose();
        }
        HudControls.jumpImage = null;
        if (HudControls.shootImage != null) {
            HudControls.shootImage.dispose();
        }
        HudControls.shootImage = null;
        if (HudControls.attackImage != null) {
            HudControls.attackImage.dispose();
        }
        HudControls.attackImage = null;
        if (HudControls.attackClickImage != null) {
            HudControls.attackClickImage.dispose();
        }
        HudControls.attackClickImage = null;
    }

    /**
     * Stores the requested step and points the tutorial at the matching button. JUMP, THROW and
     * the attack step are targeted only until their tutorial is marked shown; specialAttack is
     * targeted every time; null clears the target. If the tutorial ends with no target, the stored
     * step is dropped, so touch handling does not try to complete it.
     */
    @Override
    public void onCommand(final AG2Action currentAction, final String currentActionParam) {
        this.currentAction = currentAction;
        this.currentActionParam = currentActionParam;
        if (currentAction != null) {
            if (currentAction == AG2Action.JUMP) {
                if (!TutorialManager.getInstance().isJumpTutorialShown()) {
                    TutorialManager.getInstance().setObjectTarget(this.jumpPosition, TutorialManager.tutorialIdleId);
                }
            } else if (currentAction == AG2Action.SHOOT) {
                // A SHOOT command needs a non-null parameter, because equalsIgnoreCase is called
                // on it here.
                if (currentActionParam.equalsIgnoreCase("specialAttack")) {
                    TutorialManager.getInstance().setObjectTarget(this.shootPosition, TutorialManager.tutorialStartId);
                }
                if (currentActionParam.equalsIgnoreCase("attack") && !TutorialManager.getInstance().isAttackTutorialShown()) {
                    TutorialManager.getInstance().setObjectTarget(this.shootPosition, TutorialManager.tutorialIdleId);
                }
            } else if (currentAction == AG2Action.THROW && !TutorialManager.getInstance().isShootTutorialShown()) {
                TutorialManager.getInstance().setObjectTarget(this.powerUpPosition, TutorialManager.tutorialIdleId);
            }
        } else {
            TutorialManager.getInstance().setObjectTarget(null, TutorialManager.blankStepId);
        }
        if (!TutorialManager.getInstance().hasTarget()) {
            this.currentAction = null;
            this.currentActionParam = null;
        }
    }

    /**
     * Key events are ignored; this controller reacts only to touches.
     */
    @Override
    public void onKeyPress(final int keyCode) {
    }

    @Override
    public void onKeyHold(final int keyCode) {
    }

    /**
     * Drawing order sets the layering: directions, then the shoot and power-up slots, then jump,
     * and the tutorial last so it appears over the buttons. FrameTracker is enabled only while
     * these draws run.
     */
    @Override
    public void render(final PolygonSpriteBatch polygonSpriteBatch) {
        FrameTracker.setEnabled(true);
        this.drawDirectionButtons(polygonSpriteBatch);
        this.drawAttackButtons(polygonSpriteBatch);
        this.drawJumpButton(polygonSpriteBatch);
        if (!TutorialManager.isDestroyed()) {
            TutorialManager.getInstance().render(polygonSpriteBatch);
        }
        FrameTracker.setEnabled(false);
    }

    /**
     * When mode and aim are both 2, a touch-down moves whichever button this pointer is dragging;
     * otherwise it is treated as a press through handleDefaultTouch.
     */
    @Override
    public void onTouchDown(final int id, final int x, final int y) {
        if (InputController.mode == 2 && InputController.aim == 2) {
            this.moveDraggedPointer(id, x, y);
            return;
        }
        this.handleDefaultTouch(id, x, y);
    }

    /**
     * When mode and aim are both 2, this event starts a layout drag through beginTouch. Otherwise
     * it presses buttons, then checks whether the press completes the current tutorial step.
     */
    @Override
    public void onTouchDrag(final int id, final int x, final int y) {
        if (InputController.mode == 2 && InputController.aim == 2) {
            this.beginTouch(id, x, y);
            return;
        }
        this.handlePressStart(id, x, y);
        if (TutorialManager.isDestroyed() || !TutorialManager.getInstance().hasTarget()) {
            return;
        }
        // Each completion clears the step, blanks the tutorial target and marks that tutorial
        // shown, so onCommand does not target it again.
        if (this.jumpHeld && this.currentAction != null && this.currentAction.equals(AG2Action.JUMP)) {
            this.currentActionParam = null;
            this.currentAction = null;
            TutorialManager.getInstance().setBoneTarget(null, TutorialManager.blankStepId);
            TutorialManager.getInstance().markJumpTutorialShown();
            return;
        }
        if (this.shootHeld && this.currentAction != null && this.currentAction.equals(AG2Action.SHOOT)) {
            // The special-attack step is not finished on press. The target moves to blankStepId,
            // and onTick and releaseShoot decide completion from attackFired.
            if (this.currentActionParam.equalsIgnoreCase("specialAttack")) {
                TutorialManager.getInstance().setObjectTarget(this.shootPosition, TutorialManager.blankStepId);
            } else {
                this.currentActionParam = null;
                this.currentAction = null;
                TutorialManager.getInstance().setBoneTarget(null, TutorialManager.blankStepId);
                TutorialManager.getInstance().markAttackTutorialShown();
            }
            return;
        }
        if (this.throwHeld && this.currentAction != null && this.currentAction.equals(AG2Action.THROW)) {
            this.currentActionParam = null;
            this.currentAction = null;
            TutorialManager.getInstance().setBoneTarget(null, TutorialManager.blankStepId);
            TutorialManager.getInstance().markShootTutorialShown();
        }
    }

    /**
     * During layout dragging, a lift ends that pointer's drag; otherwise handleRelease frees
     * whatever the pointer held.
     */
    @Override
    public void onTouchUp(final int id, final int x, final int y) {
        if (InputController.mode == 2 && InputController.aim == 2) {
            this.endTouch(id, x, y);
            return;
        }
        this.handleRelease(id, x, y);
    }

    /**
     * The shoot and jump drags are ended, and every direction, jump, shoot and throw are released
     * before the listener is cancelled.
     */
    @Override
    public void cancel() {
        this.resetShootTouch();
        this.resetJumpTouch();
        this.resetDirections();
        this.releaseJump();
        this.releaseShoot();
        this.releaseThrow();
        if (listener != null) {
            listener.cancel();
        }
    }

    /**
     * Replaces every position object, so touchAreas is rebuilt at the end to refer to the new
     * instances. dpadImage must already be loaded, because its width sets the shoot and jump
     * spacing.
     */
    @Override
    public void onShow() {
        this.leftPosition = new Vector22();
        this.rightPosition = new Vector22();
        this.topPosition = new Vector22();
        this.bottomPosition = new Vector22();
        // basePosition sits a fixed 187 from the left. On a 1000 by 600 screen with xOffset 0, the
        // power-up slot lands at (800, 360).
        this.basePosition = new Vector22(187.0f, GameManager.screenHeight * 0.845f);
        this.jumpPosition = new Vector22();
        this.shootPosition = new Vector22();
        this.powerUpPosition = new Vector22(GameManager.screenWidth * 0.8f - GameManager.xOffset, GameManager.screenHeight * 0.6f);
        // Shoot and jump mirror each other around screenWidth * 0.76 - xOffset. With 1000, 0 and a
        // dpad 60 wide, that gives 659 and 861.
        this.shootPosition.set(GameManager.screenWidth * 0.76f - GameManager.xOffset - (this.dpadImage.getWidth() * 1.7f / 2.0f + 50.0f), GameManager.screenHeight * 0.85f);
        this.jumpPosition.set(GameManager.screenWidth * 0.76f - GameManager.xOffset + (this.dpadImage.getWidth() * 1.7f / 2.0f + 50.0f), GameManager.screenHeight * 0.85f);
        // Left, right, top and bottom depend on the new objects and on basePosition, so they are
        // placed after those exist.
        this.updateButtonPositions();
        this.initTouchAreas();
    }

    /**
     * Saves the five draggable positions under the keys loadButtonPositions reads, each written as
     * the string form of its float coordinate.
     */
    @Override
    public void onHide() {
        Prefs.putString("jumpPositionX", "" + this.jumpPosition.x);
        Prefs.putString("jumpPositionY", "" + this.jumpPosition.y);
        Prefs.putString("shootPositionX", "" + this.shootPosition.x);
        Prefs.putString("shootPositionY", "" + this.shootPosition.y);
        Prefs.putString("leftPositionX", "" + this.leftPosition.x);
        Prefs.putString("leftPositionY", "" + this.leftPosition.y);
        Prefs.putString("rightPositionX", "" + this.rightPosition.x);
        Prefs.putString("rightPositionY", "" + this.rightPosition.y);
        Prefs.putString("powerUpPositionX", "" + this.powerUpPosition.x);
        Prefs.putString("powerUpPositionY", "" + this.powerUpPosition.y);
    }

    /**
     * Each tick updates the tutorial pointer. While the special-attack step is active and the
     * player's SpecialAttackState at index 9 reports attackFired, the target becomes the shoot
     * button with tutorialReleaseId, and releaseShoot then completes the step.
     */
    @Override
    public void onTick() {
        if (TutorialManager.isDestroyed()) {
            return;
        }
        TutorialManager.getInstance().updatePointerPosition();
        if (this.currentAction != null && this.currentAction.equals(AG2Action.SHOOT) && this.currentActionParam.equalsIgnoreCase("specialAttack") && ((SpecialAttackState)((PlayerCharacter)GameplayView.levelWorld.getPlayer()).stateMachine.states.get(9)).attackFired) {
            TutorialManager.getInstance().setObjectTarget(this.shootPosition, TutorialManager.tutorialReleaseId);
        }
    }

    // Layout editing: moves the button grabbed by this pointer and keeps it clear of the others.
    public final void moveDraggedPointer(final int id, final int x, final int y) {
        // Checks the buttons in a fixed order and moves only the first one this pointer is
        // dragging. That button's centre jumps to the pointer position, and its neighbours are
        // then pushed clear.
        if (this.shootDragging && this.shootDragId == id) {
            this.shootPosition.x = x;
            this.shootPosition.y = y;
            this.pushAwayFromButtons(this.shootPosition, this.shootUpImage);
        } else if (this.jumpDragging && this.jumpDragId == id) {
            this.jumpPosition.x = x;
            this.jumpPosition.y = y;
            this.pushAwayFromButtons(this.jumpPosition, this.jumpUpImage);
        } else if (this.leftDragging && this.leftDragId == id) {
            this.leftPosition.x = x;
            this.leftPosition.y = y;
            this.pushAwayFromButtons(this.leftPosition, this.dpadImage);
        } else if (this.rightDragging && this.rightDragId == id) {
            this.rightPosition.x = x;
            this.rightPosition.y = y;
            this.pushAwayFromButtons(this.rightPosition, this.dpadImage);
        } else if (this.powerUpDragging && this.powerUpDragId == id) {
            this.powerUpPosition.x = x;
            this.powerUpPosition.y = y;
            this.pushAwayFromButtons(this.powerUpPosition, this.powerUpUpImage);
        }
        // Logs the pointer id on every call, whether or not a button matched.
        Logger.warn("ID " + id);
    }

    /**
     * Grabs the first button whose bitmap contains the point, in the order jump, shoot, left,
     * right, power-up, so where buttons overlap the earlier one wins. A button that is already
     * grabbed is reassigned to the new pointer.
     */
    public final void beginTouch(final int id, final int x, final int y) {
        if (InputController.bitmapContainsPoint(this.jumpUpImage, this.jumpPosition, x, y)) {
            this.jumpDragging = true;
            this.jumpDragId = id;
        } else if (InputController.bitmapContainsPoint(this.shootUpImage, this.shootPosition, x, y)) {
            this.shootDragging = true;
            this.shootDragId = id;
        } else if (InputController.bitmapContainsPoint(this.dpadImage, this.leftPosition, x, y)) {
            this.leftDragging = true;
            this.leftDragId = id;
        } else if (InputController.bitmapContainsPoint(this.dpadImage, this.rightPosition, x, y)) {
            this.rightDragging = true;
            this.rightDragId = id;
        } else if (InputController.bitmapContainsPoint(this.powerUpUpImage, this.powerUpPosition, x, y)) {
            this.powerUpDragging = true;
            this.powerUpDragId = id;
        }
    }

    /**
     * Ends the drag owned by this pointer. The button keeps the position the drag gave it, and
     * onHide later saves it.
     */
    public final void endTouch(final int id, final int x, final int y) {
        if (this.shootDragging && this.shootDragId == id) {
            this.resetShootTouch();
        } else if (this.jumpDragging && this.jumpDragId == id) {
            this.resetJumpTouch();
        } else if (this.leftDragging && this.leftDragId == id) {
            this.resetLeftTouch();
        } else if (this.rightDragging && this.rightDragId == id) {
            this.resetRightTouch();
        } else if (this.powerUpDragging && this.powerUpDragId == id) {
            this.resetPowerUpTouch();
        }
    }

    /**
     * Left is tested before right, so where their areas overlap, left wins. A pointer holding
     * shoot, jump or throw cannot take a direction, and an accepted pointer drops any previous
     * direction first, so only one direction is held at a time.
     */
    public final void handleDirectionTouch(final int id, final int x, final int y) {
        // The area is the dpad width times 3 by its height times 1.8: a 60 by 60 dpad at (99, 510)
        // accepts x 9..189 and y 456..564.
        if (this.leftPosition != null && this.dpadImage != null && x >= this.leftPosition.x - this.dpadImage.getWidth() / 2 * 3.0f && x <= this.leftPosition.x + this.dpadImage.getWidth() / 2 * 3.0f && y >= this.leftPosition.y - this.dpadImage.getHeight() / 2 * 1.8f && y <= this.leftPosition.y + this.dpadImage.getHeight() / 2 * 1.8f) {
            HudBitmaps.clearThirdFlag();
            if (id != this.shootPointerId && id != this.jumpPointerId && id != this.throwPointerId) {
                this.resetDirections();
                this.leftPointerId = id;
                this.rightHeld = false;
                this.leftHeld = true;
                if (listener != null) {
                    listener.onPress(AG2Action.LEFT);
                }
                HudControls.leftTouched = true;
            }
        } else if (this.rightPosition != null && this.dpadImage != null && x >= this.rightPosition.x - this.dpadImage.getWidth() / 2 * 3.0f && x <= this.rightPosition.x + this.dpadImage.getWidth() / 2 * 3.0f && y >= this.rightPosition.y - this.dpadImage.getHeight() / 2 * 1.8f && y <= this.rightPosition.y + this.dpadImage.getHeight() / 2 * 1.8f) {
            HudBitmaps.clearThirdFlag();
            if (id != this.shootPointerId && id != this.jumpPointerId && id != this.throwPointerId) {
                this.resetDirections();
                this.rightPointerId = id;
                this.rightHeld = true;
                this.leftHeld = false;
                if (listener != null) {
                    listener.onPress(AG2Action.RIGHT);
                }
                HudControls.rightTouched = true;
            }
        }
    }

    /**
     * The jump slot's images depend on mode. Modes 1 and 2 use the jump images (mode 2 always
     * pressed), mode 4 uses the power-up images, 5 the alt images and 6 the last images; any other
     * mode draws nothing there.
     */
    public final void drawJumpButton(final PolygonSpriteBatch polygonSpriteBatch) {
        if (InputController.aim == 2 && InputController.mode == 2) {
            // During layout dragging, the same dpad-sized marking rectangle and a raised jump icon
            // mark the slot.
            Bitmap.fillRect(polygonSpriteBatch, this.jumpPosition.x - this.dpadImage.getWidth() / 2.0f * 3.0f, this.jumpPosition.y - this.dpadImage.getHeight() / 2.0f * 1.8f, 3.0f * this.dpadImage.getWidth(), this.dpadImage.getHeight() * 1.8f, 255, 255, 255, 155);
            Bitmap.drawRotatedScaled(polygonSpriteBatch, HudControls.jumpImage, this.jumpPosition.x - HudControls.jumpImage.getWidth() / 2, this.jumpPosition.y - HudControls.jumpImage.getHeight() / 2 - this.shootUpImage.getHeight() * 0.8f, HudControls.jumpImage.getWidth() / 2, HudControls.jumpImage.getHeight() / 2, 0.0f, 1.0f, 1.0f);
        }
        switch (InputController.mode) {
            case 1:
            case 2: {
                // HudBitmaps.paintFirst draws at the jump position before the button, so the
                // button appears over it.
                HudBitmaps.paintFirst(polygonSpriteBatch, this.jumpPosition);
                if (!this.jumpHeld && InputController.mode != 2) {
                    Bitmap.draw(polygonSpriteBatch, this.jumpUpImage, this.jumpPosition.x - this.jumpUpImage.getWidth() / 2, this.jumpPosition.y - this.jumpUpImage.getHeight() / 2);
                    break;
                }
                Bitmap.drawRotatedScaled(polygonSpriteBatch, this.jumpDownImage, this.jumpPosition.x - this.jumpDownImage.getWidth() / 2, this.jumpPosition.y - this.jumpDownImage.getHeight() / 2, this.jumpDownImage.getWidth() / 2, this.jumpDownImage.getHeight() / 2, 0.0f, 1.2f, 1.2f);
                break;
            }
            // Mode 4 shows the power-up images here, but a press in this area still goes through
            // the jump test in handlePressStart and sends JUMP.
            case 4: {
                if (!this.jumpHeld && InputController.aim != 2) {
                    Bitmap.draw(polygonSpriteBatch, this.powerUpUpImage, this.jumpPosition.x - this.powerUpUpImage.getWidth() / 2, this.jumpPosition.y - this.powerUpUpImage.getHeight() / 2);
                    break;
                }
                Bitmap.drawRotatedScaled(polygonSpriteBatch, this.powerUpDownImage, this.jumpPosition.x - this.powerUpDownImage.getWidth() / 2, this.jumpPosition.y - this.powerUpDownImage.getHeight() / 2, this.powerUpDownImage.getWidth() / 2, this.powerUpDownImage.getHeight() / 2, 0.0f, 1.2f, 1.2f);
                break;
            }
            case 5: {
                // Modes 5 and 6 draw pressed purely from jumpHeld; aim has no effect on them.
                if (this.jumpHeld) {
                    Bitmap.drawRotatedScaled(polygonSpriteBatch, this.altDownImage, this.jumpPosition.x - this.altDownImage.getWidth() / 2, this.jumpPosition.y - this.altDownImage.getHeight() / 2, this.altDownImage.getWidth() / 2, this.altDownImage.getHeight() / 2, 0.0f, 1.2f, 1.2f);
                    break;
                }
                Bitmap.draw(polygonSpriteBatch, this.altUpImage, this.jumpPosition.x - this.altUpImage.getWidth() / 2, this.jumpPosition.y - this.altUpImage.getHeight() / 2);
                break;
            }
            case 6: {
                if (this.jumpHeld) {
                    Bitmap.drawRotatedScaled(polygonSpriteBatch, this.lastDownImage, this.jumpPosition.x - this.lastDownImage.getWidth() / 2, this.jumpPosition.y - this.lastDownImage.getHeight() / 2, this.lastDownImage.getWidth() / 2, this.lastDownImage.getHeight() / 2, 0.0f, 1.2f, 1.2f);
                    break;
                }
                Bitmap.draw(polygonSpriteBatch, this.lastUpImage, this.jumpPosition.x - this.lastUpImage.getWidth() / 2, this.jumpPosition.y - this.lastUpImage.getHeight() / 2);
                break;
            }
        }
    }
}
