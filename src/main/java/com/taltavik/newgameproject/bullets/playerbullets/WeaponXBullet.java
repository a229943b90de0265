/*
 * Pooled player bullet that uses the melee-weapons skeleton and a per-type CSV config, loaded once
 * into a shared static. spawn takes an instance from the pool, runs setupBullet to reset it for
 * the new shot and adds it to the polygon map's gameObjects. onDestroy returns the instance to the
 * pool, so setupBullet must reset every per-shot field. Each frame the bullet only moves through
 * BulletUtils.updateMovement. Its collision box is built once in the constructor and refreshed
 * only during setup.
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

public class WeaponXBullet extends Bullet
{
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Stops a nested _deallocateClass call on the same object from running the teardown twice.
     */
    public boolean deallocating = false;

    public WeaponXBullet()
    {
        super(103,1);
        loadConfig();
        loadConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        if(animation.skeleton!=null)
            bone = animation.skeleton.skeleton.findBone("bloodBone");
        // Created once and reused across pool cycles; the player-bullet tag is applied in
        // setupBullet, not here.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        scoreValue = 7;
    }

    public static WeaponXBullet spawn(BulletData srcData)
    {
        // Null means no free instance; the miss is logged and null is returned.
        WeaponXBullet bullet = (WeaponXBullet)pool.getObject(WeaponXBullet.class);
        if(bullet==null)
        {
            logPoolEmpty("WeaponXBullet");
            return null;
        }
        bullet.setupBullet(srcData);
        // Removing first keeps a recycled bullet that is still registered from being added to
        // gameObjects a second time.
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig()
    {
        if(config!=null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
    }

    public static void _deallocateStatic()
    {
        if(config!=null)config.deallocate();
        // Static teardown runs in this order: config first, then each pooled bullet's class data,
        // then the pool, and both statics end up null.
        config = null;
        if (pool != null) {
            Object[] chunks = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<WeaponXBullet> poolChunk = (ArrayList<WeaponXBullet>) chunks[i];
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

    /**
     * Empty, so the base expiry marking does not run for this type.
     */
    @Override
    public void markExpired() {
    }

    public void setupBullet(BulletData srcData)
    {
        initialize();
        applyInitData(srcData);

        // Resetting to the setup pose clears bone transforms left over from this instance's
        // previous shot.
        animation.skeleton.skeleton.setToSetupPose();

        // Critical bullets use the critical animation id.
        int animID = isCritical ? srcData.criticalAnimID : srcData.animID;

        animation.setAnimation(animID,true,-1);

        // HP is set equal to damage, so damage 25 gives 25 of 25 HP.
        currentHP = damage;
        maxHP = currentHP;

        // config.secondarySpeed is used when useSecondarySpeed is true, and config.speed
        // otherwise.
        movementSpeed = srcData.useSecondarySpeed ? config.secondarySpeed : config.speed;
        setRemove(false);

        lifeTimer.reset();

        updateObjectBounds();
        animation.update();
        collision.update();
        collision.setTag("playerBullet");

        // Runs last, so anything it writes overrides the defaults set above.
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
