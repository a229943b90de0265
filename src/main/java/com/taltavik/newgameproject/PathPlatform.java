/*
 * Motion comes from pathWay.nextVelocity, scaled by movementSpeed and the frame time, plus a spin
 * of angularVelocity per unit time. Speed and spin start from map attributes and can be changed by
 * switch events. With moveWithPlayer set, the platform also moves a fraction of its distance
 * toward the camera on each unlocked axis. keepAlive platforms are registered as resettable and
 * stay on cinematic timelines.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.camera.Camera2;
import collision.CollisionShape;
import collision.EntityCollider;

/**
 *  Object that moves along a PathWay and carries its children entities with it.
 *  It removes itself once it has no children left.
 */
public class PathPlatform extends CombatEntity {




    public float angularVelocity;

    public FrameTimer cooldownTimer = new FrameTimer(3.0F);
    public PathPlatform(float x, float y) {
        super(8999);

        this.position = new Vector22(x, y);
    }

    public PathPlatform(float x, float y, int objectID) {
        super(objectID);

        this.position = new Vector22(x, y);
    }

    public PathPlatform(final MapObjectData o) {
        super(8999, o);

        // Speed defaults to 2 when the map gives none.
        movementSpeed = Float.parseFloat((String) o.attributes.getOrDefault("speed","2") );

        // With no attribute the platform does not spin.
        angularVelocity = o.attributes.containsKey("angularVelocity") ? Float.parseFloat((String)o.attributes.get("angularVelocity")) : 0;

        setBoundsFromMapInfo(o);

        animation = new ResourceBase() {

            @Override
            public void onStateChanged(int newStateID, boolean forceReset, int cycleToPlay) {

            }

            @Override
            public void onIndexChanged(int newIndex) {

            }

            @Override
            public void init() {

            }

            @Override
            public void update() {

            }

            @Override
            public int getWidth() {
                return (int)(bottom - top);
            }

            @Override
            public int getHeight() {
                return (int)(right - left);
            }
        };
    }

    private void setBoundsFromMapInfo(final MapObjectData o) {
        float mapX = position.x;
        // Example: position (50, 40) with bounds (-10, -5, 10, 5) gives left 40, right 60, top 35,
        // bottom 45.
        left = o.bounds[0] + mapX;
        right = mapX + o.bounds[2];
        float mapY = position.y;
        top = o.bounds[1] + mapY;
        bottom = mapY + o.bounds[3];
    }

    /**
     * Moves the object along its pathway.
     */
    public void moveAlongPath() {
        // The path picks the next velocity from the current position and velocity; the step below
        // scales it again, so velocity (1, 0) with speed 2 and deltaTime 0.5 moves x by 1.
        velocity = pathWay.nextVelocity(position, velocity, movementSpeed, pathType);

        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }


    @Override
    public void update() {
        if (pathWay != null)
            moveAlongPath();

        rotation += angularVelocity * deltaTime;

        // A null or empty child list marks the platform for removal, but the rest of this frame's
        // update still runs.
        if(childrenList == null || (childrenList != null && childrenList.size() == 0))
            setRemove(true);

        if(moveWithPlayer) {
            // Example: camera x 200, position x 100 and followFactor 0.1 move the platform 10
            // toward the camera; a locked axis uses 0 and does not move.
            float follow = lockX?0:followFactor;
            float x = (Camera2.getX() - position.x) * follow;
            follow = lockY?0:followFactor;
            float y = (Camera2.getY() - position.y) * follow;

            position.x += x;
            position.y += y;
        }
    }

    @Override
    public void delayedUpdate() {
    }


    @Override
    public void animationStateComplete(int aniType) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    /**
     * Not set in this class, so following stays off until other code assigns these.
     */
    public float followFactor;
    public boolean lockX, lockY;

    @Override
    public boolean onCollision(CombatEntity obj) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vector22 cameraPos) {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void deallocate() {

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating=true;
        if(cooldownTimer!=null) cooldownTimer.dispose();
        cooldownTimer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean isCollisionWith(CollisionShape other) {
        EntityCollider e = other.rectCollider;
        // Strict overlap of the two boxes; boxes that only touch at an edge do not collide, and a
        // shape without a rect collider never does.
        return e != null && (left < e.right && right > e.left && top < e.bottom && bottom > e.top);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the movement speed and angular velocity from switch events.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float startTime) {

        if(eventName.equalsIgnoreCase("speed"))
            movementSpeed = startTime;

        if(eventName.equalsIgnoreCase("angularVelocity"))
                angularVelocity = startTime;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {

        if(pathWay != null)
            pathWay.drawPath(polygonSpriteBatch, cameraPos);

        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, top - cameraPos.y, left - cameraPos.x, bottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left- cameraPos.x, top - cameraPos.y,right - cameraPos.x, top - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - cameraPos.x, bottom - cameraPos.y,right - cameraPos.x, bottom - cameraPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - cameraPos.x, bottom - cameraPos.y, right - cameraPos.x, top - cameraPos.y, 3, 255, 0, 255, 255);

    }

    @Override
    public void removeFromCinematicTimeLines() {
        // keepAlive platforms stay on the timelines.
        if(!keepAlive)
            super.removeFromCinematicTimeLines();
    }

    @Override
    public void setKeepAlive() {

        // keepAlive defaults to true, so platforms register as resettable unless the map sets it
        // to false.
        keepAlive = Boolean.parseBoolean( (String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive )
            GameScene.getInstance().addResettable(this);
    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromMapInfo(entityMapInfo);
    }

    @Override
    public void updateChildren() {
        // Normally the base class updates the children; with updateChildrenOnly set, each child
        // instead gets updateFromParentEmpty.
        if(updateChildrenOnly == false)
            super.updateChildren();
        else
            for(int i = 0; i < childrenList.size(); i++) {
                GameEntity child = (GameEntity) childrenList.get(i);
                child.updateFromParentEmpty();
            }
    }

    public boolean updateChildrenOnly = false;

}
