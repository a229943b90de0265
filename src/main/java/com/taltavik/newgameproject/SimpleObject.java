package com.taltavik.newgameproject;

import camera.Camera;
import app.camera.CinematicUpdatable;
import collision.EnvironmentCollision;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import app.gameplay.ChildEntity;
import app.credits.GameplayView;
import util.ObjectIterator;

/**
 * A generic game object with a collision shape that can be moved by switch events
 * or kept at a fixed position relative to the camera.
 */
public class SimpleObject extends CombatEntity implements CinematicUpdatable {

    /** Most recently created SimpleObject. */
    public static SimpleObject instance;

    /** View width of the camera when offsetX was captured. */
    public float baseScaleX;
    /** Horizontal offset between the object and the camera, used for camera-relative positioning. */
    public float offsetX;

    /** View height of the camera when offsetY was captured. */
    public float baseScaleY;
    /** Vertical offset between the object and the camera, used for camera-relative positioning. */
    public float offsetY;

    /** Flag to track deallocation state and prevent recursive cleanup. */
    public boolean isDeallocating = false;

    /** First non-zero speed values received from switch events. */
    public Vector22 speedOverride;

    /** True if this object should maintain a fixed relative position to the camera. */
    public boolean followCamera;

    /**
     * Constructs a SimpleObject at the specified coordinates with ID 9999.
     * 
     * @param x The initial X-coordinate in world space.
     * @param y The initial Y-coordinate in world space.
     */
    public SimpleObject(float x, float y) {
        super(9999);
        this.position = new Vector22(x, y);
    }

    /**
     * Provides global access to the current SimpleObject instance.
     * 
     * @return The most recently created instance.
     */
    public static SimpleObject getInstance() {
        return instance;
    }

    /**
     * Initializes camera-relative offsets if they haven't been set yet.
     * This ensures that camera following calculations have a valid baseline relative to the camera state
     * at the moment the position was initialized.
     */
    private void initCameraOffsets() {
        // A zero base scale means the offsets were not captured yet. Each axis is captured once,
        // against the camera state at that moment, and kept after that.
        if (baseScaleY == 0) {
            baseScaleY = Camera.getViewHeight();
            offsetY = Camera.getCameraY() - position.y;
        }

        if (baseScaleX == 0) {
            baseScaleX = Camera.getViewWidth();
            offsetX = Camera.getCameraX() - position.x;
        }
    }

    /** Static cleanup method to deallocate the current instance. */
    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    /** Static initialization method to reset the current instance. */
    public static void _initStatic() {
        instance = null;
    }

    /**
     * Cleanly deallocates all resources used by this object instance.
     */
    @Override
    public void _deallocateClass() {
        // Re-entry returns at once. The flag is cleared at the end, so a later call runs the whole
        // cleanup again.
        if (isDeallocating)
            return;
        isDeallocating = true;
        if (speedOverride != null) {
            speedOverride.dispose();
        }
        // Cleared after disposal so a second cleanup pass skips dispose.
        speedOverride = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Updates the object's world position based on the camera, maintaining camera-relative offsets.
     * Also updates the object bounds to match the new position.
     */
    @Override
    public void updateCameraPosition() {
        if (followCamera) {
            // The offset scales with the view size. Offset 200 captured at width 1000 becomes 300
            // at width 1500, so x = cameraX - 300.
            float x = offsetX * (Camera.getViewWidth() / baseScaleX);
            if (position == null)
                position = new Vector22();
            position.x = Camera.getCameraX() - x;

            float y = offsetY * (Camera.getViewHeight() / baseScaleY);
            position.y = Camera.getCameraY() - y;

            // The bounds are always a 100 by 100 box centred on the position, whatever the
            // collision shape is.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    /**
     * Handles events triggered by Switch_v2 entities in the map.
     * Supports 'speedX', 'speedY', and 'removeSpeed' events to adjust the movement
     * of this object and, for 'speedX', of the level's entities.
     * 
     * @param switchObject The source switch that triggered the event.
     * @param state The name of the event.
     * @param value A numeric parameter associated with the event.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String state, float value) {
        // State names match exactly and case-sensitively. Unknown names are ignored.
        if (state.equals("speedX")) {
            velocity.x = value;
            // Only the first non-zero speed is kept. Later speedX events change velocity but leave
            // speedOverride alone until removeSpeed sets it back to zero.
            if (speedOverride.x == 0) {
                speedOverride.x = value;
            }
            // Every entity in the level list gets the new horizontal speed. The cast throws
            // ClassCastException for any entry that is not a ChildEntity.
            ObjectIterator iterator = GameplayView.levelWorld.getEntityList().iterator();
            while (iterator.hasNext()) {
                ((ChildEntity) iterator.next()).setSpeedX(velocity.x, false);
            }
        }
        if (state.equals("speedY")) {
            velocity.y = value;
            if (speedOverride.y == 0) {
                speedOverride.y = value;
            }
        }

        // Clears both the live velocity and the recorded first speeds, so the next speed event is
        // recorded again.
        if (state.equals("removeSpeed")) {
            velocity.clear();
            speedOverride.clear();
        }
    }

    /**
     * Renders the object's collision shape.
     * 
     * @param polyBatch The batch to draw to.
     * @param cameraOffset The current rendering offset.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraOffset) {
        collision.draw(polyBatch, cameraOffset);
    }

    /**
     * Renders debugging information: the object's position and its movement status (stopped/moving).
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        drawPosition(polygonSpriteBatch, cameraOffset);
        drawString(polygonSpriteBatch, "simpleObj:" + (velocity.isZero() ? "stopped" : "moving"), 0, cameraOffset);
    }

    /**
     * Updates the object's position every frame.
     * If following the camera, it calculates the new world position relative to the camera.
     * Otherwise, it applies standard velocity-based movement.
     */
    @Override
    public void update() {
        if (followCamera) {
            float f, f2;
            // While the camera is under manual control the position is not updated, and the
            // offsets are not captured until that ends.
            if (!Camera.isManualControl()) {
                initCameraOffsets();

                f = Camera.getViewWidth() / baseScaleX;
                f = offsetX * f;

                position.x = Camera.getCameraX() - f;

                f2 = Camera.getViewHeight() / baseScaleY;
                f2 = offsetY * f2;
                position.y = Camera.getCameraY() - f2;
            }
        } else {
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }
        // Runs in both branches so the collision shape follows every position change.
        this.collision.syncWithTarget();

    }

    /**
     * Constructs a SimpleObject from map data.
     * 
     * @param mapObject The parsed map object data containing bounds and attributes (e.g., followCamera).
     */
    public SimpleObject(MapObjectData mapObject) {
        super(9999, mapObject);

        velocity = new Vector22(0, 0);
        speedOverride = new Vector22(0, 0);
        movementSpeed = 0;
        // Only the map-data constructor records itself here.
        instance = this;

        // A missing attribute, or any value other than "true" in any letter case, gives false.
        followCamera = Boolean.parseBoolean((String) mapObject.attributes.getOrDefault("followCamera", "false"));
        collision = new EnvironmentCollision(this, mapObject.bounds);

        if (followCamera) {
            // Registration happens only here, so setting followCamera later does not register the
            // object.
            Camera.registerFollower(this);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int numTrack, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(CombatEntity anotherEntity) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void updateObjectBounds() {

    }
}
