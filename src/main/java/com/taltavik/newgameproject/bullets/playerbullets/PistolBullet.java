/*
 * Pooled player bullet whose stats come from a shared CSV config. spawn takes an instance from the
 * static pool, resets it through setup, then adds it to the PolygonMap entity list and its
 * gameObjects collection. The config is loaded by the first constructed instance and shared by all
 * of them, and setup reads hp and speed from it. Movement is handed to BulletUtils each frame,
 * expiry only flags removal, and onDestroy returns the instance to the pool. _initStatic and
 * _deallocateStatic reset or tear down the shared config and every pooled instance.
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

public class PistolBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Returns null after logging when the pool yields nothing, so callers must check the result.
     * setup runs before the map registration, so the bullet is listed only once its state for the
     * new shot is in place.
     */
    public static PistolBullet spawn(BulletData data) {
        PistolBullet bullet = (PistolBullet) pool.obtain(PistolBullet.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("PistolBullet");
            return null;
        }
        bullet.setup(data);
        PolygonMap.getInstance().allEntities.add(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);
        return bullet;
    }

    @Override
    public void updateBullet() {
        BulletUtils.updateBullet(this);
    }

    /**
     * Builds the resources an instance keeps across pooling: the shared config is applied, a
     * skeleton animation is made from the melee weapons skeleton, and a skeleton-based AABB
     * collider joins the playerBullet group. setup later resets these objects rather than
     * recreating them.
     */
    public PistolBullet() {
        super(102, 1);
        loadConfig();
        applyConfig(config);

         animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
         collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
         collision.setGroup("playerBullet");
         scoreValue = 1;
    }

    /**
     * Only the first call reads the CSV; later instances reuse the static config until
     * _deallocateStatic sets it back to null.
     */
    private void loadConfig() {
        if (PistolBullet.config == null) {
            PistolBullet.config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");
        }
    }

    /**
     * Reinitializes a pooled bullet for a new shot. The critical branch reads this bullet's
     * isCritical after applyInitData has run, while HP and speed always come from the config, and
     * applyRuntimeData is called last.
     */
    public void setup(BulletData data) {
        initialize();
        applyInitData(data);
        // The setup pose clears bone transforms left over from the previous use before the new
        // start animation is set.
        animation.spineSkeleton.skeleton.setToSetupPose();

        // Critical bullets take their start animation and impact particle from the critical fields of
        // data. All others use the plain fields.
        int beginAnim, impactId;
        if (isCritical) {
            beginAnim = data.criticalAnimID;
            impactId = data.criticalImpactId;
        } else {
            beginAnim = data.animID;
            impactId = data.impactId;
        }
        animation.setAnimation(beginAnim, true, -1);
        animation.apply();
        impactParticleId = impactId;
        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        // Clearing the remove flag and the hit map means a reused bullet can hit targets that its
        // previous shot already hit.
        setRemove(false);
        hitObjectMap.clear();
        updateObjectBounds();
        collision.reset();
        // The group is set again after collision.reset, so the collider is in playerBullet
        // whatever reset leaves behind.
        collision.setGroup("playerBullet");
        applyRuntimeData(data);
    }

    /**
     * Disposes the shared config, then walks each bucket of the pool, deallocates every non-null
     * pooled instance, and clears the bucket and then the pool. Both statics end as null, so spawn
     * needs a pool assigned again before it can be used.
     */
    public static void _deallocateStatic() {
        if (PistolBullet.config != null) {
            PistolBullet.config.dispose();
        }
        PistolBullet.config = null;
        if(PistolBullet.pool != null) {
            Object[] bucketObjects = PistolBullet.pool.buckets.valuesToArray();
            for (int i = 0; i < PistolBullet.pool.buckets.size(); i++) {
                ArrayList arrayList = (ArrayList)bucketObjects[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j) != null) {
                        ((PistolBullet)arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            PistolBullet.pool.clear();
        }
        PistolBullet.pool = null;
    }

    public static void _initStatic() {
        Bullet.registerPoolClass(PistolBullet.pool, PistolBullet.class);
        PistolBullet.config = null;
        PistolBullet.pool = null;
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;

    /**
     * The flag makes a nested call during super._deallocateClass return at once; it is cleared
     * afterwards so the same instance can be deallocated again later.
     */
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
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
     * Expiry only flags the bullet for removal; returning it to the pool is left to onDestroy.
     */
    @Override
    public void onExpire() {
        setRemove(true);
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
