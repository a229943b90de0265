/*
 * Enemy cannon ball that rolls along the ground: each logic update applies gravity, snaps to the
 * ground and checks side collisions before it moves horizontally. Its config is loaded lazily into
 * a static shared by all instances, and instances come from and return to a static pool. On
 * removal it may spawn a small blast. The static init and deallocate methods reset and free the
 * config and the pool.
 */
package app.bullet;

import app.trail.Bullet;
import collision.BoundingBoxCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EntityPool;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.ObjectList;

public class EnemyCannonBall extends Bullet {

    /**
     * Shared by all instances; loaded on first construction and freed only by _deallocateStatic.
     */
    public static ConfigFile bulletConfig;

    public static EntityPool pool;

    public EnemyCannonBall() {

        super(606, 2);
        // loadConfig must run before loadVfxConfig, which reads bulletConfig.
        loadConfig();
        loadVfxConfig(bulletConfig);
        animation = new SkeletonEntity(this, GameAssets.enemyBulletsSkeleton);
        if (animation.nativeHandle != null) {
            scaleBone = animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);
    }

    public static void loadConfig() {

        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    @Override
    public void updateLogic() {

        SpritePhysics.applyGravity(this);
        SpritePhysics.snapToGround(this);
        SpritePhysics.checkSideCollision(this);
        // canMoveForward is read after the side-collision check in the same update; when it is
        // false the ball is destroyed instead of moving.
        if (canMoveForward) {
            position.x += movementSpeed * velocity.x * deltaTime;
            // The skeleton is flipped while velocity.x is positive and unflipped otherwise,
            // including at zero.
            animation.nativeHandle.skeleton.setFlipX(velocity.x > 0);
        } else {
            destroyBullet(false);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void onRemoveBullet() {

        additiveDisabled = true;
        // The blast spawns only when no additive effect id or impact effect is active and the ball
        // overlaps the painted area, so removals off screen create no effect.
        if (additiveVfxId == 0 && activeImpactFx == null && GeometryUtils.rectIntersects(this, GameScene.paintBounds)) {
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
        }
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
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 position) {

        SpineSkeletonWrapper.paint(spriteBatch, animation.nativeHandle.skeleton, position);
    }

    public static void _initStatic() {

        bulletConfig = null;
        pool = null;
    }

    public static void _deallocateStatic() {

        // The config is freed before the pooled instances; then each instance is deallocated, each
        // list cleared, and finally the pool itself.
        if (bulletConfig != null) {
            bulletConfig.deallocate();
        }
        bulletConfig = null;

        if (pool != null) {
            EnemyCannonBall entity;
            ObjectList poolItemList;
            Object[] poolItems = pool.lists.getValues();
            for (int i = 0; i < pool.lists.size(); i++) {
                poolItemList = (ObjectList) poolItems[i];
                for (int j = 0; j < poolItemList.size(); j++) {
                    entity = (EnemyCannonBall) poolItemList.get(j);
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
     * Re-entry guard so that a nested call into _deallocateClass during teardown returns
     * immediately.
     */
    public boolean deallocating3 = false;

    @Override
    public void _deallocateClass() {

        if (deallocating3) {
            return;
        }

        deallocating3 = true;

        super._deallocateClass();

        deallocating3 = false;
    }
}
