/*
 * A pooled arcing player bullet drawn with a spine skeleton. create takes an instance from the
 * pool (logging and returning null when none is available) and initializes it from BulletData. It
 * then adds the instance to the map's entity list and game objects. Each update moves it by its
 * velocity, eases horizontal velocity toward zero, adds gravity to vertical velocity, then sets
 * rotation from the travel direction. Leaving the camera bounds destroys it, and on expiry it may
 * spawn a small blast at its bone. Configuration is loaded once per class and shared, and
 * _deallocateStatic frees it together with every pooled instance.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGrenadeBullet extends Bullet {

    public static ObjectPool pool ;
    /**
     * Shared CSV configuration, loaded lazily by the first constructor.
     */
    public static ConfigrationAttributes attributes;
    public float blastRadius;

    public PlayerGrenadeBullet() {
        super(107, 1);
        // The no-argument loadConfig must run first so that the inherited loadConfig(attributes)
        // receives a non-null object.
        loadConfig();
        loadConfig(attributes);

        animation = new SkeletonAnimation(this, GameAssets.playerBulletSkeleton);

        // The "bloodBone" bone is the blast position used by onExpire.
        if(animation.spineSkeleton != null)
            bone = animation.spineSkeleton.skeleton.findBone("bloodBone");

        // Zero-sized box at construction.
        collision = new CollisionAABB(this, 0, 0);
        collision.setTag("playerBullet");
        scoreValue = 11;
    }

    public static PlayerGrenadeBullet create(BulletData data) {
        PlayerGrenadeBullet bullet = (PlayerGrenadeBullet) pool.obtain(PlayerGrenadeBullet.class);
        // An empty pool yields null, so callers of create must handle a null result.
        if (bullet == null) {
            logPoolEmpty("PlayerGrenadeBullet");
            return null;
        }
        bullet.initFromData(data);

        PolygonMap.getInstance().allEntities.add(bullet);
        PolygonMap.getInstance().gameObjects.insert(bullet);
        return bullet;
    }

    private void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
        }
    }

    /**
     * Frees the shared configuration, then deallocates and clears every non-null instance in every
     * list of pool.pools before deallocating the pool itself.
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
                        ((PlayerGrenadeBullet)objectPools.get(j))._deallocateClass();
                    }
                }
                objectPools.clear();
            }

            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Resets the static references without freeing them; the next constructor reloads the
     * configuration.
     */
    public static void _initStatic(){
        pool = null;
        attributes = null;
    }

    @Override
    public void checkForRemove() {
        // Leaving the outer camera rectangle destroys the bullet without immediate removal.
        if(!Utility.isInsideRect(this,PolygonMap.cameraBounds)) {
            destroyBullet(false);
        }
    }

    @Override
    public void onExpire()
    {
        // On removal, spawns a small blast VFX at the bone if the bullet is live, has no impact
        // VFX, and is inside the inner camera bounds.
        if(impactVFX==null && !isRemoved && Utility.isInsideRect(this,PolygonMap.innerCameraBounds))
        {
            VFX.createVFX(VFX.SMALL_BLAST,bone.getWorldX(), bone.getWorldY(),1,this);
        }
    }

    private void updateRotation() {
        float angle = 0.0f;

        // Uses |velocity.a| so the angle is mirrored for leftward travel below. A velocity.a of 0
        // gives an infinite float ratio, not an exception. Example: velocity.b = 10 and
        // |velocity.a| = 10 gives 45, or 135 when moving left.
        angle += Utility.arcTan(velocity.y/(Math.abs(velocity.x)));
        rotation = angle;
        if(velocity.x<0) rotation = 180-rotation;
    }

    @Override
    public void updateBullet() {
        moveWithGravity();
        updateRotation();
    }

    private void moveWithGravity()
    {
        position.x += velocity.x * deltaTime;
        // Position moves with the old velocity before velocity changes. The horizontal component
        // is moved toward 0 by 0.1 × deltaTime, for example 5 becomes 4.9 when deltaTime is 1.
        velocity.x = clampToRange(velocity.x, 0.1f * deltaTime);
        position.y += velocity.y * deltaTime;
        // Gravity accumulates into vertical speed each step, giving the arc.
        velocity.y += gravity * deltaTime;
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


    public  void initFromData(BulletData data) {
        initialize();
        this.applyInitData(data);
        // Resets the skeleton pose left over from the instance's previous use.
        animation.spineSkeleton.skeleton.setToSetupPose();

        // Critical bullets loop the critical animation; others loop the normal one.
        int currentAnimationId = isCritical ? data.criticalAnimID: data.animID;
        animation.setAnimation(currentAnimationId, true, -1);
        animation.updateFrame();

        // HP is set equal to damage.
        this.maxHP=this.currentHP=this.damage;
        // Gravity is reread from the shared configuration on every initialization.
        gravity = attributes.gravity;

        this.movementSpeed = 1.0f;
        // Velocity is a new vector built from the data's components.
        this.velocity = new Vector22(data.vx,data.vy);
        setRemove(false);
        // Clears the hit record and collision state so a recycled instance starts fresh.
        hitObjectMap.start();
        this.updateObjectBounds();
        this.collision.reset();
        collision.setTag("playerBullet");

        this.blastRadius = data.blastRadius;
        // The skeleton is always flipped on X, whatever the direction of travel.
        this.animation.spineSkeleton.skeleton.setFlipX(true);
        applyRuntimeData(data);
    }

    @Override
    public void animationEvent(int trackEntry, float AnimationStateEvent, String event) {

    }

    @Override
    public void animationStateComplete(int trackId) {
    }



    /**
     * Delegates to Utility.moveTowards with target 0 and the given step.
     */
    public final float clampToRange(float value, float range){
        return Utility.moveTowards(value, 0.0f, range);
    }

    /**
     * Guards against re-entering _deallocateClass. A nested call made while the superclass version
     * runs returns at once, and the flag is cleared afterward.
     */
    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }
}
