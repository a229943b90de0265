package app.booster;

import ai.states.AiState;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.entity.SpineAnimationData;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SelectionList;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpritePhysics;
import com.taltavik.newgameproject.VFX;
import enemies.SpineEnemy;
import util.GameUtils;
import util.PropertyMap;

/**
 * The brawler enemy (ID 435) of the live game: a SpineEnemy whose behaviour is an
 * AnimationStateMachine of ai.states states. Ranges, speeds and special abilities come from the
 * map attributes; the states read them and call the helpers below.
 */
public class SkeletonEnemy extends SpineEnemy {

    // Ranges: 0 melee, 1 charge, 2 shooting (see canAttack).
    public float attackRange;
    public float chargeRange;
    public float patrolRange;
    public float shootRange;
    public float strafeSpeed;
    public float chargeSpeed;
    public float dashSpeed;
    public float knockBackSpeed;
    public float knockBackSpeedY;

    public String entryAnim;
    public boolean breakableObjectEntry;
    public float breakRadius;
    public boolean shootAfterEntry;
    public String entryBulletSpawnerName;

    public boolean dropExplosiveMine;
    public boolean dropFireSpawningMine;
    public boolean dropsBombs;
    public boolean hasShield;
    public boolean isFlying;
    public boolean hasAirStrike;
    public boolean isRollingEnemy;
    public boolean isBoomerangEnemy;
    public boolean isJumpShooter;
    /** Carries a melee weapon (the "weapon_" animations); it is dropped by dropWeapon. */
    public boolean isWeaponDropping;
    /** Weapon carriers have single (unnumbered) taunt and laugh clips. */
    public boolean useSingleAnims;

    // What AnimationStateMachine registers.
    public boolean hasBombState;
    public boolean hasBoomerangState;
    public boolean useJumpState;
    public boolean usesChargeState;
    public boolean usesPathFollowing;
    /** Snipers aim (state 21) instead of shooting (state 16). */
    public boolean useAlternateState;
    /** 0: last state came from the attack sequence, 1: from the charge sequence, 3: none. */
    public int lastActionType = 0;

    public AnimationStateMachine stateMachine;
    /** The melee weapon held; null when unarmed. */
    public FallingWeapon heldWeapon;
    /** The thrown blade on its way back, removed when the collect animation says so. */
    public KnifeEnemy returningKnife;

    /** Patrol centre. */
    public Vector22 homePosition;
    /** Where the walk back (ApproachState) heads; re-centred by external event 604. */
    public Vector22 targetPoint;
    /** Where the flying walk back (ApproachState2) heads. */
    public Vector22 walkTarget;
    public SelectionList standAnimations;
    /** The enemy's bounds, for spawning thrown blades at its centre. */
    public Rect collider = new Rect();

    public boolean hasGroundAhead = true;
    public boolean nearWall;
    public boolean canMoveAlongGround = true;
    public boolean touchingPlayerBody;
    public boolean skipMovement;
    public boolean shootingInAir;
    public boolean hasLaser;
    public boolean rayMissed = true;
    /** Slots taken beside the player (left, right), see ChargeState/PathFollowState. */
    public boolean holdsLeftSlot;
    public boolean holdsRightSlot;
    public FrameTimer rollCooldown;

    public ObjectListHolder attackSequence = new ObjectListHolder();
    public ObjectListHolder chargeSequence = new ObjectListHolder();
    public ObjectListHolder updateSequence = new ObjectListHolder();
    public int attackIndex = 0;
    public int chargeIndex = 0;

    public boolean attackEventFired;
    public boolean impactPending;
    public boolean wasPainted;
    public Vector22 grabPosition;
    public Bone shootBone;
    public Timer hitCooldown;
    public Timer missileTimer;
    public int missileCount = 0;
    public Vector22 missileOrigin = new Vector22();

    public SkeletonEnemy(SpineAnimationData spineAnimationData, MapObjectData mapObjectData) {
        super(spineAnimationData, mapObjectData);
        this.ID = 435;
        loadConfig(mapObjectData.attributes);
        this.homePosition = new Vector22(position.x, position.y);
        this.targetPoint = new Vector22(position.x, position.y);
        this.walkTarget = new Vector22(position.x, position.y);
        this.standAnimations = this.standAnims;
        this.gravity = 1.0f;
        this.maxVelocityY = 30.0f;
        this.collision.setCollisionLayer("enemyLayer");
        this.shootBone = findBone("shoot");
        this.hitCooldown = new Timer(0.4f);
        this.missileTimer = new Timer(0.15f);
        this.rollCooldown = new FrameTimer(5.0f);
        this.rollCooldown.stop();
        if (this.isWeaponDropping) {
            this.heldWeapon = new FallingWeapon(position.x, position.y);
            addChild(this.heldWeapon);
        }
        this.stateMachine = new AnimationStateMachine(this);
    }

    /**
     * Map attributes as strings with defaults. Behaviour lists are "name*count" entries, e.g.
     * "strafe*2,attack*1" gives strafe, strafe, attack.
     */
    public final void loadConfig(PropertyMap attributes) {
        this.isWeaponDropping = Boolean.parseBoolean((String) attributes.getOrDefault("isWeaponDroppingEnemy", "false"));
        this.useSingleAnims = this.isWeaponDropping;
        this.attackRange = Float.parseFloat((String) attributes.getOrDefault("attackRange", "150"));
        this.chargeRange = Float.parseFloat((String) attributes.getOrDefault("chargeRange", "1000"));
        this.patrolRange = Float.parseFloat((String) attributes.getOrDefault("patrolRange", "300"));
        this.shootRange = Float.parseFloat((String) attributes.getOrDefault("shootRange", "0"));
        this.movementSpeed = Float.parseFloat((String) attributes.getOrDefault("patrolSpeed", "3"));
        this.strafeSpeed = Float.parseFloat((String) attributes.getOrDefault("strafeSpeed", "3"));
        this.chargeSpeed = Float.parseFloat((String) attributes.getOrDefault("chargeSpeed", "6"));
        this.dashSpeed = Float.parseFloat((String) attributes.getOrDefault("dashSpeed", "10"));
        this.knockBackSpeed = Float.parseFloat((String) attributes.getOrDefault("knockBackSpeed", "10"));
        this.knockBackSpeedY = Float.parseFloat((String) attributes.getOrDefault("knockBackSpeedY", "8"));
        this.entryAnim = (String) attributes.getOrDefault("entryAnim", this.isWeaponDropping ? "weapon_entry" : "entry");
        this.damage = Float.parseFloat((String) attributes.getOrDefault("damage", "1"));
        this.dashDamage = Float.parseFloat((String) attributes.getOrDefault("dashDamage", "5"));
        this.usesPathFollowing = Boolean.parseBoolean((String) attributes.getOrDefault("useJumpCharge", "false"));
        this.hasShield = Boolean.parseBoolean((String) attributes.getOrDefault("hasShield", "false"));
        this.isFlying = Boolean.parseBoolean((String) attributes.getOrDefault("isFlying", "false"));
        this.usesChargeState = this.isFlying;
        this.isSniper = Boolean.parseBoolean((String) attributes.getOrDefault("isSniper", "false"));
        this.useAlternateState = this.isSniper;
        this.hasAirStrike = Boolean.parseBoolean((String) attributes.getOrDefault("hasAirStrike", "false"));
        this.dropExplosiveMine = Boolean.parseBoolean((String) attributes.getOrDefault("dropExplosiveMine", "false"));
        this.dropFireSpawningMine = Boolean.parseBoolean((String) attributes.getOrDefault("dropFireSpawningMine", "false"));
        this.isRollingEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("isRollingEnemy", "false"));
        this.breakableObjectEntry = Boolean.parseBoolean((String) attributes.getOrDefault("breakableObjectEntry", "false"));
        this.breakRadius = Float.parseFloat((String) attributes.getOrDefault("breakRadius", "300"));
        this.isJumpShooter = Boolean.parseBoolean((String) attributes.getOrDefault("isJumpShooter", "false"));
        this.useJumpState = this.isJumpShooter;
        this.dropsBombs = Boolean.parseBoolean((String) attributes.getOrDefault("isBombDroppingEntry", "false"));
        this.hasBombState = this.dropsBombs;
        this.isBoomerangEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("isBoomerangEnemy", "false"));
        this.hasBoomerangState = this.isBoomerangEnemy;
        this.entryBulletSpawnerName = (String) attributes.getOrDefault("entryBulletSpawnerName", "");
        this.shootAfterEntry = Boolean.parseBoolean((String) attributes.getOrDefault("shootAfterEntry", "false"));
        if (this.isFlying) {
            this.damage = 5.0f;
        }
        readSequence((String) attributes.getOrDefault("attackRangeBehaviour", "strafe*2,attack*1"), this.attackSequence);
        readSequence((String) attributes.getOrDefault("chargeRangeBehaviour", "taunt*1,charge"), this.chargeSequence);
        // Lower-cased, as isUpdatedInSequence compares lower-cased requests.
        String[] sequenceEntries = ((String) attributes.getOrDefault("updateInSequence", "invalid")).split(",");
        for (int i = 0; i < sequenceEntries.length; i++) {
            this.updateSequence.add(sequenceEntries[i].toLowerCase());
        }
    }

    private static void readSequence(String behaviour, ObjectListHolder sequence) {
        String[] entries = behaviour.split(",");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split("\\*");
            int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int j = 0; j < count; j++) {
                sequence.add(parts[0]);
            }
        }
    }

    /** The states' order list as plain strings. */
    public static class ObjectListHolder extends java.util.ArrayList<String> {
    }

    /** Kept for the release list; the configuration here is read per enemy, nothing is cached. */
    public static void clearStaticCaches() {
    }

    public static GameEntity getPlayer() {
        return GameplayView.levelWorld.getPlayer();
    }

    // ---- Sequences of behaviours -------------------------------------------------------------

    /** Maps a behaviour name to its state; unknown names give null. */
    public final AiState getStateByName(String stateName) {
        switch (stateName) {
            case "attack":
                return this.stateMachine.getState(4);
            case "charge":
                return this.stateMachine.getState(3);
            case "strafe":
                return this.stateMachine.getState(7);
            case "dash":
                return this.stateMachine.getState(18);
            case "taunt":
                return this.stateMachine.getState(5);
            case "stand":
                return this.stateMachine.getState(20);
            default:
                return null;
        }
    }

    /** The next entry of the attack-range sequence; an unknown entry leaves the index. */
    public AiState nextAttackState() {
        AiState state = getStateByName(this.attackSequence.get(this.attackIndex));
        if (state != null) {
            this.attackIndex = (this.attackIndex + 1) % this.attackSequence.size();
        }
        this.lastActionType = 0;
        return state;
    }

    /** The next entry of the charge-range sequence; two attacks in a row charge instead. */
    public AiState nextChargeState() {
        String stateName = this.chargeSequence.get(this.chargeIndex);
        if (isRepeatingAttack()) {
            return getStateByName("charge");
        }
        AiState state = getStateByName(stateName);
        if (state != null) {
            this.chargeIndex = (this.chargeIndex + 1) % this.chargeSequence.size();
        }
        this.lastActionType = 1;
        return state;
    }

    public final boolean isRepeatingAttack() {
        int index = this.attackIndex;
        return index > 0 && this.attackSequence.get(index - 1).equalsIgnoreCase("attack") && this.attackSequence.get(index).equalsIgnoreCase("attack");
    }

    /**
     * True when the given state is the one the active sequence hands out next; that step is then
     * counted as done. lastActionType 3 turns this off.
     */
    public boolean consumeMatchingState(AiState state) {
        if (this.lastActionType == 3) {
            return false;
        }
        boolean attack = this.lastActionType == 0;
        AiState next = getStateByName(attack ? this.attackSequence.get(this.attackIndex) : this.chargeSequence.get(this.chargeIndex));
        if (next == null || !next.equals(state)) {
            return false;
        }
        if (attack) {
            this.attackIndex = (this.attackIndex + 1) % this.attackSequence.size();
        } else {
            this.chargeIndex = (this.chargeIndex + 1) % this.chargeSequence.size();
        }
        return true;
    }

    // ---- Player relations ----------------------------------------------------------------------

    public boolean isFacingPlayer() {
        return Math.signum(getPlayer().position.x - this.position.x) == (float) this.facingDirection;
    }

    public boolean isMovingTowardPlayer() {
        return Math.signum(getPlayer().position.x - this.position.x) == (float) this.movingDirection;
    }

    public void faceTowardPlayer() {
        this.facingDirection = GeometryUtils.sign(getPlayer().position.x - this.position.x);
    }

    public boolean isFlyingEnemy() {
        return this.isFlying && !this.name.contains("Drone");
    }

    /**
     * rangeType 0 melee, 1 charge, 2 shooting. False outside the active area or when the player
     * has no HP left.
     */
    public boolean canAttack(float range, int rangeType) {
        if (!Utility.isInsideRect(this, GameScene.activeRect)) {
            return false;
        }
        GameEntity player = getPlayer();
        if (player.currentHP <= 0.0f) {
            return false;
        }
        if (rangeType == 0) {
            return this.isFlying ? isInRange(range) : isInMeleeRange(range);
        }
        if (rangeType == 2) {
            if (this.isFlying || this.hasAirStrike || this.isJumpShooter) {
                return isInRange(range);
            }
            return isInMeleeRange(range) && !canAttack(this.chargeRange, 1) && !canAttack(this.attackRange, 0);
        }
        // The charge range is a radius with path following or when flying, else a band in front.
        if (this.usesPathFollowing || this.isFlying) {
            return isInRange(range);
        }
        return (this.isOnGround || this.isFlying) && isFacingPlayer() && Math.abs(this.position.x - player.position.x) <= range && Math.abs(this.position.y - player.position.y) < this.collision.getHeight() / 2.0f;
    }

    /** Facing is ignored; until painted once the enemy is never in melee range on screen. */
    public boolean isInMeleeRange(float range) {
        if (!this.wasPainted && Utility.isInsideRect(this, GameScene.activeRect)) {
            return false;
        }
        GameEntity player = getPlayer();
        return (this.isOnGround || this.isFlying) && Math.abs(this.position.x - player.position.x) <= range && Math.abs(this.position.y - player.position.y) < this.collision.getHeight() / 2.0f;
    }

    public boolean isInRange(float range) {
        return (this.isOnGround || this.isFlying) && isFacingPlayer() && GeometryUtils.distance(this.position, getPlayer().position) < range;
    }

    // ---- Attack state queries (PlayerCharacter) ------------------------------------------------

    public boolean isInAttackState() {
        int stateId = this.stateMachine.currentState.priority;
        return stateId == 4 || stateId == 16;
    }

    /** An attack event fired this frame and no impact is pending. */
    public boolean isReadyToAttack() {
        return this.attackEventFired && !this.impactPending;
    }

    /** Stunned while the knock-back state holds the enemy. */
    public boolean isStunned() {
        AiState state = this.stateMachine.currentState;
        return state instanceof ai.states.KnockBackState && ((ai.states.KnockBackState) state).stunned;
    }

    /** Interrupts an attack or shield dash in progress; isReadyToAttack stays false until clearImpactFlag. */
    public void spawnImpactEffect() {
        GameEntity player = getPlayer();
        int effectId = GameUtils.stringToId("enemyImpact" + GameUtils.randomRange(1, 4));
        VFX.createVFX(effectId, player.position.x, player.position.y + GameUtils.randomRange(-40, 40), false, 1, 0.0f, 1.0f, player.position.x < this.position.x, this);
        this.impactPending = true;
        if (this.stateMachine.currentState.priority == 18) {
            ((ai.states.ShieldDashState) this.stateMachine.getState(18)).setStopRequested(true);
        }
    }

    public void clearImpactFlag() {
        this.impactPending = false;
    }

    /** Updates only while one of the listed tutorial steps is requested. */
    public boolean isUpdatedInSequence() {
        String helpAction = app.combo.AirKickCombo.getLastAction();
        String upgradeAction = app.combo.ShootCombo.getLastAction();
        return this.updateSequence.contains(helpAction.toLowerCase()) || this.updateSequence.contains(upgradeAction.toLowerCase());
    }

    // ---- Actions called by the states ---------------------------------------------------------

    public void stop() {
        this.velocity.x = 0.0f;
    }

    /** Drops the held weapon: it is thrown away from the player and stays where it lands. */
    public void dropWeapon() {
        if (this.heldWeapon != null) {
            this.heldWeapon.launch();
            this.heldWeapon.breakFromParent();
            this.heldWeapon = null;
        }
        this.isWeaponDropping = false;
    }

    /** Alternates two grunt sounds by parity, at most once per 0.4 s. */
    public void playGruntSound(int index) {
        if (this.hitCooldown.isRunning()) {
            return;
        }
        SoundManager.playEffect(index % 2 == 0 ? 230 : 231, false);
        this.hitCooldown.restart();
    }

    /** Poses the skeleton for the current track time without advancing it. */
    public void refreshSkeleton() {
        this.animation.nativeHandle.refresh();
    }

    /**
     * HP drops by amount times damageTakenMultiplier, floored at 0. The lethal 999 of falls and
     * water shows no number.
     */
    public void loseHp(float amount) {
        this.currentHP -= this.damageTakenMultiplier * amount;
        if (this.currentHP < 0.0f) {
            this.currentHP = 0.0f;
        }
        if (amount != 999.0f) {
            GameScene.getInstance().addText("-" + (int) amount, 1500, new Vector22(this.position.x, this.position.y - this.collision.getHeight() / 2.0f), new Vector22(GameUtils.randomRange(-1, 1), -4.0f), 255, 19, 19);
        }
    }

    /** Starts an air strike: the next ticks mark the player, then scatter around that spot. */
    public void startAirStrike() {
        this.missileCount = 0;
        this.missileTimer.restart();
    }

    /** The death drop: coins (see SpineEnemy.dropLoot). */
    public void triggerDeathEvent() {
        dropLoot();
    }

    /** Aims the target bones at the player and casts the laser along the first one. */
    public void fireAtTarget() {
        GameEntity player = getPlayer();
        Bone origin = this.shootBone != null ? this.shootBone : (this.rotateTargetBones != null ? this.rotateTargetBones[0] : null);
        if (origin == null) {
            this.rayMissed = true;
            return;
        }
        float angle = com.taltavik.gamemanager.MathHelper.directionAngle(origin.getWorldX(), origin.getWorldY(), player.position.x, player.position.y);
        if (this.rotateTargetBones != null) {
            rotateTargetBonesTo((int) angle);
        }
        // The ray runs along the aim; it misses when the player lies off it by more than half the
        // player's height, or behind the muzzle.
        float dx = player.position.x - origin.getWorldX();
        float dy = player.position.y - origin.getWorldY();
        float aim = (float) Math.toRadians(-origin.getWorldRotationX());
        float along = dx * (float) Math.cos(aim) + dy * (float) Math.sin(aim);
        float across = Math.abs(-dx * (float) Math.sin(aim) + dy * (float) Math.cos(aim));
        float halfHeight = player instanceof CombatEntity ? ((CombatEntity) player).collision.getHeight() / 2.0f : 0.0f;
        this.rayMissed = along <= 0.0f || across > halfHeight;
    }

    // ---- Engine hooks ---------------------------------------------------------------------------

    @Override
    public void updateAiState() {
        if (this.rollCooldown.isRunning() && this.rollCooldown.tick()) {
            this.rollCooldown.stop();
        }
        if (!isUpdatedInSequence()) {
            return;
        }
        this.attackEventFired = false;
        this.animation.nativeHandle.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
        this.collision.update();
        this.collider.set(this.collision.getLeft(), this.collision.getTop(), this.collision.getWidth(), this.collision.getHeight());
        this.distanceFromCenterToBottom = this.collision.getBottom() - this.position.y;
        int stateId = this.stateMachine.currentState.priority;
        // Flyers and states 8 (held) and 11 (dying) skip ground movement; state 10 and
        // skipMovement keep it without gravity.
        if (stateId != 8 && !this.isFlying && stateId != 11) {
            if (stateId != 10 && !this.skipMovement) {
                SpritePhysics.updatePhysics(this);
            }
            SpritePhysics.checkSideCollision(this);
        }
        if (!this.isFlying) {
            this.hasGroundAhead = SpritePhysics.isBlockedAhead(this);
        } else {
            this.canMoveForward = true;
            this.hasGroundAhead = true;
        }
        // Body contact with the player stops a grounded advance, except while dashing (18).
        if (isMovingTowardPlayer() && this.isOnGround && stateId != 18) {
            this.canMoveForward = this.canMoveForward && !this.touchingPlayerBody;
        }
        // With the camera locked the enemy may not walk past 2 x offsetX from the view edge.
        this.nearWall = false;
        if (Camera2.isLocked()) {
            if ((this.right >= Camera2.getRight() - GameManager.offsetX * 2.0f && this.movingDirection == 1) || (this.left <= Camera2.getLeft() + GameManager.offsetX * 2.0f && this.movingDirection == -1)) {
                this.hasGroundAhead = false;
                this.nearWall = true;
            }
        }
        this.stateMachine.tickCurrentState();
        this.touchingPlayerBody = false;
        releaseSlotsWhenFar();
        if (this.hitCooldown.isRunning() && this.hitCooldown.tick()) {
            this.hitCooldown.stop();
        }
        stateId = this.stateMachine.currentState.priority;
        // These states turn the body themselves; the rest face by facingDirection.
        if (stateId != 21 && stateId != 16 && stateId != 11 && stateId != 9 && stateId != 15 && stateId != 13 && stateId != 8) {
            this.rotation = 0;
        }
        updateAirStrike();
    }

    /**
     * A slot beside the player is handed back once the enemy, outside state 3, is more than 250
     * away from the player (the player's flags that ChargeState and PathFollowState consumed).
     */
    private void releaseSlotsWhenFar() {
        if (this.stateMachine.currentState.priority == 3 || !(getPlayer() instanceof PlayerCharacter)) {
            return;
        }
        PlayerCharacter player = (PlayerCharacter) getPlayer();
        if (GeometryUtils.distance(this.position, player.position) <= 250.0f) {
            return;
        }
        if (this.holdsLeftSlot) {
            this.holdsLeftSlot = false;
            if (this.isRollingEnemy) {
                player.freeLeftRollingSlot();
            } else if (this.isFlying) {
                player.freeLeftFlyingSlot();
            } else {
                player.freeLeftFlyingSlot();
                player.freeLeftSlot();
            }
        }
        if (this.holdsRightSlot) {
            this.holdsRightSlot = false;
            if (this.isRollingEnemy) {
                player.freeRightRollingSlot();
            } else if (this.isFlying) {
                player.freeRightFlyingSlot();
            } else {
                player.freeRightFlyingSlot();
                player.freeRightSlot();
            }
        }
    }

    /** Air strike: the first missile marks the player, the rest scatter inside the view. */
    private void updateAirStrike() {
        if (!this.missileTimer.isRunning() || !this.missileTimer.tick()) {
            return;
        }
        GameEntity player = getPlayer();
        if (this.missileCount == 0) {
            this.missileOrigin.x = player.position.x;
            this.missileOrigin.y = player.position.y;
        }
        float targetX = this.missileOrigin.x + (this.missileCount == 0 ? 0 : GameUtils.randomRange(-500, 500));
        float targetY = this.missileOrigin.y - (this.missileCount == 0 ? 0 : GameUtils.randomRange(0, 600));
        float minX = Camera2.getLeft() + GameManager.offsetX * 2.0f;
        float maxX = Camera2.getRight() - GameManager.offsetX * 2.0f;
        targetX = Math.max(minX, Math.min(maxX, targetX));
        com.taltavik.newgameproject.MarkerMissileSpawner.getInstance().spawnMissile(targetX, targetY, false, 0.0f);
        this.missileCount++;
        if (this.missileCount >= com.taltavik.newgameproject.MarkerMissileSpawner.burstSize) {
            this.missileCount = 0;
            this.missileTimer.stop();
        } else {
            this.missileTimer.restart();
        }
    }

    @Override
    public void animationEvent(int id, float value, String eventName) {
        super.animationEvent(id, value, eventName);
        this.stateMachine.currentState.onEvent(id, value, eventName);
        if (id == 10) {
            this.attackEventFired = true;
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        this.stateMachine.onAnimationEnd(animationId);
    }

    @Override
    public void onCollisionExtra(CombatEntity entity) {
        if (entity.ID == 100 && !this.isImmune && !this.isRolling && this.currentHP > 0.0f && isUpdatedInSequence()
                && entity instanceof PlayerCharacter) {
            PlayerCharacter player = (PlayerCharacter) entity;
            if (player.canHitTarget(this)) {
                player.addHitTarget(this);
                onHitByPlayer(player, player.getAttackDamage());
            }
        }
    }

    /**
     * A shield blocks hits from the front unless the enemy is knocked about (states 10 and 17).
     * Surviving hits stagger (10) or knock back (15), by how hard they were.
     */
    public void onHitByPlayer(CombatEntity player, float amount) {
        if (this.hasShield && player.facingDirection != this.facingDirection) {
            int stateId = this.stateMachine.currentState.priority;
            if (stateId != 10 && stateId != 17) {
                this.stateMachine.enterKnockBackState();
                return;
            }
        }
        loseHp(amount);
        if (this.currentHP <= 0.0f) {
            this.stateMachine.enterHurtFrontState();
        } else if (amount >= 15.0f) {
            this.velocity.x = player.facingDirection * this.knockBackSpeed;
            this.stateMachine.enterHurtFrontState();
        } else {
            this.stateMachine.enterHurtSmallState();
        }
    }

    @Override
    public boolean onCollisionBodyToBody(CombatEntity entity) {
        if (!isUpdatedInSequence()) {
            return false;
        }
        if (entity.ID == 100) {
            this.touchingPlayerBody = true;
        } else if (entity.ID == 435 && ((SkeletonEnemy) entity).stateMachine.currentState.priority == 9) {
            // A thrown enemy knocks into this one.
            int stateId = this.stateMachine.currentState.priority;
            if (stateId != 10 && stateId != 15) {
                Camera2.shake(200, 50.0f, 50);
                onHitByPlayer(entity, 5.0f);
            }
        }
        return false;
    }

    @Override
    public void onGrabbedByPlayer(Bone bone) {
        this.grabPosition = new Vector22(this.position.x, this.position.y);
        this.stateMachine.enterAttachState(bone);
    }

    @Override
    public void onReleasedByPlayer() {
        if (this.grabPosition != null) {
            this.position.x = this.grabPosition.x;
            this.position.y = this.grabPosition.y;
        }
        if (this.stateMachine.currentState.priority == 8) {
            this.stateMachine.enterPatrolState();
        }
    }

    @Override
    public void onExternalEvent(int eventType, GameEntity parent) {
        super.onExternalEvent(eventType, parent);
        if (eventType == 604) {
            this.targetPoint = new Vector22(this.position.x, this.position.y);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
        if (!isUpdatedInSequence()) {
            return;
        }
        this.wasPainted = true;
        super.paint(polyBatch, cameraPosition);
    }
}
