package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.Camera2;
import app.credits.GameplayView;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import cinematic.Cinematic;

/**
 * CameraLetterBox is an entity that controls a manual camera viewport,
 * rendering a cinematic letterbox effect by drawing black bars on the screen.
 * <p>
 * It lerps the camera view toward its own bounds while manual control is active,
 * and can be enabled/disabled via cinematic events or switch events.
 */
public class CameraLetterBox extends CombatEntity {

    // Whether this object is in the process of being deallocated
    public boolean deallocating = false;

    /** Current camera view, read each frame before lerping */
    public Rect sourceRect = new Rect();

    /** Camera view saved when manual control starts, restored when it ends */
    public Rect manualRect = new Rect();

    /** Copy of the last view applied while under manual control */
    public Rect boundRect = new Rect();

    /** Current visibility amount of the letterbox overlay */
    public float overlayAlpha = 0;

    /** Lerp interpolation speed (smoothness of the camera transitions) */
    public float lerpSpeed = 0.1f;

    /** Store default lerp speed for toggling back */
    public float defaultLerpSpeed = 0.1f;

    /** Flag to indicate if manual camera control is active */
    public boolean manualControlActive;

    // Target letterbox coverage for each side, as a fraction of the screen
    public float letterBoxLeft;
    public float letterBoxRight;
    public float letterBoxTop;
    public float letterBoxBottom;
    public float letterBoxLerpSpeed;

    /** Final computed manual view rectangle */
    public Rect letterBoxRect;

    // Current interpolated amounts of each letter bar
    public float leftAmount;
    public float rightAmount;
    public float topAmount;
    public float bottomAmount;

    /**
     * Constructor - initializes the letterbox entity using map data.
     */
    public CameraLetterBox(MapObjectData mapData) {
        super(9000, mapData);
        setScale(1, 1);
        // Bounds must be computed before letterBoxRect, which is built from them.
        computeBounds(entityMapInfo);

        letterBoxRect = new Rect(left, top, right - left, bottom - top);

        // Attribute values must be strings. The defaults leave the left and right bars closed and
        // set the top and bottom bars to 7% of the screen each.
        letterBoxLeft = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        letterBoxRight = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTop = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottom = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        letterBoxLerpSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));

    }

    /**
     * Computes screen bounds based on this entity's position and scale.
     *
     * @param data Map data for fallback bound values
     */
    public final void computeBounds(MapObjectData data) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // With a bone, the box is screenWidth wide and screenHeight tall, scaled and centred on
        // position. Otherwise the map bounds are offsets from position in left, top, right, bottom
        // order.
        if (this.parentBone != null) {
            // Screen-sized bounds around the position
            left = position.x - (GameManager.screenWidth / 2) * scaleX;
            right = position.x + (GameManager.screenWidth / 2) * scaleX;
            top = position.y - (GameManager.screenHeight / 2) * scaleY;
            bottom = position.y + (GameManager.screenHeight / 2) * scaleY;
        } else {
            // Use predefined bounds with scaling
            left = position.x + data.bounds[0] * scaleX;
            right = position.x + data.bounds[2] * scaleX;
            top = position.y + data.bounds[1] * scaleY;
            bottom = position.y + data.bounds[3] * scaleY;
        }
    }

    /**
     * Fades out the letter bars and overlay alpha over time.
     */
    public final void fadeOutBars() {
        leftAmount = GeometryUtils.lerp(leftAmount, 0, letterBoxLerpSpeed);
        rightAmount = GeometryUtils.lerp(rightAmount, 0, letterBoxLerpSpeed);
        topAmount = GeometryUtils.lerp(topAmount, 0, letterBoxLerpSpeed);
        bottomAmount = GeometryUtils.lerp(bottomAmount, 0, letterBoxLerpSpeed);
        // Alpha fades 1.5 times faster than the bars.
        overlayAlpha = GeometryUtils.lerp(overlayAlpha, 0, letterBoxLerpSpeed * 1.5f);

        // If fully faded, release the GUI overlay
        if (leftAmount <= 0.01f && rightAmount <= 0.01f && topAmount <= 0.01f && bottomAmount <= 0.01f
                && GameplayView.guiOverlay != null && GameplayView.guiOverlay.getUID() == UID) {
            GameplayView.guiOverlay = null;
        }
    }

    /**
     * Smoothly interpolates letter bar heights and opacity toward target values.
     */
    public final void lerpToTargetBars() {
        leftAmount = GeometryUtils.lerp(leftAmount, letterBoxLeft, letterBoxLerpSpeed);
        rightAmount = GeometryUtils.lerp(rightAmount, letterBoxRight, letterBoxLerpSpeed);
        bottomAmount = GeometryUtils.lerp(bottomAmount, letterBoxBottom, letterBoxLerpSpeed);
        topAmount = GeometryUtils.lerp(topAmount, letterBoxTop, letterBoxLerpSpeed);
        // Bars move toward their letterBox targets, while alpha heads to 255 at 1.5 times the bar
        // speed.
        overlayAlpha = GeometryUtils.lerp(overlayAlpha, 255, letterBoxLerpSpeed * 1.5f);
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    /**
     * Suspends the level world while manual camera control is active.
     */
    public final void suspendGameplay() {
        GameplayView.levelWorld.suspend();
    }

    /**
     * Turns off manual camera, restores the saved view and resumes the level world.
     */
    public final void disableManualControl() {
        manualControlActive = false;
        // Restores the view saved by enableManualControl. The overlay is not released here;
        // fadeOutBars does that once the bars have closed.
        Camera2.setViewRect(manualRect);
        Camera2.setManualControl(false);
        GameManager.clearRestartRequest();
        GameplayView.levelWorld.resume();
    }

    /**
     * Enables manual camera and overlay look.
     */
    public final void enableManualControl() {
        suspendGameplay();
        // The current view is saved before manual control starts. Calling this again while active
        // overwrites the saved view with the manual one.
        Camera2.copyViewTo(manualRect);
        Camera2.setManualControl(true);
        // Owning the overlay keeps this entity updating through shouldUpdateObject until
        // fadeOutBars gives it up.
        GameplayView.guiOverlay = this;
        manualControlActive = true;
    }

    /**
     * Frees memory used by this object.
     */
    @Override
    public void _deallocateClass() {
        // Guards against re-entry while super._deallocateClass runs.
        if (deallocating)
            return;
        deallocating = true;

        if (letterBoxRect != null) {
            letterBoxRect.dispose();
        }
        letterBoxRect = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Without a bone, computeBounds falls back to the map bounds.
        this.parentBone = null;
    }

    @Override
    public void onCinematicEvent(String key, String[] values, Cinematic cm) {
        // Keys are matched by substring, in this order. values needs at least two entries, and
        // "default" in any case restores defaultLerpSpeed.
        if (key.contains("manualControlOn")){
            enableManualControl();
        } else if (key.contains("manualControlOff")) {
            disableManualControl();
        } else if (key.contains("lerp")) {
            if (values[1].equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(values[1]);
            }
        }
    }

    @Override
    public void onCinematicStartEvent(Cinematic c) {
    }

    @Override
    public void onCreatedAllObjects() {
        setScale(1, 1);
        computeBounds(entityMapInfo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, float value) {
        if (key.contains("manualControlOn")){
            enableManualControl();
        } else if (key.contains("manualControlOff")) {
            disableManualControl();
        } else if (key.contains("lerp")) {
            // Float switch events set the speed directly, with no "default" option.
            lerpSpeed = value;
        }
    }

    /**
     * Draws debug borders for this letterbox.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, top - cameraPos.y, left - cameraPos.x,
                bottom - cameraPos.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, top - cameraPos.y, right - cameraPos.x,
                top - cameraPos.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, bottom - cameraPos.y, right - cameraPos.x,
                bottom - cameraPos.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - cameraPos.x, bottom - cameraPos.y, right - cameraPos.x,
                top - cameraPos.y, 3, 255, 255, 0, 255);

        letterBoxRect.paint(polygonSpriteBatch, "CameraObject ", cameraPos, 255, 0, 0, 255, 6);
    }

    /**
     * Draws the actual black letterbox bars and message on-screen.
     */
    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Alpha is forced to 255, so the bars show the fade through their size. Each bar starts
        // 100 pixels off-screen; with screenWidth 1280 and leftAmount 0.07 the left bar shows 89.6
        // pixels.
        overlayAlpha = 255;

        // Left bar
        Bitmap.drawPixelRect(polygonSpriteBatch, -100, -100,
                100 + GameManager.screenWidth * leftAmount, 100 + GameManager.screenHeight,
                0, 0, 0, (int) overlayAlpha);
        // Right bar
        Bitmap.drawPixelRect(polygonSpriteBatch, GameManager.screenWidth - (GameManager.screenWidth * rightAmount), -100,
                100 + (GameManager.screenWidth * rightAmount), 200 + GameManager.screenHeight,
                0, 0, 0, (int) overlayAlpha);
        // Top bar
        Bitmap.drawPixelRect(polygonSpriteBatch, -100, -100,
                200 + GameManager.screenWidth, 100 + GameManager.screenHeight * topAmount,
                0, 0, 0, (int) overlayAlpha);
        // Bottom bar
        Bitmap.drawPixelRect(polygonSpriteBatch, -100, GameManager.screenHeight - GameManager.screenHeight * bottomAmount,
                200 + GameManager.screenWidth, 100 + (GameManager.screenHeight * bottomAmount),
                0, 0, 0, (int) overlayAlpha);

        // Draw a prompt
        Bitmap.drawString(polygonSpriteBatch, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
    }

    /**
     * Nothing is drawn in world space; the bars appear only through paintOnGUI.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // No default rendering
    }

    @Override
    public boolean shouldUpdateObject(Rect regionRect) {
        // While it owns the overlay it keeps updating outside the active region, so the bars can
        // finish fading and release it.
        if (GameplayView.guiOverlay != null && GameplayView.guiOverlay.UID == UID)
            return true;

        return super.shouldUpdateObject(regionRect);
    }

    @Override
    public void update() {

        // While a cinematic plays, updateAfterCinematicTimeLineUpdate does this work instead.
        if (isCinematicPlaying) {
            return;
        }

        // When attached, position, scale and rotation come from the bone each frame, before the
        // bounds are recomputed.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            rotation = parentBone.getRotation();
        }

        computeBounds(entityMapInfo);

        if (Camera2.isManualControl() && manualControlActive) {
            // The camera holder turns opposite to this entity's rotation.
            GameManager.cameraHolder.scrollCamera(-this.rotation);

            Camera2.copyViewTo(sourceRect);

            // Each edge moves a lerpSpeed fraction toward the bounds per frame. With speed 0.1, an
            // edge at 0 heading to 100 lands at 10.
            float tempLeft = GeometryUtils.lerp(sourceRect.left, left, lerpSpeed);
            float tempRight = GeometryUtils.lerp(sourceRect.right, right, lerpSpeed);
            float tempTop = GeometryUtils.lerp(sourceRect.top, top, lerpSpeed);
            float tempBottom = GeometryUtils.lerp(sourceRect.bottom, bottom, lerpSpeed);

            letterBoxRect.setX(tempLeft);
            letterBoxRect.setY(tempTop);
            letterBoxRect.setWidth(tempRight - tempLeft);
            letterBoxRect.setHeight(tempBottom - tempTop);

            Camera2.setViewRect(letterBoxRect);
            boundRect.set(letterBoxRect);

            lerpToTargetBars();

        } else {
            fadeOutBars();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        computeBounds(entityMapInfo);

        // Same steps as update, run after the cinematic timeline has moved this entity.
        if (Camera2.isManualControl() && manualControlActive) {
            GameManager.cameraHolder.scrollCamera(-this.rotation);
            Camera2.copyViewTo(sourceRect);

            float tempLeft = GeometryUtils.lerp(sourceRect.left, left, lerpSpeed);
            float tempRight = GeometryUtils.lerp(sourceRect.right, right, lerpSpeed);
            float tempTop = GeometryUtils.lerp(sourceRect.top, top, lerpSpeed);
            float tempBottom = GeometryUtils.lerp(sourceRect.bottom, bottom, lerpSpeed);

            letterBoxRect.setX(tempLeft);
            letterBoxRect.setY(tempTop);
            letterBoxRect.setWidth(tempRight - tempLeft);
            letterBoxRect.setHeight(tempBottom - tempTop);

            Camera2.setViewRect(letterBoxRect);
            boundRect.set(letterBoxRect);

            lerpToTargetBars();

        } else {
            fadeOutBars();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void updateFromParent(float offsetX, float offsetY, float scaleX, float scaleY, float rotation) {

        if (this.parentBone != null) {
            // Offsets are dropped when attached, since update takes position straight from the
            // bone.
            offsetX = 0;
            offsetY = 0;
        }

        super.updateFromParent(offsetX, offsetY, scaleX, scaleY, rotation);
    }

    @Override
    public void updateObjectBounds() {
        computeBounds(entityMapInfo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, String params) {
        if (message.contains("manualControlOn")){
            enableManualControl();
        } else if (message.contains("manualControlOff")) {
            disableManualControl();
        } else if (message.contains("lerp")) {
            if (params.equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(params);
            }
        } else if (message.equals("setParentBone")) {
            // Exact match, unlike the other messages. Needs a parent with an animation skeleton.
            this.parentBone = this.parent.animation.skeletonWrapper.skeleton.findBone(params);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String animationEventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean onCollision(CombatEntity collidingGameEntity) {
        return false;
    }
}
