/*
 * Pooled wide-gun player bullet that can be linked to other WideGunBullets so they share impact
 * handling and teardown. spawn takes an instance from the static pool, resets it in setupBullet
 * and adds it to gameObjects, and onDestroy returns it to the pool. Links must be added with
 * addLinkedBullet or addLinkedBullets after setup, because setupBullet clears any list left from
 * an earlier use. setImpactHandled copies its flag to each linked bullet, and _deallocateClass
 * cascades through the links, with the deallocating flag stopping loops between bullets that link
 * to each other.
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

public class WideGunBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Null until the first add and set back to null by _deallocateClass; duplicates can appear
     * because neither add method checks for them.
     */
    public ArrayList<WideGunBullet> linkedBullets;
    /**
     * Breaks cycles: if A links B and B links A, A's teardown enters B, and B's call back into A
     * returns at once.
     */
    public boolean deallocating = false;
    public WideGunBullet() {
        super(106, 1);
        loadConfig();
        loadConfig(config);

        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        if (animation.skeleton != null)
            bone = animation.skeleton.skeleton.findBone("bloodBone");
        // Built once per instance and only refreshed and tagged in setupBullet.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        scoreValue = 10;
    }

    public static WideGunBullet spawn(BulletData srcData) {
        // A null result means the pool is empty; it is logged and null is returned.
        WideGunBullet bullet = (WideGunBullet) pool.getObject(WideGunBullet.class);

        if (bullet == null) {
            logPoolEmpty("WideGunBullet");
            return null;
        }

        bullet.setupBullet(srcData);
        // Removing before adding keeps a recycled bullet that is still registered from appearing
        // twice in gameObjects.
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
    }

    public static void _deallocateStatic() {
        // Releases the config, then each pooled bullet together with its links, then the pool, and
        // leaves both statics null.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] chunks = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<WideGunBullet> poolChunk = (ArrayList<WideGunBullet>) chunks[i];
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
        // After moving, the root bone is scaled uniformly by the x scale, so a y scale that
        // differs from x does not show on the skeleton.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX());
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

    public void setupBullet(BulletData srcData) {
        initialize();
        applyInitData(srcData);

        animation.skeleton.skeleton.setToSetupPose();

        int animID = isCritical ? srcData.criticalAnimID : srcData.animID;
        // The impact particle follows the same critical rule as the animation id.
        int impactParticle = isCritical? srcData.criticalImpactId : srcData.impactId;
        animation.setAnimation(animID, true, -1);
        animation.update();
        // The impact particle chosen above is stored after the animation has been set and updated.
        impactParticleId = impactParticle;

        // HP starts equal to damage, so damage 30 gives 30 of 30 HP.
        currentHP = damage;
        maxHP = currentHP;

        // useSecondarySpeed picks config.secondarySpeed; otherwise config.speed is used.
        movementSpeed = srcData.useSecondarySpeed ? config.secondarySpeed : config.speed;
        setRemove(false);

        lifeTimer.reset();

        updateObjectBounds();

        collision.update();
        collision.setTag("playerBullet");

        applyRuntimeData(srcData);

        // Clearing keeps the list object but drops links from the previous shot, so any links for
        // the new shot must be added after this method returns.
        if (linkedBullets != null) {
            linkedBullets.clear();
        }

    }

    /**
     * Adds a single link; a null argument still makes sure the list exists.
     */
    public void addLinkedBullet(WideGunBullet firstBullet)
    {
        //create list if its null
        if(linkedBullets == null)
        {
            linkedBullets = new ArrayList<>();
        }

        //add bullet to list if its not null
        if(firstBullet != null)
        {
            linkedBullets.add(firstBullet);
        }
    }

    /**
     * Each non-null argument is appended in order, so (a, null, b, null) adds two links.
     */
    public void addLinkedBullets(WideGunBullet firstBullet,WideGunBullet secondBullet,WideGunBullet thirdBullet,WideGunBullet fourthBullet)
    {

        //create list if its null
        if(linkedBullets == null)
        {
            linkedBullets = new ArrayList<>();
        }

        //add bullet to list if its not null
        if(firstBullet != null)
        {
            linkedBullets.add(firstBullet);
        }

        //add bullet to list if its not null
        if(secondBullet != null)
        {
            linkedBullets.add(secondBullet);
        }

        //add bullet to list if its not null
        if(thirdBullet != null)
        {
            linkedBullets.add(thirdBullet);
        }

        //add bullet to list if its not null
        if(fourthBullet != null)
        {
            linkedBullets.add(fourthBullet);
        }
    }



    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // Linked bullets are torn down before this one, then the list is emptied and dropped
        // before the base teardown runs.
        if(linkedBullets!=null) {
            for(int i=0;i<linkedBullets.size();i++)
            {
                if(linkedBullets.get(i)!=null) {
                    linkedBullets.get(i)._deallocateClass();
                }
            }
            linkedBullets.clear();
        }
        linkedBullets = null;
        super._deallocateClass();

        // The flag is cleared again, so a later deallocation of this pooled object is not blocked.
        deallocating = false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {

        SpineSkeleton.render(polygonSpriteBatch, this.animation.skeleton.skeleton, cameraPoint);
    }

    /**
     * Reaches only one level. Linked bullets get the flag set directly without their own
     * setImpactHandled, so their own links are left unchanged.
     */
    @Override
    public void setImpactHandled(boolean val) {

        // If A links B and C, A.setImpactHandled(true) sets the flag on A, B and C in one call;
        // null entries are skipped.
        this.impactHandled = val;
        if (linkedBullets != null) {
            for (int i = 0; i < linkedBullets.size(); i++) {
                WideGunBullet bullet = linkedBullets.get(i);
                if (bullet != null) {
                    bullet.impactHandled = val;
                }
            }
        }
    }
}
