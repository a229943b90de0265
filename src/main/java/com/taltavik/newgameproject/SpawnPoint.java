/*
 * A map-placed marker entity with a 100-unit box around its position. Its position comes from one
 * of three sources: a parent bone, the parent transform, or a fixed offset from the camera centre
 * when followCamera is set. The flags are read from map attributes and can later be changed by
 * cinematic and switch events. All instances share the static view values that computeScale fills.
 * That call must run before update, so captureOffsets records each point's offset from a real view
 * centre; camera following in update reads those statics rather than the live camera.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.Camera2;
import app.camera.CinematicUpdatable;
import cinematic.Cinematic;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class SpawnPoint extends CombatEntity implements CinematicUpdatable {

    public float offsetX;
    public float offsetY;
    public boolean offsetXSet;
    public boolean offsetYSet;
    /**
     * Shared by every SpawnPoint. The base view size is captured once, while it is zero, and the
     * scale and centre values are refreshed by each computeScale call.
     */
    public static float baseViewHeight;
    public static float viewScaleX;
    public static float viewScaleY;
    public static float baseViewWidth;
    public static float viewCenterX;
    public static float viewCenterY;
    public boolean lockY;
    public boolean lockX;
    public boolean rotateWithParent;
    public boolean active;
    public boolean followCamera;

    public SpawnPoint(MapObjectData e) {
        // The box is 50 units on each side of the position. For example, position (200, 300) gives
        // left 150, right 250, top 250, bottom 350.
        super(-1, e);
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
        lockY = Boolean.parseBoolean((String)e.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean((String)e.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean((String)e.attributes.getOrDefault("followCamera", "false"));
        // The map attribute is negated, so rotating with the parent bone is the default.
        rotateWithParent = !Boolean.parseBoolean((String)e.attributes.getOrDefault("dontRotateWithParentBone", "false"));
        active = true;
        // The camera listener is registered only here, when followCamera is already true at
        // construction.
        if(followCamera) 	Camera2.addListener(this);
    }

    @Override
    public void onCinematicEvent(String string, String[] params, Cinematic cinematic) {
        // "activate" and "followCamera" compare params[0] case-sensitively to "true", while the
        // lock flags read params[1] with parseBoolean, which ignores case. Any other event name is
        // ignored.
        switch (string) {
            case "activate":
                active = params[0].equals("true");
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(params[1]);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(params[1]);
                break;
            case "followCamera":
                followCamera = params[0].equals("true");
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String string, String params) {
        // Same flags as the cinematic handler, but with a single string parameter.
        switch (string) {
            case "activate":
                active = params.equals("true");
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(params);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(params);
                break;
            case "followCamera":
                followCamera = params.equals("true");
                break;
        }
    }

    /**
     * Save initial offset when first position is set
     */
    private void captureOffsets() {
        // Each offset is recorded once, because nothing shown clears the flags, so the first
        // unlocked update fixes it. For example, viewCenterX 640 and position.x 600 give offsetX
        // 40.
        if(!offsetXSet){
            offsetX = viewCenterX - position.x;
            offsetXSet = true;
        }

        if(!offsetYSet){
            offsetY = viewCenterY - position.y;
            offsetYSet = true;
        }
    }

    @Override
    public void onCameraUpdate() {
        if (followCamera) {
            // The X offset is scaled by the view-height ratio and the Y offset by the view-width
            // ratio. For example, base height 720 and current height 1440 give scale 2, so offsetX
            // 40 becomes 80 and, with centre X 640, position.x becomes 560.
            float scaleX = Camera2.getViewHeight() / baseViewHeight;
            float scaledOffsetX = offsetX * scaleX;
            if (position == null) {
                position = new Vector22();
            }
            position.x = Camera2.getCenterX() - scaledOffsetX;

            float scaleY = Camera2.getViewWidth() / baseViewWidth;
            float scaledOffsetY = offsetY * scaleY;
            position.y = Camera2.getCenterY() - scaledOffsetY;
            // The box is moved with the position so that bounds checks see the new place.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    /**
     * Recomputes {@link #viewScaleX}, {@link #viewScaleY} and the view center from the current camera.
     */
    public static void computeScale() {
        // The base is taken only while zero, so after _initStatic or _deallocateClass the next
        // call captures the current view as the base.
        if( baseViewWidth == 0.0f) baseViewWidth = Camera2.getViewWidth();
        if( baseViewHeight == 0.0f) baseViewHeight = Camera2.getViewHeight();
        // With GameManager.xOffset 0 the ratio is 1; any larger offset shrinks viewScaleX
        // proportionally.
        float gameRatio = (1280.0f - GameManager.xOffset * 2.0f) / 1280.0f;
        viewScaleY = Camera2.getViewHeight() / baseViewHeight;
        viewScaleX = (Camera2.getViewWidth() / baseViewWidth) * gameRatio;
        viewCenterX = Camera2.getCenterX();
        viewCenterY = Camera2.getCenterY();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(followCamera) {
            // While the camera is locked the point keeps its last position. When unlocked, it uses
            // the statics from the last computeScale, with offsetX scaled by viewScaleY and
            // offsetY by viewScaleX.
            if(!Camera2.isLocked()){
                captureOffsets();

                float scaledOffsetX = offsetX * viewScaleY;
                position.x = viewCenterX - scaledOffsetX;
                float scaledOffsetY = offsetY * viewScaleX;
                position.y = viewCenterY - scaledOffsetY;
            }
        }
        // This runs after the camera step, so a parent bone overrides camera following.
        if(parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParent) rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
        // The box is recomputed before drawing because position may have changed since
        // construction.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
        super.paintDebug(polygonSpriteBatch, cameraPoint);
        // The three colour arguments drop from 255 to 96 for an inactive point.
        int alpha = active ? 255 : 96;
        Bitmap.drawPolygonLines(polygonSpriteBatch, new float[] { left, top, right, top, right, bottom, left, bottom }, (int) Camera2.lineThickness, 4, alpha,  alpha, alpha, 255, -cameraPoint.x, -cameraPoint.y);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // This applies the same bone snap as update, after the cinematic timeline has moved the
        // bones.
        if(parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParent) rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateFromParent(float parentX, float parentY, float parentRotation,float parentScaleX,float parentScaleY) {
        // A locked axis ignores the parent's offset on that axis.
        if(lockY) {
            parentY = 0;
        }
        if(lockX) {
            parentX = 0;
        }
        // With a bone, position comes from the bone, so the parent offset is dropped. The bone's
        // rotation is copied in update when rotateWithParent is set, so the parent rotation passed
        // on is then zero.
        if(parentBone != null) {
            if(rotateWithParent) {
                parentRotation = 0;
            }
            parentX = 0;
            parentY = 0;
        }

        super.updateFromParent(parentX, parentY, parentRotation,  parentScaleX, parentScaleY);
    }

    @Override
    public boolean onCollision(CombatEntity e) {
        return false;
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rectangle) {
        // The point is marked global and reported inside any rectangle.
        isGlobalEntity=true;
        return true;
    }

    @Override
    public void _deallocateClass() {

        // These are static values, so deallocating any one instance resets the base view for every
        // spawn point.
        baseViewHeight = 0;
        baseViewWidth =0;
    }

    /** The shared view statics back to zero, so the first computeScale of a session captures the base view. */
    public static void _initStatic() {
        baseViewHeight = 0;
        baseViewWidth = 0;
        viewScaleX = 0;
        viewScaleY = 0;
        viewCenterX = 0;
        viewCenterY = 0;
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }


    @Override
    public void delayedUpdate() {

    }
}
