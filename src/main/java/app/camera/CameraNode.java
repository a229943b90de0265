/*
 * Describes one camera zone of a level: its world-space trigger rectangle, its settings parsed
 * into CameraNodeData, and the per-frame logic that moves Camera2's shared camera rectangle.
 * Entering a node runs onEnter, then the old node's onLeave, then activate, which copies this
 * node's data into Camera2.currentSettings and may start a snap transition from the current camera
 * rectangle. Each frame updateCamera reads Camera2's shared settings, rectangle, last rectangle
 * and target, places the camera by the node's scroll function, then eases, snaps or anchors it and
 * applies scroll locks and zoom limits. Settings compared with -999 are treated as unset.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import app.credits.GameplayView;
import util.PropertyMap;
import debug.ErrorLog;
import debug.Logger;
import debug.Logger2;

/**
 * CameraNode represents a camera node and controls the camera's behavior based
 * on the player's position and the bounds defined by the node. It supports
 * anchoring and follows the player along the x and y axes depending on the
 * defined settings.
 */
public class CameraNode {


    /**
     * Index order matches the scrollFunction cases in scrollByMode: 0 follows vertically only
     * while the player is on the ground, 1 follows on both axes every frame.
     */
    public static final String[] scrollModes = {"scrollOnGround", "scrollAlways"};
    /**
     * Computed once at class load, so later changes to screenWidth or screenHeight are not seen.
     * Example: 800 / 480 gives about 1.667.
     */
    public static final float screenAspect = ((float) GameManager.screenWidth) / ((float) GameManager.screenHeight);
    /**
     * data is this node's own configuration; settings points at Camera2.currentSettings, is
     * refreshed on each updateCamera call and is shared with whichever node is current.
     */
    public CameraNodeData data, settings;
    /**
     * Set from the activateBy property: 0 camera rectangle overlap, 1 player position (also the
     * fallback), and 2 to 5 for the left, right, top and bottom camera edges.
     */
    public int activateMode;
    /**
     * Counts activations, one per activate call, and is compared against data.activationLimit in
     * onEnter and onLeave.
     */
    public int frames;
    /**
     * Guards dispose against reentry.
     */
    public boolean disposing;
    public Rect bounds;

    // Anchor mode is equal to -1 when we are not really anchored on any side
    public int anchorMode;
    /**
     * The edge coordinate held fixed while anchored, opposite the edge the focus point came near;
     * anchorMode 0 holds the top, 1 the right, 2 the bottom and 3 the left edge.
     */
    public float anchorPos;
    public boolean active;
    /**
     * Reused on every render call as the top-left corner passed to data.paint.
     */
    public Vector22 paintPoint;

    public boolean disabled;

    /**
     * Camera2.lastCameraRect, the previous frame's rectangle: easing starts from it, and it is
     * overwritten with the result at the end of each update.
     */
    public Rect lockBounds;
    /**
     * Screen width divided by camera width; eased toward settings.zoom and floored at
     * settings.minZoom.
     */
    public float zoom;
    /**
     * True while lerpToTarget drives the camera instead of the normal follow.
     */
    public boolean snapping;
    /**
     * Static, so one progress value is shared by every node; setLerpStart resets it to 0 and
     * lerpToTarget eases it toward 1.
     */
    public static float transitionProgress;
    /**
     * Horizontal look-ahead offset, carried over from the previous node in activate so the view
     * does not jump.
     */
    public float smoothX;
    public float offsetY;
    public Rect scratchRect;
    public Vector22 focusPoint;
    public Rect lerpStart;
    public Vector22 cameraPos;
    public Rect cameraRect;
    /**
     * When true, activate starts a transition even if data.camRect is null.
     */
    public boolean forceUpdate;
    public Vector22 offset;
    public int sortOrder = 9994;
    public String name;

    /**
     * Constructs a CameraNode with specified parameters.
     */
    public CameraNode(String name, Vector22 facingPoint, PropertyMap propertyMap, PropertyMap transformMap) {
        this.frames = 0;
        this.disposing = false;
        this.anchorMode = -1;
        this.paintPoint = new Vector22();
        // The bounds property holds left, top, right and bottom relative to facingPoint:
        // 0,0,400,300 at facingPoint (100,50) gives Rect(100, 50, 400, 300), with fractions
        // truncated by the int casts.
        float[] array = GeometryUtils.parseFloatArray((String) propertyMap.get("bounds"));
        int left = (int) (array[0] + facingPoint.x);
        int top = (int) (array[1] + facingPoint.y);
        int right = (int) (array[2] + facingPoint.x);
        int bottom = (int) (array[3] + facingPoint.y);
        bounds = new Rect(left, top, right - left, bottom - top);
        data = new CameraNodeData(propertyMap, transformMap, facingPoint);
        // activate takes data.camRect != null as the cue to snap, and validate reports it missing
        // when null.
        this.data.camRect = null;
        // activateBy must be present, since the equals chain below calls a method on it.
        String activateTrigger = (String) transformMap.getOrDefault("activateBy", null);

        if (activateTrigger.equals("cameraCollision")) {
            activateMode = 0;
        } else if (activateTrigger.equals("playerCollision")) {
            activateMode = 1;
        } else if (activateTrigger.equals("cameraTopCollision")) {
            activateMode = 4;
        } else if (activateTrigger.equals("cameraRightCollision")) {
            activateMode = 3;
        } else if (activateTrigger.equals("cameraBottomCollision")) {
            activateMode = 5;
        } else if (activateTrigger.equals("cameraLeftCollision")) {
            activateMode = 2;
        } else {
            activateMode = 1;
        }
        // Keeps the facingPoint object itself; render uses its y for the lock countdown label.
        offset = facingPoint;
        cameraPos = new Vector22();
        this.name = name;
    }

    public static void clearStatic() {

    }

    /**
     * Locks the camera to its bounds.
     */
    public final void decrementLock() {
        // Counts lockDelay down by one per call, and render shows it divided by 60 as the
        // countdown. Once it reaches 0, each locked axis is pinned to the previous frame's
        // position.
        if (settings.lockDelay > 0) {
            settings.lockDelay--;
        } else {
            if (settings.lockScrollX == 1) {
                cameraRect.setX(lockBounds.getX());
            }
            if (settings.lockScrollY == 1) {
                cameraRect.setY(lockBounds.getY());
            }
        }
    }

    /**
     * Drives a snap transition, easing every side of cameraRect from lerpStart toward a target
     * built from settings.camRect and sized by settings.zoom.
     */
    public void lerpToTarget() {
        // Target size follows zoom: screenWidth 800 at zoom 2 gives width 400, and height 240 at
        // aspect 1.667.
        Rect targetRect = new Rect(settings.camRect.x, settings.camRect.y, (float) GameManager.screenWidth / settings.zoom, ((float) GameManager.screenWidth / settings.zoom) / screenAspect);
        // With centerOnTarget the focus point, which is Camera2.target.position itself, is moved
        // to the target centre; otherwise unlocked axes keep the current camera position, so only
        // locked axes snap.
        if (Camera2.centerOnTarget) {
            focusPoint.x = targetRect.getCenterX();
            focusPoint.y = targetRect.getCenterY();
        } else {
            if (settings.lockScrollX != 1) {
                targetRect.setX(cameraRect.getX());
            }
            if (settings.lockScrollY != 1) {
                targetRect.setY(cameraRect.getY());
            }
        }

        // Ends snapping once progress is within 0.02 of 1; this frame is still applied.
        if (Math.abs(transitionProgress - 1) < 0.02f) {
            snapping = false;
        }

        cameraRect.setX(GeometryUtils.lerp(lerpStart.getX(), targetRect.getX(), transitionProgress));
        cameraRect.setY(GeometryUtils.lerp(lerpStart.getY(), targetRect.getY(), transitionProgress));
        cameraRect.setWidth(GeometryUtils.lerp(lerpStart.getWidth(), targetRect.getWidth(), transitionProgress));
        cameraRect.setHeight(GeometryUtils.lerp(lerpStart.getHeight(), targetRect.getHeight(), transitionProgress));

        // Progress eases toward 1 by a share of the gap each frame (lerp 0.1 gives 0, 0.1, 0.19,
        // 0.271 and so on), so it only gets close to 1, which is why the 0.02 threshold is needed.
        transitionProgress = GeometryUtils.lerp(transitionProgress, 1f, settings.lerp);
        // The next frame's easing starts from this result.
        lockBounds.copyFrom(cameraRect);
        zoom = settings.zoom;
    }

    public void updateCamera() {
        if (Camera2.isPaused()) {
            return;
        }

        // Re-reads Camera2's shared objects every frame, because activate may have replaced
        // currentSettings and cameraRect.
        settings = Camera2.currentSettings;
        cameraRect = Camera2.cameraRect;
        lockBounds = Camera2.lastCameraRect;
        focusPoint = Camera2.target.position;

        // Positions are computed from the previous frame's size; this frame's size is set just
        // after.
        scrollByMode();

        // While zoom differs from settings.zoom the size uses a zoom 30% of the way there: zoom 1
        // toward 2 gives 800 / 1.3 ≈ 615 wide. zoom is snapped here only when within 0.001,
        // otherwise it is recomputed from the final width at the end.
        if (zoom == settings.zoom) {
            cameraRect.setWidth(GameManager.screenWidth / settings.zoom);
            cameraRect.setHeight(GameManager.screenHeight / settings.zoom);
        } else {
            cameraRect.setWidth(GameManager.screenWidth / GeometryUtils.lerp(zoom, settings.zoom, 0.3f));
            cameraRect.setHeight(GameManager.screenHeight / GeometryUtils.lerp(zoom, settings.zoom, 0.3f));
            zoom = (Math.abs(zoom - settings.zoom) < 0.001f) ? settings.zoom : zoom;
        }

        // Anchored keeps last frame's rectangle; snapping hands over to lerpToTarget and returns
        // before locks and anchoring; otherwise each side eases from last frame toward the
        // followed position by settings.lerp.
        if (isAnchored()) {
            cameraRect.setWidth(lockBounds.getWidth());
            cameraRect.setHeight(lockBounds.getHeight());
            cameraRect.copyFrom(lockBounds);
        } else if (snapping) {
            lerpToTarget();
            return;
        } else {
            cameraRect.setX(GeometryUtils.lerp(lockBounds.getX(), cameraRect.getX(), settings.lerp));
            cameraRect.setY(GeometryUtils.lerp(lockBounds.getY(), cameraRect.getY(), settings.lerp));
            cameraRect.setWidth(GeometryUtils.lerp(lockBounds.getWidth(), cameraRect.getWidth(), settings.lerp));
            cameraRect.setHeight(GeometryUtils.lerp(lockBounds.getHeight(), cameraRect.getHeight(), settings.lerp));
        }

        // With locking off, lockBounds and zoom are not updated this frame.
        if (!Camera2.lockingEnabled) {
            return;
        }

        if (settings.lockScrollX == 1 || settings.lockScrollY == 1) {
            decrementLock();
        }

        // Holds the anchored edge at last frame's value: 3 the left, 2 the bottom, 1 the right, 0
        // the top.
        switch (anchorMode) {
            case -1:
                break;
            case 3:
                cameraRect.setX(lockBounds.getX());
                break;

            case 2:
                cameraRect.setY(lockBounds.getBottom() - cameraRect.getHeight());
                break;

            case 1:
                cameraRect.setX(lockBounds.getRight() - cameraRect.getWidth());
                break;

            case 0:
                cameraRect.setY(lockBounds.getY());
                break;
        }

        // updateAnchor may enlarge cameraRect before it is stored as next frame's start.
        updateAnchor();
        lockBounds.copyFrom(cameraRect);
        // Zoom comes from the actual width: 800 / 500 = 1.6, then raised to minZoom if lower.
        zoom = (float) GameManager.screenWidth / cameraRect.getWidth();
        zoom = zoom < settings.minZoom ? settings.minZoom : zoom;
    }

    public void dispose() {
        // Disposes the objects this node creates or receives, but only drops its references to
        // Camera2's shared settings, lockBounds, cameraRect and focusPoint.
        if (disposing) {
            return;
        }

        disposing = true;
        if (data != null) {
            data.dispose();
        }
        data = null;
        settings = null;
        if (bounds != null) {
            bounds.dispose();
        }
        bounds = null;
        if (offset != null) {
            offset.dispose();
        }
        offset = null;
        lockBounds = null;
        cameraRect = null;
        if (scratchRect != null) {
            scratchRect.dispose();
        }
        scratchRect = null;
        if (cameraPos != null) {
            cameraPos.dispose();
        }
        cameraPos = null;
        focusPoint = null;
        if (lerpStart != null) {
            lerpStart.dispose();
        }
        lerpStart = null;
        if (paintPoint != null) {
            paintPoint.dispose();
        }
        paintPoint = null;
        disposing = false;
    }

    public void activate(CameraNode previousNode) {

        // With no previous node, the node must pass validate and builds new shared settings and a
        // new camera rectangle from its data. Otherwise it copies its data into the existing
        // shared settings and takes over the previous node's zoom, last rectangle and follow
        // offsets, so the camera continues without a jump.
        if (previousNode == null) {
            if (!validate()) {
                ErrorLog.error(name + " should be primeNode!!!");
            }
            Camera2.currentSettings = new CameraNodeData(data);
            Camera2.cameraRect = new Rect(Camera2.currentSettings.camRect.x, Camera2.currentSettings.camRect.y, (float) GameManager.screenWidth / Camera2.currentSettings.zoom, (float) GameManager.screenHeight / Camera2.currentSettings.zoom);
            snapping = data.camRect != null;
            zoom = data.zoom;
        } else {
            Camera2.currentSettings.copyFrom(data);
            zoom = previousNode.zoom;
            Camera2.setCurrentNode(this);
            snapping = data.camRect != null;
            lockBounds = previousNode.lockBounds;
            smoothX = previousNode.smoothX;
            offsetY = previousNode.offsetY;
        }
        // The snap starts from a clone of Camera2.cameraRect taken at activation.
        if (snapping || forceUpdate) {
            setLerpStart(Camera2.cameraRect.clone());
        }

        syncPlayerFlags();
        ++frames;
    }

    public final void updateAnchor() {
        // Runs only when minZoom is set and the lock delay has run out. When the focus point comes
        // within 50 units of an edge on a locked axis, a copy of the rectangle grows to keep the
        // focus 50 inside while holding the opposite edge at screen aspect. Example: camera y 0 to
        // 480 with focus y 20 gives height 480 − 20 + 50 = 510, y −30, width 510 × 1.667 ≈ 850.
        if (settings.minZoom != -999 && settings.lockDelay <= 0) {
            Rect anchorRect = cameraRect.clone();

            if (settings.lockScrollY == 1) {
                if (focusPoint.y < cameraRect.getY() + 50) {
                    anchorRect.setHeight(cameraRect.getBottom() - focusPoint.y + 50);
                    anchorRect.setWidth(anchorRect.getHeight() * screenAspect);
                    anchorRect.setY(focusPoint.y - 50);
                    anchorMode = 2;
                    anchorPos = cameraRect.getBottom();
                } else if (focusPoint.y > cameraRect.getBottom() - 50) {
                    anchorRect.setHeight(focusPoint.y + 50 - anchorRect.getTop());
                    anchorRect.setWidth(anchorRect.getHeight() * screenAspect);
                    anchorMode = 0;
                    anchorPos = cameraRect.getTop();
                }
            }

            // The X checks run after the Y checks, so they overwrite anchorMode when both apply.
            if (settings.lockScrollX == 1) {
                if (focusPoint.x < cameraRect.getLeft() + 50) {
                    anchorRect.setWidth(cameraRect.getRight() - focusPoint.x + 50);
                    anchorRect.setHeight(anchorRect.getWidth() / screenAspect);
                    anchorRect.setX(focusPoint.x - 50);
                    anchorMode = 1;
                    anchorPos = cameraRect.getRight();
                } else if (focusPoint.x > cameraRect.getRight() - 50) {
                    anchorRect.setWidth(focusPoint.x + 50 - anchorRect.getLeft());
                    anchorRect.setHeight(anchorRect.getWidth() / screenAspect);
                    anchorMode = 3;
                    anchorPos = cameraRect.getLeft();
                }
            }
            // The enlarged rectangle is used only while its zoom stays above minZoom: width 850 on
            // an 800 screen is zoom 0.94, which is rejected when minZoom is 1.
            float tempZoom = (float) GameManager.screenWidth / anchorRect.getWidth();
            if (tempZoom > settings.minZoom) {
                cameraRect.copyFrom(anchorRect);
            }
            // Returning to the configured zoom, or having neither axis locked (-1), ends
            // anchoring.
            if (Math.abs(tempZoom - settings.zoom) < 0.001f) {
                anchorMode = -1;
            }
            if ((settings.lockScrollX == -1 && settings.lockScrollY == -1) || settings.minZoom == -999) {
                anchorMode = -1;
            }
        }
    }

    public final boolean isAnchored() {
        // True only while the held edge's distance to the focus, plus the 50-unit margin, exceeds
        // what the screen shows at minZoom, so the camera can grow no further. Example: minZoom 1,
        // screen height 480, bottom held at 500, focus y 0: 500 − 0 + 50 = 550 > 480, so
        // updateCamera freezes the rectangle.
        if (anchorMode == -1 || settings.minZoom == settings.zoom) {
            return false;
        }
        switch (anchorMode) {
            case 2:
                if ((lockBounds.getBottom() - focusPoint.y + 50) > GameManager.screenHeight / settings.minZoom) {
                    return true;
                }
                break;
            case 0:
                if ((focusPoint.y - lockBounds.getTop() + 50) > GameManager.screenHeight / settings.minZoom) {
                    return true;
                }
                break;
            case 1:
                if ((lockBounds.getRight() - focusPoint.x + 50) > GameManager.screenWidth / settings.minZoom) {
                    return true;
                }
                break;
            case 3:
                if ((focusPoint.x - lockBounds.getLeft() + 50) > GameManager.screenWidth / settings.minZoom) {
                    return true;
                }
                break;
        }
        return false;
    }

    public void onPlayerInside(CameraNode previousNode) {
        // Enters only when the node's horizontal span overlaps the camera's, edges included;
        // vertical extent is not checked.
        if (bounds.getLeft() <= Camera2.getRight() && bounds.getRight() >= Camera2.getLeft()) {
            onEnter(previousNode);
        }
    }

    public void deactivate() {
        active = false;
    }

    public void onReset() {
    }

    public void onLeave(CameraNode previousNode) {
        // Removes this node from Camera2 once it has been activated activationLimit times, unless
        // it is persistent.
        if (data.activationLimit != -999) {
            if (frames >= data.activationLimit && !data.persistent) {
                Camera2.removeNode(this);
            }
        }
    }

    public boolean isSelectable() {
        return true;
    }

    public void onEnter(CameraNode previousNode) {
        // previousNode must be non-null. active is set even when the switch is skipped for the
        // same node, a non-selectable previous node or a reached activationLimit; otherwise the
        // old node's onLeave runs before activate.
        active = true;
        if (previousNode.equals(this) || !previousNode.isSelectable()) {
            return;
        }
        if (data.activationLimit != -999) {
            if (frames >= data.activationLimit) {
                return;
            }
        }
        previousNode.onLeave(this);
        activate(previousNode);
    }

    public void setLerpStart(Rect startRect) {
        // Progress restarts at 0 and the start rectangle is kept by reference.
        snapping = true;
        transitionProgress = 0f;
        lerpStart = startRect;
    }

    public boolean containsPoint(float x, float y) {
        if (disabled) {
            return false;
        }
        // Strict comparisons, so points on the border count as outside.
        return x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom();
    }

    public boolean overlaps(Rect other, Vector22 pos) {
        if (disabled) {
            return false;
        }
        // Mode 0 tests strict overlap of the other rectangle; every other mode, including the edge
        // modes, tests only whether pos lies inside bounds.
        if (activateMode == 0) {
            return (other.getLeft() < bounds.getRight() && other.getRight() > bounds.getLeft() && other.getTop() < bounds.getBottom() && other.getBottom() > bounds.getTop());
        }
        if (name.equals("Camera_Node.004")) {
            Logger.breakpoint();
        }
        return (pos.x > bounds.getLeft() && pos.x < bounds.getRight() && pos.y > bounds.getTop() && pos.y < bounds.getBottom());
    }

    public void render(PolygonSpriteBatch spriteBatch, Vector22 cameraPos) {
        try {
            // The current node is filled green and the others grey, offset by cameraPos; any
            // exception while drawing is logged and ignored.
            if (Camera2.currentNode.equals(this)) {
                Bitmap.fillRect(spriteBatch, bounds.getX() - cameraPos.x, bounds.getY() - cameraPos.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150);
            } else {
                Bitmap.fillRect(spriteBatch, bounds.getX() - cameraPos.x, bounds.getY() - cameraPos.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100);
            }
            paintPoint.x = bounds.getLeft();
            paintPoint.y = bounds.getTop();
            data.paint(spriteBatch, cameraPos, paintPoint);

            if (Camera2.currentNode.equals(this) && (settings.lockScrollX == 1 || settings.lockScrollY == 1) && settings.lockDelay > 0) {
                Bitmap.drawTextColored(spriteBatch, "Locking in " + settings.lockDelay / 60, bounds.getX() - cameraPos.x, offset.y - cameraPos.y, 255, 255, 255, 255);
            }
        } catch (Exception e) {
            Logger.log("Exception in CamNode paint :)");
        }
    }

    public void renderAnchorLabel(PolygonSpriteBatch spriteBatch) {
        // Fixed screen coordinates, not derived from screenWidth or screenHeight; side labels are
        // rotated 270 or 90 degrees.
        switch (anchorMode) {
            case 2:
                Bitmap.drawTextColored(spriteBatch, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 0:
                Bitmap.drawTextColored(spriteBatch, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 1:
                Bitmap.drawTextBox(spriteBatch, "ANCHORED", 800, 200, 255, 0, 0, 150, 1, 0, 0, 270);
                break;
            case 3:
                Bitmap.drawTextBox(spriteBatch, "ANCHORED", 0, 200, 255, 0, 0, 150, 1, 0, 0, 90);
                break;
        }
    }

    public final void followHorizontal() {
        // settings.offsetX 0.5 centres the target: width 400 and offsetX 0.25 put the centre 100
        // ahead. For target IDs 100 and 1010 the offset follows the player's facing and eases only
        // while x velocity exceeds 2; other targets always ease, by 2% per frame.
        float currentSmoothX = cameraRect.getWidth() * (0.5f - settings.offsetX);

        if (Camera2.target.ID == 100 || 1010 == Camera2.target.ID) { // Player sprite: lerp only while moving.
            currentSmoothX *= GameplayView.levelWorld.getPlayer().facingDirection;
            if (GameplayView.levelWorld.getPlayer().velocity.x > 2) { // If moving
                smoothX = GeometryUtils.lerp(smoothX, currentSmoothX, 0.02f);
            }
        } else { // not a player sprite lerp camera anyway.
            smoothX = GeometryUtils.lerp(smoothX, currentSmoothX, 0.02f);
        }

        cameraPos.x = (focusPoint.x + smoothX);
    }

    public final void followVertical() {
        // Applied at once without easing; offsetY 0.5 centres the target vertically.
        offsetY = cameraRect.getHeight() * (0.5f - settings.offsetY);
        cameraPos.y = (focusPoint.y + offsetY);
    }

    public final void clampToBounds() {
        // Keeps the camera edges inside minX, maxX, minY and maxY on unlocked axes, skipping
        // limits equal to -999. Example: width 400, minX 0 and cameraPos.x 150 move the centre to
        // 200. For x the min test wins, for y the max test.
        if (settings.lockScrollX != 1) {
            if (cameraPos.x - cameraRect.getWidth() / 2f <= settings.minX && settings.minX != -999f) {
                cameraPos.x = settings.minX + cameraRect.getWidth() / 2f;
            } else if (cameraPos.x + cameraRect.getWidth() / 2f >= settings.maxX && settings.maxX != -999f) {
                cameraPos.x = settings.maxX - cameraRect.getWidth() / 2f;
            }
        }

        if (settings.lockScrollY != 1) {
            if (cameraPos.y + cameraRect.getHeight() / 2f >= settings.maxY && settings.maxY != -999) {
                cameraPos.y = (settings.maxY - cameraRect.getHeight() / 2f);
            } else if (cameraPos.y - cameraRect.getHeight() / 2 <= settings.minY && settings.minY != -999) {
                cameraPos.y = (settings.minY + cameraRect.getHeight() / 2);
            }
        }
    }

    public void followTargetAxes() {
        followHorizontal();
        followVertical();
        clampToBounds();

        // cameraPos is the centre, so the rectangle is placed half its size back from it.
        cameraRect.setX(cameraPos.x - (cameraRect.getWidth() / 2f));
        cameraRect.setY(cameraPos.y - (cameraRect.getHeight() / 2f));
    }

    public boolean validate() {
        // Gathers every missing setting into one logged message; lockScroll fields count 0 as
        // missing, the others -999.
        String errorMsg = "";

        if (data.camRect == null) {
            errorMsg += "[*]Cam Rect is missing\n";
        }
        if (data.offsetX == -999) {
            errorMsg += "[*]offsetX is missing\n";
        }
        if (data.offsetY == -999) {
            errorMsg += "[*]offsetY is missing\n";
        }
        if (data.lockScrollX == 0) {
            errorMsg += "[*]lockScrollX is missing\n";
        }
        if (data.lockScrollY == 0) {
            errorMsg += "[*]lockScrollY is missing\n";
        }
        if (data.scrollFunction == -999) {
            errorMsg += "[*]scrollFunction is missing\n";
        }
        if (data.lerp == -999) {
            errorMsg += "[*]lerp is missing\n";
        }

        if (errorMsg.equals("")) {
            return true;
        } else {
            Logger.log("CamNode " + name + " is not primeNode for following reasons\n" + errorMsg);
            return false;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public void scrollByMode() {
        // Starts cameraPos at the current rectangle's centre, so an axis the chosen mode does not
        // move keeps its place; an unknown scrollFunction only logs and leaves the rectangle as it
        // was.
        cameraPos.x = GeometryUtils.average(cameraRect.getLeft(), cameraRect.getRight());
        cameraPos.y = GeometryUtils.average(cameraRect.getTop(), cameraRect.getBottom());

        switch (settings.scrollFunction) {
            case 0:
                followGround();
                break;
            case 1:
                followTargetAxes();
                break;
            default:
                if (Logger.debugEnabled) {
                    Logger2.log("CameraController", "Scroll function is absent for CamNode " + name);
                }
                Logger.log("Scroll function is absent for CamNode " + name);
        }
    }


    public final void followGround() {
        followHorizontal();
        // Off the ground the vertical position stays at the rectangle's current centre, apart from
        // clamping.
        if (GameplayView.levelWorld.getPlayer().isOnGround) {
            followVertical();
        }
        clampToBounds();

        cameraRect.setX(cameraPos.x - (cameraRect.getWidth() / 2f));
        cameraRect.setY(cameraPos.y - (cameraRect.getHeight() / 2f));
    }

    public void setDisabled(boolean value) {
        disabled = value;
    }

    public final void syncPlayerFlags() {
        // Runs on every activation, so entering a node without restrictions clears flags set by an
        // earlier node.
        if (data.restrictPlayerX) {
            GameplayView.levelWorld.setRestrictPlayerX(true);
        } else {
            GameplayView.levelWorld.setRestrictPlayerX(false);
        }
        if (data.restrictPlayerY) {
            GameplayView.levelWorld.setRestrictPlayerY(true);
        } else {
            GameplayView.levelWorld.setRestrictPlayerY(false);
        }
    }

}
