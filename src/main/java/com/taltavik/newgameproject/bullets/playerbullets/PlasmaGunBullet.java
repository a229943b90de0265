/*
 * Pooled plasma bullet for the player, following the same spawn, setup and pool-return cycle as
 * the other player bullets. Its HP is set equal to its damage instead of a config value. Its speed
 * is either the config's chaserSpeed or its speed, and every shot is marked as dealing shock
 * damage. The CSV config is loaded lazily by the first instance and shared; expiry does nothing
 * here, so removal has to come from elsewhere, and onDestroy hands the instance back to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlasmaGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Same pooled flow as the pistol bullet, but map registration goes through addEntity instead
     * of adding to allEntities directly. A null result means the pool was empty, and the call has
     * already been logged.
     */
    public static PlasmaGunBullet spawn(BulletData data) {
        PlasmaGunBullet bullet = (PlasmaGunBullet) pool.obtain(PlasmaGunBullet.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("PlasmaGunBullet");
            return null;
        }
        bullet.setup(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);
        return bullet;
    }

    @Override
    public void updateBullet() {
        BulletUtils.updateBullet(this);
    }

    /**
     * The config is loaded here but not applied with applyConfig; setup reads its speed fields
     * directly on each shot.
     */
    public PlasmaGunBullet() {
        super(119, 1);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        SpineSkeleton spineSkeleton = animation.spineSkeleton;
        // bone is looked up only when the animation has a spine skeleton; otherwise the field
        // keeps whatever value it already had.
        if (spineSkeleton != null) bone = spineSkeleton.skeleton.findBone("bloodBone");
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        scoreValue = 17;
    }

    /**
     * Disposes the shared config, deallocates every non-null instance in every pool bucket, clears
     * each bucket and the pool, then nulls both statics.
     */
    public static void _deallocateStatic() {
        if (PlasmaGunBullet.config != null) {
            PlasmaGunBullet.config.dispose();
        }
        PlasmaGunBullet.config = null;
        if(PlasmaGunBullet.pool != null) {
            Object[] bucketObjects = PlasmaGunBullet.pool.buckets.valuesToArray();
            for (int i = 0; i < PlasmaGunBullet.pool.buckets.size(); i++) {
                ArrayList arrayList = (ArrayList)bucketObjects[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j) != null) {
                        ((PlasmaGunBullet)arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            PlasmaGunBullet.pool.clear();
        }
        PlasmaGunBullet.pool = null;
    }

    /**
     * Resets both statics without touching existing instances; the next constructor call reloads
     * the config from the CSV.
     */
    public static void _initStatic() {
        PlasmaGunBullet.config = null;
        PlasmaGunBullet.pool = null;
    }

    /**
     * Reuses a pooled instance for a new shot. The start animation and impact particle are chosen
     * from data's critical or plain fields according to the bullet's isCritical after
     * applyInitData has run.
     */
    public void setup(BulletData data) {
        PlasmaGunBullet bullet = this;
        bullet.initialize();
        bullet.applyInitData(data);
        bullet.animation.spineSkeleton.skeleton.setToSetupPose();

        int beginAnim, impactId;
        if (bullet.isCritical) {
            beginAnim = data.criticalAnimID;
            impactId = data.criticalImpactId;
        } else {
            beginAnim = data.animID;
            impactId = data.impactId;
        }

        bullet.animation.setAnimation(beginAnim, true, -1);
        bullet.animation.apply();
        bullet.impactParticleId = impactId;
        // HP is tied to the damage value present when this line runs, so a bullet with damage 5
        // starts with both maxHP and currentHP at 5.
        bullet.maxHP = bullet.currentHP = bullet.damage;
        // Speed depends on data.isCritical, while the animation and impact choice above use the
        // bullet's own isCritical field.
        bullet.movementSpeed = (data.isCritical) ? config.chaserSpeed : config.speed;
        bullet.setRemove(false);
        bullet.hitObjectMap.clear();
        updateObjectBounds();
        bullet.collision.reset();
        // The group is set again after collision.reset, so the collider is in playerBullet for
        // every reuse.
        bullet.collision.setGroup("playerBullet");
        // Shock damage is switched on for every plasma shot, just before applyRuntimeData runs.
        bullet.doesShockDamage = true;
        bullet.applyRuntimeData(data);
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;
    /**
     * The flag makes a nested call during super._deallocateClass return at once, and it is cleared
     * again so the instance can be deallocated later.
     */
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    /**
     * Left empty, so unlike the pistol bullet, expiring does not flag this bullet for removal.
     */
    @Override
    public void onExpire() {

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

    /**
     * Only the first call reads the CSV; every later instance shares the same static config.
     */
    public void loadConfig() {
        if (PlasmaGunBullet.config == null) {
            PlasmaGunBullet.config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
