/*
 * Moves an animated bullet and lets one ChildEntity ride on it. attachTo lifts the child so that
 * its anchor bone sits at the height of the bullet's "enemyBullet" bone, and records the child as
 * owner. attachTo does not set attached. Only while attached is true does update pin the bullet's
 * x to the owner and clear the owner's velocity. update then runs shared physics, copies the
 * entity scale onto the skeleton, and advances the animation and the collider in that order.
 */
package app.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;
import collision.BoundingBoxCollider;

public class BulletProjectile extends CombatEntity {


    public Bone bulletBone;
    public ChildEntity owner;
    public boolean attached;
    public boolean deallocating = false;


    public BulletProjectile(MapObjectData mapObjectData) {
        super(310, mapObjectData);

        position = new Vector22(mapObjectData.position[0], mapObjectData.position[1]);

        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        animation.onStateChanged(GameConstants.BulletEffectIds.hoverBoardId, false, -1);

        bulletBone = animation.skeletonAnimation.skeleton.findBone("enemyBullet");

        collision = new BoundingBoxCollider(animation.skeletonAnimation.skeleton, this);
        collision.setName("bulletIgnorePlatform");

        facingDirection = 1;
    }

    public void attachTo(ChildEntity childEntity) {
        // Example: anchor bone at world y 120 and child at y 100 give yDiff 20; with the bullet
        // bone at y 300 the child moves to 280, which puts its anchor exactly on the bullet bone.
        float yDiff = childEntity.anchorBone.getWorldY() - childEntity.position.y;
        childEntity.position.y = bulletBone.getWorldY() - yDiff;
        owner = childEntity;

    }

    @Override
    public void _deallocateClass() {

        // A call that arrives while super._deallocateClass is still running returns at once, so
        // the teardown runs only one level deep.
        if (deallocating) {
            return;
        }

        deallocating = true;

        bulletBone = null;
        super._deallocateClass();

        deallocating = false;

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventData) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 _cameraPoint) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.skeletonAnimation.skeleton, _cameraPoint);
        collision.draw(spriteBatch, _cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // The owner's velocity is cleared every tick, so only the bullet's motion carries the
        // pair.
        if (attached) {
            position.x = owner.position.x;
            owner.velocity.setZero();
        }

        // This check runs after the copy above, so on the tick the owner goes inactive the bullet
        // still follows it once. The owner reference itself is kept.
        if (owner != null && !owner.active) {
            attached = false;
        }
        SpritePhysics.updatePhysics(this);
        // The root bone takes the entity scale before animation.update, and the collider bounds
        // are rebuilt afterwards so they match the new pose.
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.updateBounds();

    }
}
