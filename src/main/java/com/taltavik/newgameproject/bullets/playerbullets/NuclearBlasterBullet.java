/*
 * A pooled player projectile that only moves in a straight line at a fixed speed and is flagged to
 * deal shock damage. spawn takes an instance from the static pool, resets it through initFromData
 * and registers it with PolygonMap, and onDestroy returns it to the pool. The collision box is
 * built once per instance, on its skeleton, in the constructor, and is updated and re-tagged on
 * each reuse.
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

public class NuclearBlasterBullet extends Bullet {
    public static ObjectPool pool;
    public boolean deallocating = false;
    public static ConfigrationAttributes attributes;

    /**
     * Every instance shares the static config, draws from the melee weapon skeleton and gives a
     * score value of 48.
     */
    public NuclearBlasterBullet() {
        super(121, 1);
        loadConfigFile();

        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        this.scoreValue = 48;
    }

    /**
     * Returns null after logging when the pool is empty. Otherwise the bullet is initialised
     * before it joins the map lists.
     */
    public static NuclearBlasterBullet spawn(BulletData bulletData) {
        NuclearBlasterBullet bullet = (NuclearBlasterBullet) pool.getObject(NuclearBlasterBullet.class);
        if (bullet != null) {
            bullet.initFromData(bulletData);
            PolygonMap.getInstance().allEntities.append(bullet);
            PolygonMap.getInstance().gameObjects.add(bullet);
            return bullet;
        }
        logPoolEmpty("NuclearBlasterBullet");
        return null;
    }

    /**
     * Frees every pooled instance in every pool list, then the pool, and sets the statics to null.
     */
    public static void _deallocateStatic() {

        if (attributes != null) {
            attributes.deallocate();
        }
        attributes = null;

        if (pool != null) {
            Object[] lists = pool.objectLists.getValues();
            for (int i = 0; i < pool.objectLists.count(); i++) {
                ArrayList arrayList = (ArrayList) lists[i];
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    if (arrayList.get(i2) != null)
                        ((NuclearBlasterBullet) arrayList.get(i2))._deallocateClass();
                }
                arrayList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Leaves pool null, so spawn needs it assigned before it is called.
     */
    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    @Override
    public void updateBullet() {
        // There is no steering; the bullet keeps the velocity it got at init.
        BulletUtils.moveLinear(this);
    }

    /**
     * applyInitData must run first because isCritical, the animation ids and damage are read from
     * what it sets.
     */
    public void initFromData(BulletData bulletData) {
        initialize();
        applyInitData(bulletData);

        this.animation.spineSkeleton.skeleton.setToSetupPose();
        int i = this.isCritical ? bulletData.criticalAnimID : bulletData.animID;
        int i2 = this.isCritical ? bulletData.criticalImpactId : bulletData.impactId;
        this.animation.setAnimation(i, true, -1);
        this.animation.update();

        this.impactParticleId = i2;

        // HP starts equal to damage.
        float f = this.damage;
        this.maxHP = f;
        this.currentHP = f;
        // Charged shots take chargedSpeed from the config, all others take speed.
        this.movementSpeed = bulletData.isCharged ? NuclearBlasterBullet.attributes.chargedSpeed : NuclearBlasterBullet.attributes.speed;
        setRemove(false);
        hitObjectMap.clear();
        updateObjectBounds();
        // Runs after updateObjectBounds, so the reused box follows the new animation pose before
        // it is tagged.
        this.collision.update();
        this.collision.setCollisionTag("playerBullet");
        this.doesShockDamage = true;
        this.applyRuntimeData(bulletData);
    }

    @Override
    public void onExpire() {

    }

    @Override
    public void onCollisionEnter(CombatEntity gameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity gameObject) {

    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
    }

    /**
     * Reads the file only once, until _deallocateStatic sets attributes to null.
     */
    public void loadConfigFile() {
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/NuclearBlaster.csv");
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested teardown call return at once instead of running the base
        // teardown twice.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int i, float f, String str) {

    }

    @Override
    public void animationStateComplete(int i) {

    }
}
