package com.taltavik.newgameproject.player;

import app.collections.ObjectList;
import app.gameplay.ActionHandler;
import app.gameplay.ChildEntity;
import collision.PolygonCollider;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * The older generation's player base (PlayerBeatEmUp extends it; its twin in the app generation is
 * app.booster.PlayerCharacter). It keeps the older names of the player: the beat-'em-up state
 * manager, the held-button flags the states read, the player's time scale, the diagonal aim angles
 * and the hooks PlayerBeatEmUp overrides. Where ChildEntity has the same hook under another name,
 * the ChildEntity name hands on to the older one, so PlayerBeatEmUp's override is reached from
 * both.
 */
public class Player extends ChildEntity {

    /** Gets every action the player gets (the help and upgrade screens' demo buttons). */
    public static ActionHandler buttonListener;
    /** The player's speed in slow motion (ViewGameplay.applyTimeScale). */
    public static float speedFactor = 1.0f;
    /** The player's step this frame; player bullets advance by it. */
    public static float playerDeltaTime = 1.0f;
    /** Upward speed of a jump: the speed that rises jumpHeight under the player's gravity. */
    public static float jumpSpeed;

    public PlayerStateManager stateManager;

    /** The body the player walks into this frame (cleared at the end of every update). */
    public CombatEntity blockingObject;
    /** Debug points drawn by paintDebug (the app generation's trail points). */
    public ObjectList debugPoints = trailPoints;
    /** Respawn candidate points Respawner collects for this player. */
    public ArrayList respawnCandidates = new ArrayList();
    /** Jump, run and land effects are placed on this point (the vfx bone in world space). */
    public ChildEntity.Transform effectPoint = transform;
    /** The special attack effect bone. */
    public Bone effectBone, specialAttackVfxBone;
    /** The poly the player stands on (null in the air). */
    public CollisionPoly groundPoly;
    /** Name of the power-up gun in use (null without one). */
    public String activePowerUp;
    /** The controller listener of this player (the player itself once set up). */
    public ControllerListener controllerListener;
    public String savedThrowButton;
    public boolean throwButtonReplaced;
    public boolean levelEndRequested;
    public boolean isPlaying;
    public boolean revived;
    public boolean hitLanded;
    public boolean canJump = true;
    public boolean cameraShakeRequested;
    public int baseBoxIndex;

    // Buttons as the controller reports them (PlayerBeatEmUp.onActionPressed/Released sets them).
    public boolean isShootPressed, isJumpPressed, isDownPressed, isThrowPressed, isRightPressed, isLeftPressed;
    // The same buttons under the names the states read, brought in step once a frame (syncHeldButtons).
    public boolean isLeftHeld, isRightHeld;
    public boolean isUpHeld, isDownHeld, specialAttackHeld, hasFireQueued, attackPressed;

    public Player(MapObjectData mapObjectData) {
        super(mapObjectData);
        // One list under both names: Respawner fills respawnCandidates, paintDebug draws respawnPoints.
        respawnPoints.list = respawnCandidates;
        controllerListener = this;
        if (ViewGameplay.playerQuery != null) {
            ViewGameplay.playerQuery.add(this);
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Statics
    // ─────────────────────────────────────────────────────────────

    public static void setHelpActionListener(ActionHandler listener) {
        buttonListener = listener;
    }

    public static void setUpgradeViewListener(ActionHandler listener) {
        buttonListener = listener;
    }

    /** The entity that is driven (null between levels). */
    public static void setTarget(ChildEntity entity) {
        setActiveEntity(entity);
    }

    // The diagonal aims: "top" is the upward diagonal, "right" the one ahead (ChildEntity's Forward).
    public static float topRightAngle() {
        return getAngleUpForward();
    }

    public static float topLeftAngle() {
        return getAngleUpBack();
    }

    public static float bottomRightAngle() {
        return getAngleDownForward();
    }

    public static float bottomLeftAngle() {
        return getAngleDownBack();
    }

    // ─────────────────────────────────────────────────────────────
    //  Setup
    // ─────────────────────────────────────────────────────────────

    /**
     * After the config and the skeleton are loaded: the special effect bone and the jump speed
     * that rises jumpHeight under gravity.
     */
    public void postInitialize() {
        effectBone = specialAttackVfxBone;
        splAttackVfxBone = specialAttackVfxBone;
        jumpSpeed = (float) Math.sqrt(2.0f * Math.abs(gravity) * Math.abs(jumpHeight));
        JUMP_FORCE = jumpSpeed;
        isPlaying = true;
        updateChildObjects();
    }

    /** Pushes the entity scale to the layout (bounds). */
    public void applyScale() {
        refreshLayout();
    }

    @Override
    public void loadFromMapData(MapObjectData mapObjectData, boolean updatePosition) {
        onMapInfoLoaded(mapObjectData, updatePosition);
    }

    public void onMapInfoLoaded(MapObjectData mapObjectData, boolean updatePosition) {
        super.loadFromMapData(mapObjectData, updatePosition);
    }

    /** The step of this frame follows the player's slow-motion speed. */
    @Override
    public void setDeltaTime(float dt) {
        super.setDeltaTime(dt * speedFactor);
        playerDeltaTime = deltaTime;
    }

    // ─────────────────────────────────────────────────────────────
    //  Movement (PlayerBeatEmUp.update runs these in this order)
    // ─────────────────────────────────────────────────────────────

    /** Gravity of this frame (skipped by the caller while hurt). */
    public void updateMovement(float dt) {
        applyGravity(dt);
    }

    /** Moves by this frame's vertical speed and records the poly stood on. */
    public void checkGround() {
        applyVelocity();
        groundPoly = isOnGround ? PolygonMap.getInstance().getCollisionPolyAt(position.x, position.y + distanceFromCenterToBottom + 2.0f) : null;
    }

    /**
     * Keeps platform contact, moves the effect points with the skeleton and brings the held-button
     * names of the states in step with the buttons before the states run.
     */
    public void clampToBounds() {
        updatePlatformContact();
        updateChildObjects();
        syncHeldButtons();
    }

    public final void syncHeldButtons() {
        isLeftHeld = isLeftPressed;
        isRightHeld = isRightPressed;
        isUpHeld = isJumpPressed;
        if (!isJumpPressed) {
            canJump = true;
        }
        isDownHeld = isDownPressed;
        specialAttackHeld = isShootPressed;
        hasFireQueued = shootHeld = isThrowPressed;
        attackPressed = hitLanded;
    }

    public boolean isOnGround() {
        return isOnGround;
    }

    public boolean isInputBlocked() {
        return isActionBlocked();
    }

    public boolean isPaused() {
        return frozen || !isPlaying;
    }

    public void setInputEnabled(boolean enabled) {
        isPlaying = enabled;
        if (!enabled) {
            releaseAll();
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  Hooks PlayerBeatEmUp overrides (each reached from ChildEntity's name too)
    // ─────────────────────────────────────────────────────────────

    @Override
    public void jump() {
        onJumpPressed();
    }

    public void onJumpPressed() {
        super.jump();
    }

    @Override
    public void onTargetCleared(String gunName) {
        onSceneChanged(gunName);
    }

    public void onSceneChanged(String sceneType) {
        super.onTargetCleared(sceneType);
        activePowerUp = null;
    }

    @Override
    public void updateChildSpawners(Bone bone) {
        updateSpawnerPositions(bone);
    }

    public void updateSpawnerPositions(Bone bone) {
        super.updateChildSpawners(bone);
    }

    @Override
    public void setSpecialLevel(int level, boolean save) {
        setSpecialUpgradeLevel(level, save);
    }

    public void setSpecialUpgradeLevel(int level, boolean save) {
        super.setSpecialLevel(level, save);
    }

    public void setSpecialAttackLevel(int level, boolean save) {
        setSpecialLevel(level, save);
    }

    public int getSpecialAttackLevel(boolean staged) {
        return getSpecialLevel(staged);
    }

    public int getMaxSpecialAttackLevel() {
        return getMaxSpecialLevel();
    }

    @Override
    public void upgradeSpecialAttack() {
        upgradeSpecial();
    }

    public void upgradeSpecial() {
        super.upgradeSpecialAttack();
    }

    @Override
    public void maxUpgrade() {
        upgradeToMax();
    }

    /** The level-fail screen's max upgrade (a bought max upgrade). */
    public void upgradeToMax() {
        onUpgradePurchased();
    }

    public void onUpgradePurchased() {
        super.maxUpgrade();
    }

    @Override
    public int getGrabFrames() {
        return getComboChain();
    }

    public int getComboChain() {
        return super.getGrabFrames();
    }

    /** The blink and immunity timers; PlayerBeatEmUp adds its attack timers. */
    public void updateAttackTimers() {
        updateTimers();
    }

    @Override
    public void setPosition(float x, float y) {
        resetToPosition(x, y);
    }

    public void resetToPosition(float x, float y) {
        super.setPosition(x, y);
    }

    /** The level is done (HUD next button): the player goes to its victory state once it can. */
    public void requestLevelEnd(boolean fullRefresh) {
        levelEndRequested = true;
    }

    public void onPolyCollision(CollisionPoly poly) {
        takeDamage(null, 5);
    }

    public void collideWithHook(CombatEntity other) {
        handleSpecialCollision(other);
    }

    public void onDamageTaken(GameEntity attacker, Bone hitBone, float amount) {
        onDamaged(attacker, hitBone, amount);
    }

    public void heal(int hpToAdd) {
        heal((float) hpToAdd);
    }

    /**
     * The last life is gone (the die animation has ended): the player stops and lets go of the
     * controller. PlayerBeatEmUp goes on to the level end.
     */
    public void handleDeath() {
        isDead = true;
        isPlaying = false;
        ControllerManager.removeListener(controllerListener);
    }

    /** Back on the nearest respawn point with full health. */
    public void respawnAt(Respawner.SpawnPointInfo info) {
        startBlink(hurtBlinkTime);
        isHidden = false;
        resetToPosition(info.position.x, info.position.y - distanceFromCenterToBottom * 1.8f);
    }

    public void revive() {
        revived = true;
        isDead = false;
        currentHP = maxHP;
        respawnAt(Respawner.getRespawnInfo(this));
    }

    // ─────────────────────────────────────────────────────────────
    //  Immunity
    // ─────────────────────────────────────────────────────────────

    /** The special attack reached its loop during the tutorial. */
    public void onTutorialSpecialAttack() {
        triggerTutorialHint();
    }

    public boolean isImmuneByDefault() {
        return computeImmunity();
    }

    public boolean getDefaultImmunity() {
        return computeImmune();
    }

    public boolean canBeHit() {
        return canTakeDamage();
    }

    // ─────────────────────────────────────────────────────────────
    //  Shooting (the shooter generation's bullets read these)
    // ─────────────────────────────────────────────────────────────

    public boolean usesAimBones() {
        return isAttachedToBone();
    }

    public Bone getGunBone() {
        return getPivot();
    }

    public Bone getDiagonalAimBone() {
        return getBone();
    }

    public Bone getMuzzleBoneFlipped() {
        return getSecondaryMuzzleBone();
    }

    public boolean isFlipped() {
        return useSecondaryMuzzle();
    }

    public float getAimAngle() {
        return getAimRotation();
    }

    public float getShootRotation() {
        return getRotation();
    }

    public boolean isGunSwitching() {
        return isChangingAim();
    }

    public boolean isShootingBlocked() {
        return isDisposed();
    }

    /**
     * The shot of the power-up gun (the state fires it on the animation's shot event): the
     * power-up's bone-bound spawners are activated (updateSpawnerPositions; player spawners are
     * never activated on their own).
     */
    public void fireWeapon(Bone bone) {
        updateSpawnerPositions(bone);
    }

    public boolean isLaserForced() {
        return isShootHeld();
    }

    // ─────────────────────────────────────────────────────────────
    //  Abilities (sf2 power-ups)
    // ─────────────────────────────────────────────────────────────

    public boolean isShieldActive() {
        return isDeflectorActive();
    }

    public boolean hasPoisonTips() {
        return isKillZoneActive();
    }

    public boolean isDamageBoosted() {
        return isBulletHpScalingEnabled();
    }

    public float getDamageMultiplier() {
        return getBulletHpMultiplier();
    }

    public int getDeathNovaKillInterval() {
        return getDeathNovaInterval();
    }

    public int getLifeStealKillInterval() {
        return getLifeStealInterval();
    }
}
