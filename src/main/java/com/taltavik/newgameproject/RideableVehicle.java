/*
 * Models a vehicle entity that other entities can land on. The constructor loads the truck
 * skeleton, then initialize builds the skeleton animation and a bounding-box collider from it, and
 * looks up two bones used as landing heights. When an enemy able to ride collides, onCollision
 * calls snapToBone. It picks the raised bone if the first bounding box is in the collider's hit
 * list and the ground bone otherwise, then lands the entity at that bone's height. update runs
 * physics, advances the animation and refreshes collider bounds, in that order.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;
import collision.CollisionShape;
import util.ObjectIterator;

public class RideableVehicle extends CombatEntity {
    /**
     * rideBone is skeleton bone "bone2" and groundBone is "A"; activeBone holds whichever
     * snapToBone chose last.
     */
    public Bone rideBone, groundBone, activeBone;
    /**
     * Collider indices looked up by attachment name; only boundingBoxId is read in this class.
     */
    public int boundingBoxId, boundingBox2Id;
    public boolean deallocating = false;
    public RideableVehicle(MapObjectData mapObjectData){
        super(9001, mapObjectData);

        // Runs before initialize, which reads GameAssets.armyTruckSkeleton.
        GameAssets.loadArmyTruckSkeleton();

        initialize();
    }

    public boolean hasOverlappingBox(){
        // Fetches the first bounding box, then scans the collider's current hit list for a shape
        // with the same id; an empty list gives false.
        CollisionShape box = collision.collider.getCollider(boundingBoxId);
        ObjectIterator hits = collision.collider.hitList.iterator();
        while (hits.hasNext()){
            if(((CollisionShape)hits.next()).id == box.id){
                return true;
            }
        }
        return false;
    }

    public final void snapToBone(CombatEntity entity){
        /**
         * we need to snap it to bone2 if we have collision with bounding box
         * we need to snap it to boneA if we dont have collision with bounding box with vehicle
         * **/
        if(hasOverlappingBox()){
            activeBone = rideBone;
        }else {
            activeBone = groundBone;
        }
        // Applies only to an entity not yet grounded whose position.b plus half its collision
        // height exceeds activeBone.getWorldY(). The entity is stopped and placed so that the sum equals
        // getWorldY(). Example: height 40 and getWorldY() 300 give position.b 280.
        if(entity.position.y + entity.collision.getHeight() / 2.0f > activeBone.getWorldY() && !entity.isOnGround) {
            // Clears fall speed before marking the entity grounded, so the landing ends its
            // vertical motion.
            entity.velocity.y = 0;
            entity.isOnGround = true;
            entity.position.y = activeBone.getWorldY() - entity.collision.getHeight() / 2.0f;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant calls while the base class deallocates.
        if(deallocating) return;
        deallocating = true;
        // Drops the bone references before the base teardown runs.
        rideBone = null;groundBone = null;activeBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    public void initialize() {
        animation = new SkeletonEntity(this, GameAssets.armyTruckSkeleton, true);

        // Starts the walk-forward state right away, so the skeleton has a pose before it is
        // flipped, scaled and used to build the collider.
        animation.onStateChanged(GameConstants.WalkerStateIds.walkForwardId, false, -1);
        animation.skeletonWrapper.skeleton.setFlipX(true);
        animation.skeletonWrapper.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // One update after the flip and root scaling, and before the collider below is built from
        // the skeleton.
        animation.update();

        collision = new BoundingBoxCollider(animation.skeletonWrapper.skeleton, this);
        // hasOverlappingBox depends on the attachment named "boundingbox".
        boundingBoxId = collision.collider.getColliderIndex("boundingbox");
        boundingBox2Id = collision.collider.getColliderIndex("boundingbox2");
        collision.setName("rideableVehicle");

        gravity = 1;
        maxVelocityY = 4;

        // Both bones must exist in the skeleton, since Spine's findBone returns null for a missing
        // name.
        rideBone = animation.skeletonWrapper.skeleton.findBone("bone2");
        groundBone = animation.skeletonWrapper.skeleton.findBone("A");
    }
    @Override
    public void delayedUpdate() {
    }
    @Override
    public boolean onCollision(CombatEntity entity) {
        // Only enemies flagged canRideVehicle are snapped; the method returns false either way.
        if (entity.isEnemy && entity.enemy.canRideVehicle) {
            snapToBone(entity);
        }
        return false;
    }
    @Override
    public void animationEvent(int trackIndex, float eventTime, String event) {

    }
    @Override
    public void animationStateComplete(int trackIndex) {

    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.skeletonWrapper.skeleton, point);
        // Draws the collider after the skeleton, at the same point.
        collision.draw(polygonSpriteBatch, point);
    }
    @Override
    public void update() {
        // Physics moves the vehicle first, so the animation and the collider bounds follow the new
        // position within the same frame.
        SpritePhysics.updatePhysics(this);
        animation.update();
        collision.updateBounds();
    }
}
