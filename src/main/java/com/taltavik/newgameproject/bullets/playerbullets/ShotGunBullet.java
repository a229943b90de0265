/*
 * Pooled short-range shotgun blast that does not travel. updateBullet is empty, and setupBullet
 * attaches the blast to its owner player and spawns a hit effect on the skeleton's vfx bone. The
 * blast ends when its animation finishes: animationStateComplete destroys it and onDestroy returns
 * it to the pool. Empty overrides switch off several base behaviours, including taking damage,
 * impact damage, inheriting owner velocity and checkForRemove. Bounds are read from a
 * CollisionSpine that is rebuilt on each setup, so the collision must exist before
 * updateObjectBounds runs.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ShotGunBullet extends Bullet
{
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    public boolean deallocating = false;
    /**
     * Hit effects are parsed once per instance from the config's "anim" and "criticalAnim"
     * attributes, and setupBullet picks one of them by isCritical.
     */
    public VFXData hitEffect;
    public VFXData criticalHitEffect;

    public ShotGunBullet()
    {
        super(109,1);

        // Loads the shotgun skeleton before SkeletonAnimation reads
        // BitmapCacher.shotGunBulletsSkeleton below.
        BitmapCacher.loadShotGunBulletsSkeleton();
        loadConfig();
        loadConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.shotGunBulletsSkeleton);
        if(animation.skeleton!=null)
            bone = animation.skeleton.skeleton.findBone("bloodBone");
        scoreValue = 3;

        // config is non-null here because loadConfig ran above.
        hitEffect = VFXData.parse((String) config.attributes.get("anim"));
        criticalHitEffect = VFXData.parse((String) config.attributes.get("criticalAnim"));
    }

    public static ShotGunBullet spawn(BulletData srcData)
    {
        ShotGunBullet bullet = (ShotGunBullet)pool.getObject(ShotGunBullet.class);

        if(bullet==null)
        {
            logPoolEmpty("ShotGunBullet");
            return null;
        }
        bullet.setupBullet(srcData);
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig()
    {
        if(config!=null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
    }

    public static void _deallocateStatic()
    {
        if(config!=null)config.deallocate();
        config = null;

        if (pool != null) {
            Object[] chunks = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<ShotGunBullet> poolChunk = (ArrayList<ShotGunBullet>) chunks[i];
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

    public static void _initStatic()
    {
        config = null;

        pool = null;
    }

    @Override
    public void onExpire() {

    }

    /**
     * No movement step, so the blast stays where setupBullet placed it under its owner.
     */
    @Override
    public void updateBullet() {

    }

    @Override
    public void updateCollision()
    {
        collision.update();
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {
        // Completion of any animation state destroys the blast, and that is what ends its life.
        destroyBullet(false);
    }

    @Override
    public void onCollisionEnter(CombatEntity gameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity gameObject) {

    }

    public void setupBullet(BulletData srcData)
    {
        initialize();
        // range is set before applyInitData and then drives the scale: shotGunData 2 gives a scale
        // of 7 on both axes.
        range = srcData.shotGunData;
        applyInitData(srcData);
        setScale(range * 3.5f, range * 3.5f);
        // A critical shot swaps both the impact particle and the animation id.
        int impactParticle = isCritical ? srcData.criticalImpactId : srcData.impactId;
        impactParticleId = impactParticle;

        int animID = isCritical ? srcData.criticalAnimID : srcData.animID;

        animation.skeleton.skeleton.setToSetupPose();
        animation.setAnimation(animID,true,1);
        // a backwards shot is drawn flipped instead of rotated
        animation.skeleton.skeleton.setFlipX(rotation == 180);
        // The flip is read before rotation is cleared; if these two lines were swapped, the
        // skeleton would never flip.
        if (rotation == 180) rotation = 0;
        // The root bone's x scale follows the entity scale set by setScale above.
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());

        // HP comes from config.hp rather than from damage.
        currentHP = config.hp;
        maxHP = currentHP;

        movementSpeed = config.speed;
        setRemove(false);

        lifeTimer.reset();

        animation.update();

        // Built after animation.update so the shape uses the current pose; updateObjectBounds
        // below reads the shape's edges, so it has to come after this.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.update();

        updateObjectBounds();

        collision.setTag("playerBullet");

        // ownerPlayer is not assigned in this method, so it must already be set by the time setup
        // reaches this line.
        ownerPlayer.addChild(this);

        // The skeleton must have a "vfx" bone, because bone.getWorldX() below throws on null.
        Bone bone = animation.skeleton.skeleton.findBone("vfx");

        ParticleFX vfx = (ParticleFX) VFXData.createEntity(isCritical ? criticalHitEffect : hitEffect, bone.getWorldX(), bone.getWorldY(), false, 1, 0, 1, false, this, true, bone);
        // The effect angle is -fireAngle + 90, so a fireAngle of 30 gives 60; a null effect is
        // skipped.
        if(vfx != null) vfx.setAngle(-srcData.fireAngle + 90f);

        applyRuntimeData(srcData);
    }

    @Override
    public void onDestroy()
    {
        pool.returnObject(this);
    }

    @Override
    public void _deallocateClass() {
        if(deallocating)return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.skeleton.skeleton,cameraPoint);
    }

    @Override
    public void inheritOwnerVelocity() {

    }

    @Override
    public void applyDamageWithImpact(float damage, CombatEntity hitObject) {

    }

    @Override
    public void onExternalEvent(int eventID, GameEntity sender) {

    }

    @Override
    public void takeDamage(GameEntity sender, float damage) {

    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public void update() {
        // The per-frame order is fixed: the animation advances before collision is updated, and
        // checkForRemove, empty here, runs last.
        updateBullet();
        inheritOwnerVelocity();
        checkTerrainCollision();
        animation.update();
        updateCollision();
        checkForRemove();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collision shape instead of the base calculation, so collision must
        // exist before this is called.
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }
}
