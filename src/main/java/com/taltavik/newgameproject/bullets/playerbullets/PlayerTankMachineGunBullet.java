/*
 * Pooled tank machine-gun bullet fired by the player. The constructor loads a shared CSV config
 * once and builds a Spine skeleton. spawn takes an instance from the static pool, resets it
 * through setupBullet and registers it with the polygon map, and onDestroy hands it back to the
 * pool. Because instances are recycled, setupBullet must reset every per-shot field. The collision
 * box is only built in setupBullet, so an instance must be set up before updateBullet runs.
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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerTankMachineGunBullet extends Bullet {
    /**
     * Shared by all instances and must be assigned before spawn is called, because both
     * _initStatic and _deallocateStatic leave it null.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Re-entry guard: a second _deallocateClass call on the same object while the first is still
     * running returns at once.
     */
    public boolean deallocating = false;

    public PlayerTankMachineGunBullet() {
        super(110, 1);
        // Makes sure the static config exists before the inherited loadConfig(config) on the next
        // line receives it; on the first construction config starts null, so the order matters.
        loadConfig();
        loadConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            bone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        scoreValue = 2;
    }

    public static PlayerTankMachineGunBullet spawn(BulletData bulletData) {
        // getObject gives null when no instance is free; spawn then logs the miss and returns
        // null, so callers must check the result.
        PlayerTankMachineGunBullet bullet = (PlayerTankMachineGunBullet) pool.getObject(PlayerTankMachineGunBullet.class);

        if (bullet == null) {
            logPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }

        bullet.setupBullet(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;
    }

    private void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) config.deallocate();
        config = null;

        if (pool != null) {
            // Each non-null entry of every list in pool.objectLists is deallocated, then that list
            // is emptied, and only then is the pool itself released.
            Object[] chunks = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<PlayerTankMachineGunBullet> poolChunk = (ArrayList<PlayerTankMachineGunBullet>) chunks[i];
                for (int j = 0; j < poolChunk.size(); j++) {
                    if (poolChunk.get(j) != null)
                        poolChunk.get(j)._deallocateClass();
                }
                poolChunk.clear();
            }
            pool.deallocate();
        }

        pool = null;
    }

    public static void _initStatic() {
        config = null;

        pool = null;
    }

    @Override
    public void onExpire() {

    }

    @Override
    public void updateBullet() {
        BulletUtils.updateMovement(this);
        // The skeleton is flipped horizontally every frame after movement, and collision is
        // updated last so it matches the moved, flipped pose.
        animation.skeleton.skeleton.setFlip(true,false);
        collision.update();
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void onCollisionEnter(CombatEntity gameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity gameObject) {

    }

    public void setupBullet(BulletData bulletData) {
        initialize();
        applyInitData(bulletData);

        // Unlike the other setups, damage is copied straight from bulletData and also seeds HP, so
        // damage 5 gives 5 of 5 HP.
        ownerEntity = bulletData.ownerEntity;

        animation.setAnimation(Constants.BulletState.TANK_MACHINE_GUN_BULLET, true, -1);
        animation.update();

        damage = bulletData.damage;
        maxHP = damage;
        currentHP = damage;

        movementSpeed = config.speed;

        setRemove(false);

        lifeTimer.reset();

        updateObjectBounds();

        // A fresh collision box is built on every setup from the skeleton that animation.update
        // just posed, and it is then tagged as a player bullet.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        collision.setTag("playerBullet");

        // Runs last, so any field it writes overrides the values assigned above.
        applyRuntimeData(bulletData);
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the pool rather than being freed, so a later spawn may return
        // this same object through setupBullet.
        pool.returnObject(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.skeleton.skeleton, cameraPoint);
    }
}
