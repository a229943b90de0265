/*
 * Pooled player rocket drawn from the melee-weapons skeleton, with its config loaded once into a
 * static that every rocket shares. spawn pulls an instance from the pool, reinitialises it in
 * setupBullet and places it in the polygon map's gameObjects, and onDestroy puts it back in the
 * pool. The collision box is built once in the constructor and only refreshed on each setup.
 * Hitting a non-immune enemy plays a sound on top of the base damage handling.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Rocket extends Bullet
{
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean deallocating = false;

    public Rocket()
    {
        super(104,1);
        loadConfig();
        loadConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        if(animation.skeleton!=null)
            bone = animation.skeleton.skeleton.findBone("bloodBone");
        // Built once per instance and kept across pool cycles; setupBullet only refreshes it and
        // sets the tag again.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setTag("playerBullet");
        scoreValue = 8;
    }

    public static Rocket spawn(BulletData srcData)
    {
        // A null result means the pool has no free rocket; the miss is logged and null is returned
        // to the caller.
        Rocket bullet = (Rocket)pool.getObject(Rocket.class);
        if(bullet==null)
        {
            logPoolEmpty("Rocket");
            return null;
        }
        bullet.setupBullet(srcData);
        // The rocket is removed from the map before it is added to gameObjects, so a recycled
        // rocket that is still registered is not listed twice.
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig()
    {
        if(config!=null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
    }

    public static void _deallocateStatic()
    {
        // Teardown releases the shared config first, then every pooled rocket, then the pool, and
        // both statics stay null until they are assigned again.
        if(config!=null)config.deallocate();
        config = null;
        if (pool != null) {
            Object[] chunks = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<Rocket> poolChunk = (ArrayList<Rocket>) chunks[i];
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

    @Override
    public void updateBullet()
    {
       // Copies the entity scale onto the skeleton root each frame before moving, so scale changes
       // made elsewhere show up in the drawn rocket.
       animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
       BulletUtils.updateMovement(this);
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

    @Override
    public void applyDamageWithImpact(float damage, CombatEntity gameObject) {
        super.applyDamageWithImpact(damage, gameObject);
        // The base damage runs first; the sound plays only when the target is an enemy that is not
        // immune.
        if (gameObject.isEnemy && (!gameObject.enemy.isImmune)) SoundManager.playSound(229, volume,false);
    }

    /**
     * Left empty, so the base expiry marking never runs for rockets.
     */
    @Override
    public void markExpired() {

    }

    public void setupBullet(BulletData srcData)
    {
        initialize();
        applyInitData(srcData);

        // Resetting to the setup pose before the new animation is set keeps bone transforms from
        // the rocket's previous use from carrying over.
        animation.skeleton.skeleton.setToSetupPose();

        // Critical rockets use the critical animation id, and all others use the normal one.
        int animID = isCritical ? srcData.criticalAnimID : srcData.animID;

        animation.setAnimation(animID,true,-1);
        animation.update();

        // HP starts equal to damage, so damage 40 gives 40 of 40 HP.
        currentHP = damage;
        maxHP = currentHP;


        // useSecondarySpeed chooses config.secondarySpeed; otherwise config.speed is used.
        movementSpeed = srcData.useSecondarySpeed ? config.secondarySpeed : config.speed;
        setRemove(false);

        lifeTimer.reset();

        updateObjectBounds();

        // Collision is refreshed after the animation and bounds are updated, so it matches the new
        // pose.
        collision.update();
        collision.setTag("playerBullet");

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
}
