/*
 * Runs a configurable beat-'em-up enemy. Map attributes and a static per-skeleton damage table set
 * its ranges, speeds, damage and the named behaviour sequences it cycles through. Each frame,
 * updateBehaviour checks isUpdateAllowed, moves the enemy along the ground against walls and
 * deadly floors, asks the EnemyStateManager for the next state and fires any queued air-strike
 * missiles. Hits arrive through onCollision and onCollisionBodyToBody and pass through onDamaged
 * (shield and facing rules) to applyDamageFrom or applyDamage, then on to hurt, knock-back or
 * death in the state manager and to HP-threshold switches. The static mixing and damage tables are
 * shared by every instance until resetStaticData clears them; initDamageTable must run before
 * loadConfig, and threshold switches stay inactive until onCreatedAllObjects has run
 * loadHpSwitches.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ResourceBase;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MarkerMissileGenerator;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import app.water.WaterSurface;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyState;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAttack;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldDash;
import com.taltavik.newgameproject.beatemup.gui.PlayerHelpViewController;
import com.taltavik.newgameproject.beatemup.gui.PlayerUpgradeViewController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import util.PropertyMap;

public class EnemyBeatEmUp extends EnemyCustomAnim {
    /**
     * Animation mix table that loadMixing reads from the CSV on first use and then reuses for
     * every later instance; resetStaticData sets it back to null so the next enemy reloads it.
     */
    public static DictionaryKeyValue<String, String> mixingConfig = null;
    /**
     * Maps a skeleton file name to "damage" or "damage-dashDamage"; loadConfig looks the skeleton
     * up here and overrides the attribute values with the table's.
     */
    public static DictionaryKeyValue<String, String> damageTable = null;
    /**
     * Horizontal offsets that the air strike adds to its origin for every missile after the first,
     * drawn through xOffsetPool.
     */
    public static Float[] xOffsets = {-500.0f, -300.0f, 0.0f, 300.0f, 500.0f};
    /**
     * Vertical offsets that the air strike subtracts from its origin y, drawn through yOffsetPool;
     * with y growing downward, they place missiles above the marked spot.
     */
    public static Float[] yOffsets = {0.0f, 300.0f, 400.0f, 500.0f, 600.0f};
    /**
     * The pools are static, so all enemies with an air strike share one sequence of offsets.
     */
    public static NumberPool<Float> xOffsetPool = new NumberPool<>(xOffsets);
    public static NumberPool<Float> yOffsetPool = new NumberPool<>(yOffsets);
    public boolean isBombDropping;
    public boolean isWeaponDropping;
    public boolean isBoomerang;
    public String entryBulletSpawnerName;
    public boolean holdsLeftSlot;
    public boolean holdsRightSlot;
    /**
     * Pixel length of the drawn sniper laser; paint recomputes it each frame, limited to 2500 and
     * cut short at the nearest wall or the player.
     */
    public int laserLength;
    public boolean hasLaser;
    /**
     * Optional "laughBone"; updateBehaviour rescales it each frame so that its Y scale follows
     * facingDirection.
     */
    public Bone laughBone;
    /**
     * Set by onCollisionBodyToBody when the player's body overlaps this one; updateBehaviour reads
     * it to stop forward movement toward the player and clears it after the state change.
     */
    public boolean touchingPlayer;
    /**
     * Expanded state names, such as strafe, strafe, attack, that nextAttackState walks through
     * cyclically while the player is in attack range.
     */
    public ArrayList attackSequence;
    /**
     * Expanded state names that nextChargeState walks through cyclically while the player is in
     * charge range.
     */
    public ArrayList chargeSequence;
    public boolean useJumpCharge;
    public boolean hasShield;
    public boolean hasAirStrike;
    public boolean dropsExplosiveMine;
    public boolean dropsFireMine;
    public Vector22 grabPosition;
    /**
     * Absolute base X scale of laughBone, captured on the first frame while it is still zero and
     * then used as the fixed magnitude for both scale axes.
     */
    public float laughBoneOffset;
    public String entryAnim;
    /**
     * True for the current frame when the locked camera edge stops movement in the moving
     * direction.
     */
    public boolean atScreenEdge;
    /**
     * Set by the first paint; isInMeleeRange refuses melee inside the active bounds until the
     * enemy has been drawn at least once.
     */
    public boolean wasPainted;
    /**
     * Set by playImpactEffect and cleared only by clearImpactFlag; while it is set,
     * isAnimationReady returns false.
     */
    public boolean impactPending;
    /**
     * Lower-cased step names from "updateInSequence"; isUpdateAllowed compares them with the
     * actions requested by the help and upgrade screens, and the default "invalid" is the single
     * entry when the attribute is absent.
     */
    public ArrayList updateSequence;
    public Vector22 laserHitPoint;
    public float attackRange;
    public boolean laserHitSomething;
    public float shootRange;
    /**
     * Only created for snipers; it spans shootRange between +45 and -45 degrees and decides
     * rangeType 2 in canAttack.
     */
    public Range sniperRange;
    public float chargeRange;
    public float patrolRange;
    public float chargeSpeed;
    public float dashSpeed;
    public boolean isStunned;
    public float strafeSpeed;
    public boolean hasChildSpawner;
    public float knockBackSpeed;
    public boolean skipMove;
    public float knockBackSpeedY;
    public MeleeWeapons meleeWeapon;
    public boolean breakableObjectEntry;
    public Boomerang boomerang;
    public float breakRadius;
    public boolean isJumpShooter;
    /**
     * Reset at the start of each allowed updateBehaviour and set by animation event 10, so it only
     * reports an event fired during the current frame.
     */
    public boolean attackEventFired = false;
    /**
     * Cursor into attackSequence; advanceAttackIndex wraps it to zero past the end.
     */
    public int attackIndex = 0;
    public int chargeIndex = 0;
    // 0: attack-range sequence, 1: charge-range sequence, 3: none
    public int lastStateKind = 0;
    public boolean deallocating = false;
    public boolean isFlying = false;
    public boolean isRollingEnemy = false;
    /**
     * Number of missiles already fired in the current air-strike batch; it returns to zero once it
     * reaches MarkerMissileGenerator.spawnBatch.
     */
    public int missileCount = 0;
    /**
     * Player position captured when the first missile of a batch fires; every later missile of
     * that batch scatters around it.
     */
    public Vector22 missileOrigin = new Vector22();
    public boolean shootAfterEntry = false;
    /**
     * Amount of the most recent hit taken through applyDamageFrom, before damageTakenMultiplier is
     * applied.
     */
    public float lastDamage = 0;
    public Rect attackRect;
    public Rect chargeRect;
    public Rect patrolRect;
    public Rect shootRect;
    /**
     * Limits attack sounds: playAttackSound plays only while it is stopped and then starts it, and
     * updateBehaviour stops it again after 0.4.
     */
    public Timer hitCooldown;
    public ArrayList entities;
    /**
     * When it elapses, updateBehaviour clears acidHitList, so each acid body can hit again once
     * per cooldown window.
     */
    public Timer acidCooldown;
    /**
     * Acid bodies that have already damaged this enemy in the current acid cooldown window.
     */
    public ArrayList acidHitList;
    public EnemyStateManager stateManager;
    public Timer missileTimer;
    public Timer rollTimer;
    /** Ground ahead and not held back at the locked view's edge; the states' moveStep needs it. */
    public boolean canWalkAhead = true;
    /** Set once the enemy is counted by ScoreManager.registerEnemy. */
    public boolean isScoreRegistered;
    /** The "shoot" bone: the sniper laser starts there and boomerangs are thrown from it (muzzle). */
    public Bone shootBone;
    public Bone muzzle;
    /** The patrol centre and the point the walk back heads for: the same point as renderPos. */
    public Vector22 spawnPoint;
    public Vector22 originalPosition;
    /** HP thresholds of "hpSwitchToActivate", highest first, and the switch each one activates. */
    public ArrayList hpThresholds;
    /**
     * Maps each Float threshold from hpThresholds to the entity looked up by name; the same Float
     * objects serve as list entries and keys.
     */
    public DictionaryKeyValue hpThresholdSwitches;

    /**
     * Builds the enemy from map data; the order matters because loadConfig needs damageTable
     * filled, and the collision type depends on isFlying, which loadConfig sets.
     */
    public EnemyBeatEmUp(SkeletonResources skeletonResources, MapObjectData entityMapInfo) {
        super(skeletonResources, entityMapInfo);
        this.ID = 435;
        initDamageTable();
        loadConfig(entityMapInfo.attributes);
        loadMixing();
        // spawnPoint and originalPosition refer to the same Vector22 object as renderPos, so
        // shifting renderPos in updateFromParent moves all three.
        this.renderPos = new Vector22(this.position);
        this.spawnPoint = this.originalPosition = this.renderPos;
        this.gravity = 1.0f;
        this.maxVelocityY = 30.0f;
        this.attackRect = new Rect();
        this.chargeRect = new Rect();
        this.patrolRect = new Rect();
        this.shootRect = new Rect();
        // Flying enemies test every spine part for collisions; grounded enemies use an
        // axis-aligned box, which checkWallAhead and computeDistanceToBottom read through
        // aabbCollision.
        if (this.isFlying) {
            this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
            this.collision.spineCollision.checkAllParts = true;
        } else {
            this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        }
        this.collision.setCollisionLayer("enemyLayer");
        initBones();
        this.hitCooldown = new Timer(0.4f);
        this.entities = new ArrayList();
        // The enemy is registered for resets here, before stateManager is assigned below, so reset
        // checks stateManager for null.
        PolygonMap.getInstance().addResetEntity(this);
        this.acidCooldown = new Timer(1.5f);
        this.acidHitList = new ArrayList();
        this.stateManager = new EnemyStateManager(this);
        this.missileTimer = new Timer(0.15f);
        // A weapon-dropping enemy carries a MeleeWeapons child from the start; dropWeapon later
        // detaches and throws it.
        if (this.isWeaponDropping) {
            spawnMeleeWeapon();
        }
        // rollTimer exists only for rolling enemies; updateBehaviour checks isRollingEnemy before
        // touching it.
        if (this.isRollingEnemy) {
            this.rollTimer = new Timer(5.0f);
        }
        // Only enemies that can be hurt are counted toward room scoring; isScoreRegistered records
        // that the count happened.
        if (LevelInfo.isRoomsActive() && !this.isImmune) {
            ScoreManager.registerEnemy(this);
            this.isScoreRegistered = true;
        }
    }

    // Probes for a wall in the given direction; clamps the position against it and returns false when blocked.
    private boolean checkWallAhead(float direction) {
        Collision box = this.collision.aabbCollision.getCollisionAt(0);
        float width = box.getWidth();
        // halfHeight is positive because bottom lies below top in y; with top 100 and bottom 200
        // it is 50.
        float halfHeight = (box.getBottom() - box.getTop()) / 2.0f;
        float frontOffset = (width / 2.0f) * direction;
        // The probe starts at the front edge of the box and adds the horizontal velocity in the
        // probed direction.
        float probeX = this.position.x + frontOffset + (this.velocity.x * direction);
        float probeY = box.getTop() + halfHeight + this.velocity.y;
        // Up to three probe heights are tried, the next only when the previous finds nothing: the
        // box middle, 0.8 of the half height higher, then 0.55 lower. With top 100, bottom 200 and
        // no vertical speed, these are y 150, 110 and 177.5.
        CollisionPoly collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, probeY, CollisionPoly.solidMask);
        if (collisionPolyWithMask == null) {
            collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, probeY - (halfHeight * 0.8f), CollisionPoly.solidMask);
        }
        if (collisionPolyWithMask == null) {
            collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, probeY + (halfHeight * 0.55f), CollisionPoly.solidMask);
        }
        // Passable, one-way, ladder, slope and trigger polygons never block; a deadly solid
        // polygon applies fall death and reports the way as open.
        if (collisionPolyWithMask != null && !collisionPolyWithMask.isPassable && !collisionPolyWithMask.isOneWay && !collisionPolyWithMask.isLadder && !collisionPolyWithMask.isSlope && !collisionPolyWithMask.isTrigger) {
            if (collisionPolyWithMask.isDeadly) {
                applyFallDeath();
                return true;
            }
            // wallX is the polygon edge nearest the enemy at the polygon's spareFloatC height. If
            // the front edge is already past it, the enemy is pushed back: direction 1, width 60,
            // x 495 and wallX 520 give front 525 > 520, so x becomes 490.
            float wallX = Utility.nearestEdgeX(collisionPolyWithMask.getIntersectionsAtY(collisionPolyWithMask.spareFloatC), this.position.x);
            if ((this.position.x + frontOffset) * direction > direction * wallX) {
                this.position.x = wallX - frontOffset;
                return false;
            }
        }
        return true;
    }

    public static void resetStaticData() {
        mixingConfig = null;
        damageTable = null;
    }

    /**
     * Looks for a deadly floor under the enemy's bottom edge, including this frame's vertical
     * speed, so the enemy dies on the frame it would land on the hazard.
     */
    private void checkFloorHazard() {
        float floorY = this.position.y + this.distanceFromCenterToBottom + this.velocity.y;
        CollisionPoly collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(this.position.x, floorY, CollisionPoly.solidMask);
        if (collisionPolyWithMask == null) {
            // Falls back to probes 22.5 units to the right and then to the left when nothing is
            // found directly below the centre.
            collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(this.position.x + 22.5f, floorY, CollisionPoly.solidMask);
            if (collisionPolyWithMask == null) {
                collisionPolyWithMask = PolygonMap.getInstance().getCollisionPolyWithMask(this.position.x - 22.5f, floorY, CollisionPoly.solidMask);
            }
        }
        if (collisionPolyWithMask != null && collisionPolyWithMask.isDeadly) {
            applyFallDeath();
        }
    }

    @Override
    public void updateBehaviour() {
        // The roll timer advances before the isUpdateAllowed check, so it keeps counting while
        // other updates are held back.
        if (this.isRollingEnemy && this.rollTimer.isEnabled() && this.rollTimer.update()) {
            this.rollTimer.stop();
        }
        if (!isUpdateAllowed()) {
            return;
        }
        this.attackEventFired = false;
        // Flips the skeleton before animating so that bones and collision follow the current
        // facing.
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
        this.collision.update();
        if (this.laughBone != null) {
            if (this.laughBoneOffset == 0.0f) {
                this.laughBoneOffset = Math.abs(this.laughBone.getScaleX());
            }
            // The Y scale takes the facing sign and both axes double the captured base; a base of
            // 0.5 facing left gives scale X 1 and scale Y -1.
            this.laughBone.setScaleY((this.laughBoneOffset * this.facingDirection) * 2.0f);
            this.laughBone.setScaleX(Math.abs(this.laughBoneOffset * 2.0f));
        }
        // Recomputed after the collision update so gravity and floor probes use this frame's box
        // bottom.
        this.distanceFromCenterToBottom = computeDistanceToBottom();
        int stateId = this.stateManager.currentState.stateId;
        // States 8 and 11 and flying enemies skip ground movement entirely; state 10 and skipMove
        // keep movement but skip gravity.
        if (stateId != 8 && !this.isFlying && stateId != 11) {
            if (stateId != 10 && !this.skipMove) {
                GameObjectUtils.applyGravity(this);
            }
            moveAlongGround();
            checkFloorHazard();
        }
        if (!this.isFlying) {
            // hasGroundAhead decides whether a walking enemy may step forward; flying enemies are
            // always allowed to.
            this.canWalkAhead = GameObjectUtils.hasGroundAhead(this);
        } else {
            this.canMoveForward = true;
            this.canWalkAhead = true;
        }
        // While grounded, moving toward the player and outside state 18, the enemy stops pushing
        // forward once the bodies touch.
        if (isMovingTowardPlayer() && this.isOnGround && this.stateManager.currentState.stateId != 18) {
            this.canMoveForward = this.canMoveForward && !this.touchingPlayer;
        }
        this.atScreenEdge = false;
        if (CameraController.isLocked()) {
            // With the camera locked, an enemy within twice offsetX of the right or left view edge
            // may not walk further outward.
            if ((this.right >= CameraController.getRight() - (GameManager.offsetX * 2.0f) && this.movingDirection == 1) || (this.left <= CameraController.getLeft() + (GameManager.offsetX * 2.0f) && this.movingDirection == -1)) {
                this.canWalkAhead = false;
                this.atScreenEdge = true;
            }
        }
        // The state manager chooses the next state only after canWalkAhead, canMoveForward and
        // atScreenEdge are updated for this frame.
        this.stateManager.changeToNextState();
        // Cleared here so the flag reflects only contacts reported since this update.
        this.touchingPlayer = false;
        // A held slot is released once the enemy, outside state 3, is more than 250 units
        // from the player. The slot kind must match the kind the enemy took: rolling, then flying,
        // then plain.
        if (this.holdsLeftSlot && this.stateManager.currentState.stateId != 3) {
            PlayerBeatEmUp playerBeatEmUp = (PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer();
            if (Utility.distance(this.position, ViewGameplay.playerQuery.getPlayer().position) > 250.0f) {
                this.holdsLeftSlot = false;
                if (this.isRollingEnemy) {
                    playerBeatEmUp.freeLeftRollingSlot();
                } else if (this.isFlying) {
                    playerBeatEmUp.freeLeftFlyingSlot();
                } else {
                    playerBeatEmUp.freeLeftSlot();
                }
            }
        }
        if (this.holdsRightSlot && this.stateManager.currentState.stateId != 3) {
            PlayerBeatEmUp playerBeatEmUp2 = (PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer();
            if (Utility.distance(this.position, ViewGameplay.playerQuery.getPlayer().position) > 250.0f) {
                this.holdsRightSlot = false;
                if (this.isRollingEnemy) {
                    playerBeatEmUp2.freeRightRollingSlot();
                } else if (this.isFlying) {
                    playerBeatEmUp2.freeRightFlyingSlot();
                } else {
                    playerBeatEmUp2.freeRightSlot();
                }
            }
        }
        if (this.hitCooldown.update()) {
            this.hitCooldown.stop();
        }
        // Each time the acid cooldown elapses, every acid body becomes able to hit again.
        if (this.acidCooldown.update()) {
            this.acidHitList.clear();
        }
        // Flying enemies follow the moving platform the player stands on
        if (this.isFlying && ViewGameplay.playerQuery.getPlayer().groundPoly != null) {
            CollisionPoly collisionPoly = ViewGameplay.playerQuery.getPlayer().groundPoly;
            // Applies the platform owner's movement since its last step (position minus oldX and
            // oldY) so the flying enemy moves with it.
            if (collisionPoly.isMoving) {
                Vector22 point = this.position;
                point.x += collisionPoly.parentEntity.position.x - collisionPoly.parentEntity.oldX;
                point.y += collisionPoly.parentEntity.position.y - collisionPoly.parentEntity.oldY;
            }
        }
        int currentStateId = this.stateManager.currentState.stateId;
        // In states 21, 16, 11, 9, 15, 13 and 8 the current rotation is kept; in every other state
        // it snaps to 0 or 180 to match the facing.
        if (currentStateId != 21 && currentStateId != 16 && currentStateId != 11 && currentStateId != 9 && currentStateId != 15 && currentStateId != 13 && currentStateId != 8) {
            this.rotation = this.facingDirection == -1 ? 180 : 0;
        }
        // The view bounds shrink by twice offsetX horizontally; missiles that fall outside are
        // mirrored back inside.
        float maxX = CameraController.getRight() - (GameManager.offsetX * 2.0f);
        float minX = CameraController.getViewLeft() + (GameManager.offsetX * 2.0f);
        float maxY = CameraController.getBottom();
        float minY = CameraController.getTop();
        // Air strike: the first missile marks the player, the rest scatter around that spot inside the view
        if (this.missileTimer.update()) {
            if (this.missileCount > 0) {
                // Example: origin x 1000 with offset -500 gives 500; with minX 600 that is 100
                // outside, so the target becomes 700.
                float targetX = this.missileOrigin.x + xOffsetPool.getNext().floatValue();
                float targetY = this.missileOrigin.y - yOffsetPool.getNext().floatValue();
                if (targetX < minX) {
                    targetX = minX + Math.abs(targetX - minX);
                } else if (targetX > maxX) {
                    targetX = maxX - Math.abs(targetX - maxX);
                }
                if (targetY < minY) {
                    targetY = minY + Math.abs(targetY - minY);
                } else if (targetY > maxY) {
                    targetY = maxY - Math.abs(targetY - maxY);
                }
                MarkerMissileGenerator.getInstance().spawn(targetX, targetY, false, 0.0f);
            } else {
                this.missileOrigin.x = ViewGameplay.playerQuery.getPlayer().position.x;
                this.missileOrigin.y = ViewGameplay.playerQuery.getPlayer().position.y;
                MarkerMissileGenerator.getInstance().spawn(ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y, false, 0.0f);
            }
            // Each timer tick fires one missile; restartMissileTimer begins a batch, and the timer
            // stops when spawnBatch missiles have fired.
            int nextCount = this.missileCount + 1;
            this.missileCount = nextCount;
            if (nextCount >= MarkerMissileGenerator.spawnBatch) {
                this.missileCount = 0;
                this.missileTimer.stop();
            }
        }
    }

    /**
     * Throws the carried weapon at the player, detaches it and lets it remain after landing; with
     * no weapon nothing happens, so repeated calls are harmless.
     */
    public void dropWeapon() {
        MeleeWeapons meleeWeapons = this.meleeWeapon;
        if (meleeWeapons != null) {
            meleeWeapons.throwAtPlayer();
            this.meleeWeapon.breakFromParent();
            this.meleeWeapon.stayAfterLand = true;
            this.meleeWeapon = null;
        }
    }

    /**
     * Maps sequence names to the state manager's states; names must match exactly, and any other
     * name gives null.
     */
    public final EnemyState getStateByName(String stateName) {
        switch (stateName) {
            case "attack":
                return this.stateManager.findState(4);
            case "charge":
                return this.stateManager.findState(3);
            case "strafe":
                return this.stateManager.findState(7);
            case "dash":
                return this.stateManager.findState(18);
            case "taunt":
                return this.stateManager.findState(5);
            case "stand":
                return this.stateManager.findState(20);
            default:
                return null;
        }
    }

    /**
     * Returns the state named at attackIndex and moves to the next entry. An unknown name returns
     * null and leaves the index unchanged; in every case lastStateKind marks the attack sequence
     * as last used.
     */
    public EnemyState nextAttackState() {
        EnemyState stateByName = getStateByName((String) this.attackSequence.get(this.attackIndex));
        if (stateByName != null) {
            advanceAttackIndex();
        }
        this.lastStateKind = 0;
        return stateByName;
    }

    /**
     * When the attack sequence sits between two consecutive "attack" entries, the charge state is
     * returned straight away and neither the charge index nor lastStateKind changes.
     */
    public EnemyState nextChargeState() {
        String stateName = (String) this.chargeSequence.get(this.chargeIndex);
        if (isRepeatingAttack()) {
            return getStateByName("charge");
        }
        EnemyState stateByName = getStateByName(stateName);
        if (stateByName != null) {
            advanceChargeIndex();
        }
        this.lastStateKind = 1;
        return stateByName;
    }

    /**
     * True when the attack entry just consumed and the one at attackIndex are both "attack",
     * ignoring case; at index 0 it is false, so the wrap from the end is not checked.
     */
    public final boolean isRepeatingAttack() {
        int index = this.attackIndex;
        return index > 0 && ((String) this.attackSequence.get(index - 1)).equalsIgnoreCase("attack") && ((String) this.attackSequence.get(this.attackIndex)).equalsIgnoreCase("attack");
    }

    /**
     * If the given state is the one the last-used sequence expects next, that sequence advances
     * and true is returned, so a state entered by other means still counts as a step.
     */
    public boolean consumeMatchingState(EnemyState enemyState) {
        if (this.lastStateKind == 3) {
            return false;
        }
        // lastStateKind 0 reads attackSequence at attackIndex; any other value except 3 reads
        // chargeSequence at chargeIndex.
        EnemyState stateByName = getStateByName((String) (this.lastStateKind == 0 ? this.attackSequence : this.chargeSequence).get(this.lastStateKind == 0 ? this.attackIndex : this.chargeIndex));
        if (stateByName == null || !stateByName.equals(enemyState)) {
            return false;
        }
        if (this.lastStateKind == 0) {
            advanceAttackIndex();
        } else {
            advanceChargeIndex();
        }
        return true;
    }

    public void applyDamage(float amount) {
        // HP drops by amount times damageTakenMultiplier and is floored at zero; with a multiplier
        // of 0.5, a hit of 20 removes 10.
        float newHP = this.currentHP - (this.damageTakenMultiplier * amount);
        this.currentHP = newHP;
        if (newHP < 0.0f) {
            this.currentHP = 0.0f;
        }
        // The amount 999 is what fall death and water pass in; it skips the HUD notice and the
        // floating damage number.
        if (amount != 999.0f) {
            HUDManagerBeatEmUp.onEnemyDamaged();
            String text = "-" + (int) amount;
            Vector22 point = this.position;
            float textX = point.x;
            float textY = point.y - (this.collision.getHeight() / 2.0f);
            // The floating number starts at the damageCountBone when it exists, otherwise half the
            // collision height above the position.
            Bone bone = this.damageCountBone;
            if (bone != null) {
                textX = bone.getWorldX();
                textY = this.damageCountBone.getWorldY();
            }
            PolygonMap.getInstance().addText(text, 1500, new Vector22(textX, textY), new Vector22(PlatformService.random(-1, 1), -4.0f), 255, 19, 19);
        }
        // Thresholds are checked here too, because this path does not go through onDamaged.
        checkSwitchThresholds();
    }

    public final void applyDamageFrom(GameEntity entity, float amount) {
        // Hits from entities with ID 432 do not notify the HUD; a null entity does not notify it
        // either.
        if (entity != null && entity.ID != 432) {
            HUDManagerBeatEmUp.onEnemyDamaged();
        }
        float newHP = this.currentHP - (this.damageTakenMultiplier * amount);
        this.currentHP = newHP;
        this.lastDamage = amount;
        if (newHP < 0.0f) {
            this.currentHP = 0.0f;
        }
        PolygonMap.getInstance().addText("-" + (int) amount, 1500, new Vector22(this.position.x, this.position.y - (this.collision.getHeight() / 2.0f)), new Vector22(PlatformService.random(-1, 1), -4.0f), 255, 19, 19);
        // A survivor is hurt or knocked back depending on the size of the hit; reaching zero HP
        // always means knock-back.
        if (this.currentHP > 0.0f) {
            chooseKnockBackOrHurt(amount);
        } else {
            this.stateManager.knockBack();
        }
    }

    /**
     * Wraps to zero after the last entry: with three entries, index 2 advances to 0.
     */
    public final void advanceAttackIndex() {
        this.attackIndex++;
        if (this.attackIndex > this.attackSequence.size() - 1) {
            this.attackIndex = 0;
        }
    }

    public final void advanceChargeIndex() {
        this.chargeIndex++;
        if (this.chargeIndex > this.chargeSequence.size() - 1) {
            this.chargeIndex = 0;
        }
    }

    /**
     * Reads all tuning values from the map attributes, with string defaults, then builds the
     * behaviour sequences and applies the damage table. Malformed numbers would throw from the
     * parse calls.
     */
    public final void loadConfig(PropertyMap dictionaryKeyValue) {
        this.isWeaponDropping = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isWeaponDroppingEnemy", "false"));
        this.attackRange = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("attackRange", "150"));
        this.chargeRange = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("chargeRange", "1000"));
        this.patrolRange = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("patrolRange", "300"));
        this.shootRange = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("shootRange", "0"));
        this.movementSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("patrolSpeed", "3"));
        this.strafeSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("strafeSpeed", "3"));
        this.chargeSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("chargeSpeed", "6"));
        this.dashSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("dashSpeed", "10"));
        this.knockBackSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("knockBackSpeed", "10"));
        this.knockBackSpeedY = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("knockBackSpeedY", "8"));
        this.entryAnim = (String) dictionaryKeyValue.getOrDefault("entryAnim", this.isWeaponDropping ? "weapon_entry" : "entry");
        this.damage = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("damage", "1"));
        this.dashDamage = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("dashDamage", "5"));
        this.attackSequence = new ArrayList();
        this.chargeSequence = new ArrayList();
        this.useJumpCharge = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("useJumpCharge", "false"));
        this.hasShield = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("hasShield", "false"));
        this.isFlying = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isFlying", "false"));
        this.isSniper = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isSniper", "false"));
        this.hasAirStrike = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("hasAirStrike", "false"));
        this.dropsExplosiveMine = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("dropExplosiveMine", "false"));
        this.dropsFireMine = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("dropFireSpawningMine", "false"));
        this.isRollingEnemy = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isRollingEnemy", "false"));
        this.breakableObjectEntry = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("breakableObjectEntry", "false"));
        this.breakRadius = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("breakRadius", "300"));
        this.isJumpShooter = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isJumpShooter", "false"));
        this.isBombDropping = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isBombDroppingEntry", "false"));
        this.isBoomerang = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isBoomerangEnemy", "false"));
        this.entryBulletSpawnerName = (String) dictionaryKeyValue.getOrDefault("entryBulletSpawnerName", "");
        this.shootAfterEntry = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("shootAfterEntry", "false"));
        // Prepares the shared missile pool as soon as any enemy with an air strike is configured.
        if (this.hasAirStrike) {
            MarkerMissileGenerator.getInstance().initPool();
        }
        // Snipers aim their target bones at the player and get the cone range used by canAttack
        // and paintDebug.
        if (this.isSniper) {
            this.spawnerTargettingPlayer = true;
            this.rotateTargetBone = true;
            initTargetBones();
            this.sniperRange = new Range(this.shootRange, 45.0f, -45.0f, this);
        }
        // Flying enemies get damage 5, which a damage table entry for their skeleton replaces
        // further below.
        if (this.isFlying) {
            this.damage = 5.0f;
        }
        // Behaviour entries are "name*count"; a missing count means one
        String[] attackEntries = ((String) dictionaryKeyValue.getOrDefault("attackRangeBehaviour", "strafe*2,attack*1")).split(",");
        // "strafe*2,attack*1" expands to strafe, strafe, attack; a count of 0 adds nothing for
        // that entry.
        for (int i = 0; i < attackEntries.length; i++) {
            String[] entryParts = attackEntries[i].split("\\*");
            if (entryParts.length > 1) {
                for (int j = 0; j < Integer.parseInt(entryParts[1]); j++) {
                    this.attackSequence.add(entryParts[0]);
                }
            } else {
                this.attackSequence.add(entryParts[0]);
            }
        }
        // The default "taunt*1,charge" expands to taunt, charge.
        String[] chargeEntries = ((String) dictionaryKeyValue.getOrDefault("chargeRangeBehaviour", "taunt*1,charge")).split(",");
        for (int i = 0; i < chargeEntries.length; i++) {
            String[] entryParts = chargeEntries[i].split("\\*");
            if (entryParts.length > 1) {
                for (int j = 0; j < Integer.parseInt(entryParts[1]); j++) {
                    this.chargeSequence.add(entryParts[0]);
                }
            } else {
                this.chargeSequence.add(entryParts[0]);
            }
        }
        this.updateSequence = new ArrayList();
        String[] sequenceEntries = ((String) this.entityMapInfo.attributes.getOrDefault("updateInSequence", "invalid")).split(",");
        for (int i = 0; i < sequenceEntries.length; i++) {
            this.updateSequence.add(sequenceEntries[i].toLowerCase());
        }
        // The table key is the last segment of the skeleton path. An entry of "10-10" sets damage
        // 10 and dashDamage 10; a single value such as "5" sets damage only and keeps dashDamage.
        String[] pathParts = this.skeletonResources.path.split("/");
        String skeletonName = pathParts[pathParts.length - 1];
        String damageValues = damageTable.get(skeletonName);
        if (damageValues != null) {
            String[] damageParts = damageValues.split("-");
            this.damage = Float.parseFloat(damageParts[0]);
            if (damageParts.length > 1) {
                this.dashDamage = Float.parseFloat(damageParts[1]);
            }
        }
        Debug.print("done");
    }

    /**
     * shootBone and muzzle refer to the same bone, or both are null when the skeleton has no
     * "shoot" bone.
     */
    public final void initBones() {
        this.laughBone = this.animation.spineSkeleton.skeleton.findBone("laughBone");
        this.shootBone = this.animation.spineSkeleton.skeleton.findBone("shoot");
        this.muzzle = this.shootBone;
    }

    public boolean isPlayerInFront() {
        // True when the player lies on the facing side; when both x values are equal, signum is 0
        // and the result is false.
        return Math.signum(ViewGameplay.playerQuery.getPlayer().position.x - this.position.x) == ((float) this.facingDirection);
    }

    public boolean isAttacking() {
        int stateId = this.stateManager.currentState.stateId;
        return stateId == 4 || stateId == 16;
    }

    /**
     * Counts as flying only when the name does not contain "Drone".
     */
    public boolean isFlyingEnemy() {
        return this.isFlying && !this.name.contains("Drone");
    }

    public boolean isMovingTowardPlayer() {
        return Math.signum(ViewGameplay.playerQuery.getPlayer().position.x - this.position.x) == ((float) this.movingDirection);
    }

    /**
     * rangeType 0 checks melee range, 1 charge range and 2 shooting range. Every type is false
     * outside the active bounds or once the player has no HP left.
     */
    public boolean canAttack(float range, int rangeType) {
        if (Utility.isInsideRect(this, PolygonMap.activeBounds)) {
            if (ViewGameplay.playerQuery.getPlayer().currentHP <= 0.0f) {
                return false;
            }
            if (rangeType == 0) {
                return this.isFlying ? isInRange(range) : isInMeleeRange(range);
            }
            if (rangeType == 2) {
                // Flying, air-strike, spawner and jump-shooting enemies shoot within a radius. A
                // sniper shoots inside its cone, and other enemies inside the melee band, but only
                // while the player is in neither charge nor attack range, so closer behaviours
                // come first.
                return this.isFlying ? isInRange(range) : (this.hasAirStrike || this.hasChildSpawner || this.isJumpShooter) ? isInRange(range) : this.isSniper ? this.sniperRange.contains(ViewGameplay.playerQuery.getPlayer().position, this.facingDirection == -1) && !canAttack(this.chargeRange, 1) && !canAttack(this.attackRange, 0) : isInMeleeRange(range) && !canAttack(this.chargeRange, 1) && !canAttack(this.attackRange, 0);
            }
            // With state 14 present, or when flying, charge range is a radius in front of the
            // enemy.
            if (rangeType == 1 && (this.stateManager.getState(14) != null || this.isFlying)) {
                return isInRange(range);
            }
            GameEntity entity = this;
            // Otherwise the player must be in front, within range horizontally and within half the
            // collision height vertically, with the enemy grounded or flying.
            return (entity.isOnGround || this.isFlying) && isPlayerInFront() && Math.abs(entity.position.x - ViewGameplay.playerQuery.getPlayer().position.x) <= range && Math.abs(this.position.y - ViewGameplay.playerQuery.getPlayer().position.y) < this.collision.getHeight() / 2.0f;
        }
        return false;
    }

    /**
     * Unlike canAttack, this ignores facing, so the player may be on either side.
     */
    public boolean isInMeleeRange(float range) {
        if (!this.wasPainted && Utility.isInsideRect(this, PolygonMap.activeBounds)) {
            return false;
        }
        GameEntity entity = this;
        return (entity.isOnGround || this.isFlying) && Math.abs(entity.position.x - ViewGameplay.playerQuery.getPlayer().position.x) <= range && Math.abs(this.position.y - ViewGameplay.playerQuery.getPlayer().position.y) < this.collision.getHeight() / 2.0f;
    }

    public boolean isInRange(float range) {
        // A radius test that also requires the player to be in front and the enemy to be grounded
        // or flying.
        return (this.isOnGround || this.isFlying) && isPlayerInFront() && Utility.distance(this.position, ViewGameplay.playerQuery.getPlayer().position) < range;
    }

    public boolean isInEntryState() {
        return this.stateManager.currentState.stateId == 12;
    }

    public void faceTowardPlayer() {
        // Utility.sign sets the facing from the horizontal offset to the player.
        this.facingDirection = Utility.sign(ViewGameplay.playerQuery.getPlayer().position.x - this.position.x);
    }

    /**
     * Pushes the enemy upward and inflicts the 999 sentinel damage, then hands it to the state
     * manager's death once HP is zero. Immune enemies are skipped entirely.
     */
    public void applyFallDeath() {
        if (this.isImmune) {
            return;
        }
        this.velocity.y = -20.0f;
        // The damage is skipped only when HP is already negative and the enemy is in state 11.
        if (this.currentHP >= 0.0f || this.stateManager.currentState.stateId != 11) {
            applyDamage(999.0f);
            if (this.currentHP <= 0.0f) {
                this.currentHP = 0.0f;
                this.stateManager.die();
            }
        }
    }

    public void playImpactEffect() {
        int effectId = PlatformService.getStringId("enemyImpact" + PlatformService.random(1, 4));
        float playerX = ViewGameplay.playerQuery.getPlayer().position.x;
        float playerY = ViewGameplay.playerQuery.getPlayer().position.y;
        // The effect appears at the player's position with a random vertical jitter of up to 40,
        // mirrored when the player stands left of the enemy.
        VFX.createVFX(effectId, playerX, playerY + PlatformService.random(-40, 40), false, 1, 0.0f, 1.0f, ViewGameplay.playerQuery.getPlayer().position.x < this.position.x, this);
        this.impactPending = true;
        int stateId = this.stateManager.currentState.stateId;
        // A landed impact interrupts an ongoing attack (state 4) or shield dash (state 18) through
        // their setInterrupted flags.
        if (stateId == 4) {
            ((EnemyStateAttack) this.stateManager.getState(4)).setInterrupted(true);
        } else if (stateId == 18) {
            ((EnemyStateShieldDash) this.stateManager.getState(18)).setInterrupted(true);
        }
    }

    /**
     * Even and odd hit indices alternate between two sound effects.
     */
    public void playAttackSound(int hitIndex) {
        if (this.hitCooldown.isEnabled()) {
            return;
        }
        if (hitIndex % 2 == 0) {
            SoundManager.playEffect(230, false);
        } else {
            SoundManager.playEffect(231, false);
        }
        this.hitCooldown.start();
    }

    /**
     * Filled once per static lifetime; later instances reuse it until resetStaticData clears it.
     */
    public final void initDamageTable() {
        if (damageTable == null) {
            damageTable = new DictionaryKeyValue<>();
            damageTable.put("airstrikeCallingEnemy_skeleton", "5");
            damageTable.put("basicEnemy_skeleton", "5");
            damageTable.put("basicEnemy2_skeleton", "5");
            damageTable.put("basicEnemy3_skeleton", "5");
            damageTable.put("basicEnemy4_skeleton", "5");
            damageTable.put("basicJumpingEnemy_skeleton", "5");
            damageTable.put("machineGunJumpingEnemy_skeleton", "5");
            damageTable.put("basicJumpingEnemy2_skeleton", "5");
            damageTable.put("basicShieldEnemy_skeleton", "10-10");
            damageTable.put("basicShieldEnemy2_skeleton", "10-10");
            damageTable.put("basicBigGuyEnemy_skeleton", "15-15");
            damageTable.put("basicBigGuyEnemy2_skeleton", "15-15");
            damageTable.put("basicBigGuyShieldEnemy_skeleton", "15-15");
            damageTable.put("bigGuyMachineGunEnemy_skeleton", "15-15");
            damageTable.put("bigGuyMachineGunEnemy2_skeleton", "15-15");
            damageTable.put("bigGuyMachineGunEnemy2_skeleton", "15-15");
            damageTable.put("bigGuyShotGunEnemy_skeleton", "15");
            damageTable.put("bombDroppingEnemy_skeleton", "5");
            damageTable.put("boomerrangEnemy_skeleton", "5");
            damageTable.put("chaserBigGuyEnemy_skeleton", "15");
            damageTable.put("chaserEnemy_skeleton", "5");
            damageTable.put("chaserEnemy2_skeleton", "5");
            damageTable.put("dandaDroppingEnemy_skeleton", "5");
            damageTable.put("fireEnemy_skeleton", "5");
            damageTable.put("grenadeLauncherEnemy_skeleton", "5");
            damageTable.put("jumpShootingNinjaEnemy_skeleton", "5");
            damageTable.put("rollingEnemy_skeleton", "5");
            damageTable.put("sniperTargettingBigGuyEnemy_skeleton", "15");
            damageTable.put("sniperTargettingEnemy_skeleton", "15");
            damageTable.put("flyingSniperEnemy_skeleton", "15");
            damageTable.put("flyingAirstrikeEnemy_skeleton", "15");
            damageTable.put("flyingSniperEnemy_skeleton", "15");
            damageTable.put("flyingDroneFireGun_skeleton", "5");
            damageTable.put("fireDroppingDrone_skeleton", "15");
            damageTable.put("flyingDroneMachineGun_skeleton", "5");
            damageTable.put("basicEnemy_clown_skeleton", "5");
            damageTable.put("basicJumpingEnemy_clown_skeleton", "5");
            damageTable.put("basicBigGuyEnemy_clown_skeleton", "15");
            damageTable.put("bigGuyMachineGunEnemy_teddy_skeleton", "15");
            damageTable.put("machineGunJumpingEnemy_graveyard_skeleton", "5");
            damageTable.put("basicBigGuyEnemy_graveyard_skeleton", "15");
            damageTable.put("basicBigGuyEnemy_FishRobot_skeleton", "15");
            damageTable.put("basicShieldEnemy2_alien_skeleton", "15");
            damageTable.put("basicEnemy3_pirate_skeleton", "5");
            damageTable.put("bigGuyShotGunEnemy_whiteRobot_skeleton", "15");
            damageTable.put("machineGunJumpingEnemy_robot_skeleton", "5");
            damageTable.put("basicJumpingEnemy_robot_skeleton", "5");
            damageTable.put("basicShieldEnemy_robot_skeleton", "15");
            damageTable.put("bigGuyShotGunEnemy2_skeleton", "15");
            damageTable.put("basicBigGuyEnemy3_sword_skeleton", "15");
            damageTable.put("basicJumpingEnemy_coffin_skeleton", "5");
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag keeps a nested call that reaches this enemy again from freeing its resources
        // twice during the same teardown.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        // The linked enemy entity and the animation are released before the base class tears down
        // the rest.
        GameEntity enemy = this.enemy;
        if (enemy != null) {
            enemy._deallocateClass();
        }
        this.enemy = null;
        ResourceBase animation = this.animation;
        if (animation != null) {
            animation.deallocate();
        }
        this.animation = null;
        this.deallocating = false;
        super._deallocateClass();
    }

    public void clearImpactFlag() {
        this.impactPending = false;
    }

    /**
     * The base class handles the event first, then the current state receives it; event 10 also
     * sets attackEventFired for this frame.
     */
    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        super.animationEvent(eventId, value, eventName);
        this.stateManager.currentState.onAnimationEvent(eventId, value, eventName);
        if (eventId == 10) {
            this.attackEventFired = true;
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        this.stateManager.onAnimationComplete(animationId);
    }

    /**
     * An upgrade level L raises the knock-back threshold to (L-1)*5+15: level 1 needs 15, level 3
     * needs 25, so a hit of 20 at level 3 only hurts.
     */
    public void chooseKnockBackOrHurt(float amount) {
        int level = ViewGameplay.playerQuery.getPlayer().getUpgradeLevel(true);
        if (amount >= (level - 1) * 5 + 15.0f) {
            this.stateManager.knockBack();
        } else {
            this.stateManager.hurt();
        }
    }

    public final void loadMixing() {
        if (mixingConfig == null) {
            // Rows map a source animation to "target-time"; "*" is removed from the key, so
            // differently starred keys can all name the same source animation. A failed mix is
            // printed and the remaining rows still apply.
            mixingConfig = LoadResources.loadCsv("Configs/enemyMixing.csv");
        }
        Object[] keys = mixingConfig.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String fromAnim = (String) keys[i];
            String[] mixParts = mixingConfig.get(fromAnim).split("-");
            String toAnim = mixParts[0];
            float mixTime = Float.parseFloat(mixParts[1]);
            try {
                this.animation.spineSkeleton.setMix(fromAnim.replace("*", ""), toAnim, mixTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean canPlayerPickUp() {
        int stateId = this.stateManager.currentState.stateId;
        return (stateId == 11 || stateId == 9 || stateId == 12 || stateId == 13 || this.hasShield) ? false : true;
    }

    /**
     * "hpSwitchToActivate" holds "hp-switchName" pairs, e.g. "50-doorA,20-doorB". The switches are
     * looked up by name, so this runs once all objects exist. List them from highest to lowest HP.
     */
    public final void loadHpSwitches() {
        String switchList = (String) this.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchList == null) {
            return;
        }
        this.hpThresholds = new ArrayList();
        this.hpThresholdSwitches = new DictionaryKeyValue();
        String[] entries = switchList.split(",");
        for (int i = 0; i < entries.length; i++) {
            // Only the text before the first "-" is the threshold and only the text between the
            // first and second "-" is the name, so a switch name containing "-" is cut short.
            String[] parts = entries[i].split("-");
            Float threshold = Float.parseFloat(parts[0]);
            // A name not found stores null; checkSwitchThresholds then keeps that threshold and
            // reports an error only when debugging is enabled.
            this.hpThresholdSwitches.put(threshold, PolygonMap.entitiesByName.get(parts[1]));
            this.hpThresholds.add(threshold);
        }
    }

    /** Applies the current animation to the skeleton and updates its world transform at once. */
    public void refreshState() {
        this.animation.nativeHandle.refresh();
    }

    /**
     * Blocking is delegated to the state manager; onDamaged calls this when a shield stops a hit.
     */
    public final void doBlock() {
        this.stateManager.block();
    }

    /**
     * The weapon is taken out of the map's entity list and added as a child, so it moves with this
     * enemy until dropWeapon detaches it.
     */
    public final void spawnMeleeWeapon() {
        this.meleeWeapon = new MeleeWeapons(this.position.x, this.position.y);
        PolygonMap.getInstance().removeEntity(this.meleeWeapon);
        addChild(this.meleeWeapon);
    }

    /**
     * Starts an air-strike batch; updateBehaviour fires one missile per tick until spawnBatch
     * missiles have fired.
     */
    public void restartMissileTimer() {
        this.missileTimer.start();
    }

    /**
     * During the entry state nothing can touch the body. Two box-based bodies compare their first
     * boxes, a box against a CollisionBlender body compares against that collision, and every
     * other pairing goes to the base class.
     */
    @Override
    public boolean isBodyTouched(CombatEntity gameObject) {
        if (isInEntryState()) {
            return false;
        }
        Collision collision = this.collision;
        if (collision instanceof CollisionSpineAABB) {
            Collision otherCollision = gameObject.collision;
            if (otherCollision instanceof CollisionSpineAABB) {
                return collision.aabbCollision.getCollisionAt(0).isIntersecting(gameObject.collision.aabbCollision.getCollisionAt(0));
            }
            if (otherCollision instanceof CollisionBlender) {
                return collision.aabbCollision.getCollisionAt(0).isIntersecting(gameObject.collision);
            }
        }
        return super.isBodyTouched(gameObject);
    }

    @Override
    public boolean isThrownByPlayer() {
        // State 9 is the state onThrownByPlayer enters through the state manager's thrown.
        return this.stateManager.currentState.stateId == 9;
    }

    @Override
    public boolean onCollision(CombatEntity gameObject) {
        int id = gameObject.ID;
        // ID 100 is cast to PlayerBeatEmUp. Immune or rolling enemies ignore player hits, and a
        // flying enemy only takes hits on its "boundingbox" part.
        if (id == 100) {
            if (this.isImmune) {
                return false;
            }
            if (this.isFlying) {
                String partName = this.collision.spineCollision.collidedPartName;
                if (partName != null && !partName.equalsIgnoreCase("boundingbox")) {
                    return false;
                }
            }
            if (this.isRolling) {
                return false;
            }
            if (this.currentHP > 0.0f && isUpdateAllowed()) {
                PlayerBeatEmUp playerBeatEmUp = (PlayerBeatEmUp) gameObject;
                if (playerBeatEmUp.isAttacking() && playerBeatEmUp.canHitEnemy(this)) {
                    float hitDamage = playerBeatEmUp.getDamage();
                    // In player states 13 and 19 the facing rule is skipped and every qualifying
                    // attack lands.
                    if (!playerBeatEmUp.stateManager.isInState(13) && !playerBeatEmUp.stateManager.isInState(19)) {
                        // Regular attacks only land when the player faces this enemy or overlaps it
                        if ((gameObject.facingDirection == 1 ? gameObject.position.x < this.position.x : gameObject.position.x > this.position.x)
                                || Utility.absDifference(this.position.x, gameObject.position.x) < 10.0f) {
                            playerBeatEmUp.onEnemyHit(this);
                            onDamaged(gameObject, hitDamage);
                            playerBeatEmUp.spawnImpactVFX(this, hitDamage, this.position.x);
                        }
                    } else {
                        playerBeatEmUp.onEnemyHit(this);
                        onDamaged(gameObject, hitDamage);
                        playerBeatEmUp.spawnImpactVFX(this, hitDamage, this.position.x);
                    }
                }
            }
        } else if (id == 432 && gameObject.isAcidBody && !this.isFlying) {
            if (this.acidHitList.contains(gameObject)) {
                return false;
            }
            this.acidCooldown.start();
            this.acidHitList.add(gameObject);
            onDamaged(gameObject, gameObject.acidicBodyDamageToEnemy);
        }
        return super.onCollision(gameObject);
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity gameObject) {
        if (isInEntryState()) {
            return false;
        }
        if (!isUpdateAllowed()) {
            return false;
        }
        // Touching the player only sets the flag that stops forward movement; damage from the
        // player comes through onCollision.
        if (gameObject.ID == 100) {
            this.touchingPlayer = true;
        } else if (gameObject.ID == 435) {
            if (((EnemyBeatEmUp) gameObject).stateManager.currentState.stateId != 9) {
                return false;
            }
            int stateId = this.stateManager.currentState.stateId;
            if (stateId != 10 && stateId != 15) {
                CameraController.shake(200, 50.0f, 50);
                onDamaged(gameObject, 5.0f);
            }
        } else if (gameObject.ID == 375) {
            if (this.isImmune) {
                return false;
            }
            WaterSurface waterGameObject = (WaterSurface) gameObject;
            waterGameObject.applySplash(this);
            this.velocity.y = -20.0f;
            if (this.currentHP >= 0.0f || this.stateManager.currentState.stateId != 11) {
                applyDamage(999.0f);
                if (this.currentHP <= 0.0f) {
                    this.currentHP = 0.0f;
                    this.stateManager.die();
                }
            }
        }
        // Always false, whatever the contact.
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Switch names resolve only now that every map object exists.
        loadHpSwitches();
        if (this.childrenList == null) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= this.childrenList.size()) {
                break;
            }
            // The enemy counts as having a child spawner when a BulletSpawner child (ID 353) has
            // its activation delay timer running at this point.
            if (((GameEntity) this.childrenList.get(i)).ID == 353 && ((BulletSpawner) this.childrenList.get(i)).activationDelayTimer.isRunning()) {
                this.hasChildSpawner = true;
                break;
            }
            i++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScoreManager.onEnemyDestroyed(this, null);
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {
        super.onExternalEvent(eventId, entity);
        // Event 604 re-anchors the patrol centre and spawn point at the current position, again as
        // one shared Vector22.
        if (eventId == 604) {
            this.renderPos = new Vector22(this.position.x, this.position.y);
            this.spawnPoint = this.originalPosition = this.renderPos;
        }
    }

    @Override
    public void onGrabbedByPlayer(Bone bone) {
        // The position at the moment of the grab is kept so that release can put the enemy back
        // there.
        this.grabPosition = new Vector22(this.position.x, this.position.y);
        this.stateManager.grab(bone);
    }

    @Override
    public void onReleasedByPlayer() {
        Vector22 point = this.grabPosition;
        if (point != null) {
            this.position.x = point.x;
            this.position.y = point.y;
        }
        // The state manager is told to release only while the enemy is still in grab state 8.
        if (this.stateManager.currentState.stateId == 8) {
            this.stateManager.release();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String attribute, float value) {
        super.onSwitchEvent(switch_v2, attribute, value);
        // A switch may change attackRange at run time; every other attribute is left to the base
        // class.
        if (attribute.equals("attackRange")) {
            this.attackRange = value;
        }
    }

    @Override
    public void onThrownByPlayer(float velocityX, float velocityY) {
        Vector22 point = this.velocity;
        point.x = velocityX;
        point.y = velocityY;
        // Leaving the ground first lets gravity act on the thrown enemy from its next update.
        this.isOnGround = false;
        this.stateManager.thrown();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (!isUpdateAllowed()) {
            return;
        }
        // Drawing stops, together with updates, while isUpdateAllowed is false.
        this.wasPainted = true;
        SpineSkeleton.paint(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
        Bone[] boneArr = this.targetBones;
        // The laser is drawn with last frame's length, then cast again so the next frame uses the
        // new length.
        if (boneArr != null && boneArr[0] != null && this.hasLaser) {
            Bitmap.paintRegionRotated(polygonSpriteBatch, EnemyCustomAnim.indicatorBitmap, this.shootBone.getWorldX(), this.shootBone.getWorldY() - (EnemyCustomAnim.indicatorBitmap.getHeight() / 2), -1, -1, this.laserLength, EnemyCustomAnim.indicatorBitmap.getHeight(), 0.0f, EnemyCustomAnim.indicatorBitmap.getHeight() / 2, -this.targetBones[0].getWorldRotationX(), 1.0f, 0.5f, point);
            float angle = -this.targetBones[0].getWorldRotationX();
            float cos = Utility.cos(angle);
            // (cos, -sin) of the negated bone rotation is the laser's unit direction; at rotation
            // 0 it points along +x.
            float negSin = -Utility.sin(angle);
            Vector22 laserStart = new Vector22(this.shootBone.getWorldX(), this.shootBone.getWorldY());
            Vector22 laserEnd = new Vector22(this.shootBone.getWorldX() + (this.laserLength * cos), this.shootBone.getWorldY() + (this.laserLength * negSin));
            Bitmap spareBitmap = EnemyCustomAnim.spareBitmap;
            Bitmap.paintBitmap(polygonSpriteBatch, spareBitmap, laserEnd.x - point.x - spareBitmap.getWidth() / 2.0f, laserEnd.y - point.y - EnemyCustomAnim.spareBitmap.getHeight() / 2.0f);
            // Cast the laser up to 2500 units, first against the level geometry, then against the player
            int i = 0;
            laserEnd.x = this.shootBone.getWorldX() + (cos * 2500.0f);
            laserEnd.y = this.shootBone.getWorldY() + (2500.0f * negSin);
            ArrayList collisionPolysInRect = PolygonMap.getInstance().getCollisionPolysInRect(laserStart.x, laserStart.y, laserEnd.x, laserEnd.y);
            ArrayList arrayList = new ArrayList();
            while (i < collisionPolysInRect.size()) {
                arrayList.add(((CollisionPoly) collisionPolysInRect.get(i)).getLineIntersections(laserStart, laserEnd));
                i++;
            }
            // The nearest intersection among all polygons in the cast's bounding rectangle
            // shortens the laser; with no hit it keeps the full 2500.
            Vector22 wallHit = Utility.getClosestPointFromList(laserStart, arrayList);
            this.laserHitPoint = wallHit;
            if (wallHit != null) {
                this.laserHitSomething = false;
                this.laserLength = (int) Utility.distance(laserStart, wallHit);
            } else {
                this.laserHitSomething = true;
                this.laserLength = 2500;
            }
            laserEnd.x = this.shootBone.getWorldX() + (cos * this.laserLength);
            laserEnd.y = this.shootBone.getWorldY() + (negSin * this.laserLength);
            // The player test runs over the already shortened segment, so a player behind a wall
            // is never hit; laserHitPoint ends as the player hit point or null.
            Vector22 raycastPlayer = raycastPlayer(laserStart, laserEnd);
            this.laserHitPoint = raycastPlayer;
            if (raycastPlayer != null) {
                this.laserHitSomething = true;
                this.laserLength = (int) Utility.distance(laserStart, raycastPlayer);
                return;
            }
            return;
        }
        this.laserHitSomething = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // The patrol band is 80 units tall and centred on renderPos, spanning patrolRange to each
        // side.
        Rect rect = this.patrolRect;
        Vector22 point2 = this.renderPos;
        rect.set(point2.x - this.patrolRange, point2.y - 40.0f, this.patrolRange * 2.0f, 80.0f);
        this.patrolRect.paint(polygonSpriteBatch, point, 255, 255, 0);
        if (this.useJumpCharge || this.isFlying) {
            Bitmap.drawCircle(polygonSpriteBatch, this.position, this.chargeRange, 4, 25, 0, 255, 0, 255, point);
            if (!this.hasAirStrike && !this.isJumpShooter) {
                float range = this.shootRange;
                if (range > 0.0f) {
                    Rect rect2 = this.shootRect;
                    Vector22 point3 = this.position;
                    rect2.set(point3.x - range, point3.y - 40.0f, range * 2.0f, this.collision.getHeight() / 2.0f);
                    this.shootRect.paint(polygonSpriteBatch, point, 0, 0, 255);
                }
            } else {
                Bitmap.drawCircle(polygonSpriteBatch, this.position, this.shootRange, 4, 25, 0, 0, 255, 255, point);
            }
            if (this.isFlying) {
                Bitmap.drawCircle(polygonSpriteBatch, this.position, this.attackRange, 4, 25, 0, 255, 0, 255, point);
            } else {
                Rect rect3 = this.attackRect;
                Vector22 point4 = this.position;
                rect3.set(point4.x - this.attackRange, point4.y - 40.0f, this.attackRange * 2.0f, this.collision.getHeight() / 2.0f);
                this.attackRect.paint(polygonSpriteBatch, point, 255, 0, 0);
            }
        } else if (this.isSniper) {
            this.sniperRange.paint(polygonSpriteBatch, point, ColorRGBA.debugColor);
            // The charge band starts at the enemy and extends chargeRange in the facing direction
            // only.
            this.chargeRect.set(this.position.x, this.position.y - 40.0f, this.facingDirection * this.chargeRange, 40.0f);
            this.chargeRect.paint(polygonSpriteBatch, point, 0, 255, 0);
            this.attackRect.set(this.position.x - this.attackRange, this.position.y - 40.0f, this.attackRange * 2.0f, this.collision.getHeight() / 2.0f);
            this.attackRect.paint(polygonSpriteBatch, point, 255, 0, 0);
        } else {
            if (this.hasAirStrike || this.hasChildSpawner) {
                Bitmap.drawCircle(polygonSpriteBatch, this.position, this.shootRange, 4, 25, 0, 0, 255, 255, point);
            } else {
                float range = this.shootRange;
                if (range > 0.0f) {
                    Rect rect4 = this.shootRect;
                    Vector22 point5 = this.position;
                    rect4.set(point5.x - range, point5.y - 40.0f, range * 2.0f, this.collision.getHeight() / 2.0f);
                    this.shootRect.paint(polygonSpriteBatch, point, 0, 0, 255);
                }
            }
            this.attackRect.set(this.position.x - this.attackRange, this.position.y - 40.0f, this.attackRange * 2.0f, this.collision.getHeight() / 2.0f);
            this.attackRect.paint(polygonSpriteBatch, point, 255, 0, 0);
            this.chargeRect.set(this.position.x, this.position.y - 40.0f, this.facingDirection * this.chargeRange, 40.0f);
            this.chargeRect.paint(polygonSpriteBatch, point, 0, 255, 0);
        }
        Bitmap.drawText(polygonSpriteBatch, "" + PlatformService.getStringFromId(this.animation.currentAnimation), this.position.x, this.position.y - 200.0f, point);
        Bitmap.drawText(polygonSpriteBatch, "" + this.stateManager.currentState.getClass().getSimpleName(), this.position.x, this.position.y - 160.0f, point);
        Bitmap.drawText(polygonSpriteBatch, "" + this.currentHP, this.position.x, this.position.y - 120.0f, point);
        CombatEntity gameObject = this.gameObject;
        float objectY = gameObject.position.y;
        float bottomOffset = this.gameObject.distanceFromCenterToBottom;
        // When the other object's bottom distance is still zero, half its collision height is used
        // to place the floor probe point.
        if (bottomOffset == 0.0f) {
            bottomOffset = gameObject.collision.getHeight() / 2.0f;
        }
        Bitmap.drawPoint(polygonSpriteBatch, this.position.x, objectY + bottomOffset + this.gameObject.velocity.y, point);
        this.collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void reset() {
        EnemyStateManager enemyStateManager = this.stateManager;
        // All three fields must exist, since a reset can arrive before the constructor has
        // finished.
        if (enemyStateManager != null && this.position != null && this.entityMapInfo != null) {
            enemyStateManager.reset();
            Vector22 point = this.position;
            float[] initialPosition = this.entityMapInfo.position;
            point.x = initialPosition[0];
            point.y = initialPosition[1];
            // Horizontal speed is cleared and a small downward speed is set, so the enemy restarts
            // grounded at its map position.
            stop();
            this.velocity.y = 1.0f;
            this.isOnGround = true;
        }
    }

    @Override
    public void setRemove(boolean remove) {
        // Both player slots are freed on removal whatever the distance, using the same rolling,
        // flying or plain priority as updateBehaviour.
        if (remove) {
            PlayerBeatEmUp playerBeatEmUp = (PlayerBeatEmUp) ViewGameplay.playerQuery.getPlayer();
            if (this.holdsLeftSlot) {
                this.holdsLeftSlot = false;
                if (this.isRollingEnemy) {
                    playerBeatEmUp.freeLeftRollingSlot();
                } else if (this.isFlying) {
                    playerBeatEmUp.freeLeftFlyingSlot();
                } else {
                    playerBeatEmUp.freeLeftSlot();
                }
            }
            if (this.holdsRightSlot) {
                this.holdsRightSlot = false;
                if (this.isRollingEnemy) {
                    playerBeatEmUp.freeRightRollingSlot();
                } else if (this.isFlying) {
                    playerBeatEmUp.freeRightFlyingSlot();
                } else {
                    playerBeatEmUp.freeRightSlot();
                }
            }
        }
        super.setRemove(remove);
    }

    public void stop() {
        this.velocity.x = 0.0f;
    }

    @Override
    public void onPlayerCollision(CombatEntity gameObject) {
        if (isUpdateAllowed()) {
            super.onPlayerCollision(gameObject);
        }
    }

    /**
     * The vertical distance from the position to the bottom of the first collision box, or of the
     * spine bounds when no box exists; with a bottom of 240 and y 200 it is 40.
     */
    public float computeDistanceToBottom() {
        Collision collision = this.collision;
        CollisionSpineAABB collisionSpineAABB = collision.aabbCollision;
        return (collisionSpineAABB != null ? collisionSpineAABB.getCollisionAt(0).getBottom() : collision.spineCollision.getBottom()) - this.position.y;
    }

    public boolean isAnimationReady() {
        // Ready only when the attack event fired this frame and no impact is pending.
        return this.attackEventFired && !this.impactPending;
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float scaleX, float scaleY) {
        super.updateFromParent(deltaX, deltaY, deltaRotation, scaleX, scaleY);
        // Enemies that charge by jumping keep their patrol anchor fixed; all others move it with
        // the parent.
        if (!this.useJumpCharge) {
            Vector22 point = this.renderPos;
            point.x += deltaX;
            point.y += deltaY;
        }
        // A saved grab position moves with the parent so that release restores a position relative
        // to it.
        Vector22 point2 = this.grabPosition;
        if (point2 != null) {
            point2.x += deltaX;
            point2.y += deltaY;
        }
        // Rotation resets to 0 after each parent update.
        this.rotation = 0.0f;
    }

    // Updates only while one of the tutorial/upgrade screens requests a step listed in "updateInSequence"
    public boolean isUpdateAllowed() {
        String helpAction = PlayerHelpViewController.getRequestedAction();
        String upgradeAction = PlayerUpgradeViewController.getRequestedAction();
        // Both actions are lower-cased before the lookup, so matching ignores case.
        return this.updateSequence.contains(helpAction.toLowerCase()) || this.updateSequence.contains(upgradeAction.toLowerCase());
    }

    public final Vector22 raycastPlayer(Vector22 start, Vector22 end) {
        CollisionSpineAABB collisionSpineAABB = ViewGameplay.playerQuery.getPlayer().collision.aabbCollision;
        // The player's box is tested first, and only a crossing line asks for the intersection
        // points, from which the nearest to start is returned.
        return collisionSpineAABB.isIntersectingLine(start.x, start.y, end.x, end.y) ? Utility.getClosestPointFromList(start, collisionSpineAABB.getLineIntersections(start, end)) : null;
    }

    /**
     * Walks the thresholds in stored order and activates every one that HP has reached, removing
     * each so it fires only once. The first threshold not yet reached ends the walk, which is why
     * the list must run from highest to lowest.
     */
    public final void checkSwitchThresholds() {
        ArrayList arrayList = this.hpThresholds;
        if (arrayList == null) {
            return;
        }
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            // With "50-doorA,20-doorB" and HP 35, doorA activates and the walk stops at 20.
            Float threshold = (Float) iterator.next();
            if (this.currentHP <= threshold.floatValue()) {
                Switch_v2 switch_v2 = (Switch_v2) this.hpThresholdSwitches.get(threshold);
                if (switch_v2 != null) {
                    switch_v2.activate();
                    iterator.remove();
                } else if (Debug.isEnabled) {
                    PlatformService.printError(this.name, "SwitchToActivate not found");
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onDamaged(GameEntity entity, float amount) {
        // Unshielded enemies, or all enemies when the debug flag ignores shields, take every hit.
        if (!this.hasShield || Debug.ignoreEnemyShields) {
            applyDamageFrom(entity, amount);
        } else if (entity.ID == 100) {
            // While the player is in state 9 the shield is bypassed.
            if (ViewGameplay.playerQuery.getPlayer().stateManager.isInState(9)) {
                applyDamageFrom(entity, amount);
            } else {
                int facing = this.facingDirection;
                CombatEntity gameObject = (CombatEntity) entity;
                // When both face the same way, the attacker is behind the shield and the hit
                // lands.
                if (facing == gameObject.facingDirection) {
                    applyDamageFrom(entity, amount);
                } else {
                    // Shield blocks hits from the front
                    int stateId = this.stateManager.currentState.stateId;
                    // In states 17 and 10 the hit also lands when the attacker stands behind the
                    // enemy, and in state 10 always; otherwise the enemy blocks.
                    if (stateId == 17 || stateId == 10) {
                        if ((facing == -1 && entity.position.x > this.position.x) || ((facing == 1 && entity.position.x < this.position.x) || stateId == 10)) {
                            applyDamageFrom(entity, amount);
                        } else {
                            doBlock();
                        }
                    } else {
                        doBlock();
                    }
                }
            }
        } else {
            applyDamageFrom(entity, amount);
        }
        // Runs after every hit, including blocked ones.
        checkSwitchThresholds();
    }

    public void moveAlongGround() {
        // The backward probe only pushes the enemy out of a wall behind it; its result is ignored.
        checkWallAhead(-this.movingDirection);
        // The forward probe decides canMoveForward, and a blocked enemy loses its horizontal
        // speed.
        this.canMoveForward = checkWallAhead(this.movingDirection);
        if (!this.canMoveForward) {
            stop();
        }
    }
}
