/*
 * Pooled projectile drawn with the additive VFX skeleton, with no CSV config of its own. Each
 * update may apply gravity. Once its vertical velocity turns positive, it is pinned to its
 * starting x and rotated to 270 degrees before BulletMotion moves it. It is destroyed as soon as
 * its bounds leave the camera rectangle, and onDestroy puts it back in the static pool.
 */
package app.bullet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.trail.Bullet;
import app.trail.BulletMotion;
import collision.EntityCollider;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class SlidingBullet extends Bullet {

    //----------Static-----------//
    public static ObjectPool pool;
    //----------Static-----------//

    public boolean isDeallocating = false;

    /**
     * Reset to zero on every update while the bullet is in its falling phase.
     */
    public float travelTimer = 0;
    /**
     * Guards only _deallocateClass. isDeallocating is a separate flag that updateLogic reads to
     * turn on gravity.
     */
    public boolean isDeallocatingClass = false;
    /**
     * The x the bullet snaps to when it starts falling. Nothing in this class assigns it, so the
     * code that launches the bullet must.
     */
    public float startX;

    public SlidingBullet() {
        super(610, 2);
        this.isAdditiveAnim = true;
        this.animation = new SkeletonEntity(this, GameAssets.additiveVfxSkeleton);
        SpineSkeletonWrapper nativeHandle = animation.nativeHandle;
        if (nativeHandle != null) {
            scaleBone = nativeHandle.skeleton.findBone("bloodBone");
        }
        this.collision = new EntityCollider(this, 0, 0);
    }


    //----------------- Deallocation-----------------//
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.list.toArray();
            for (int i = 0; i < pool.list.size(); i++) {
                ObjectList arr = (ObjectList) objects[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) continue;
                    ((SlidingBullet) arr.get(j))._deallocateClass();
                }
                arr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void updateLogic() {
        // Gravity is applied only while isDeallocating is true.
        if (isDeallocating) applyGravity();
        // once falling, the bullet drops straight down from its start x
        if (velocity.y > 0) {
            // Zeroing horizontal velocity and snapping x on every update keeps the fall vertical
            // even if other code nudges x.
            velocity.x = 0;
            position.x = startX;
            rotation = 270f;
            travelTimer = 0;
        }
        BulletMotion.moveBy(this.bullet, 1.0f);
    }


    @Override
    public void _deallocateClass() {
        if (isDeallocatingClass) return;
        isDeallocatingClass = true;
        super._deallocateClass();
        isDeallocatingClass = false;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventLabel) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void checkForRemove() {
        // Replaces the base check with a single rule: once the bullet no longer overlaps the
        // camera rect, for example after falling below the visible area, it is destroyed at once.
        if (!GeometryUtils.rectIntersects(this, GameScene.cameraRect)) {
            destroyBullet(false);
        }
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

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch ghost, Vector22 cameraOffset) {
        SpineSkeletonWrapper.renderWithSettings(ghost, animation.nativeHandle.skeleton, cameraOffset);
    }

}
