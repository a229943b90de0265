/*
 * Pooled impact effect that stays in place: it plays an additive skeleton animation and has no
 * movement, logic or hit handling of its own. When the animation completes it destroys itself, and
 * onDestroy hands it back to the static pool. The static init and deallocate pair resets and tears
 * down that shared pool.
 */
package app.bullet;

import app.trail.Bullet;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class BulletImpactEffect extends Bullet {

    public static EntityPool pool;

    public BulletImpactEffect() {

        super(618, 2);
        animation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        isAdditiveAnim = true;
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void moveWithCollision() {

    }

    /**
     * Widens the bounds by twice the collider size on each side; a collider from x 100 to 110
     * (width 10) gives left 80 and right 130.
     */
    @Override
    public void updateObjectBounds() {

        left = collision.getLeft() - (collision.getWidth() * 2f);
        right = collision.getRight() + (collision.getWidth() * 2f);

        top = collision.getBottom() - (collision.getHeight() * 2f);
        bottom = collision.getTop() + (collision.getHeight() * 2f);
    }

    /**
     * Flags outOfBounds here instead of spawning any further impact effect.
     */
    @Override
    public void playImpactVFX() {

        outOfBounds = true;
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {
    }

    /**
     * Completion of the animation is what ends this effect.
     */
    @Override
    public void animationStateComplete(int animationId) {

        destroyBullet(false);
    }

    @Override
    public void onRemoveBullet() {

        additiveDisabled = true;
    }

    @Override
    public void onHitObject(CombatEntity hitEntity) {

    }

    @Override
    public void onHitApplied(CombatEntity hitEntity) {

    }

    /**
     * Returns the instance to the shared pool, so pool must be assigned before any instance is
     * destroyed.
     */
    @Override
    public void onDestroy() {

        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 pos) {

        SpineSkeletonWrapper.paint(spriteBatch, animation.nativeHandle.skeleton, pos);
    }

    @Override
    public void handleImpact(VfxSpec impactFX) {


    }

    public static void _initStatic() {

        pool = null;
    }

    /**
     * Deallocates every pooled instance in each list, clears the lists, then frees the pool
     * itself; a second call finds pool null and only resets it.
     */
    public static void _deallocateStatic() {

        if (pool != null) {
            BulletImpactEffect entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (BulletImpactEffect) poolItemList.get(j);
                    if (entity != null) {
                        entity._deallocateClass();
                    }
                }
                poolItemList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Re-entry guard, set while _deallocateClass runs so that a nested call back into it returns
     * at once.
     */
    public boolean deallocating5 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating5) {
            return;
        }

        deallocating5 = true;

        super._deallocateClass();

        deallocating5 = false;
    }
}
