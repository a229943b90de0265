/*
 * Runs a pooled, configurable bullet whose behaviour comes from an EntityState: spawn takes an
 * instance from the shared pool, initFromConfig resets and configures it, and it is then
 * registered in the enemy or player bullet list according to fromPlayer. On each update exactly
 * one movement mode runs (spin-out after reflection, reflected drift, homing, linear with gravity,
 * or bone-pinned/BulletMotion), followed by collision, facing, pose caching, the life timer and
 * the player's deflector check. Drawing uses either the skeleton itself or meshes cached in
 * CollisionWorld maps keyed by animation.width. Trails are built from "trailEffect" animation
 * events and released in onDestroy, which also returns the bullet to the pool.
 */
package app.bullet;

import app.effects.SessionHooks;
import app.gameplay.ChildEntity;
import app.credits.GameplayView;
import app.trail.Bullet;
import app.trail.BulletMotion;
import app.trail.CollisionWorld;
import app.trail.EntityState;
import app.trail.TrailManager;
import app.trail.TrailParams;
import app.trail.TrailRenderer;
import util.GameUtils;
import app.collections.ObjectList;
import util.PropertyMap;
import collision.BoundingBoxCollider;
import collision.EntityCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.DrawOrderMarker;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import debug.Logger2;

public class CustomBullet extends Bullet {
    public static final int sawLeftId;
    public static final int sawRightId;
    public static final int enemyBullet11Id;
    /**
     * Scratch buffer for paintFromCache; every cached vertex array is copied into it, so a cached
     * mesh may hold at most 100 floats (20 vertices of 5 floats), or System.arraycopy throws.
     */
    public static float[] tempVertices;
    /**
     * Shared by all instances: spawn obtains from it and onDestroy frees into it; it is null after
     * _initStatic or _deallocateStatic, so spawn must not run until it is set again.
     */
    public static ObjectPool pool;
    /**
     * Set of animation ids (compared with animation.width) that get a skeleton bounding-box
     * collider instead of a fixed square; the value 1 only marks presence. initBulletIds must run
     * before any initFromConfig, because the lookup there calls get on this map.
     */
    public static PropertyMap playerBulletIds;
    public static ConfigFile config = null;
    /**
     * The five slots pair with the five attachments in order (slotX with attachmentA through slotB
     * with attachmentE); update swaps them in and out for player bullets.
     */
    public Slot slotX;
    public Slot slotY;
    public Slot slotZ;
    public Slot slotA;
    public Slot slotB;
    public Attachment attachmentA;
    public Attachment attachmentB;
    public Attachment attachmentC;
    public Attachment attachmentD;
    public Attachment attachmentE;
    /**
     * Created by setReflected with a 0.5 duration; the deferredRemove branch of update ticks it
     * and destroys the bullet when it fires.
     */
    public FrameTimer reflectTimer;
    /**
     * Reused exclusion list for delayedUpdate's nearest-enemy search, cleared before each use.
     */
    public ObjectList targetIds;
    /**
     * Platform the bullet rides: update adds its deltaY to position.y each frame and drops it once
     * x leaves the range minX to maxX.
     */
    public PolygonCollider groundPoly;
    public boolean isDisposing;
    public EntityState spawnState;
    public GameEntity targetEntity;
    /**
     * Fallback for spawnState.timeLeft when the state gives none, i.e. the straight-flight phase
     * length before homing starts.
     */
    public int maxTravelRange;
    /**
     * Fallback for spawnState.lifetime when it is 0; that value is used as the speed of the
     * straight-flight phase.
     */
    public int defaultMoveSpeed;
    public FrameTimer delayTimer;
    public FrameTimer homingTimer;
    public FrameTimer lifeTimer;
    /**
     * Sum of (int)(16 * deltaTime) per homing update. With deltaTime 1 and timeLeft 300 the bullet
     * flies straight for 18 updates (288) and starts homing on the 19th (304); any deltaTime below
     * 1/16 adds 0.
     */
    public int elapsedTime;
    public float homingStrength;
    public Vector22 homingTarget;
    public float defaultSpeed;
    public TrailParams trailData;
    public TrailRenderer trailEffect;
    public ObjectList trailEffects;
    public boolean isReflected;
    public float timeOffset;
    public boolean isFlippable;
    public float savedScaleX;
    /**
     * Holds the real position while update poses the skeleton at the origin; animationEvent also
     * reads it to restore the position before obtaining a trail.
     */
    public Vector22 savedPosition;
    /**
     * Makes the trailEffect event apply only once per life; onDestroy clears it for the next use
     * from the pool.
     */
    public boolean hasTrailSet;
    public boolean hasGravity;
    /** Set once init has launched the bullet; until then it draws from the shared pose cache. */
    public boolean skipPaintCache;
    public boolean isEnergyBallType;
    /**
     * Compared with state.frameCount to set isEnergyBallType, which is passed to
     * animation.onActiveChanged.
     */
    public int energyBallId;
    /**
     * Additive skeleton selected when state.additive is set; defaultAnimation is used otherwise,
     * and both are disposed in _deallocateClass.
     */
    public ResourceBase flyAnimation;
    public ResourceBase defaultAnimation;

    public CustomBullet() {
        super(610, 2);
        this.hasGravity = false;
        this.isDisposing = false;
        this.energyBallId = GameUtils.idOf("energyBall3");
        this.savedPosition = new Vector22();
        this.maxTravelRange = 300;
        this.defaultMoveSpeed = 10;
        this.isFlippable = true;
        this.trailEffects = new ObjectList();
        this.timeOffset = 0.0f;
        this.flyAnimation = new SkeletonAnimation(this, GameAssets.additiveVfxSkeleton, true);
        // animation starts on the default skeleton; initFromConfig switches it per spawn.
        this.defaultAnimation = this.animation = new SkeletonAnimation(this, GameAssets.enemyBulletsSkeleton, true);
        // The shared config is loaded first so loadVfxConfig receives the loaded instance.
        loadConfig();
        this.targetIds = new ObjectList();
        this.loadVfxConfig(CustomBullet.config);
        this.onCreateEmpty();
    }

    /**
     * Returns null when the pool has no instance, so callers must check. The list the bullet joins
     * depends on fromPlayer, which initFromConfig has just set from state.active.
     */
    public static CustomBullet spawn(final EntityState entityState) {
        final CustomBullet customBullet = (CustomBullet) CustomBullet.pool.obtain(CustomBullet.class);
        if (customBullet == null) {
            logPoolEmpty("CustomBullet");
            return null;
        }
        customBullet.initFromConfig(entityState);
        if (!customBullet.fromPlayer) {
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CollisionWorld.getInstance(), customBullet, null);
        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(GameScene.getInstance(), customBullet, null);
        }
        return customBullet;
    }

    /**
     * Must run after the static block, which sets sawLeftId and sawRightId, and before any bullet
     * is initialised.
     */
    public static void initBulletIds() {
        (CustomBullet.playerBulletIds = new PropertyMap()).put(GameUtils.idOf("playerBullet5"), 1);
        CustomBullet.playerBulletIds.put(CustomBullet.sawRightId, 1);
        CustomBullet.playerBulletIds.put(CustomBullet.sawLeftId, 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet8"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet9"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet13"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet21"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet25"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet26"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet27"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet28"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet32"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet35"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet36"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet50"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet51"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet54"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet55"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet56"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet57"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet58"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet60"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet61"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet82"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet86"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet106"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet107"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_1"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_2"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_4"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_5"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_6"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_7"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_12"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_16"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_17"), 1);
        CustomBullet.playerBulletIds.put(GameUtils.idOf("playerBullet_18"), 1);
    }

    /**
     * Reads the CSV only on the first call; later calls and every constructor reuse the same
     * static instance.
     */
    public static void loadConfig() {
        if (CustomBullet.config == null) {
            CustomBullet.config = new ConfigFile("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    /**
     * isDisposing stops a nested call while disposal is in progress. After it completes, the
     * animations are null, so a later call only repeats super._deallocateClass.
     */
    @Override
    public void _deallocateClass() {
        if (this.isDisposing) {
            return;
        }
        this.isDisposing = true;
        if (this.defaultAnimation != null) {
            this.defaultAnimation.dispose();
        }
        this.defaultAnimation = null;
        if (this.flyAnimation != null) {
            this.flyAnimation.dispose();
        }
        this.flyAnimation = null;
        super._deallocateClass();
        this.isDisposing = false;
    }

    /**
     * Deallocates every pooled instance in every per-class list, empties the lists and the pool,
     * then drops the pool; spawn cannot be used until the pool is set again.
     */
    public static void _deallocateStatic() {
        if (CustomBullet.pool != null) {
            final Object[] lists = CustomBullet.pool.listsByClass.valuesToArray();
            // The loop bound comes from listsByClass.size(), matching the length of the array
            // returned by valuesToArray.
            for (int i = 0; i < CustomBullet.pool.listsByClass.size(); ++i) {
                final ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((CustomBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            CustomBullet.pool.clear();
        }
        CustomBullet.pool = null;
    }

    public static void _initStatic() {
        CustomBullet.pool = null;
        CustomBullet.playerBulletIds = null;
    }

    @Override
    public void updateLogic() {
        // A bullet with a spawn bone stays pinned to that bone's world position and skips all
        // velocity movement; rotation follows the bone only when the state is mirrored.
        if (this.spawnState.bone != null) {
            this.position.x = this.spawnState.bone.getWorldX();
            this.position.y = this.spawnState.bone.getWorldY();
            if (this.spawnState.mirrored) {
                this.rotation = -this.spawnState.bone.getRotation();
            }
            return;
        }
        if (this.hasGravity) {
            this.applyGravity();
        }
        // Free bullets receive gravity first, so the velocity change is already applied in this
        // frame's move.
        BulletMotion.moveBy(this.bullet, 1.0f);
    }

    /**
     * Position advances by the raw velocity before gravity changes it, so gravity takes effect
     * from the next call; velocity is left unscaled by initFromConfig when fadeOut is set.
     */
    public final void moveLinear() {
        final Vector22 position = this.position;
        position.x += this.velocity.x;
        position.y += this.velocity.y;
        if (this.hasGravity) {
            this.applyGravity();
        }
    }

    public final void applyGravity() {
        // Adds 1.2 per unit of deltaTime; with deltaTime 1, ten updates add 12 to velocity.y.
        this.velocity.y += deltaTime * 1.2f;
    }

    public void reflect() {
        // Only enemy bullets reflect. Non-homing ones slow to 2, the vertical velocity flips, and
        // the bullet switches to the player side.
        if (!this.fromPlayer) {
            if (!this.isHoming()) {
                this.movementSpeed = 2.0f;
            }
            final Vector22 velocity = this.velocity;
            velocity.y = -velocity.y;
            this.fromPlayer = true;
            this.collision.setCollisionTag("playerBullet");
            // Converts the new velocity direction to degrees (57.295776 is 180/π), negates it and
            // subtracts 180 to match the sprite's orientation convention used by updateHoming.
            this.rotation = -57.295776f * MathUtils.atan2(this.velocity.y, this.velocity.x) - 180.0f;
            this.isReflected = true;
            // Queues the bullet in CollisionWorld.removals now that it has changed sides.
            CollisionWorld.removals.add(this);
        }
    }

    /**
     * Homing runs in phases. First the bullet flies straight along its rotation at
     * spawnState.lifetime speed until elapsedTime reaches spawnState.timeLeft. After that it uses
     * defaultSpeed: straight flight if the target is dead or untargetable, otherwise aiming at the
     * target, optionally followed by steering toward a fixed point.
     */
    public final void updateHoming() {
        this.elapsedTime += (int)(16.0f * deltaTime);
        if (this.elapsedTime < this.spawnState.timeLeft) {
            this.movementSpeed = this.spawnState.lifetime;
            final Vector22 position = this.position;
            // Rotation 0 moves toward negative x: with speed 10 and deltaTime 1, x decreases by 10
            // and y is unchanged.
            position.x += -this.movementSpeed * GeometryUtils.cosDegrees(this.rotation) * deltaTime;
            position.y += this.movementSpeed * GeometryUtils.sinDegrees(this.rotation) * deltaTime;
            return;
        }
        this.movementSpeed = this.defaultSpeed;
        if (this.targetEntity.currentHP <= 0.0f || !this.targetEntity.targetable) {
            // A dead or untargetable target leaves the bullet flying straight along its current
            // rotation as a unit direction.
            this.velocity.x = -GeometryUtils.cosDegrees(this.rotation);
            this.velocity.y = GeometryUtils.sinDegrees(this.rotation);
            BulletMotion.move(this);
            return;
        }
        // delayTimer exists only when state.timer > 0. When it expires, the bullet stops chasing
        // the target and locks onto a fixed point from touchGridPoint, steering there until
        // homingTimer expires and destroys it.
        if (this.delayTimer != null && this.delayTimer.isRunning()) {
            if (this.delayTimer.advance(deltaTime)) {
                this.homingTarget = GeometryUtils.touchGridPoint();
                this.delayTimer.stop();
                this.homingTimer.restart();
            }
            BulletMotion.aimAt(this, this.targetEntity, this.homingStrength);
        } else if (this.homingTimer.isRunning()) {
            if (this.homingTimer.advance(deltaTime)) {
                this.homingTimer.stop();
                this.destroyBullet(false);
            }
            BulletMotion.turnToward(this, this.homingTarget, this.homingStrength);
        } else {
            BulletMotion.aimAt(this, this.targetEntity, this.homingStrength);
        }
    }

    /**
     * Undoes the negation made by updateFacing for right-moving bullets. With velocity.x >= 0,
     * flipY is false and updateFacing negates rotation, and this call negates it back. With
     * velocity.x < 0, flipY is true and neither call changes it. The negated angle is therefore in
     * effect only while update poses the skeleton.
     */
    public final void updateFlip() {
        if (this.isFlippable && !this.animation.nativeHandle.skeleton.getFlipY()) {
            this.rotation = -this.rotation;
        }
    }

    /**
     * A left-moving bullet is shown by flipping the skeleton on Y; a right-moving one has its
     * rotation negated instead.
     */
    public final void updateFacing() {
        if (this.isFlippable) {
            final boolean move = this.velocity.x < 0.0f;
            this.animation.nativeHandle.skeleton.setFlipY(move);
            if (!move) {
                this.rotation = -this.rotation;
            }
        }
    }

    public void initFromConfig(final EntityState state) {
        // Pooled instances keep their previous state, so flags from an earlier life are cleared
        // before anything else.
        this.deferredRemove = false;
        this.isReflected = false;
        this.initialize();
        this.spawnState = state;
        this.isFlippable = state.dirty;
        this.groundPoly = null;
        // Player bullets ride the player's platform polygon; enemy bullets ride the owner's parent
        // polygon below, if there is one.
        if (state.active) {
            this.groundPoly = GameplayView.levelWorld.getPlayer().platformPoly;
        } else if (state.body != null && state.body.parent != null && state.body.parent.belowCollisionPoly != null) {
            this.groundPoly = state.body.parent.belowCollisionPoly;
        }
        // applyConfigStats writes into spawnState, so spawnState must be assigned first.
        if (state.ready) {
            this.applyConfigStats(state);
        }
        this.lifeTimer = null;
        // A negative rotationSpeed means no time limit; otherwise the bullet is destroyed when
        // this timer expires in update.
        if (state.rotationSpeed >= 0.0f) {
            (this.lifeTimer = new FrameTimer(state.rotationSpeed)).restart();
        }
        if (state.additive) {
            this.animation = this.flyAnimation;
            this.isAdditiveAnim = true;
        } else {
            this.animation = this.defaultAnimation;
            this.isAdditiveAnim = false;
        }
        if (this.animation.nativeHandle != null) {
            // Keeps the skeleton's "bloodBone" as scaleBone; Spine's findBone returns null if the
            // skeleton has no such bone.
            this.scaleBone = this.animation.nativeHandle.skeleton.findBone("bloodBone");
        }
        this.animation.nativeHandle.skeleton.setToSetupPose();
        this.applyConfig(state);
        // state.angle supplies both the current and the fallback speed; updateHoming switches back
        // to defaultSpeed after its straight phase.
        this.defaultSpeed = (this.movementSpeed = state.angle);
        this.bulletData = state.body;
        this.currentHP = state.alpha;
        // Switches the animation to state.frameCount; animation.width is what later lookups such
        // as playerBulletIds and the cache maps use as their key.
        this.animation.onStateChanged(state.frameCount, false, -1);
        this.additiveVfxId = state.maxFrames;
        this.maxHP = this.currentHP;
        this.isEnergyBallType = (state.frameCount == this.energyBallId);
        // A layer of 0 keeps destroyable from the pool's previous use.
        this.hasGravity = state.visible;
        // A layer of 0 leaves destroyable as it was. 1 makes the bullet destroyable, and any other
        // value makes it non-destroyable.
        if (state.layer != 0) {
            this.destroyable = (state.layer == 1);
        }
        this.maxVelocityY = 10.0f;
        // Unless fadeOut is set, velocity is treated as a direction and scaled by speed: (1, 0) at
        // speed 8 becomes (8, 0). fadeOut bullets keep the raw velocity that moveLinear adds.
        if (!state.fadeOut) {
            final Vector22 velocity = this.velocity;
            velocity.x *= this.movementSpeed;
            velocity.y *= this.movementSpeed;
        }
        this.setRemove(false);
        this.additiveDisabled = false;
        if (this.collision != null) {
            // The previous life's collider is reset before a new one replaces it below.
            this.collision.reset();
        }
        this.fromPlayer = state.active;
        if (CustomBullet.playerBulletIds.get(this.animation.width) != null) {
            this.collision = new BoundingBoxCollider(this.animation.nativeHandle.skeleton, this);
        } else {
            // Fixed square hitbox of 65 + 35 * bulletHitBoxReduction, truncated: a reduction of 0
            // gives 65, 0.5 gives 82 and 1 gives 100.
            this.collision = new EntityCollider(this, (int)(65.0f + 35.0f * this.bulletData.bulletHitBoxReduction), (int)(65.0f + 35.0f * this.bulletData.bulletHitBoxReduction));
        }
        this.updateObjectBounds();
        // Type 2 marks an enemy bullet; initAsPlayerBullet changes it to 1 and retags the
        // collider.
        this.type = 2;
        if (this.destroyable) {
            this.collision.setCollisionTag("enemyBulletDestroyable");
        } else {
            this.targetable = false;
            this.collision.setCollisionTag("enemyBulletNonDestroyable");
        }
        // flipY starts as the opposite of isFlippable; updateFacing recomputes it on each update
        // for flippable bullets.
        this.animation.nativeHandle.skeleton.setFlipY(!this.isFlippable);
        this.setupVisuals(state);
        this.skipPaintCache = true;
        if (this.fromPlayer) {
            if (GameplayView.levelWorld.getPlayer().isBulletHpScalingEnabled() && !this.isHoming()) {
                // For a radius of 5 and a multiplier of 2, both HP values become 10. Homing player
                // bullets keep state.alpha.
                this.currentHP = (this.maxHP = state.radius * GameplayView.levelWorld.getPlayer().getBulletHpMultiplier());
            }
        } else {
            // Enemy bullets reuse the trail definition registered for their animation by an
            // earlier trailEffect event, if one exists.
            this.trailData = (TrailParams) CollisionWorld.getInstance().pathMap.get(state.frameCount);
            if (this.trailData != null) {
                this.trailEffect = TrailManager.obtainTrail(this.trailData, this);
            }
        }
        // With skipPaintCache set, the entity scale goes on the skeleton's root bone. The other
        // branch keeps unit scale because paintFromCache applies scale itself when transforming
        // cached vertices.
        if (this.skipPaintCache) {
            this.animation.nativeHandle.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
            this.animation.update();
        } else {
            this.animation.nativeHandle.skeleton.getRootBone().setScale(1.0f, 1.0f);
            this.animation.update();
        }
        // Base scale used by animationEvent when it sizes trail widths.
        this.savedScaleX = this.getScaleX();
    }

    /**
     * Writes its defaults into spawnState, so later reads of spawnState.lifetime and timeLeft see
     * them. A lifetime of 0 becomes 10 and a timeLeft of 0 or less becomes 300.
     */
    public final void applyConfigStats(final EntityState state) {
        this.elapsedTime = 0;
        this.targetable = true;
        this.spawnState.lifetime = ((state.lifetime == 0.0f) ? ((float) this.defaultMoveSpeed) : state.lifetime);
        this.spawnState.timeLeft = ((state.timeLeft > 0.0f) ? state.timeLeft : ((float) this.maxTravelRange));
        this.defaultSpeed = state.angle;
        this.homingStrength = CustomBullet.config.enemyHomingStrength;
        // Player bullets (state.active) home with the player strength.
        if (state.active) {
            this.homingStrength = CustomBullet.config.playerHomingStrength;
        }
        if (state.timer > 0.0f) {
            (this.delayTimer = new FrameTimer(state.timer)).restart();
        }
        // The post-delay steering time is random, from GameUtils.randomInt(1, 12), so bullets from
        // one volley give up on their fixed point at different moments.
        this.homingTimer = new FrameTimer(GameUtils.randomInt(1, 12));
        // The player is the default target; initAsPlayerBullet replaces it for player bullets.
        this.targetEntity = GameplayView.levelWorld.getPlayer();
    }

    /**
     * The spawnState.ready flag marks a homing bullet; it also selects updateHoming in update and
     * applyConfigStats during init.
     */
    public boolean isHoming() {
        return this.spawnState.ready;
    }

    public boolean isSpawnerTargetingPlayer() {
        // Requires spawnState.body to be a BulletSpawner, or the cast throws.
        return ((BulletSpawner) this.spawnState.body).targetPlayer;
    }

    public final void onCreateEmpty() {
    }

    /**
     * Homing player bullets get a delayedUpdate every 30 so they can retarget when their enemy
     * dies.
     */
    public void initAsPlayerBullet() {
        this.collision.setCollisionTag("playerBullet");
        this.type = 1;
        if (this.spawnState.ready) {
            this.callDelayedUpdateEvery(30);
        }
        this.targetEntity = EmptyEntity.getInstance();
        this.targetable = false;
    }

    public final void moveWithSpeed() {
        final Vector22 position = this.position;
        position.x += this.movementSpeed * this.velocity.x;
        position.y += this.movementSpeed * this.velocity.y;
    }

    @Override
    public void animationEvent(final int eventId, final float time, final String eventData) {
        // Takes effect only the first time per life. For "trailEffect,tip-tail,smoke,12,6" the
        // label is smoke, bones tip and tail are looked up, width is 12 * savedScaleX and
        // hitPoints is 6. With fewer than three comma parts the array access throws, and
        // non-integer numbers make Integer.parseInt throw.
        if (eventData.contains("trailEffect") && !this.hasTrailSet) {
            // format: trailEffect,bone1-bone2-...,trailName[,width,segments[,duration]]
            final String[] parts = eventData.split(",");
            this.spawnState.label = parts[2];
            final String[] boneNames = parts[1].split("-");
            this.spawnState.bones = new Bone[boneNames.length];
            int trailIndex = 0;
            int boneIndex = 0;
            while (boneIndex < this.spawnState.bones.length) {
                this.spawnState.bones[boneIndex] = this.animation.nativeHandle.skeleton.findBone(boneNames[boneIndex]);
                boneIndex++;
            }
            // Default width is half the animation height at the saved scale times the current
            // scale: height 40 at scale 1 gives 20.
            int trailWidth = (int)(this.animation.getHeight() * this.savedScaleX / 2.0f * this.getScaleX());
            if (parts.length >= 5) {
                trailWidth = (int)(Integer.parseInt(parts[3]) * this.savedScaleX);
                this.spawnState.hitPoints = Integer.parseInt(parts[4]);
            }
            this.hasTrailSet = true;
            if (parts.length > 5) {
                this.spawnState.duration += (float) Integer.parseInt(parts[5]);
            }
            final EntityState state = this.spawnState;
            // Homing enemy bullets get 5 trail segments and other enemy bullets get 2.
            final int segmentCount = state.ready ? 5 : 2;
            if (!state.active) {
                // enemy bullets share one trail definition per animation
                final TrailParams trailParams = (TrailParams) CollisionWorld.getInstance().pathMap.get(this.spawnState.frameCount);
                if (trailParams == null) {
                    final TrailParams newParams = new TrailParams(this.spawnState.label, segmentCount, null, trailWidth, 255);
                    CollisionWorld.getInstance().pathMap.put(this.spawnState.frameCount, newParams);
                } else {
                    trailParams.reset(this.spawnState.label, segmentCount, null, trailWidth, 255);
                    CollisionWorld.getInstance().pathMap.put(this.spawnState.frameCount, trailParams);
                }
                if (this.trailEffect == null) {
                    this.trailData = (TrailParams) CollisionWorld.getInstance().pathMap.get(this.spawnState.frameCount);
                    if (this.trailData != null) {
                        // During update's pose caching, position is zeroed and the real one is
                        // kept in savedPosition, so it is restored here while the trail attaches
                        // and zeroed again afterwards. A saved position with a zero x or y counts
                        // as unset.
                        if (this.savedPosition.x != 0.0f && this.savedPosition.y != 0.0f) {
                            this.position.set(this.savedPosition);
                        }
                        this.trailEffect = TrailManager.obtainTrail(this.trailData, this);
                        if (this.savedPosition.x != 0.0f && this.savedPosition.y != 0.0f) {
                            this.position.set(Vector22.ZERO);
                        }
                    }
                }
                return;
            }
            // A hitPoints of 0 (no fifth field) gives each bone trail 8 segments.
            int boneSegmentCount = this.spawnState.hitPoints;
            if (boneSegmentCount == 0) {
                boneSegmentCount = 8;
            }
            // player bullets get one trail per listed bone
            while (trailIndex < this.spawnState.bones.length) {
                // Each listed bone gets its own trail definition; bones the skeleton lacks are
                // passed on as null.
                final TrailRenderer trail = TrailManager.obtainTrail(new TrailParams(this.spawnState.label, boneSegmentCount, this.spawnState.bones[trailIndex], trailWidth, 255), this);
                if (trail != null) {
                    if (this.trailEffects == null) {
                        this.trailEffects = new ObjectList();
                    }
                    this.trailEffects.add(trail);
                }
                ++trailIndex;
            }
        }
    }

    @Override
    public void animationStateComplete(final int stateId) {
    }

    @Override
    public boolean isReflectable() {
        // Only homing bullets can be reflected.
        return this.isHoming();
    }

    @Override
    public void cachePaint(final PolygonSpriteBatch spriteBatch) {
        // Renders the skeleton through SpineSkeletonWrapper's entity-copy path only while the
        // shared pose cache is used.
        if (!this.skipPaintCache) {
            SpineSkeletonWrapper.renderEntityCopy(spriteBatch, this.animation.nativeHandle.skeleton, this);
        }
    }

    @Override
    public void delayedUpdate() {
        // Applies to homing player bullets whose target has no HP left. It excludes the dead
        // target and the player, then takes the nearest enemy within 4000, or EmptyEntity when
        // there is none.
        if (this.type == 1 && this.targetEntity.currentHP <= 0.0f && this.spawnState.ready) {
            this.targetIds.clear();
            this.targetIds.add(this.targetEntity.UID);
            this.targetIds.add(GameplayView.levelWorld.getPlayer().UID);
            this.targetEntity = GameScene.getInstance().findNearestEnemyCandidate(this.position, 4000.0f, this.targetIds);
            if (this.targetEntity == null) {
                this.targetEntity = EmptyEntity.getInstance();
            }
        }
    }

    @Override
    public boolean isPiercing() {
        return this.isSpawnerTargetingPlayer();
    }

    @Override
    public void destroyBullet(final boolean destroyBullet) {
        // Also stops a running reflect timer, if one was started.
        super.destroyBullet(destroyBullet);
        if (this.reflectTimer != null) {
            this.reflectTimer.stop();
        }
    }

    @Override
    public void onRemoveBullet() {
        // Drops the collider and disables the additive draw for a removed bullet.
        this.collision = null;
        this.additiveDisabled = true;
    }

    @Override
    public void onHitObject(final CombatEntity combatEntity) {
    }

    @Override
    public void onHitApplied(final CombatEntity combatEntity) {
    }

    @Override
    public void applyDamage(final float damage, final CombatEntity combatEntity) {
        super.applyDamage(damage, combatEntity);
    }

    @Override
    public void onDestroy() {
        // The bullet goes back to the pool first. Both the shared enemy trail and every per-bone
        // trail are then released, and hasTrailSet is cleared so the next life's animation event
        // can build trails again.
        CustomBullet.pool.free(this);
        if (this.trailEffect != null) {
            TrailManager.release(this.trailEffect);
            this.trailEffect = null;
        }
        for (int i = 0; i < this.trailEffects.size(); ++i) {
            TrailManager.release((TrailRenderer) this.trailEffects.get(i));
        }
        this.trailEffects.clear();
        this.hasTrailSet = false;
    }

    @Override
    public void paintBody(final PolygonSpriteBatch spriteBatch, final Vector22 offset) {
        // Bounds are always drawn here, but the collider outline only in debug mode.
        SpineSkeletonWrapper.drawSkeleton(spriteBatch, this.animation.nativeHandle.skeleton, offset);
        this.drawBounds(spriteBatch, offset);
        if (Logger.debugMode) {
            this.collision.paint(spriteBatch, offset);
        }
    }

    @Override
    public void paintDebug(final PolygonSpriteBatch spriteBatch, final Vector22 offset) {
        this.collision.paint(spriteBatch, offset);
    }

    @Override
    public void paintFromCache(final PolygonSpriteBatch spriteBatch, final Vector22 offset) {
        if (!this.skipPaintCache) {
            // draw the cached meshes, transformed by this bullet's position, rotation and scale
            final Array slots = this.animation.nativeHandle.skeleton.getSlots();
            // Three maps keyed by animation.width, then by slot index, hold vertex arrays,
            // triangle index arrays and textures.
            final PropertyMap verticesMap = (PropertyMap) CollisionWorld.getInstance().spriteMap.get(this.animation.width);
            final PropertyMap trianglesMap = (PropertyMap) CollisionWorld.getInstance().layerMap.get(this.animation.width);
            final PropertyMap texturesMap = (PropertyMap) CollisionWorld.getInstance().keyMap.get(this.animation.width);
            for (int i = 0; i < slots.size; ++i) {
                final float[] vertices = (float[]) verticesMap.get(i);
                if (vertices != null) {
                    final short[] triangles = (short[]) trianglesMap.get(i);
                    System.arraycopy(vertices, 0, CustomBullet.tempVertices, 0, vertices.length);
                    // Vertices use libGDX's 5-float layout (x, y, colour, u, v). Only x and y are
                    // offset by position, rotated and scaled about position with this bullet's
                    // values, then shifted by the camera offset.
                    for (int length = CustomBullet.tempVertices.length, j = 0; j < length; j += 5) {
                        final float vertexX = this.position.x + CustomBullet.tempVertices[j];
                        final float vertexY = this.position.y + CustomBullet.tempVertices[j + 1];
                        CustomBullet.tempVertices[j] = GeometryUtils.scaledRotateX(this.position.x, this.position.y, vertexX, vertexY, this.rotation, this.getScaleX(), this.getScaleY()) - offset.x;
                        CustomBullet.tempVertices[j + 1] = GeometryUtils.scaledRotateY(this.position.x, this.position.y, vertexX, vertexY, this.rotation, this.getScaleX(), this.getScaleY()) - offset.y;
                    }
                    spriteBatch.draw((Texture) texturesMap.get(i), CustomBullet.tempVertices, 0, vertices.length, triangles, 0, triangles.length);
                }
            }
        } else if (this.bullet.isAdditiveAnim) {
            // Additive bullets are queued into draw-order layer 1 instead of drawing now.
            DrawOrderMarker.addGameObject(1, this);
        } else {
            SpineSkeletonWrapper.drawSkeleton(spriteBatch, this.animation.nativeHandle.skeleton, offset);
        }
        if (Logger.debugMode) {
            this.drawBounds(spriteBatch, offset);
            this.collision.paint(spriteBatch, offset);
        }
    }

    @Override
    public void paintTrail(final PolygonSpriteBatch spriteBatch, final Vector22 offset) {
        if (this.trailEffect != null) {
            this.trailEffect.draw(spriteBatch, offset);
        }
        // Per-bone player trails are drawn after the single shared trail.
        for (int i = 0; i < this.trailEffects.size(); ++i) {
            ((TrailRenderer) this.trailEffects.get(i)).draw(spriteBatch, offset);
        }
    }

    @Override
    public boolean shouldUpdateObject(final Rect rect) {
        // Marks the bullet as a global entity before the base visibility check runs.
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(rect);
    }

    @Override
    public String toString() {
        // Requires bulletData to be non-null; initFromConfig sets it from state.body.
        return super.toString() + " owner [" + this.bulletData.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {
        // The counter grows by one per update and stays at 4 once it reaches that value.
        if (++this.updateCounter > 4) {
            this.updateCounter = 4;
        }
        // Any one of the three session hooks turns on the boosted look.
        final boolean damageBoosted = SessionHooks.isEnabled("increaseMaxHPAndDamage") || SessionHooks.isEnabled("increaseDamage") || SessionHooks.isEnabled("lowHPDamageBoost");
        if (this.fromPlayer) {
            // Player bullets show the five extra attachments while a boost is active and clear
            // them when it is not; slots that are null are skipped.
            if (damageBoosted) {
                if (this.slotX != null) {
                    this.slotX.setAttachment(this.attachmentA);
                }
                if (this.slotY != null) {
                    this.slotY.setAttachment(this.attachmentB);
                }
                if (this.slotZ != null) {
                    this.slotZ.setAttachment(this.attachmentC);
                }
                if (this.slotA != null) {
                    this.slotA.setAttachment(this.attachmentD);
                }
                if (this.slotB != null) {
                    this.slotB.setAttachment(this.attachmentE);
                }
            } else {
                if (this.slotX != null) {
                    this.slotX.setAttachment(null);
                }
                if (this.slotY != null) {
                    this.slotY.setAttachment(null);
                }
                if (this.slotZ != null) {
                    this.slotZ.setAttachment(null);
                }
                if (this.slotA != null) {
                    this.slotA.setAttachment(null);
                }
                if (this.slotB != null) {
                    this.slotB.setAttachment(null);
                }
            }
        }
        if (this.groundPoly != null) {
            final Vector22 position = this.position;
            position.y += this.groundPoly.deltaY;
            if (this.position.x > this.groundPoly.maxX || this.position.x < this.groundPoly.minX) {
                this.groundPoly = null;
            }
        }
        if (this.spawnState != null) {
            // Homing enemy bullets and bullets from spawners that target the player add to the
            // scene-wide counters on each update.
            if (this.spawnState.ready && !this.spawnState.active) {
                ++GameScene.homingBulletCount;
            }
            if (this.spawnState.body instanceof BulletSpawner && ((BulletSpawner) this.spawnState.body).targetPlayer) {
                ++GameScene.playerTargetedBulletCount;
            }
        }
        if (this.trailEffect != null) {
            this.trailEffect.update();
        }
        for (int i = 0; i < this.trailEffects.size(); ++i) {
            ((TrailRenderer) this.trailEffects.get(i)).update();
        }
        // Set after a reflection. The shared trail is dropped, the bullet drifts at its speed,
        // spins 3.5 degrees per update and is destroyed when reflectTimer fires, so reflectTimer
        // must exist here.
        if (this.deferredRemove) {
            if (this.trailEffect != null) {
                TrailManager.release(this.trailEffect);
                this.trailEffect = null;
            }
            final Vector22 position = this.position;
            position.x += this.movementSpeed * this.velocity.x;
            position.y += this.movementSpeed * this.velocity.y;
            this.rotation += 3.5f;
            if (this.reflectTimer.tick()) {
                this.reflectTimer.stop();
                this.destroyBullet(false);
            }
        } else if (this.isReflected) {
            this.moveWithSpeed();
        } else if (this.spawnState.ready) {
            this.updateHoming();
        } else if (this.spawnState.fadeOut) {
            this.moveLinear();
        } else {
            this.updateLogic();
        }
        this.applyParentVelocity();
        this.moveWithCollision();
        this.updateFacing();
        final CollisionWorld instance = CollisionWorld.getInstance();
        // The first bullet of an animation to reach this point stores itself in trailMap and is
        // posed at the origin with unit scale and zero rotation, for the cached meshes. Its real
        // position, rotation and scale are restored afterwards. Later bullets of that animation
        // skip the pose and only pick up the shared trail.
        if (!this.skipPaintCache) {
            if (!instance.trailMap.containsKey(this.animation.width)) {
                // cache the pose once at the origin, unit scale and no rotation
                this.savedPosition.set(this.position);
                this.position.set(Vector22.ZERO);
                this.savedScaleX = this.getScaleX();
                final float rotation = this.rotation;
                this.setScale(1.0f);
                this.rotation = 0.0f;
                instance.trailMap.put(this.animation.width, this);
                this.animation.onActiveChanged(this.isEnergyBallType);
                this.rotation = rotation;
                this.position.set(this.savedPosition);
                this.setScale(this.savedScaleX);
            } else {
                if (Logger.debugMode) {
                    Logger2.showValue("SavedSkeletonUpdates", ++GameScene.getInstance().savedSkeletonUpdates);
                }
                if (this.trailEffect == null) {
                    this.trailData = (TrailParams) CollisionWorld.getInstance().pathMap.get(this.spawnState.frameCount);
                    if (this.trailData != null) {
                        this.trailEffect = TrailManager.obtainTrail(this.trailData, this);
                    }
                }
            }
        } else {
            // Directly drawn bullets update their own skeleton with the entity scale on the root
            // bone.
            this.animation.nativeHandle.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
            this.animation.onActiveChanged(this.isEnergyBallType);
        }
        this.updateFlip();
        this.updateCollision();
        this.checkForRemove();
        if (this.lifeTimer != null && this.lifeTimer.advance(deltaTime)) {
            this.lifeTimer.stop();
            this.destroyBullet(false);
        }
        if (!this.fromPlayer && GameplayView.levelWorld.getPlayer().isDeflectorActive()) {
            final ChildEntity j = GameplayView.levelWorld.getPlayer();
            // Compares squared distances to avoid a square root; a radius of 50 means within 2500.
            if (GeometryUtils.squaredDistancePoints(this.position, j.deflectorCenter) < j.deflectorRadius * j.deflectorRadius) {
                // setReflected sets its own velocity and speed when HP is above zero, so it must
                // run before the push-out values below or they would be overwritten.
                this.setReflected();
                // The new velocity is the direction from the deflector centre to the bullet, so it
                // is pushed outward at deflectorSpeed.
                this.velocity = GeometryUtils.directionPoints(j.deflectorCenter, this.position);
                this.movementSpeed = j.deflectorSpeed;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void setReflected() {
        super.setReflected();
        // A bullet with no HP left keeps what the base class set. Otherwise it starts the 0.5
        // spin-out timer, moves 3.5 per update along y at speed 1 and joins the player side with a
        // player collision tag.
        if (this.currentHP > 0.0f) {
            (this.reflectTimer = new FrameTimer(0.5f)).restart();
            this.velocity.x = 0.0f;
            this.velocity.y = 3.5f;
            this.movementSpeed = 1.0f;
            CollisionWorld.removals.add(this);
            this.fromPlayer = true;
            if (this.collision != null) {
                this.collision.setCollisionTag("playerBullet");
            }
        }
    }

    static {
        sawLeftId = GameUtils.idOf("saw_left");
        sawRightId = GameUtils.idOf("saw_right");
        enemyBullet11Id = GameUtils.idOf("enemyBullet11");
        // 100 floats hold up to 20 vertices of 5 floats for one cached slot mesh.
        CustomBullet.tempVertices = new float[100];
    }
}
