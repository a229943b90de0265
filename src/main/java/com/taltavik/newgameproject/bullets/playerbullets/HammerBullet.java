/*
 * A pooled projectile with three kinds of motion, chosen by isTracking and hasLeftOrbit: straight
 * flight, an orbit around targetPosition whose radius grows each update, and straight flight again
 * after seekTarget releases it from the orbit. spawn takes a hammer from the static pool, resets
 * it through initFromData and registers it with PolygonMap, and onDestroy hands it back to the
 * pool. The configuration and the charged spin rate are static and load once, until
 * _deallocateStatic clears them. A player-owned hammer follows its owner's gun bone and aims at a
 * map target when released, while an enemy hammer aims at the player.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class HammerBullet extends Bullet {
    /**
     * Shared by every hammer and null until loadConfigFile runs, so the first construction or
     * initFromData reads the file.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Used in place of the config turnRate as the spin rate of critical hammers, and parsed from
     * the config key of the same name.
     */
    public static float chargedAngularVelocity;

    public static ArrayList instances = new ArrayList();
    /**
     * spawn and onDestroy both go through this pool; _initStatic leaves it null, so it must be
     * assigned before spawn is called.
     */
    public static ObjectPool pool;
    /**
     * Guards _deallocateClass against running again while it is already tearing this hammer down.
     */
    public boolean deallocating = false;

    public boolean hasLeftOrbit;
    public boolean isTracking;
    /**
     * The cap on the orbit radius. It is the config range after initFromData, and half the range
     * on every update for a GUI entity.
     */
    public float maxCharge;

    /**
     * The current orbit radius. It restarts at 0 on each init and grows by 12 per orbiting update.
     */
    public float chargeProgress = 0.0f;
    public float angularVelocity;
    /**
     * The orbit centre. It is the same object as the spawn data's orbitCenter, not a separate
     * point.
     */
    public Vector22 targetPosition;
    /**
     * Stays null until seekTarget picks an entity, and is reset to null on each init.
     */
    public CombatEntity target;

    public boolean isPlayerOwned;
    /**
     * Keeps the skeleton animation built in the constructor, so initFromData can put it back after
     * a hammer was reused with another animation.
     */
    public ResourceBase defaultAnimation;

    /**
     * Each pooled instance makes sure the shared config is loaded, applies it, and makes its own
     * skeleton animation the default one.
     */
    public HammerBullet() {
        super(101, 1);
        loadConfigFile();
        loadConfig(attributes);
        this.scoreValue = 4;

        defaultAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
    }

    /**
     * When the pool gives nothing, this logs and returns null. Otherwise the hammer is
     * re-initialised before it joins both map lists, so the map first sees it in its new state.
     */
    public static HammerBullet spawn(BulletData bulletData) {
        HammerBullet bullet = (HammerBullet) pool.getObject(HammerBullet.class);
        if (bullet != null) {
            bullet.initFromData(bulletData);
            PolygonMap.getInstance().allEntities.append(bullet);
            PolygonMap.getInstance().gameObjects.add(bullet);
            return bullet;
        }
        logPoolEmpty("HammerBullet");
        return null;
    }

    // x component of the unit vector from this bullet towards (i, i2)
    private float normalizedDx(int i, int i2) {
        Vector22 point = this.position;
        return (float) ((i - point.x) / Math.sqrt(((i - point.x) * (i - point.x)) + ((i2 - point.y) * (i2 - point.y))));
    }

    // y component of the unit vector from this bullet towards (i, i2)
    private float normalizedDy(int i, int i2) {
        Vector22 point = this.position;
        return (float) ((i2 - point.y) / Math.sqrt(((i - point.x) * (i - point.x)) + ((i2 - point.y) * (i2 - point.y))));
    }

    /**
     * Only reads the file when attributes is null, so a reload happens only after
     * _deallocateStatic.
     */
    private void loadConfigFile() {
        if (attributes != null) {
            return;
        }
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
        chargedAngularVelocity = Float.parseFloat((String) attributes.keyValues.get("chargedAngularVelocity"));
    }

    /**
     * Tears down every pooled hammer in every pool list, clears each list, then frees the pool and
     * sets all statics to null.
     */
    public static void _deallocateStatic() {
        ConfigrationAttributes configrationAttributes = attributes;
        if (configrationAttributes != null) {
            configrationAttributes.deallocate();
        }
        attributes = null;
        ObjectPool objectPool = pool;
        if (objectPool != null) {
            Object[] lists = objectPool.objectLists.getValues();
            int i = 0;
            while (i < pool.objectLists.count()) {
                ArrayList arrayList = (ArrayList) lists[i];
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    if (arrayList.get(i2) != null) {
                        ((HammerBullet) arrayList.get(i2))._deallocateClass();
                    }
                }
                arrayList.clear();
                i++;
            }
            pool.deallocate();
        }
        pool = null;
        if (instances != null) {
            instances.clear();
        }
        instances = null;
    }

    /**
     * Resets the statics so the next construction reloads the config. pool stays null until it is
     * assigned.
     */
    public static void _initStatic() {
        attributes = null;
        pool = null;
        instances = new ArrayList();
    }

    @Override
    public void updateBullet() {
        if (this.isGUIEntity) {
            this.maxCharge = HammerBullet.attributes.range / 2.0f;
        }
        // A paused owner makes this return before the animation and collision updates, so the
        // hammer freezes in place.
        if (this.isPlayerOwned && this.ownerPlayer.isPaused()) {
            return;
        }

        if (!this.isTracking) {
            BulletUtils.moveLinear(this);
        } else if (!this.hasLeftOrbit) {
            // orbit around the target position while the radius grows
            this.chargeProgress += 12.0f;
            // Player-owned orbits follow the owner's gun bone every update. Writing into
            // targetPosition also changes the orbitCenter point from the spawn data, because both
            // refer to the same object.
            if (this.isPlayerOwned) {
                this.targetPosition.x = this.ownerPlayer.getGunBone().getWorldX();
                this.targetPosition.y = this.ownerPlayer.getGunBone().getWorldY();
            }
            // Example: with maxCharge 120, the radius runs 12, 24, … and reaches 120 on the tenth
            // orbiting update, then stays there.
            if (this.chargeProgress > this.maxCharge) {
                this.chargeProgress = this.maxCharge;
            }
            BulletUtils.orbitAround(this, this.targetPosition, this.chargeProgress, this.angularVelocity);
            // Keeps orbitAngle at or below 360 and clears the hit map once per full turn, so the same
            // entities can be hit again.
            if (this.orbitAngle > 360.0f) {
                hitObjectMap.clear();
                this.orbitAngle -= 360.0f;
            }
        } else {
            // A released player hammer with no target has its velocity overwritten on every update
            // with the sine and cosine of orbitAngle scaled by 5, so it keeps going along the
            // angle it held when released.
            if (this.target == null && this.isPlayerOwned) {
                this.velocity.y = Utility.sin(this.orbitAngle) * 5.0f;
                this.velocity.x = Utility.cos(this.orbitAngle) * 5.0f;
            }
            BulletUtils.moveLinear(this);
        }
        // The animation and collision update in all three motion modes, as long as the owner is
        // not paused.
        this.animation.update();
        this.collision.update();
    }

    /**
     * A hammer taken out of play stops at once: the map skips disabled entities' updates and the
     * collision lists skip disabled bullets, while removal still runs. initFromData re-activates a
     * reused hammer.
     */
    public void setActive(boolean active) {
        this.isDisabled = !active;
    }

    /**
     * Releases the hammer from its orbit only once, because a second call returns at once. It then
     * sets speed and a unit velocity toward the chosen aim point.
     */
    public void seekTarget() {
        if (this.hasLeftOrbit) {
            return;
        }
        this.hasLeftOrbit = true;
        if (this.isPlayerOwned) {
            ArrayList targetablesInRect = PolygonMap.getInstance().getTargetablesInRect();
            // Index list 0..n-1 for NumberPool. With three targetables it holds {0, 1, 2}, and
            // next() yields the index of the entity to chase.
            Integer[] numArr = new Integer[targetablesInRect.size()];
            for (int i = 0; i < targetablesInRect.size(); i++) {
                numArr[i] = i;
            }
            NumberPool numberPool = new NumberPool(numArr);
            if (targetablesInRect.size() > 0) {
                this.target = (CombatEntity) targetablesInRect.get((Integer) numberPool.next());
            } else {
                this.target = null;
                // With no target, only the speed is set here; updateBullet then builds the
                // velocity from orbitAngle.
                this.movementSpeed = 15.0f;
            }
            GameEntity entity = this.target;
            if (entity == null) {
                return;
            }
            Bone bone = entity.targetBoneChaserBullet;
            // An entity without a chaser bone is aimed at by its position; otherwise the bone's
            // world point is the aim. Both use the config speed plus 25.
            if (bone == null) {
                this.movementSpeed = HammerBullet.attributes.speed + 25.0f;
                this.velocity.x = normalizedDx((int) this.target.position.x, (int) this.target.position.y);
                this.velocity.y = normalizedDy((int) this.target.position.x, (int) this.target.position.y);
                return;
            }
            this.movementSpeed = HammerBullet.attributes.speed + 25.0f;
            int boneX = (int) bone.getWorldX();
            int boneY = (int) this.target.targetBoneChaserBullet.getWorldY();
            this.velocity.x = normalizedDx(boneX, boneY);
            this.velocity.y = normalizedDy(boneX, boneY);
            return;
        }
        // An enemy hammer flies at the player's current position at a fixed speed of 10.
        GameEntity player = ViewGameplay.playerQuery.getPlayer();
        this.movementSpeed = 10.0f;
        this.velocity.x = normalizedDx((int) player.position.x, (int) player.position.y);
        this.velocity.y = normalizedDy((int) player.position.x, (int) player.position.y);
    }

    /**
     * Order matters. applyInitData fills isCritical, damage and velocity, which the later lines
     * read, and applyRuntimeData runs last.
     */
    public void initFromData(BulletData bulletData) {
        initialize();
        loadConfigFile();
        loadConfig(attributes);
        applyInitData(bulletData);
        // A given orbit centre turns on tracking mode. The hammer starts at a new point made from
        // the centre, with a new zero velocity.
        if (bulletData.orbitCenter != null) {
            this.position = new Vector22(bulletData.orbitCenter);
            this.velocity = new Vector22();
            this.orbitAngle = bulletData.orbitAngle;
            this.isTracking = true;
        } else {
            this.isTracking = false;
        }
        // An additive hammer keeps whatever animation it last had. A normal one gets
        // defaultAnimation back; both then look up bloodBone on the skeleton now in use.
        if (bulletData.isAdditive) {
            if (this.animation.spineSkeleton != null)
                this.bone = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
            this.isAdditiveAnim = true;
        } else {
            this.animation = defaultAnimation;
            if (this.animation.spineSkeleton != null)
                this.bone = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
            this.isAdditiveAnim = false;
        }
        this.targetPosition = bulletData.orbitCenter;
        this.maxCharge = attributes.range;
        // Critical hammers spin at chargedAngularVelocity, all others at the config turnRate.
        this.angularVelocity = this.isCritical ? chargedAngularVelocity : attributes.turnRate;
        this.orbitAngle = bulletData.orbitAngle;
        // Resets the reused Spine skeleton's bones and slots to the setup pose, so no pose from
        // the hammer's last life carries over.
        this.animation.spineSkeleton.skeleton.setToSetupPose();
        int i = this.isCritical ? bulletData.criticalAnimID : bulletData.animID;
        int i2 = this.isCritical ? bulletData.criticalImpactId : bulletData.impactId;
        this.animation.setAnimation(i, true, -1);
        this.animation.update();
        this.impactParticleId = i2;
        // Gives the hammer its own Vector22 object for velocity.
        this.velocity = new Vector22(this.velocity);
        // HP starts equal to damage, so a hammer that deals more damage also takes more to
        // destroy.
        float f = this.damage;
        this.maxHP = f;
        this.currentHP = f;
        this.movementSpeed = bulletData.isCharged ? HammerBullet.attributes.chargedSpeed : attributes.speed;
        setRemove(false);
        setActive(true);
        hitObjectMap.clear();
        updateObjectBounds();
        // The collision box is rebuilt on each init because the animation, and so the skeleton,
        // may have changed.
        this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        // Player hammers draw one step above their owner. Enemy hammers are tagged destroyable or
        // not by isPooled and use the draw order from the data.
        if (bulletData.isPlayerBullet) {
            this.isPlayerOwned = true;
            this.type = 1;
            this.collision.setCollisionTag("playerBullet");
            this.drawOrder = ownerPlayer.drawOrder + 1.0f;
        } else if (this.isPooled) {
            this.collision.setCollisionTag("enemyBulletDestroyable");
            this.drawOrder = bulletData.drawOrder;
        } else {
            this.collision.setCollisionTag("enemyBulletNonDestroyable");
            this.drawOrder = bulletData.drawOrder;
        }
        if (!bulletData.isPlayerBullet) this.isPlayerOwned = false;

        // The release state is cleared here, so a reused hammer starts in its orbit with no
        // target.
        this.hasLeftOrbit = false;
        this.target = null;
        this.chargeProgress = 0.0f;
        applyRuntimeData(bulletData);
    }

    @Override
    public void checkTerrainCollision() {
        // Only tracking hammers use this probe. It tests the point one velocity step ahead against
        // solid polygons, adding enemy-bullet polygons when type is 2, and destroys the hammer
        // only on a polygon that blocks bullets and is not pass-through.
        if (!this.isTracking) {
            super.checkTerrainCollision();
            return;
        }

        float nextX = this.position.x + this.velocity.x;
        float nextY = this.position.y + this.velocity.y;
        PolygonMap polygonMap = PolygonMap.getInstance();
        int mask = CollisionPoly.SOLID_MASK;
        if (this.type == 2) {
            mask |= CollisionPoly.ENEMY_BULLET_MASK;
        }
        CollisionPoly collisionPolyWithMask = polygonMap.getCollisionPolyWithMask(nextX, nextY, mask);
        if (collisionPolyWithMask != null && !collisionPolyWithMask.isPassThrough && collisionPolyWithMask.blocksBullets) {
            destroyBullet(false);
        }
    }

    @Override
    public void _deallocateClass() {
        // targetPosition, target and defaultAnimation are freed and set to null before the base
        // teardown. The flag stops the target's own teardown from coming back in here.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        Vector22 point = this.targetPosition;
        if (point != null) {
            point.deallocate();
        }
        this.targetPosition = null;
        CombatEntity gameObject = this.target;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        this.target = null;
        ResourceBase animation = this.defaultAnimation;
        if (animation != null) {
            animation.deallocate();
        }
        this.defaultAnimation = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void checkForRemove() {
        // An enemy hammer still in its orbit skips the base removal check and stays in play.
        if (isPlayerOwned || hasLeftOrbit)
            super.checkForRemove();
    }

    @Override
    public void onExpire() {
        // Expiry removes the hammer only when its HP is already used up.
        if (this.currentHP <= 0.0f) {
            setRemove(true);
        }
    }

    @Override
    public void onCollisionEnter(CombatEntity gameObject) {

    }

    @Override
    public void onCollisionExit(CombatEntity gameObject) {

    }

    @Override
    public void onDestroy() {
        // A player hammer is also taken out of its owner's HammerGun list before pooling. All
        // three branches return it to the pool.
        if (isPlayerOwned) {
            ((HammerGun) HammerGun.fetchFromSupplies(ownerPlayer)).hammerBullets.remove(this);
            pool.returnObject(this);
        } else if (hasLeftOrbit) {
            pool.returnObject(this);
        } else {
            pool.returnObject(this);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.render(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
    }


    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public void takeDamage(GameEntity entity, float damage) {
        // Damage from an entity with a bullet ID is ignored. A null source still deals damage, and
        // the hammer is destroyed once HP reaches 0 or below.
        if (entity != null && Constants.isBulletID(entity.ID))
            return;
        this.currentHP -= damage;
        if (this.currentHP <= 0.0f) {
            destroyBullet(false);
        }
    }
}
