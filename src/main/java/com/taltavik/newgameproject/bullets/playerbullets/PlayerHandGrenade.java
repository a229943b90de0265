/*
 * A pooled hand grenade whose spine skeleton both draws it and supplies its collision shape. Each
 * update moves it by velocity with gravity and horizontal easing and holds rotation at zero.
 * checkTerrainCollision probes the map one velocity step ahead and calls the overridden
 * destroyBullet on a solid hit. That call spawns one of eight configured blast effects, plays the
 * die animation and freezes motion. The bullet is removed only when that animation completes,
 * through the base destroyBullet, and onDestroy then releases it to the pool. The blast effects,
 * scales and animation ids are parsed once from CSV by the first constructor.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHandGrenade extends Bullet {
    public static ObjectPool pool ;

    /**
     * Set in loadConfig from configured names, both defaulting to "playerGrenade".
     */
    public static int grenadeAnimationId;

    public static int grenadeCriticalAnimationId;
    /**
     * Fixed at class initialization; destroyBullet and animationStateComplete compare against
     * these two ids.
     */
    public static int dieAnimationId = PlatformService.stringToId("playerGrenadeDie");

    public static int dieCriticalAnimationId = PlatformService.stringToId("playerGrenadeDie_CR");
    public static ConfigrationAttributes attributes;

    /**
     * Selects the water variants in getBlastVfx and getBlastScale.
     */
    public boolean inWater;
    public static VFXData groundLandBlastVfx;
    public static float groundLandScale;

    public static VFXData groundLandCriticalVfx;
    public static float groundLandCriticalScale;

    public static VFXData airLandBlastVfx;
    public static float airLandScale;

    public static VFXData airLandCriticalVfx;
    public static float airLandCriticalScale;

    public static VFXData groundWaterBlastVfx;
    public static float groundWaterScale;

    public static VFXData groundWaterCriticalVfx;
    public static float groundWaterCriticalScale;

    public static VFXData airWaterBlastVfx;
    public static float airWaterScale;

    public static VFXData airWaterCriticalVfx;
    public static float airWaterCriticalScale;


    public PlayerHandGrenade() {
        super(619, 1);
        // The no-argument loadConfig must run first so the inherited overload receives a loaded
        // configuration.
        loadConfig();
        loadConfig(attributes);

        animation = new SkeletonAnimation(this, GameAssets.playerBulletSkeleton);

        if(animation.spineSkeleton != null)
            bone = animation.spineSkeleton.skeleton.findBone("bloodBone");

        // The collision shape follows the skeleton's current pose.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        collision.setTag("playerBullet");
        scoreValue = 11;
    }

    private boolean isIgnoredPoly(CollisionPoly coll)
    {
        int ipmask = CollisionPoly.TOGGLE_MASK;
        // A poly counts as ignorable when its typeMask has the TOGGLE_MASK bit set.
        if( (coll.typeMask&ipmask)!=0)
        {
            return true;
        }
        return false;
    }

    private void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
            // The eight effect variants and their scales are parsed only when attributes is null,
            // that is, once until _deallocateStatic or a reset.
            groundLandBlastVfx = VFXData.parse(getConfigString("groundHitBlastLand"));
            groundLandCriticalVfx = VFXData.parse(getConfigString("groundHitBlastCriticalLand"));

            airLandBlastVfx = VFXData.parse(getConfigString("airBlastLand"));
            airLandCriticalVfx = VFXData.parse(getConfigString("airBlastCriticalLand"));

            groundWaterBlastVfx = VFXData.parse(getConfigString("groundHitBlastWater"));
            groundWaterCriticalVfx = VFXData.parse(getConfigString("groundHitBlastCriticalWater"));

            airWaterBlastVfx = VFXData.parse(getConfigString("airBlastWater"));
            airWaterCriticalVfx = VFXData.parse(getConfigString("airBlastCriticalWater"));

            groundLandScale = getConfigFloat("groundHitBlastLandScale");
            groundLandCriticalScale = getConfigFloat("groundHitBlastCriticalLandScale");

            airLandScale = getConfigFloat("airBlastLandScale");
            airLandCriticalScale = getConfigFloat("airBlastCriticalLandScale");

            groundWaterScale = getConfigFloat("groundHitBlastWaterScale");
            groundWaterCriticalScale = getConfigFloat("groundHitBlastCriticalWaterScale");

            airWaterScale = getConfigFloat("airBlastWaterScale");
            airWaterCriticalScale = getConfigFloat("airBlastCriticalWaterScale");

            grenadeAnimationId = PlatformService.stringToId(getConfigStringOrDefault("grenadeAnimationName", "playerGrenade"));
            grenadeCriticalAnimationId = PlatformService.stringToId(getConfigStringOrDefault("grenadeCriticalAnimationName", "playerGrenade"));
        }
    }

    private static String getConfigString(String key) {
        return (String) attributes.values.get(key);
    }

    public static String getConfigStringOrDefault(String key, String defaultValue) {
        // Uses the given default when the key is absent, as for the two animation names.
        return (String) attributes.values.getOrDefault(key, defaultValue);
    }

    private static float getConfigFloat(String key) {
        // A missing key yields a null string, which Float.parseFloat rejects with a
        // NullPointerException; non-numeric text throws NumberFormatException.
        return Float.parseFloat((String) attributes.values.get(key));
    }

    private void resetRotation()
    {
        // The grenade never rotates; updateBullet pins rotation to 0 each frame.
        rotation = 0;
    }

    private void moveWithGravity()
    {
        position.x += velocity.x * deltaTime;
        // As in the other arcing bullets, position moves with the old velocity, then the
        // horizontal component is eased toward 0 by 0.1 × deltaTime.
        velocity.x = clampToRange(velocity.x, 0.1f * deltaTime);
        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    private float clampToRange(float value, float range){
        return Utility.moveTowards(value, 0.0f, range);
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
                        ((PlayerHandGrenade)objectPools.get(j))._deallocateClass();
                    }
                }
                objectPools.clear();
            }

            pool.deallocate();
        }
        pool = null;
    }

    @Override
    public void updateBullet() {
        moveWithGravity();
        resetRotation();
    }

    /**
     * Eight variants: water or land, ground or air, with isCritical selecting the critical one. This
     * must stay in step with getBlastScale.
     */
    public VFXData getBlastVfx()
    {
        // Example: on land, on the ground and critical gives groundLandCriticalVfx.
        if(inWater) {
            if (isOnGround) {
                return isCritical ? groundWaterCriticalVfx
                                : groundWaterBlastVfx;
            }
            else{
                return isCritical ? airWaterCriticalVfx
                                : airWaterBlastVfx;
            }
        }else {
            if (isOnGround) {
                return isCritical ? groundLandCriticalVfx
                                : groundLandBlastVfx;
            }
            else{
                return isCritical ? airLandCriticalVfx
                                : airLandBlastVfx;
            }
        }
    }

    public float getBlastScale()
    {
        // Same branch order as getBlastVfx, so the scale always matches the chosen effect; for
        // example, in water and airborne without a critical gives airWaterScale.
        if(inWater) {
            if (isOnGround) {
                return isCritical ? groundWaterCriticalScale
                                : groundWaterScale;
            }
            else{
                return isCritical ? airWaterCriticalScale
                                : airWaterScale;
            }
        }else {
            if (isOnGround) {
                return isCritical ? groundLandCriticalScale
                                : groundLandScale;
            }
            else{
                return isCritical ? airLandCriticalScale
                                : airLandScale;
            }
        }
    }

    @Override
    public void checkTerrainCollision()
    {
        // The probe point adds one full velocity step, not scaled by deltaTime; for example,
        // position (100, 50) with velocity (3, -4) probes (103, 46).
        float x = position.x + velocity.x;
        float y = position.y + velocity.y;

        // Type 2 grenades also collide with homing-masked polys.
        int mask = type==2?CollisionPoly.HOMING_MASK |CollisionPoly.SOLID_MASK:CollisionPoly.SOLID_MASK;

        CollisionPoly coll = PolygonMap.getInstance().getCollisionPolyWithMask(x, y, mask);

        // Toggle polys are skipped only while inactive; an active one stops the grenade like any
        // solid poly.
        if(coll!=null && isIgnoredPoly(coll))
        {
            if(!coll.isActive)
            {
                coll = null;
            }
        }

        if(coll!=null && !coll.isPassThrough)
        {
            // A one-way poly stops the grenade only when isMovingDown returns false.
            if(coll.isOneWay)
            {
                if(!isMovingDown())
                {
                    isOnGround = true;
                    // Calls the override below, which starts the explosion rather than removing
                    // the bullet.
                    destroyBullet(false);
                }
            }else
            {
                isOnGround = true;
                destroyBullet(false);
            }

        }
    }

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
    public void animationStateComplete(int trackId)
    {
        if(trackId == dieAnimationId || trackId == dieCriticalAnimationId)
        {
            // Calls the base destroyBullet directly, bypassing the override, which would return
            // early during the die animation.
            super.destroyBullet(false);
        }
    }

    @Override
    public void markExpired() {

    }

    @Override
    public void checkForRemove()
    {
        if(!Utility.isInsideRect(this,PolygonMap.cameraBounds)) {
            // Off-screen grenades are flagged for removal directly, so no blast effect is spawned.
            setRemove(true);
        }
    }


    @Override
    public void onExpire()
    {
        Utility.isInsideRect(this, PolygonMap.innerCameraBounds);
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
    public void destroyBullet(boolean removeImmediately) {

        // already exploding; removal happens when the die animation completes
        if (animation.currentAnimation == dieAnimationId || animation.currentAnimation == dieCriticalAnimationId) {
            return;
        }

        VFXData blastVfx = getBlastVfx();
        // The blast spawns at the grenade's position, scaled by the matching getBlastScale value.
        VFXData.createEntity(blastVfx, position.x, position.y, false, -1, 0, getBlastScale(), false,this,false, null);

        int currentAnimationId = isCritical ? dieCriticalAnimationId
                                : dieAnimationId;
        // Starts the die animation whose completion, seen in animationStateComplete, removes the
        // bullet.
        animation.setAnimation(currentAnimationId, true, 1);

        // Zeroing velocity and gravity keeps the grenade in place while it plays its die
        // animation.
        velocity.x = 0;
        velocity.y = 0;
        gravity = 0;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

}
