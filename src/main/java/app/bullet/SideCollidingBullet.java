/*
 * Pooled, gravity-driven bullet that rolls along the ground and reverses direction each time a
 * level polygon blocks either side, destroying itself after maxBounces reversals. Each frame
 * updateLogic applies gravity, snaps to the ground, toggles a shadow attachment while grounded,
 * moves horizontally and then checks for side blocks through isBlockedLeft and isBlockedRight. The
 * CSV config and pool are static and shared, and _deallocateStatic frees both.
 */
package app.bullet;

import app.trail.Bullet;
import collision.BoundingBoxCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class SideCollidingBullet extends Bullet {
    /**
     * Slot name on the marker missile skeleton whose attachment is switched between the shadow and
     * none.
     */
    public final String animName;
    public final String shadowAnimName;
    public static ObjectPool pool;
    public static ConfigFile config;

    public int maxBounces = 4;
    public int bounceCount;
    /**
     * When true, horizontal movement happens only on frames where the bullet is on the ground.
     */
    public boolean moveOnlyGrounded;

    public SideCollidingBullet() {
        super(606, 2);
        loadConfig();
        loadVfxConfig(config);

        animation = new SkeletonEntity(this, GameAssets.markerMissileSkeleton);
        SpineSkeletonWrapper handle = animation.nativeHandle;
        if (handle != null) {
            scaleBone = handle.skeleton.findBone("bloodBone");
        }
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);

        animName = "jet2";
        shadowAnimName = "shadow";
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] lists = pool.typeLists.toArray();
            for (int i = 0; i < pool.typeLists.size(); i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) == null) continue;
                    ((SideCollidingBullet) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void updateLogic() {
        SpritePhysics.applyGravity(this);
        SpritePhysics.snapToGround(this);
        // Shows the shadow attachment only while grounded and clears it in the air.
        animation.nativeHandle.skeleton.setAttachment(animName, (isOnGround) ? shadowAnimName : null);

        if (!moveOnlyGrounded || isOnGround) {
            // The step is speed times direction times deltaTime, for example 200 × -1 × 0.016 ≈
            // -3.2 units.
            position.x += movementSpeed * velocity.x * deltaTime;
        }

        // A block on either side flips the horizontal direction and counts one bounce.
        if (isBlockedLeft() || isBlockedRight()) {
            velocity.x = -velocity.x;
            bounceCount++;
        }

        // With the default of 4, the fourth reversal destroys the bullet in the same frame.
        if (bounceCount >= maxBounces) {
            destroyBullet(false);
        }
    }

    public boolean isBlockedLeft() {
        // Probes half the collider width to the left at the current height; with x 100 and width
        // 40 it samples x 80.
        PolygonCollider hit = GameScene.getInstance().getPolyAtPriority(position.x - (collision.getWidth() / 2.0F), position.y);

        // Colliders flagged to ignore bullets count as open space.
        if (hit == null || hit.ignoreBullets) {
            return false;
        }

        return true;
    }

    public boolean isBlockedRight() {
        // Mirror of isBlockedLeft, probing half the collider width to the right.
        PolygonCollider hit = GameScene.getInstance().getPolyAtPriority(position.x + (collision.getWidth() / 2.0F), position.y);

        if (hit == null || hit.ignoreBullets) {
            return false;
        }

        return true;
    }

    /**
     * Empty override; movement and side checks happen in updateLogic instead.
     */
    @Override
    public void moveWithCollision() {

    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}


    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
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
        pool.free(this);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, point);
    }
}
