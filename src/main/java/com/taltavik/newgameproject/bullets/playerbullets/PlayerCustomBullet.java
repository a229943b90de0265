/*
 * Generic player bullet whose look and motion come from BulletData rather than from a config file.
 * Velocity, speed, HP, the gravity flag, the impact particle and the animation ID are copied in
 * for each shot. spawn takes an instance from the static pool, runs setup, and registers it
 * through EntityCreatorAlphaGuns2. Each frame it may apply gravity before the shared BulletUtils
 * movement. On expiry it drops its collider, marks itself spawned and may create a small blast at
 * its bone; onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {

    public static ObjectPool pool;

    /**
     * Logs and returns null when the pool is empty. Otherwise setup runs before the bullet is
     * added to the map's entity and collision lists.
     */
    public static PlayerCustomBullet spawn(BulletData data) {
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.obtain(PlayerCustomBullet.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("PlayerCustomBullet");
            return null;
        }
        bullet.setup(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    @Override
    public void updateBullet() {
        // Gravity runs before BulletUtils.updateBullet within the same frame, and only for shots
        // whose data had gravity set.
        if (affectedByGravity) {
            applyGravity();
        }
        BulletUtils.updateBullet(this);

    }

    /**
     * Set for each shot from data.gravity in setup.
     */
    public boolean affectedByGravity = false;

    /**
     * The animation built from the enemy bullets skeleton is also stored in bulletAnimation, which
     * setup copies back into animation on each reuse and _deallocateClass disposes. bone is only
     * looked up when a spine skeleton exists.
     */
    public PlayerCustomBullet() {
        super(117, 1);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        bulletAnimation = animation;
        SpineSkeleton spineSkeleton = animation.spineSkeleton;
        if (spineSkeleton != null) {
            bone = spineSkeleton.skeleton.findBone("bloodBone");
        }
    }

    public ResourceBase bulletAnimation;

    /**
     * animation is restored from bulletAnimation first, so every later step works on this
     * instance's own skeleton. The root bone takes getScaleX and getScaleY before apply, so the
     * pose reflects the shot's scale. maxVelocityY is fixed at 10 regardless of data.
     */
    public void setup(BulletData data) {
        initialize();
        PlayerCustomBullet bullet = this;
        bullet.animation = bulletAnimation;
        isAdditiveAnim = false;
        bullet.animation.spineSkeleton.skeleton.setToSetupPose();
        bullet.applyInitData(data);
        bullet.velocity.set(data.vx, data.vy);
        bullet.movementSpeed = data.speed;
        bullet.maxHP = bullet.currentHP = data.hp;

        bullet.affectedByGravity = data.gravity;
        bullet.impactParticleId = data.impactId;

        bullet.animation.setAnimation(data.animID, false, -1);
        bullet.animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        bullet.animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        bullet.animation.apply();
        bullet.maxVelocityY = 10.0f;
        bullet.hitObjectMap.clear();
        updateObjectBounds();
        // A new CollisionAABB is created on every setup because onExpire sets collision to null; a
        // reused bullet would otherwise have no collider.
        bullet.collision = new CollisionAABB(bullet, 0, 0);
        bullet.collision.setGroup("playerBullet");
        // isSpawned stays false while the shot is live, and onExpire sets it to true.
        isSpawned = false;
        bullet.setRemove(false);
        bullet.applyRuntimeData(data);
    }

    /**
     * Deallocates every non-null instance in every pool bucket, clears the buckets and the pool,
     * then nulls the pool. This class has no config to dispose.
     */
    public static void _deallocateStatic() {
        if(PlayerCustomBullet.pool != null) {
            Object[] bucketObjects = PlayerCustomBullet.pool.buckets.valuesToArray();
            for (int i = 0; i < PlayerCustomBullet.pool.buckets.size(); i++) {
                ArrayList arrayList = (ArrayList)bucketObjects[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j) != null) {
                        ((PlayerCustomBullet)arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            PlayerCustomBullet.pool.clear();
        }
        PlayerCustomBullet.pool = null;
    }

    public static void _initStatic() {
        PlayerCustomBullet.pool = null;
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;

    /**
     * bulletAnimation is disposed and nulled before the superclass runs. The flag keeps a nested
     * call from disposing it a second time, and it is cleared again at the end.
     */
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;

        if (this.bulletAnimation != null) {
            this.bulletAnimation.dispose();
        }
        this.bulletAnimation = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Drops the collider so the expired shot cannot hit anything further. The small blast at the
     * bone is created only when no impact VFX exists, the bullet is not removed, impactParticleId
     * is 0 and the bullet lies inside the inner camera bounds. For example, a shot set up with
     * impactId 3 never gets this blast.
     */
    @Override
    public void onExpire() {
        this.collision = null;
        this.isSpawned = true;
        if (impactVFX == null && !this.isRemoved && this.impactParticleId == 0 && Utility.isInBounds(this, PolygonMap.innerCameraBounds)) {
            VFX.createVFX(VFX.SMALL_BLAST, this.bone.getWorldX(), this.bone.getWorldY(), 1, this);
        }

    }

    @Override
    public void onCollisionEnter(CombatEntity otherGameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity otherGameObject) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
       SpineSkeleton.drawSkeleton(polygonSpriteBatch,animation.spineSkeleton.skeleton,cameraPos);
    }
}
