/*
 * Runs a pooled projectile driven by a spine skeleton and set up from a BulletData. spawn takes an
 * instance from the shared pool, setup resets its state and picks the animation, collision shape,
 * timers and trail, and spawn then adds it to the enemy list or the player list. Each frame update
 * picks one movement mode (shield return, reflected, homing, linear or bone-attached), then
 * applies terrain, facing, animation, collision, lifetime and shield checks. While hasLaunched is
 * false, bullets sharing an animation are drawn from vertex, triangle and texture caches held by
 * CustomBulletManager, and one bullet per animation acts as the cache template. Trails are either
 * one pooled trail per enemy bullet id or per-bone trails built by a trailEffect animation event.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import collision.PolygonCollider;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {
    /**
     * Shared by all instances: spawn obtains from it and onDestroy frees back into it.
     * _deallocateStatic sets it to null, so spawn needs it assigned again before the next call.
     */
    public static ObjectPool bulletPool;
    /**
     * Loaded once by loadAttributes and shared by every instance; initTimers reads the homing turn
     * rates from it.
     */
    public static ConfigrationAttributes attributes;

    /**
     * Keyed by animation id, and only the presence of a key matters. setup calls get on it, so
     * buildHitBoxSkipTable must have run before any bullet is set up.
     */
    public static DictionaryKeyValue reducedHitBoxIds;
    /**
     * Each instance owns both skeletons, and setup points animation at this one or at normalAnim
     * according to bulletData.additive.
     */
    public ResourceBase additiveAnim = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton, true);
    public ResourceBase normalAnim = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    public boolean gravityEnabled = false;
    /**
     * Set while _deallocateClass runs so that a nested call on the same instance returns at once.
     */
    public boolean deallocating = false;
    /**
     * While set, update moves the bullet vertically by the polygon's deltaY, and drops it once the
     * bullet leaves the polygon's horizontal span.
     */
    public PolygonCollider groundPoly;
    public boolean isEnergyBall3;
    /**
     * setup compares bulletId against this to set isEnergyBall3, which is then passed to every
     * animation.update call.
     */
    public int energyBallId = PlatformService.stringToId("energyBall3");
    public BulletData bulletData;
    public ArrayList ignoreList;
    /**
     * Holds the real position while the cache template is updated at the origin; animationEvent
     * also reads it to place a new trail.
     */
    public Vector22 savedPosition = new Vector22();
    /**
     * Fallback straight-phase duration used by initTimers when bulletData.straightDuration is 0 or
     * negative.
     */
    public int defaultRange = 300;
    /**
     * Fallback straight-phase speed used by initTimers when bulletData.straightSpeed is 0.
     */
    public int defaultSpeed = 10;
    /**
     * An int fed by a float compound assignment, so each addition is truncated: with deltaTime 1.0
     * it grows by 16 per frame, and 300 is passed on the 19th frame.
     */
    public int elapsedTicks;
    /**
     * Copied from bulletData.flipWithDirection; when false, updateFacing and flipRotation leave
     * flip and rotation alone.
     */
    public boolean rotatesOnBounce = true;
    /**
     * Per-bone trails that animationEvent creates for player bullets; onDestroy returns each to
     * BulletTrailPool and empties the list.
     */
    public ArrayList trails = new ArrayList();
    public float extraDamage = 0f;
    public static final int sawLeftId = PlatformService.stringToId("saw_left");
    public static final int sawRightId = PlatformService.stringToId("saw_right");
    public static final int enemyBullet11Id = PlatformService.stringToId("enemyBullet11");
    /**
     * Lets only the first trailEffect event after each pooled use build trails; onDestroy clears
     * it.
     */
    public boolean trailSet;
    /**
     * Entity scale recorded at the end of setup; animationEvent multiplies trail offsets by it.
     */
    public float baseScale;

    /**
     * Slots whose attachments update shows on player bullets while a damage ability is active and
     * clears otherwise; null slots are skipped.
     */
    public Slot bonusSlot1;
    public Slot bonusSlot2;
    public Slot bonusSlot3;
    public Slot bonusSlot4;
    public Slot bonusSlot5;
    public Attachment bonusAttachment1;
    public Attachment bonusAttachment2;
    public Attachment bonusAttachment3;
    public Attachment bonusAttachment4;
    public Attachment bonusAttachment5;

    /**
     * Scratch buffer shared by all instances and reused for each slot in paintFromCache, five
     * floats per vertex. A cached vertex array longer than 100 floats makes the arraycopy throw.
     */
    public static float[] vertexBuffer = new float[100];

    public BulletTrailMetaData trailMetaData;


    public CustomBullet() {
        super(610, 2);
        // Attributes must exist before loadConfig reads them, so the lazy load comes first.
        loadAttributes();
        ignoreList = new ArrayList();
        loadConfig(attributes);
        initDefaults();
    }

    /**
     * Returns null after logging when the pool yields nothing, so callers must check for null.
     * setup derives isOwnerPlayer from bulletData.isPlayerBullet, and that flag picks the list the
     * bullet joins.
     */
    public static CustomBullet spawn(BulletData bulletData) {
        CustomBullet b = (CustomBullet) CustomBullet.bulletPool.obtain(CustomBullet.class);

        if (b == null) {
            Bullet.logPoolEmpty("CustomBullet");
            return null;
        }

        b.setup(bulletData);


        if (!b.isOwnerPlayer) {

            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), b, null);

        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), b, null);
        }


        return b;
    }

    // animations listed here collide with their spine bounds instead of a box
    public static void buildHitBoxSkipTable() {
        // Each call builds a fresh dictionary that replaces the previous one; the stored 1 is only
        // a marker.
        reducedHitBoxIds = new DictionaryKeyValue();

        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet5"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("saw_right"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("saw_left"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet8"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet9"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet13"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet21"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet25"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet26"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet27"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet28"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet32"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet35"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet36"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet50"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet51"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet54"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet55"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet56"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet57"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet58"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet60"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet61"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet82"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet86"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet106"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet107"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_1"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_2"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_4"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_5"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_6"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_7"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_12"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_16"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_17"), 1);
        reducedHitBoxIds.put(PlatformService.stringToId("playerBullet_18"), 1);
    }

    /**
     * Only the first call parses the CSV; later calls and later constructors reuse the same
     * object.
     */
    public static void loadAttributes() {
        if (CustomBullet.attributes == null) {
            CustomBullet.attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    /**
     * Deallocates every non-null bullet in each of the pool's lists, clears the lists and the
     * pool, then drops the pool reference even when it was already null.
     */
    public static void _deallocateStatic() {
        if (CustomBullet.bulletPool != null) {
            // The snapshot array is indexed with the live list size, so the pool's lists must not
            // change while this loop runs.
            final Object[] objects = CustomBullet.bulletPool.objectLists.toArray();
            for (int i = 0; i < CustomBullet.bulletPool.objectLists.size(); ++i) {
                final ArrayList list = (ArrayList) objects[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((CustomBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            CustomBullet.bulletPool.clear();
        }
        CustomBullet.bulletPool = null;
    }

    /**
     * Resets statics only; buildHitBoxSkipTable and a new pool are needed before the next setup.
     */
    public static void _initStatic() {
        bulletPool = null;
        reducedHitBoxIds = null;
    }

    @Override
    public void updateBullet() {
        if (bulletData.attachedBone != null) {
            position.x = bulletData.attachedBone.getWorldX();
            position.y = bulletData.attachedBone.getWorldY();

            if (bulletData.followBoneRotation) {
                // Stored negated, the same sign convention reflect uses when it turns atan2 into
                // degrees.
                rotation = -bulletData.attachedBone.getRotation();
            }
        } else {
            if (gravityEnabled) {
                applyGravity();
            }
            BulletUtils.move(bullet, 1);
        }
    }

    /**
     * Adds velocity without multiplying by movementSpeed, because setup skips scaling velocity by
     * speed for linearMovement bullets, so velocity already holds the per-frame step.
     */
    public final void moveLinear() {
        position.x += velocity.x;
        position.y += velocity.y;

        if (gravityEnabled) {
            applyHeavyGravity();
        }
    }

    /**
     * Example: with deltaTime 1.0 the vertical velocity grows by 1.2 each frame, so moveLinear's
     * vertical step grows steadily.
     */
    public final void applyHeavyGravity() {
        velocity.y += deltaTime * 1.2f;
    }


    /**
     * Only enemy bullets are affected. The bullet flips vertical direction, becomes player-owned
     * with a player collision type, and is registered in reflectedBullets; a non-homing bullet is
     * also slowed to speed 2.
     */
    public void reflect() {

        if (!isOwnerPlayer) {
            if (!isHoming()) {
                movementSpeed = 2;
            }
            velocity.y = -velocity.y;
            isOwnerPlayer = true;
            collision.setCollisionType("playerBullet");
            // atan2 gives radians, and -57.295776 converts to degrees with the sign flipped. The
            // -180 turns the sprite around: velocity (1, 0) gives 0 and then -180.
            rotation = MathUtils.atan2(velocity.y, velocity.x) * -57.295776F - 180;
            reflected = true;
            CustomBulletManager.reflectedBullets.add(this);
        }
    }

    /**
     * Created by setReflected and ticked in update's isReflected branch until it ends the bullet.
     */
    public Timer returnTimer;

    /**
     * Before straightDuration the bullet flies along rotation at straightSpeed; rotation 0, speed
     * 10 and deltaTime 1 move x by -10. After that it moves at baseSpeed, flies straight if the
     * target is dead or untargetable, and otherwise runs the chase and pause phases.
     */
    public final void updateHoming() {

        elapsedTicks += deltaTime * 16.0F;

        if (elapsedTicks < bulletData.straightDuration) {

            movementSpeed = bulletData.straightSpeed;
            position.x += -movementSpeed * Utility.cos(rotation) * deltaTime;
            position.y += (movementSpeed * Utility.sin(rotation)) * deltaTime;

            return;
        }

        movementSpeed = baseSpeed;
        if (target.currentHP <= 0 || !target.targetable) {
            velocity.x = -Utility.cos(rotation);
            velocity.y = Utility.sin(rotation);
            BulletUtils.moveStraight(this);
        } else {

            // Chase phase: the bullet steers at the live target until chaseTimer ends, then locks
            // the target point and starts the pause phase.
            if (chaseTimer != null && chaseTimer.isActive()) {
                if (chaseTimer.advance(deltaTime)) {
                    lockedTargetPoint = Utility.getTargetPoint();
                    chaseTimer.stop();
                    pauseTimer.start();
                }
                BulletUtils.steerTowards(this, target, turnRate);
            } else if (pauseTimer.isActive()) {
                if (pauseTimer.advance(deltaTime)) {
                    pauseTimer.stop();
                    destroyBullet(false);
                }
                BulletUtils.steerTowardsPoint(this, lockedTargetPoint, turnRate);
            } else {
                BulletUtils.steerTowards(this, target, turnRate);
            }
        }
    }

    /**
     * Null unless initTimers saw a positive chaseDuration.
     */
    public Timer chaseTimer;
    public Vector22 lockedTargetPoint;
    public float baseSpeed;
    public float turnRate;
    public GameEntity target;
    /**
     * Created unstarted by initTimers with a random duration; updateHoming starts it when the
     * chase phase ends.
     */
    public Timer pauseTimer;

    /**
     * Treats velocity as a direction and multiplies it by movementSpeed; update uses this for
     * bullets turned by reflect.
     */
    public final void moveByVelocity() {
        this.position.x += movementSpeed * velocity.x;
        this.position.y += movementSpeed * velocity.y;
    }

    /**
     * Called each frame after the skeleton update. For a right-moving bullet updateFacing already
     * negated rotation, and this negates it back, so the stored rotation is unchanged while the
     * animation update in between saw the mirrored angle.
     */
    public final void flipRotation() {
        if (!rotatesOnBounce) {
            return;
        }

        if (!this.animation.spineSkeleton.skeleton.getFlipY()) {
            rotation = -rotation;
        }
    }

    // flips the skeleton by the horizontal direction of travel and mirrors the rotation to match
    public final void updateFacing() {
        // Example: velocity.x -3 sets flipY and keeps rotation; velocity.x 0 or more clears flipY
        // and negates rotation until flipRotation restores it.
        if (rotatesOnBounce) {
            // are we moving left?
            boolean leftFacing = velocity.x < 0;
            animation.spineSkeleton.skeleton.setFlipY(leftFacing);
            if (!leftFacing) {
                rotation = -rotation;
            }
        }
    }

    /**
     * Order matters: bulletData must be stored before initTimers writes defaults into it, and
     * setAnimation must run before the reducedHitBoxIds lookup on currentAnimation. The collision
     * must exist before updateObjectBounds and setCollisionType.
     */
    public void setup(BulletData bulletData) {
        // Both reflection flags start cleared on each pooled reuse.
        super.isReflected = reflected = false;
        initialize();
        this.bulletData = bulletData;
        rotatesOnBounce = bulletData.flipWithDirection;
        groundPoly = null;

        // Player bullets ride the player's ground polygon, and enemy bullets ride the one below
        // their owner's parent, when each link exists.
        if (bulletData.isPlayerBullet) {
            groundPoly = ViewGameplay.playerQuery.getPlayer().groundPoly;
        } else if (bulletData.owner != null && bulletData.owner.parent != null && bulletData.owner.parent.belowCollisionPoly != null) {
            groundPoly = bulletData.owner.parent.belowCollisionPoly;
        }

        if (bulletData.homing) {
            initTimers(bulletData);
        }

        // A negative lifeTime creates no new timer.
        if (bulletData.lifeTime >= 0) {
            lifetimeTimer = new Timer(bulletData.lifeTime);
            lifetimeTimer.start();
        }

        if (bulletData.additive) {
            animation = additiveAnim;
            isAdditiveAnim = true;
        } else {
            animation = normalAnim;
            isAdditiveAnim = false;
        }

        if (animation.spineSkeleton != null) {
            bone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        animation.spineSkeleton.skeleton.setToSetupPose();

        applyInitData(bulletData);
        // Stored before the velocity scaling below, which multiplies by this speed.
        baseSpeed = movementSpeed = bulletData.speed;

        ownerEntity = bulletData.owner;

        currentHP = bulletData.hp;

        animation.setAnimation(bulletData.bulletId, false, -1);
        impactParticleId = bulletData.impactParticleId;
        maxHP = currentHP;
        isEnergyBall3 = bulletData.bulletId == energyBallId;
        gravityEnabled = bulletData.gravity;

        // A destroyableType of 0 keeps isPooled as it is, 1 makes the bullet destroyable, and any
        // other value makes it non-destroyable.
        if (bulletData.destroyableType != 0) {
            isPooled = bulletData.destroyableType == 1;
        }


        maxVelocityY = 10;

        // Example: direction (0.6, 0.8) at speed 10 becomes (6, 8) per step.
        if (!bulletData.linearMovement) {
            velocity.x *= movementSpeed;
            velocity.y *= movementSpeed;
        }

        setRemove(false);
        isSpawned = false;
        hitObjectMap.clear();

        if (bulletData.isPlayerBullet) {
            isOwnerPlayer = true;
        } else {
            isOwnerPlayer = false;
        }


        // Otherwise the box side is 65 plus 35 times the owner's reduction: 0 gives 65, 1 gives
        // 100, and 0.5 gives 82.5, cast to 82. ownerEntity must be non-null here.
        if (reducedHitBoxIds.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {
            collision = new CollisionAABB(this, (int) (65 + (35 * ownerEntity.bulletHitBoxReduction)), (int) (65 + (35 * ownerEntity.bulletHitBoxReduction)));
        }

        updateObjectBounds();
        this.type = 2;

        // Destroyable bullets keep a destroyable collision type; the others also become
        // untargetable.
        if (isPooled) {
            collision.setCollisionType("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setCollisionType("enemyBulletNonDestroyable");
        }


        // Initial flip is the inverse of rotatesOnBounce; when rotatesOnBounce is true,
        // updateFacing overrides it every frame.
        this.animation.spineSkeleton.skeleton.setFlipY(!rotatesOnBounce);
        applyRuntimeData(bulletData);
        hasLaunched = true;
        if (isOwnerPlayer) {

            // Both HP values become damage times multiplier, for example 20 × 1.5 = 30.
            if (ViewGameplay.playerQuery.getPlayer().isDamageBoosted() && !isHoming()) {
                currentHP = maxHP = bulletData.damage * ViewGameplay.playerQuery.getPlayer().getDamageMultiplier();
            }

        } else {

            // Enemy bullets reuse trail metadata stored under their bulletId, which animationEvent
            // writes into this map.
            trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().trailDataById.get(bulletData.bulletId);
            if (trailMetaData != null) {
                trail = BulletTrailPool.obtain(trailMetaData, this);
            }
        }


        // hasLaunched was set just above, so this branch copies the entity scale to the root bone.
        if (hasLaunched) {
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.refresh();
        } else {
            animation.spineSkeleton.skeleton.getRootBone().setScale(1, 1);
            animation.refresh();
        }

        baseScale = getScaleX();
    }


    @Override
    public void onCollisionEnter(CombatEntity collider) {

    }

    @Override
    public void onCollisionExit(CombatEntity collider) {

    }

    @Override
    public void applyDamageWithImpact(float damage, CombatEntity damagingEntity) {
        super.applyDamageWithImpact(damage, damagingEntity);
    }

    /**
     * Returns the bullet to the pool and then frees its pooled and per-bone trails; clearing
     * trailSet lets the next use build trails again.
     */
    @Override
    public void onDestroy() {
        CustomBullet.bulletPool.free(this);

        if (trail != null) {
            BulletTrailPool.free(trail);
            trail = null;
        }

        for (int i = 0; i < trails.size(); i++) {
            BulletTrailPool.free((BitmapTrail) trails.get(i));
        }


        trails.clear();
        trailSet = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 cameraPoint) {
        collision.paint(batch, cameraPoint);
    }

    /**
     * Only bullets that have not launched render their skeleton into the shared cache.
     */
    @Override
    public void cachePaint(PolygonSpriteBatch batch) {
        if (!hasLaunched) {
            SpineSkeleton.renderToCache(batch, animation.spineSkeleton.skeleton, this);
        }
    }


    /**
     * Cached data is looked up by animation and then by slot index; slots with no vertex entry are
     * skipped.
     */
    @Override
    public void paintFromCache(PolygonSpriteBatch batch, Vector22 cameraPoint) {
        if (!hasLaunched) {
            final Array pr = animation.spineSkeleton.skeleton.getSlots();
            final DictionaryKeyValue da1 = (DictionaryKeyValue) CustomBulletManager.getInstance().vertexCache.get(animation.currentAnimation);
            final DictionaryKeyValue da2 = (DictionaryKeyValue) CustomBulletManager.getInstance().triangleCache.get(animation.currentAnimation);
            final DictionaryKeyValue da3 = (DictionaryKeyValue) CustomBulletManager.getInstance().textureCache.get(animation.currentAnimation);
            int i = 0;
            final int b = pr.size;


            for (i = 0; i < b; ++i) {
                float[] c = (float[]) da1.get(i);
                if (c == null) {
                    continue;
                }
                short[] d = (short[]) da2.get(i);

                System.arraycopy(c, 0, vertexBuffer, 0, c.length);

                // Walks the whole 100-float buffer in steps of five, rotating and scaling each x,y
                // offset about position and subtracting the camera; only the first c.length floats
                // are drawn.
                for (int j = 0, length = vertexBuffer.length; j < length; j += 5) {
                    float x = vertexBuffer[j];
                    float px = position.x;
                    float y = vertexBuffer[j + 1];
                    float py = position.y;
                    float angle = rotation;
                    float sx = getScaleX();
                    float sy = getScaleY();
                    vertexBuffer[j + 0] = Utility.rotateScaleX(px, py, px + x, py + y, angle, sx, sy) - cameraPoint.x;
                    vertexBuffer[j + 1] = Utility.rotateScaleY(px, py, px + x, py + y, rotation, getScaleX(), getScaleY()) - cameraPoint.y;
                }

                batch.draw((Texture) da3.get(i), vertexBuffer, 0, c.length, d, 0, d.length);
            }


        } else if (bullet.isAdditiveAnim) {
            AdditiveObjectManager.addObject(1, this);
        } else {
            SpineSkeleton.render(batch, animation.spineSkeleton.skeleton, cameraPoint);
        }


        if (Debug.enabled) {
            drawBounds(batch, cameraPoint);
            collision.paint(batch, cameraPoint);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch batch, Vector22 cameraPoint) {
        if (trail != null) {
            trail.paint(batch, cameraPoint);
        }

        for (int i = 0; i < trails.size(); ++i) {
            ((BitmapTrail) trails.get(i)).paint(batch, cameraPoint);
        }
    }

    /**
     * Bounds are always drawn; the collision shape only with Debug enabled.
     */
    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPoint) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        drawBounds(polygonSpriteBatch, cameraPoint);

        if (Debug.enabled) collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // Marks the bullet global on every check, before the base class decides.
        isGlobalEntity = true;
        return super.shouldUpdateObject(screenRect);
    }

    @Override
    public String toString() {
        // ownerEntity must be non-null or this throws.
        return super.toString() + " owner [" + ownerEntity.getClass().getSimpleName() + "]";
    }


    public Timer lifetimeTimer;
    public BitmapTrail trail;

    @Override
    public void update() {
        // Capped at 4: 3 becomes 4, and 4 becomes 5 and is set back to 4.
        updateCount++;
        if (updateCount > 4) {
            updateCount = 4;
        }

        // If any of these three abilities is active, player bullets show their bonus attachments;
        // otherwise the attachments are cleared every frame.
        boolean changed =
                AbilityManager.isActive("increaseMaxHPAndDamage")
                        || AbilityManager.isActive("increaseDamage")
                        || AbilityManager.isActive("lowHPDamageBoost");


        if (isOwnerPlayer) {
            if (changed) {
                if (bonusSlot1 != null) {
                    bonusSlot1.setAttachment(bonusAttachment1);
                }
                if (bonusSlot2 != null) {
                    bonusSlot2.setAttachment(bonusAttachment2);
                }
                if (bonusSlot3 != null) {
                    bonusSlot3.setAttachment(bonusAttachment3);
                }
                if (bonusSlot4 != null) {
                    bonusSlot4.setAttachment(bonusAttachment4);
                }
                if (bonusSlot5 != null) {
                    bonusSlot5.setAttachment(bonusAttachment5);
                }

            } else {
                if (bonusSlot1 != null) {
                    bonusSlot1.setAttachment(null);
                }
                if (bonusSlot2 != null) {
                    bonusSlot2.setAttachment(null);
                }
                if (bonusSlot3 != null) {
                    bonusSlot3.setAttachment(null);
                }
                if (bonusSlot4 != null) {
                    bonusSlot4.setAttachment(null);
                }
                if (bonusSlot5 != null) {
                    bonusSlot5.setAttachment(null);
                }

            }

        }


        if (groundPoly != null) {
            position.y += groundPoly.deltaY;
            // Once outside [left, right] the polygon is dropped for the rest of this use.
            if (position.x > groundPoly.right || position.x < groundPoly.left) {
                groundPoly = null;
            }
        }

        if (bulletData != null) {
            // Every frame, each homing enemy bullet adds to spawnCount and each bullet owned by a
            // player-targeting BulletSpawner adds to removedCount.
            if (bulletData.homing && !bulletData.isPlayerBullet) {
                PolygonMap.spawnCount += 1;

            }

            if (bulletData.owner instanceof BulletSpawner) {
                if (((BulletSpawner) bulletData.owner).targetPlayer) {
                    PolygonMap.removedCount++;
                }
            }
        }

        if (trail != null) {
            trail.update();
        }

        for (int i = 0; i < trails.size(); ++i) {
            ((BitmapTrail) trails.get(i)).update();
        }

        // reflection
        if (isReflected) {


            if (trail != null) {
                BulletTrailPool.free(trail);
                trail = null;
            }
            position.x += velocity.x * movementSpeed;
            position.y += velocity.y * movementSpeed;
            rotation += 3.5f;
            if (returnTimer.tick()) {
                returnTimer.stop();
                destroyBullet(false);
            }
        } else if (reflected) {
            moveByVelocity();
        } else {

            // Homing takes priority over linear movement, which takes priority over the bone or
            // free movement in updateBullet.
            if (bulletData.homing) {
                updateHoming();
            } else if (bulletData.linearMovement) {
                moveLinear();
            } else {
                updateBullet();
            }
        }

        inheritOwnerVelocity();
        checkTerrainCollision();
        updateFacing();

        final CustomBulletManager manager = CustomBulletManager.getInstance();

        // The first bullet of an animation becomes the cache template. It is updated at the origin
        // with scale 1 and rotation 0 so the cached geometry is local, then position, rotation and
        // scale are restored. Later bullets of that animation skip the skeleton update and only
        // make sure they have a trail.
        if (!hasLaunched) {
            if (!manager.skeletonCache.containsKey(animation.currentAnimation)) {
                savedPosition.set(position);
                position.set(Vector22.ZERO);
                baseScale = getScaleX();
                float r = rotation;
                setScale(1);
                rotation = 0;
                manager.skeletonCache.put(animation.currentAnimation, this);
                animation.update(isEnergyBall3);
                rotation = r;
                position.set(savedPosition);
                setScale(baseScale);
            } else {

                if (Debug.enabled) {
                    DebugScreenDisplay.addDebugValue("SavedSkeletonUpdates", ++PolygonMap.getInstance().activeCount);
                }

                if (trail == null) {
                    trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().trailDataById.get(bulletData.bulletId);
                    if (trailMetaData != null) {
                        trail = BulletTrailPool.obtain(trailMetaData, this);
                    }
                }
            }
        } else {

            // Launched bullets sync the root bone scale to the entity each frame before advancing
            // the animation.
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.update(isEnergyBall3);
        }

        flipRotation();

        updateCollision();

        checkForRemove();

        // Lifetime expiry is checked after movement and removal checks, so a bullet still moves on
        // the frame it expires.
        if (lifetimeTimer != null && lifetimeTimer.advance(deltaTime)) {
            lifetimeTimer.stop();
            destroyBullet(false);
        }

        // enemy bullets inside the player's shield radius get reflected
        if (!isOwnerPlayer && ViewGameplay.playerQuery.getPlayer().isShieldActive()) {
            Player p = ViewGameplay.playerQuery.getPlayer();
            float distance = Utility.distanceSquared(position, p.deflectorCenter);
            // Squared distances avoid a square root: a radius of 100 compares against 10000.
            if (distance < (p.deflectorRadius * p.deflectorRadius)) {
                setReflected();
                // This replaces the (0, 3.5) velocity and speed 1 that setReflected just set, so
                // shield reflection uses the deflector direction and speed.
                velocity = Utility.directionPoints(p.deflectorCenter, position);
                movementSpeed = p.deflectorSpeed;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Writes the defaults into bulletData itself: straightSpeed 0 becomes 10 and straightDuration
     * 0 or less becomes 300, compared against elapsedTicks. type 1 selects the player turn rate.
     */
    public final void initTimers(BulletData bulletData) {
        elapsedTicks = 0;
        targetable = true;
        this.bulletData.straightSpeed = bulletData.straightSpeed == 0 ? defaultSpeed : bulletData.straightSpeed;
        this.bulletData.straightDuration = bulletData.straightDuration > 0 ? bulletData.straightDuration : defaultRange;
        baseSpeed = bulletData.speed;

        turnRate = attributes.homingTurnRate;
        if (type == 1) {
            turnRate = attributes.playerHomingTurnRate;
        }

        if (bulletData.chaseDuration > 0) {
            chaseTimer = new Timer(bulletData.chaseDuration);
            chaseTimer.start();
        }

        // Random pause duration between 1 and 12, used once the chase phase ends.
        pauseTimer = new Timer(PlatformService.getRandom(1, 12));
        target = ViewGameplay.playerQuery.getPlayer();
    }

    public boolean isHoming() {
        return bulletData.homing;
    }

    public boolean isSpawnerTargetingPlayer() {
        // Only a BulletSpawner owner targets the player; any other owner, or none, does not.
        return bulletData.owner instanceof BulletSpawner && ((BulletSpawner) bulletData.owner).targetPlayer;
    }

    /**
     * Bullets from a BulletSpawner that targets the player pierce; all others do not.
     */
    @Override
    public boolean isPiercing() {
        return isSpawnerTargetingPlayer();
    }

    /**
     * Only homing bullets count as reflectable.
     */
    @Override
    public boolean isReflectable() {
        return isHoming();
    }

    public final void initDefaults() {
    }

    @Override
    public void delayedUpdate() {
        // An idle homing bullet whose target died retargets the closest entity within 4000,
        // skipping the dead target and the player. EmptyEntity stands in when none is found, so
        // target is never null.
        if (type == 1 && target.currentHP <= 0 && bulletData.homing) {
            ignoreList.clear();
            ignoreList.add(target.UID);
            ignoreList.add(ViewGameplay.playerQuery.getPlayer().UID);
            target = PolygonMap.getInstance().getClosestTarget(position, 4000, ignoreList);
            if (target == null) {
                target = EmptyEntity.getInstance();
            }
        }
    }

    /**
     * Turns the bullet to the player side. type 1 enables delayedUpdate's retargeting, which is
     * scheduled only for homing bullets, and the bullet starts with the empty target.
     */
    public void enterIdleState() {
        collision.setCollisionType("playerBullet");
        type = 1;
        if (bulletData.homing) {
            callDelayedUpdateEvery(30);
        }
        target = EmptyEntity.getInstance();
        targetable = false;
    }

    /**
     * Stops returnTimer so a destroyed bullet does not trigger its return again.
     */
    @Override
    public void destroyBullet(boolean instant) {
        super.destroyBullet(instant);
        if (returnTimer != null) {
            returnTimer.stop();
        }
    }

    @Override
    public void onExpire() {
        // Drops the collision shape and marks the bullet as spawned.
        collision = null;
        isSpawned = true;
    }

    /**
     * Acts only while the bullet has HP. It starts a 0.5 return timer, moves the bullet 3.5 per
     * frame on y at speed 1, and switches it to the player side; update then uses its isReflected
     * branch.
     */
    @Override
    public void setReflected() {
        super.setReflected();

        if (currentHP > 0) {
            returnTimer = new Timer(0.5f);
            returnTimer.start();
            velocity.x = 0;
            velocity.y = 3.5f;
            movementSpeed = 1f;
            CustomBulletManager.reflectedBullets.add(this);
            isOwnerPlayer = true;

            if (collision != null) {
                collision.setCollisionType("playerBullet");
            }
        }
    }

    /**
     * Disposes both skeleton animations and nulls them before the base deallocation; the
     * deallocating flag makes a re-entrant call return at once.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (normalAnim != null) {
            normalAnim.dispose();
        }
        normalAnim = null;

        if (additiveAnim != null) {
            additiveAnim.dispose();
        }
        additiveAnim = null;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Set only by reflect() and cleared by setup; update checks it after isReflected.
     */
    public boolean reflected;

    /**
     * Parses events of the form name,bones,trailName[,x,length[,extra]]. For example
     * "trailEffect,boneA-boneB,glow,20,12" gives two bones, trailX = 20 × baseScale and a trail
     * length of 12.
     */
    @Override
    public void animationEvent(int loopCount, float positionInTime, String event) {

        if (!event.contains("trailEffect")) {
            return;
        }

        if (trailSet) {
            return;
        }

        // Needs at least three fields or data[2] throws; numeric fields that are not integers
        // throw NumberFormatException.
        String data[] = event.split(",");
        bulletData.trailName = data[2];
        String boneName[] = data[1].split("-");
        bulletData.trailBones = new Bone[boneName.length];

        for (int i = 0; i < bulletData.trailBones.length; ++i) {
            bulletData.trailBones[i] = animation.spineSkeleton.skeleton.findBone(boneName[i]);
        }

        // Default offset is half the animation width times baseScale and the current x scale:
        // width 80 with both scales 1 gives 40.
        int trailX = (int) (((animation.getWidth() * baseScale) / 2) * getScaleX());

        if (data.length >= 5) {
            trailX = (int) (Integer.parseInt(data[3]) * (baseScale));
            bulletData.trailLength = Integer.parseInt(data[4]);
        }

        trailSet = true;

        if (data.length > 5) {
            bulletData.trailEventValue += Integer.parseInt(data[5]);
        }

        // Enemy trail metadata uses a count of 5 for homing bullets and 2 otherwise.
        int trailCount = bulletData.homing ? 5 : 2;

        // Enemy bullets share one metadata entry per bulletId, created or overwritten here, and
        // obtain one pooled trail if they have none; bones are not used for it.
        if (!bulletData.isPlayerBullet) {
            BulletTrailMetaData trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().trailDataById.get(bulletData.bulletId);
            if (trailMetaData == null) {
                trailMetaData = new BulletTrailMetaData(bulletData.trailName, trailCount, null, trailX, 255);
                CustomBulletManager.getInstance().trailDataById.put(bulletData.bulletId, trailMetaData);
            } else {
                trailMetaData.set(bulletData.trailName, trailCount, null, trailX, 255);
                CustomBulletManager.getInstance().trailDataById.put(bulletData.bulletId, trailMetaData);
            }

            if (trail == null) {
                this.trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().trailDataById.get(bulletData.bulletId);
                if (this.trailMetaData != null) {

                    Vector22 point = savedPosition;
                    // When savedPosition holds a point with both coordinates non-zero, as the
                    // template update stores it, position is set to that point while the trail is
                    // obtained and then returned to the origin. A point on either axis counts as
                    // unset.
                    if (point.x != 0 && point.y != 0) {
                        position.set(point);
                    }

                    trail = BulletTrailPool.obtain(this.trailMetaData, this);
                    Vector22 point1 = savedPosition;
                    if (point1.x != 0 && point1.y != 0) {
                        position.set(Vector22.ZERO);
                    }


                }
            }

            return;
        }

        // Player bullets get one trail per named bone, each with its own metadata and a length of
        // 8 when none was given; null results from the pool are skipped.
        int trailLength = bulletData.trailLength;
        if (trailLength == 0) {
            trailLength = 8;
        }

        for (int i = 0; i < bulletData.trailBones.length; i++) {
            BulletTrailMetaData t = new BulletTrailMetaData(bulletData.trailName, trailLength, bulletData.trailBones[i], trailX, 255);
            BitmapTrail bt = BulletTrailPool.obtain(t, this);
            if (bt != null) {
                if (trails == null) {
                    trails = new ArrayList();
                }
                trails.add(bt);
            }
        }
    }
}
