/*
 * A pooled straight-flying player bullet drawn with a spine skeleton. create takes an instance
 * from the pool (logging and returning null when none is available) and initializes it from
 * BulletData. It then re-registers the instance in the map's game objects. initFromData picks the
 * animation and impact particle by criticality and the speed from the shared configuration. Each
 * update copies the entity scale onto the skeleton's root bone, then moves the bullet along its
 * velocity. onDestroy returns it to the pool, and _deallocateStatic frees the configuration and
 * all pooled instances.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {

    public static ObjectPool pool;
    /**
     * Shared CSV configuration supplying speed and alternateSpeed, loaded by the first
     * constructor.
     */
    public static ConfigrationAttributes attributes;

    public PlayerMachineGunBullet() {
        super(600, 1);

        loadConfig();
        // The no-argument loadConfig runs first so the inherited overload receives a non-null
        // configuration.
        loadConfig(attributes);

        animation = new SkeletonAnimation(this, GameAssets.playerBulletSkeleton);
        if(animation.spineSkeleton != null)
            bone = animation.spineSkeleton.skeleton.findBone("bloodBone");

        // An axis-aligned box derived from the skeleton.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        scoreValue = 2;
    }

    public static PlayerMachineGunBullet create(BulletData data) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) pool.obtain(PlayerMachineGunBullet.class);
        // An empty pool yields null, so callers of create must handle a null result.
        if(bullet==null)
        {
            logPoolEmpty("PlayerMachineGunBullet");
            return null;
        }

        bullet.initFromData(data);

        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);

        return bullet;
    }

    private void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

    /**
     * Frees the configuration, then deallocates and clears every non-null pooled instance before
     * deallocating the pool.
     */
    public static void _deallocateStatic() {
        if (attributes != null)
            attributes.deallocate();
        attributes = null;
        if (pool != null) {
            Object[] items = pool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectPools = (ArrayList) items[i];
                for (int j = 0; j < objectPools.size(); j++) {
                    if (objectPools.get(j) != null) {
                        ((PlayerMachineGunBullet)objectPools.get(j))._deallocateClass();
                    }
                }
                objectPools.clear();
            }

            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Clears the static references and registers this class through registerPoolClass.
     */
    public static void _initStatic() {
        pool = null;
        attributes = null;

        registerPoolClass(null, PlayerMachineGunBullet.class);

        pool = null;
    }

    @Override
    public void updateBullet() {
        // Applies the entity's current scale to the root bone every frame, so scale changes made
        // after initialization show on the skeleton.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.moveAlongVelocity(this);
    }

    @Override
    public void onExpire() {

    }


    @Override
    public void onCollisionEnter(CombatEntity other) {
    }

    @Override
    public void onCollisionExit(CombatEntity other) {
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    public void initFromData(BulletData data) {
        initialize();
        this.applyInitData(data);
        // Resets the skeleton pose left over from the instance's previous use.
        this.animation.spineSkeleton.skeleton.setToSetupPose();

        // Critical bullets take the critical animation and critical impact particle.
        int animationId = isCritical ? data.criticalAnimID: data.animID;
        // Critical bullets use the critical animation and critical impact particle; others use the
        // normal pair.
        int particleId = isCritical ? data.criticalImpactId: data.impactId;
        animation.setAnimation(animationId, true, -1);
        impactParticleId  = particleId;
        animation.updateFrame();

        // HP is set equal to damage.
        this.maxHP=this.currentHP=this.damage;
        // useSecondarySpeed chooses the configured alternate speed over the normal one.
        this.movementSpeed = data.useSecondarySpeed ? attributes.alternateSpeed : attributes.speed;

        setRemove(false);
        // Clears the hit record and collision state and restores the tag, so a recycled instance
        // starts fresh.
        hitObjectMap.start();
        this.updateObjectBounds();
        this.collision.reset();
        collision.setTag("playerBullet");
        applyRuntimeData(data);
    }

    /**
     * Guards against re-entering _deallocateClass. A nested call made while the superclass version
     * runs returns at once.
     */
    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackEntry, float AnimationStateEvent, String event) {

    }

    @Override
    public void animationStateComplete(int animID) {

    }
}
