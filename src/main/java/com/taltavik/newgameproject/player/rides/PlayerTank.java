/*
 * A rideable tank entity with two Spine skeletons: a body and a separately rendered machine gun
 * that is pinned each frame to the body's gun bone. update() runs ground, top and side collision,
 * then the Mode state machine, input checks, gun aiming and animation, timers and effects, in a
 * fixed order. Mode changes go through setMode, which runs the old mode's exit hook and then the
 * new mode's enter hook. Animation callbacks drive most progress: animationStateComplete moves
 * between modes, and animationEvent fires bullets and runs the death sequence. Tuning values come
 * from a CSV config, overridden per map object, and are stored in static fields.
 */
package com.taltavik.newgameproject.player.rides;

import collision.BoundingBoxCollider;
import collision.PolygonCollider;

import util.GameUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;

import app.bullet.BouncyBallBullet;
import app.camera.Camera2;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.gameplay.RideRespawner;
import app.hud.HudManager;
import app.trail.Bullet;
import app.trail.EntityState;

import bullets.PlayerCustomBullet;
import bullets.PlayerTankMachineGunBullet;

import debug.Logger;
import debug.Logger2;

import enemies.EnemyBase;

import events.GameEvent;

public class PlayerTank extends ChildEntity {
    /**
     * Tuning values shared by every tank. loadConfigValues rewrites them on each construction, so
     * the most recently built tank's values apply to all instances. _initStatic resets them to
     * zero.
     */
    public static float machineGunOffset;
    public static float originalVelXLerpSpeed;
    public static float runSpeedTank;
    public static float maxHPTank;
    public static float maxAmmoTank;
    public static float machineGunLerpSpeed;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float machineGunDamage;
    public static float missileDamage;

    /**
     * States of the tank's state machine; updateByMode, enterMode and exitMode each switch over
     * all of them.
     */
    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING;

        /**
         * Builds a new array on every call, listing all nine constants in declaration order.
         */
        public static Mode[] toArray() {
            return new Mode[]{STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING};
        }
    }
    /**
     * Current state. It is null until initState runs; update() skips updateByMode while it is
     * null.
     */
    public Mode mode;

    /**
     * Loaded once from the tank CSV by loadConfig; map attributes override individual entries
     * through getStringConfig and getFloatConfig.
     */
    public ConfigFile config;
    /**
     * Speed magnitude only, never negative from the shown setters; move() applies the sign through
     * movingDirection.
     */
    public float targetVelocityX;

    /**
     * True only while _deallocateClass is running, which blocks nested calls during teardown.
     */
    public boolean isDeallocated=false;
    /**
     * Counts down maxTimeToGetOut after playExplosion restarts it. When it fires,
     * updateDamageEffects switches to DIE. While it runs, boarding and the ready-for-enter VFX are
     * suppressed.
     */
    public FrameTimer deathTimer;
    /**
     * Each time it fires, updateDamageEffects flips the tint between white and red.
     */
    public FrameTimer tintTimer;

    /**
     * Copied from the static originalVelXLerpSpeed in the constructor, after loadConfigValues has
     * set that static.
     */
    public final float lerpSpeed;
    /**
     * Starts at maxAmmoTank; the STAND and MOVE states only enter SHOOT while it is non-zero.
     */
    public float ammo;
    /**
     * Facing given at spawn; when the enter animation completes, a different facingDirection makes
     * the tank play an extra turn animation before STAND.
     */
    public int initialFacing;

    //shooting
    public Bone gunMuzzleBone;
    /**
     * Machine-gun skeleton, posed at mgGunBone each frame and drawn only while gunVisible is true.
     */
    public SkeletonEntity gunAnimation;
    /**
     * Body-skeleton bone named by gunBoneName; the gun skeleton follows it and machine-gun bullets
     * spawn relative to it.
     */
    public Bone mgGunBone;
    /**
     * Gun-skeleton bone used only in the constructor, to measure pivotDistance.
     */
    public Bone bone4;
    /**
     * Gun-skeleton bone turned to targetRotation every frame by updateGunRotation.
     */
    public Bone explosionBone;
    /**
     * Current aim angle in degrees; updateTargetAngle steps it toward the angle chosen from the
     * held directions.
     */
    public float targetRotation;

    /**
     * Animation state ids for the current type, filled in by initAnimationsForType.
     * playerExitAnimationId is played when PLAYER_EXIT is entered. playerExitAnimation is the turn
     * played after entering when the facing changed.
     */
    public int standAnimation, moveAnimation, moveBackAnimation, dieAnimation, hurtAnimation, shootAnimation, playerEnterAnimation, readyForEnterAnimation, playerExitAnimation, playerExitAnimationId;
    /**
     * Sprite given to the bouncy-ball shot in drawMuzzleFlash.
     */
    public VfxSpec impactVfx;

    /**
     * Collision height, refreshed only on frames where rotation is exactly 0, so a tilted tank
     * keeps its last level height.
     */
    public float height;
    /**
     * Ground slope stored by snapToGround. checkGroundCollision uses it to reject steep ground,
     * and canMoveInDirection uses it to tilt its probes.
     */
    public float slopeAngle;
    /**
     * Playback id of the looping sound 365 started in playExplosion, kept so later events and
     * onDestroy stop that exact playback.
     */
    public long soundId;
    /**
     * Set when the player finishes entering; cleared by death event 70.
     */
    public boolean gunVisible;
    /**
     * Fixed distance from bone4 to the gun root, used as the radius at which machine-gun bullets
     * leave mgGunBone.
     */
    public final float pivotDistance;
    /**
     * Starts at machineGunOffset and changes sign after every machine-gun shot.
     */
    public float angleOffset;
    /**
     * Single EntityState reused for every machine-gun bullet spawn.
     */
    public EntityState drawRequest;
    /**
     * Body bone name looked up by loadAnimation; initAnimationsForType must set it first.
     */
    public String gunBoneName;

    /**
     * Builds the tank already in PLAYER_ENTER. Config values must load before the timers and
     * lerpSpeed are built from them. The gun skeleton is posed at the tank's position before bone
     * world positions are read for pivotDistance.
     */
    public PlayerTank(int typeId, int facing, EntityState entityState, MapObjectData mapObjectData) {
        super(typeId, entityState, null);

        entityMapInfo = mapObjectData;
        // Runs before loadConfig, so the PLAYER_ENTER enter hook must not rely on config values.
        initState();
        loadConfig();
        loadConfigValues();
        tintColor = new Color();
        tintColor.set(1, 1, 1, 1);
        // Created after loadConfigValues, because maxTimeToTint would still be the static's old
        // value before that.
        tintTimer = new FrameTimer(maxTimeToTint);

        deathTimer = new FrameTimer(maxTimeToGetOut);
        lerpSpeed = originalVelXLerpSpeed;

        this.currentHP = this.maxHP = maxHPTank;
        ammo =maxAmmoTank;
        initialFacing = facing;
        gunVisible = false;
        damage = machineGunDamage;
        loadBaseConfig(config);
        gunAnimation.applyTransform(position.x, position.y, rotation);
        pivotDistance = GeometryUtils.distanceXY(bone4.getWorldX(), bone4.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        angleOffset = machineGunOffset;
        drawRequest = new EntityState();

        //prealloc
        Bullet.createPlayerMachineGunPool();
        Bullet.createPlayerCustomBulletPool();
    }

    /**
     * Creates the config only if none exists, so a repeated call keeps the loaded file.
     */
    private void loadConfig() {
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Player/PlayerTank.csv");
        }
    }

    /**
     * Clears the target first, so the tank coasts down through computeVelocityX unless a direction
     * key sets a new target this frame.
     */
    private void updateMovement() {
        stopVelocity();
        applyMovementInput();

        move();
    }
    /**
     * Each key is read from the map object's attributes first, falling back to the CSV entry, then
     * parsed into the shared statics.
     */
    private void loadConfigValues() {
        runSpeedTank = getFloatConfig("runSpeedTank");
        maxHPTank = getFloatConfig("maxHPTank");
        maxAmmoTank = getFloatConfig("maxAmmoTank");
        machineGunLerpSpeed = getFloatConfig("machineGunLerpSpeed");
        maxTimeToGetOut = getFloatConfig("maxTimeToGetOut");
        maxTimeToTint = getFloatConfig("maxTimeToTint");
        originalVelXLerpSpeed = getFloatConfig("originalVelXLerpSpeed");
        machineGunDamage = getFloatConfig("machineGunDamage");
        missileDamage = getFloatConfig("missileDamage");

        hurtBlinkTime = getFloatConfig("hurtBlinkTime");
        machineGunOffset = getFloatConfig("machineGunOffset");

        impactVfx = VfxSpec.parse(getStringConfig("bouncyBallImpactVFX"));
        impactVfx = VfxSpec.parse(getStringConfig("bouncyBallImpactVFX"));
    }

    /**
     * Map attribute wins over the config entry. The config lookup is evaluated even when the
     * attribute exists.
     */
    private String getStringConfig(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) config.entries.get(key));
    }

    /**
     * Float.parseFloat throws NumberFormatException for non-numeric text, and NullPointerException
     * when neither source has the key.
     */
    private float getFloatConfig(String key) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) config.entries.get(key)));
    }

    /**
     * Picks a target angle from the held directions, with -999 meaning no aim input so the aim
     * stays put. Up alone gives 90 and down alone gives 270. When facingDirection is 1, right
     * selects the back angles (180 level) and left the front ones (0 level); otherwise left is
     * back and right is front. The aim then moves one step of machineGunLerpSpeed degrees per
     * call.
     */
    private void updateTargetAngle() {
        float targetAngle = -999f;
        if (upPressed && !rightPressed && !leftPressed) {
            targetAngle = 90.0f;
        }
        if (downPressed && !rightPressed && !leftPressed) {
            targetAngle = 270.0f;
        }
        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    targetAngle = ChildEntity.getUpBackAimAngle();
                } else if (downPressed) {
                    targetAngle = ChildEntity.getDownBackAimAngle();
                } else {
                    targetAngle = 180.0f;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    targetAngle = ChildEntity.getUpFrontAimAngle();
                } else if (downPressed) {
                    targetAngle = ChildEntity.getDownFrontAimAngle();
                } else {
                    targetAngle = 0.0f;
                }
            }
        } else if (!rightPressed) {
            if (leftPressed) {
                if (upPressed) {
                    targetAngle = ChildEntity.getUpBackAimAngle();
                } else if (!downPressed) {
                    targetAngle = 180.0f;
                } else {
                    targetAngle = ChildEntity.getDownBackAimAngle();
                }
            }
        } else if (upPressed) {
            targetAngle = ChildEntity.getUpFrontAimAngle();
        } else if (!downPressed) {
            targetAngle = 0.0f;
        } else {
            targetAngle = ChildEntity.getDownFrontAimAngle();
        }
        if (targetAngle != -999) {
            // Step sign taken from the signed angle difference, so the aim turns the short way
            // round.
            float direction = GeometryUtils.signNonZero(GeometryUtils.angleDifference(targetRotation, targetAngle));
            targetRotation = GeometryUtils.addAnglesDegrees(targetRotation, direction * machineGunLerpSpeed);
            // Snaps once within one step of the goal, so the aim never oscillates around it. For
            // example, a step of 10 from 85 toward 90 lands on 95, which is within 10 of 90, so it
            // becomes 90.
            if (Math.abs(GeometryUtils.angleDifference(targetRotation, targetAngle)) <= Math.abs(direction * machineGunLerpSpeed)) {
                targetRotation = targetAngle;
            }
        }
    }

    /**
     * Places the gun skeleton at the body's gun bone, using the body's rotation.
     */
    private void syncGunPosition() {
        float x = mgGunBone.getWorldX();
        float y = mgGunBone.getWorldY();
        gunAnimation.applyTransform(x, y, rotation);
    }

    /**
     * Holding down outside the enter, exit and ready states either starts PLAYER_EXIT (with action
     * held) or calls InputManager.onDispose. HURT, DIE and DESTRUCTING do not block this.
     * Otherwise a ridden, non-destroyed tank reports onExitFrame.
     */
    private void checkModeTransitions() {
        if (downPressed && !isEnteringOrExiting()) {
            if (actionPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                InputManager.onDispose();
            }
        } else
        if (isPlayerRiding() && !isDestroyed()) {
            InputManager.onExitFrame();
        }
    }

    /**
     * update() only calls this with a non-null mode; a Java switch on a null enum throws
     * NullPointerException.
     */
    public void updateByMode() {
        switch (mode) {
            case STAND:
                updateStandState();
                break;
            case MOVE:
                updateMoveState();
                break;
            case SHOOT:
                updateShootState();
                break;
            case DIE:
                updateDie();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case HURT:
                updateHurt();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
        }
    }

    /**
     * Handles the STAND state update logic.
     */
    public final void updateStandState() {
        // Aim and gun animation keep updating while standing. Shooting takes priority over moving.
        // Down plus action is reserved for exiting, so it never starts a shot.
        updateTargetAngle();
        updateGunAnimation();
        if (actionPressed && !downPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else if (rightPressed || leftPressed) {
            setMode(Mode.MOVE);
        }
    }

    /**
     * Handles the MOVE state update logic.
     */
    public final void updateMoveState() {
        // Forward animation when moving toward the facing, backward otherwise. The tank returns to
        // STAND only once computeVelocityX has brought velocity.x to exactly 0.
        updateMovement();
        if (movingDirection == facingDirection) {
            animation.onStateChanged(moveAnimation, false, -1);
        } else {
            animation.onStateChanged(moveBackAnimation, false, -1);
        }
        updateTargetAngle();
        updateGunAnimation();
        if (actionPressed && !downPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else if (velocity.x == 0.0f) {
            setMode(Mode.STAND);
        }
    }
    /**
     * Handles the SHOOT state update logic.
     */
    public final void updateShootState() {
        // Leaving SHOOT is decided in animationStateComplete when the shoot animation ends.
        updateTargetAngle();
        updateGunAnimation();
    }

    /**
     * Updates animation for the gun.
     */
    public final void updateGunAnimation() {
        // Follows shootHeld, which only the SHOOT action sets, independent of the current mode.
        if (shootHeld) {
            gunAnimation.onStateChanged((GameConstants.MachineGunStateIds.shootId), false, -1);
        } else {
            gunAnimation.onStateChanged((GameConstants.MachineGunStateIds.standId), false, -1);
        }
    }

    /**
     * Exits the current mode.
     * @param exitingMode The mode to exit from.
     */
    public void exitMode(Mode exitingMode) {
        // MOVE, SHOOT, STAND, DIE and HURT have empty exit hooks. The enter and ready states clean
        // up their VFX or notify the HUD here.
        switch (exitingMode) {
            case STAND:
                exitStandState();
                break;
            case MOVE:
                exitMoveState();
                break;
            case SHOOT:
                exitShootState();
                break;
            case DIE:
                exitDieState();
                break;
            case PLAYER_ENTER:
                exitPlayerEnterState();
                break;
            case PLAYER_EXIT:
                exitPlayerExitState();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnterState();
                break;
            case DESTRUCTING:
                exitDestructingState();
                break;
            case HURT:
                exitHurtState();
                break;
        }
    }

    /**
     * Enters a new mode.
     * @param enteringMode The mode to enter.
     */
    public void enterMode(Mode enteringMode) {
        // DESTRUCTING has no own enter hook; entering it starts the explosion sequence in
        // playExplosion.
        switch (enteringMode) {
            case STAND:
                enterStandState();
                break;
            case MOVE:
                enterMoveState();
                break;
            case SHOOT:
                enterShootState();
                break;
            case DIE:
                enterDieState();
                break;
            case PLAYER_ENTER:
                enterPlayerEnterState();
                break;
            case PLAYER_EXIT:
                enterPlayerExitState();
                break;
            case READY_FOR_ENTER:
                enterReadyForEnterState();
                break;
            case DESTRUCTING:
                playExplosion();
                break;
            case HURT:
                enterHurtState();
                break;
        }
    }

    /**
     * Sets the current mode.
     * @param newMode The new mode to set.
     */
    public void setMode(Mode newMode) {
        // Exit runs before the field changes and enter after, so hooks see the old and new mode
        // respectively. Setting the current mode again reruns its enter hook.
        exitMode(mode);
        mode = newMode;
        enterMode(newMode);
    }

    private void exitDestructingState() {
        removeCurrentVfx();
    }

    public final void exitReadyForEnterState() {
        removeCurrentVfx();
    }

    public final void exitShootState() {
    }

    private void updateDestructing() {
    }

    public static void _deallocateStatic() {
    }

    /**
     * Zeroes all ten tuning statics; the next constructed tank reloads them from config.
     */
    public static void _initStatic() {
        machineGunOffset = 0.0f;
        originalVelXLerpSpeed = 0.0f;
        runSpeedTank = 0.0f;
        maxHPTank = 0.0f;
        maxAmmoTank = 0.0f;
        machineGunLerpSpeed = 0.0f;
        maxTimeToGetOut = 0.0f;
        maxTimeToTint = 0.0f;
        machineGunDamage = 0.0f;
        missileDamage = 0.0f;
    }

    /**
     * Stops the tint timer and forces white so the corpse no longer flashes; when the die
     * animation completes, the tank is removed.
     */
    private void enterDieState() {
        currentHP = 0;
        tintColor.set(1f,1f,1f,1);
        tintTimer.stop();
        gunAnimation.onStateChanged(GameConstants.MachineGunStateIds.standId,false,-1);
        animation.onStateChanged(dieAnimation,false,1);
    }

    public final void enterShootState() {
        animation.onStateChanged((shootAnimation),false,1);
    }

    /**
     * The hurt animation's completion returns the tank to STAND; until then takeDamage ignores
     * hits because isHurt is true.
     */
    private void enterHurtState() {
        animation.onStateChanged(hurtAnimation,false,1);
        startHurtBlink();
        onHurt();
    }

    public final void enterMoveState() {
    }

    /**
     * When this animation completes, an alive tank goes to READY_FOR_ENTER and a dead one goes to
     * DIE.
     */
    private void enterPlayerExitState() {
        animation.onStateChanged(playerExitAnimationId, false, 1);
        gunAnimation.onStateChanged(GameConstants.MachineGunStateIds.standId, false, -1);
    }

    private void exitDieState() {
    }

    private void exitHurtState() {
    }

    /**
     * The gun becomes visible only after the enter animation, including any turn, has finished.
     */
    private void exitPlayerEnterState() {
        gunVisible = true;
        HudManager.onRideEntered(type);
    }

    public final void enterStandState() {
        animation.onStateChanged((standAnimation),false,-1);
    }

    public final void exitMoveState() {
    }

    /**
     * Hands control back to the player. It records a ride snapshot marked neither alive nor
     * removed, registers the tank with the world system as a free ride, and updates the HUD.
     */
    private void exitPlayerExitState() {
        InputManager.setAimOne();
        InputManager.onResume();
        playerRiding = false;
        RideRespawner.RideSnapshot rideSnapshot = GameplayView.worldSystem.obtainSnapshot();
        rideSnapshot.source = this;
        rideSnapshot.type = this.type;
        rideSnapshot.wasAlive = false;
        rideSnapshot.wasRemoved = false;
        GameplayView.worldSystem.addRide(this);
        HudManager.onRideExited();
        onPlayerExited();
    }

    /**
     * Marks the tank as ridden, removes the waiting VFX and resets the aim to 180 degrees.
     */
    private void enterPlayerEnterState() {
        InputManager.setAimOne();
        playerRiding = true;
        removeCurrentVfx();
        animation.onStateChanged((playerEnterAnimation),false,1);
        targetRotation = 180.0f;
    }

    public final void exitStandState() {
    }


    /**
     * Assigns the mode directly instead of calling setMode. At construction mode is still null,
     * and exitMode's switch would throw on null.
     */
    private void startPlayerEnter() {
        mode = Mode.PLAYER_ENTER;
        enterMode(Mode.PLAYER_ENTER);
    }

    /**
     * The boarding VFX is attached to playerInBone and is skipped while the death timer runs;
     * exitReadyForEnterState removes it.
     */
    private void enterReadyForEnterState() {
        if(!isDeathTimerRunning()){
            playerVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true,-1 , 0.0f,2f,false, 1,1,1,1,playerInBone,this,false,false);

        }
        animation.onStateChanged((readyForEnterAnimation),false,-1);
    }

    /**
     * Used to flip the body skeleton in update(); both branches return facingDirection == 1.
     */
    public boolean isFacingRight() {
        if (type == 85) {
           return  facingDirection == 1;
        } else {
            return this.facingDirection == 1;
        }
    }

    @Override
    public boolean isPlayerRiding() {
        return playerRiding;
    }

    private boolean isDeathTimerRunning(){
        return deathTimer.isRunning();
    }

    /**
     * These three states block damage and the down-key transitions.
     */
    private boolean isEnteringOrExiting(){
        return mode == Mode.PLAYER_ENTER || mode ==Mode.PLAYER_EXIT||mode== Mode.READY_FOR_ENTER;
    }

    private boolean isHurt(){
        return mode == Mode.HURT;
    }
    /**
     * Starts the destruction of the PlayerTank.
     *
     * <p>This method sets the current HP to 0, releases the control, creates the exit VFX,
     * tints the tank red, restarts the tint and death timers and plays the destruction sound.</p>
     */
    private void playExplosion() {
        currentHP = 0;
        InputManager.cancelOne(controllerId);
        playerVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true,-1 , 0.0f,2f,false, 1,1,1,1,playerInBone,this,false,false);
        if(tintColor!=null)tintColor.set(EnemyBase.RED_COLOR);
        tintTimer.restart();
        // Looping playback; the id lets death events and onDestroy stop it.
        soundId = SoundManager.playAndGetId(365, true);
        deathTimer.restart();
        if(showTutorial!=null) showTutorial.hide = true;
    }

    @Override
    public float getOffsetFromBottom() {
        // Distance from the entity origin down to the collider bottom, used by checkTopCollision
        // to place the tank under a ceiling.
        return  position.y- collision.getBottom();
    }


    /**
     * Handles the logic when the player is entering the PlayerTank.
     */
    private void updatePlayerEnter() {
        // update() also calls animation.update, so during PLAYER_ENTER the body animation is
        // advanced twice per frame.
        animation.update();
    }

    /**
     * Handles the update while the player is exiting the PlayerTank.
     */
    private void updatePlayerExit() {
    }

    /**
     * Updates the PlayerTank when it is in the READY_FOR_ENTER mode.
     */
    private void updateReadyForEnter() {

    }

    /**
     * Handles the DIE state update logic.
     */
    private void updateDie() {
    }

    /**
     * Aim still follows input while hurt, but the gun animation is not refreshed.
     */
    private void updateHurt(){
        updateTargetAngle();
    }

    /**
     * Checks left before right, so with both held movingDirection ends at 1. Without either key
     * the target stays at the 0 set by stopVelocity.
     */
    public void applyMovementInput() {
        if (leftPressed){
            movingDirection = -1;
            updateVelocity();
        }
        if (rightPressed) {
            movingDirection = 1;
            updateVelocity();
        }
    }

    /**
     * Samples the ground a quarter width either side of the centre, a tenth of the height from the
     * origin, and tilts the body to that slope. The sign depends on facing. The current rotation
     * is the fallback when no ground is found. The local slopeAngle hides the field of the same
     * name.
     */
    public void updateGunRotation() {
        float leftX = position.x - collision.getWidth() * 0.25f;
        float rightX = position.x + collision.getWidth() * 0.25f;
        float y = position.y + collision.getHeight() * 0.1f;

        float slopeAngle = getSlopeAngle(rightX, leftX, y,rotation);
        rotation = this.facingDirection == 1 ? -slopeAngle : slopeAngle;

        explosionBone.setRotation(targetRotation);

    }

    /**
     * The target is scaled by the cosine of the ground angle; for example, run speed 4 on a 60
     * degree slope gives 2. A locked tank gets no target speed.
     */
    public void updateVelocity() {
        targetVelocityX = runSpeedTank * GeometryUtils.cosDegrees(groundAngle);

        if (movementLocked) {
            targetVelocityX = 0;
        }
    }

    /**
     * Moves the PlayerTank horizontally towards the target velocity in the moving direction.
     */
    public void move() {
        // velocity.x holds the speed only. For example, speed 3, movingDirection -1 and deltaTime
        // 1 move the tank 3 units left.
        velocity.x = computeVelocityX(targetVelocityX);
        position.x += velocity.x * this.movingDirection * deltaTime;
    }

    /**
     * A zero target decays the speed with deadZone instead of lerping toward 0.
     */
    public float computeVelocityX(float t) {
        if (t == 0) {
            return GeometryUtils.deadZone(velocity.x, lerpSpeed);
        }
        return GeometryUtils.lerp(velocity.x, t, lerpSpeed);
    }
    public void stopVelocity() {
        targetVelocityX = 0;
    }



        @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A ridden tank always counts as inside. Otherwise the test is a strict overlap, so bounds
        // that only touch the rect's edge are outside; top is compared with rect.bottom, which
        // matches y growing downward.
        return isPlayerRiding() || (this.left < rect.right && this.right > rect.left && this.top < rect.bottom && this.bottom > rect.top);
    }


    /**
     * Marks playerVfx for removal but keeps the reference, so later calls mark the same object
     * again.
     */
    public void removeCurrentVfx(){
        if(playerVfx!=null){
            playerVfx.setRemove(true);
        }
    }
    /**
     * Used for type 21. Size and alpha come from missileDamage, times damageMultiplier when
     * boosted; for example 10 boosted by 2 gives 20. The sprite is cleared after spawning so later
     * users of bulletState don't inherit impactVfx.
     */
    public void drawMuzzleFlash() {
        EntityState muzzleFlash = bulletState;
        float spawnRandom = (damageBoosted ?damageMultiplier:1) ;
        muzzleFlash.alpha = muzzleFlash.radius = missileDamage * spawnRandom;

        muzzleFlash.setTransform(gunMuzzleBone.getWorldX(), gunMuzzleBone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), 0, muzzleFlash.radius, false, drawOrder + 1);
        muzzleFlash.sprite = impactVfx;
        BouncyBallBullet.spawn(muzzleFlash) ;
        bulletState.sprite = null;
    }

    /**
     * Used for types 22 and 85. speed is set to an x 600 units ahead in facingDirection, and
     * acceleration to the tank's y.
     */
    public void drawMissileShot() {
        EntityState missileShot = bulletState;

        float spawnRandom = (damageBoosted ?damageMultiplier:1);
        missileShot.alpha = missileShot.radius = missileDamage * spawnRandom;

        missileShot.setTransform(gunMuzzleBone.getWorldX(), gunMuzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0, missileShot.radius, false, drawOrder + 1);
        missileShot.speed = position.x + (facingDirection * 600);
        missileShot.acceleration = position.y;
        missileShot.angle = 2;
        missileShot.fadeTime = 0.3f;
    }
    /**
     * Used for type 19. The shot angle is 180 when facingDirection is 1 and 0 otherwise; it spawns
     * a PlayerCustomBullet with an impact sprite from Bullet.selectImpactFx.
     */
    public void drawMiniGunFlash() {
        float angle =  facingDirection==1? 180 : 0;
        float spawnRandom = (damageBoosted ?damageMultiplier:1);
        EntityState missileShot = bulletState;
        missileShot.alpha = missileShot.radius = missileDamage * spawnRandom;
        missileShot.sprite = Bullet.selectImpactFx();

        missileShot.setTransform(gunMuzzleBone.getWorldX(), gunMuzzleBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), angle, missileShot.radius, false, drawOrder + 1);
        PlayerCustomBullet.spawn(missileShot);
    }

        @Override
    public boolean isShooting() {
        return shootHeld;
    }

    @Override
    public void _deallocateClass() {
        // The flag is cleared again at the end, so a later call runs the full teardown again; only
        // calls nested inside teardown are skipped.
        if(isDeallocated) return;
        isDeallocated=true;

        if(config!=null) {
            config.dispose();
        }
        config = null;
        mode = null;
        gunMuzzleBone = null;
        if(gunAnimation!=null){
            gunAnimation.init();
        }
        gunAnimation = null;
        mgGunBone = null;
        bone4 = null;
        explosionBone = null;


        if(tintTimer!=null){
            tintTimer.dispose();
        }
        tintTimer = null;
        if(deathTimer!=null){
            deathTimer.dispose();
        }
        deathTimer = null;
        super._deallocateClass();
        isDeallocated=false;
    }

    @Override
    public void onActionPressed(AG2Action actionType) {
        // Only SHOOT is handled here, as a held flag cleared in onActionReleased; every other
        // action goes to the parent class.
        switch (actionType) {
            case SHOOT:
                shootHeld = true;
                break;
            default:
               super.onActionPressed(actionType);
                break;
        }
    }

    public final void drawAttackEffect() {
        // Types other than 19, 21, 22 and 85 draw nothing.
        switch (type) {
            case 19:
                drawMiniGunFlash();
                break;
            case 21:
                drawMuzzleFlash();
                break;
            case 22:
            case 85:
                drawMissileShot();
                break;
        }
    }
    @Override
    public void onActionReleased(AG2Action actionType) {
        switch (actionType) {
            case SHOOT:
                shootHeld = false;
                break;
            default:
                super.onActionReleased(actionType);
                break;
        }
    }

    @Override
    public void animationEvent(int event, float time, String s) {
        // Event 15 turns the tank around. Event 100 fires one machine-gun bullet and event 10
        // draws the type's attack effect, whatever the HP. Events 60, 65 and 70 are acted on only
        // when HP is at or below zero.
        if (event == 15) {
            this.facingDirection = -this.facingDirection;
        } else if (event == 100) {

            float lerpRotation = this.targetRotation;
            // Unit velocity from the aim angle, mirrored by facing; for example, angle 0 with
            // facingDirection 1 gives (-1, 0).
            float velx = -GeometryUtils.cosDegrees(lerpRotation) * (facingDirection);
            float vely = -GeometryUtils.sinDegrees(lerpRotation);

            // Spawn point lies pivotDistance from mgGunBone at the aim angle plus angleOffset. The
            // offset's sign flips after each shot, so with an offset of 5 successive bullets use
            // angle+5, then angle-5.
            float x = mgGunBone.getWorldX() - (pivotDistance)* GeometryUtils.cosDegrees(angleOffset + lerpRotation);
            float y = mgGunBone.getWorldY()  - (pivotDistance)* GeometryUtils.sinDegrees(angleOffset + lerpRotation) ;

            // alternate between the two barrels
            angleOffset = -angleOffset;
            float angle = lerpRotation;
            if(this.facingDirection == 1){
               angle = 180 - lerpRotation;
            }
            float spawnRandom = (damageBoosted ? damageMultiplier : 1) ;
            drawRequest.setTransform(x,y,velx,vely,1,1,angle,machineGunDamage*spawnRandom,false,drawOrder+1);
            PlayerTankMachineGunBullet.spawn(drawRequest);

            GameStats.accuracy.recordShot(ID, null);
        } else if (event == 10) {
            drawAttackEffect();
            GameStats.accuracy.recordShot(ID, null);
        } else if(currentHP<=0){
            // Event 60 starts the explosion spawner and event 70 stops and clears it and hides the
            // gun. Event 65 ejects a rider the same way a normal exit does, but without
            // onPlayerExited.
            if(event == 60){
                SoundManager.stopPlayback(365,soundId);
                explosionSpawner.start();
            }if(event == 65){
                SoundManager.stopPlayback(365,soundId);
                if (isPlayerRiding()) {
                    InputManager.setAimOne();
                    InputManager.onResume();
                    playerRiding = false;
                    RideRespawner.RideSnapshot rideSnapshot = GameplayView.worldSystem.obtainSnapshot();
                    rideSnapshot.source = this;
                    rideSnapshot.type = this.type;
                    rideSnapshot.wasAlive = false;
                    rideSnapshot.wasRemoved = false;
                    GameplayView.worldSystem.addRide(this);
                    HudManager.onRideExited();
                }
            }
            if(event == 70){
                SoundManager.stopPlayback(365,soundId);

                explosionSpawner.stop();
                explosionSpawner.clear();
                gunVisible=false;
            }
        }
    }

    /**
     * Shoot loops while actionPressed is held. The enter animation plays playerExitAnimation before
     * STAND when an event 15 left the tank facing away from initialFacing.
     */
    @Override
    public void animationStateComplete(int state) {
        if(state ==shootAnimation){
            if(actionPressed) {
                animation.onStateChanged(shootAnimation,true,1);
            }else {
                setMode(Mode.STAND);
            }
        }else if(state == dieAnimation){
            // Runs the DIE exit hook without leaving DIE, then removes the entity.
            exitMode(Mode.DIE);
            setRemove(true);
        }
        else if(state == playerEnterAnimation){
            if(facingDirection!=initialFacing){
                // Plays the turn animation without changing mode, so the tank stays in
                // PLAYER_ENTER until that animation's own completion sets STAND.
                animation.onStateChanged(playerExitAnimation,true,1);
            }else {
                setMode(Mode.STAND);
            }
        }else if(state == playerExitAnimation){
            setMode(Mode.STAND);
        } else if(state == playerExitAnimationId){
            if(currentHP>0) {
                setMode(Mode.READY_FOR_ENTER);
            }else {
                // Stopped so updateDamageEffects doesn't request DIE a second time.
                deathTimer.stop();
                setMode(Mode.DIE);
            }
        }else if(state == hurtAnimation){
            setMode(Mode.STAND);
        }
    }


    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void updateDamageEffects() {
        // Each time tintTimer fires, a tint equal to Color.RED becomes white and any other tint
        // becomes EnemyBase.RED_COLOR.
        if (tintTimer.advance(deltaTime)) {
            if (this.tintColor.equals(Color.RED)) {
                this.tintColor.set(1f, 1f, 1f, 1f);
            } else {
                this.tintColor.set(EnemyBase.RED_COLOR);
            }
        }
        if (deathTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }
        // At 120 elapsed frames of the death timer, the tint timer is replaced with one using a
        // 0.13 period.
        if (deathTimer.getElapsedFrames() == 120) {
            tintTimer = new FrameTimer(0.13f);
            tintTimer.restart();
        }
        updateBlink();
        updateImmunity();
        updateFlash();
        updateHealthBar();

    }

    @Override
    public float computeDistanceToBottom() {
        // Half the cached height; update() stores it as distanceFromCenterToBottom for the next
        // frame's ground probe.
        return height / 2;
    }

    @Override
    public boolean isDestroyed() {
        // Both the exploding and the dead states count as destroyed, so takeDamage ignores hits
        // from DESTRUCTING onward.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public float getWidth() {
        return  collision.getWidth();
    }

    @Override
    public void initState() {
        startPlayerEnter();
    }

    @Override
    public void onBulletBlocked(GameEntity enemyBase) {
        // Sends event 12 to blocking bullets, the same signal takeDamage sends when a hit is
        // ignored.
        if(enemyBase!=null && enemyBase.isBullet){
            enemyBase.onExternalEvent(12,this);
        }
    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onDeactivated() {

    }

    @Override
    public void onGameEvent(GameEvent event) {

    }

    @Override
    public void updateCameraTarget() {
        // Takes the camera only while it follows the entity with ID 100, the same ID onCollision
        // treats as a boarding rider.
        if(Camera2.getTarget().ID == 100) {
            Camera2.setTarget(this);
        }
    }

    @Override
    public boolean canRide() {
        return true;
    }

    @Override
    public void onRespawn(RideRespawner.RideSnapshot state) {
        this.collision.setName("rideableVehicle");
    }

    @Override
    public boolean isRide() {
        return true;
    }

    @Override
    public void hitSwitch(CombatEntity combatEntity) {
        // canRide is always true here, so every switch contact sends event 603; the cast assumes
        // the entity is a Switch_v2.
        if(canRide()) {
            ((Switch_v2) combatEntity).onExternalEvent(603, this);
        }
    }

    @Override
    public boolean onCollision(CombatEntity combatEntity) {
        // ID 9992 triggers a switch. ID 100 can board only in READY_FOR_ENTER, when the death
        // timer isn't running and that entity can ride and isn't already riding. Every other
        // contact goes to handleCollision. The method always returns false.
        if(combatEntity.ID == 9992){
            hitSwitch(combatEntity);
        } else if (combatEntity.ID == 100 && mode ==Mode.READY_FOR_ENTER) {
            ChildEntity ride = (ChildEntity) combatEntity;
            if(ride.canRide() && !isDeathTimerRunning() && !ride.isPlayerRiding()){
                ride.rideToEnter = this;
                InputManager.onSuspend();
            }
        }
        else {
            handleCollision(combatEntity);
        }
        return false;
    }

    @Override
    public void kill(GameEntity entity, int hitState, boolean justVFX, boolean immediateDeath) {
        // Immune or invulnerable tanks ignore kills, immediate ones included.
        if(isImmune || invulnerable) return;
        // An immediate kill removes the tank at once and ejects a rider with a snapshot marked
        // alive and removed. Otherwise the tank enters DESTRUCTING; the death timer later leads to
        // DIE and removal.
        if (immediateDeath) {
            removeCurrentVfx();
            setRemove(true);
            if (isPlayerRiding()) {
                InputManager.setAimOne();
                InputManager.onResume();
                playerRiding = false;
                RideRespawner.RideSnapshot rideSnapshot = GameplayView.worldSystem.obtainSnapshot();
                rideSnapshot.source = this;
                rideSnapshot.type = this.type;
                rideSnapshot.wasAlive = true;
                rideSnapshot.wasRemoved = true;
                GameplayView.worldSystem.addRide(this);
                HudManager.onRideExited();
                onDestroyedWithPlayer();
            }
        } else {
            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public void takeDamage(GameEntity attacker, float damage, int hitState) {
        // Ignored hits only signal event 12 back to bullet attackers. Hits that land apply damage,
        // send event 11 to the attacker and enter HURT; fatal damage takes the non-immediate kill
        // path instead.
        if (isImmune || invulnerable || isIgnoredAttacker(attacker)|| isHurt() || isDestroyed() ||isEnteringOrExiting()) {
            if (attacker != null && attacker.isBullet) attacker.onExternalEvent(12,this);
        }
        else {
            if(isFatalDamage(damage)){
                kill(attacker, hitState, false, false);
            } else{
                applyDamage(damage, null, null);
                if(attacker!=null){
                    attacker.onExternalEvent(11,this);
                }
                setMode(Mode.HURT);
            }
        }
    }

    @Override
    public void checkTopCollision() {
        // Only type 85 uses this ceiling check. It probes above the centre by 0.6 of the bottom
        // offset, shifted by velocity.y. In movement mode 2 it also probes ahead and behind by
        // 0.37 of the half width; for example, width 200 gives 37.
        if(type == 85){
            Vector22 p = this.position;
            float x = p.x;
            float y = p.y ;

            y -=  getOffsetFromBottom() * 0.6f;
            y += velocity.y ;
            PolygonCollider col = null;

            float tol = this.collision.getWidth() / 2 * 0.37f;
            col = GameScene.getInstance().getColliderAt(x, y);
            if (this.movementMode == 2) {
                if (col == null) col = GameScene.getInstance().getColliderAt(x + tol * movingDirection, y);
                if (col == null)  col = GameScene.getInstance().getColliderAtWithFlag(x - movingDirection * tol, y, PolygonCollider.FLAG_PLAYER);
            }
            // Pass-through colliders end the check; a death collider kills immediately, and a
            // hurtNoCollision collider only deals damage.
            if (col == null || col.ignoreTopAndSide || col.boss || col.unusedFlagH || col.ignorePlayer || col.death || col.hurtNoCollision || col.ignoreGround) {
                if (col != null && col.death) {
                    kill(null, col.shock ? 2: 1,false,true);
                }
                else if (col != null && col.hurtNoCollision) {

                    takeDamage(null, col.damage, col.shock ? 2: 1);

                }
                return;
            }

            float closest = GeometryUtils.nearestValue(col.getIntersectionsAtX(col.spareFloatB), y);
            // Puts the tank just below the nearest ceiling intersection, measured at x =
            // col.spareFloatB.
            this.position.y = (closest + getOffsetFromBottom());

            if (this.movementMode != 2) {
                velocity.y = 0;
            }
            if (col.hurt) takeDamage(null, col.damage, col.shock ? 2: 1);
        } else {
            super.checkTopCollision();
        }
    }

    @Override
    public void storeLastPosition() {
        lastPosition.x =  position.x;
        lastPosition.y =  position.y;
    }

    @Override
    public void checkGroundCollision() {
        // beforeGroundCheck runs first because it may set skipGroundCheck.
        beforeGroundCheck();
        if (skipGroundCheck) return;
        float x = position.x;
        float y = position.y;
        y += distanceFromCenterToBottom;
        y += velocity.y;

        PolygonCollider collider = null;
        collider = GameScene.getInstance().getColliderAtWithFlag(x, y, PolygonCollider.FLAG_PLAYER);

        // Only checked while moving down (velocity.y > 0); rising or no collider leaves the tank
        // airborne.
        if (collider != null && velocity.y > 0) {
            if(collider.death){
                kill(null,1,false,true);
                return;
            } else if(collider.hurt || collider.hurtNoCollision) {
                takeDamage(null, collider.damage, 1);
                return;
            }else
            snapToGround(collider, y);
            if (Math.abs(slopeAngle) > 70) return;
            onLanded();
            // A positive velocity.y keeps the next frame's ground check, which requires velocity.y
            // > 0, active.
            velocity.y = 5;
            isOnGround = true;
        }else {
            isOnGround = false;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {

        // Copies the entity's scale onto both skeleton roots before anything is posed.
        if(rootBone != null){
            rootBone.setScaleX(this.getScaleX());
            rootBone.setScaleY(this.getScaleY());
            gunRootBone.setScaleX(this.getScaleX());
            gunRootBone.setScaleY(this.getScaleY());
        }
        // Only a level tank refreshes its height, so tilting doesn't distort the cached collider
        // height.
        if(rotation==0) {
            height = this.collision.getHeight();
        }
        // Collision runs before the state machine, so mode logic sees this frame's ground, ceiling
        // and wall results.
        checkGroundCollision();
        checkTopCollision();
        checkSideCollision();
        if (this.isPlayerRiding()) {
            this.updateRider();
        }
        updateStatus(deltaTime);
        if (mode != null) {
           updateByMode();
        }
        checkModeTransitions();
        syncGunPosition();
        animation.nativeHandle.skeleton.setFlipX(isFacingRight());
        gunAnimation.nativeHandle.skeleton.setFlipX(facingDirection == 1);
        updateGunRotation();
        storeLastPosition();
        animation.update();
        collision.updateBounds();
        updateCollisions();
        updateDamageEffects();
        updateVisibility();
        updateAttachments();
        if (explosionSpawner != null) explosionSpawner.update();
        // Computed last and used by the next frame's checkGroundCollision.
        distanceFromCenterToBottom = computeDistanceToBottom();
    }

    public static boolean isDirectionKey(int keyCode) {
        // True for exactly the four codes 19, 21, 22 and 85.
        return keyCode == 21 || keyCode == 19 || keyCode == 85 || keyCode == 22;
    }
    /**
     * Probes just ahead of the front edge, at the collider's vertical middle plus velocity, then
     * above and below it, turned by the slope. It returns false only when the tank was pushed back
     * against a wall. Pass-through, death and hurtNoCollision surfaces all return true.
     */
    public boolean canMoveInDirection(float direction) {
        float width = getWidth();
        // Half the collider's height, not the full height.
        float height = (collision.colliders.getCollider(colliderIndex).getMaxY() - collision.colliders.getCollider(colliderIndex).getMinY()) / 2;
        float bottom = collision.colliders.getCollider(colliderIndex).getMinY();

        float sign = direction;

        float checkX = position.x + (width/2 * sign) + velocity.x * sign;
        float checkY = bottom + height + velocity.y - height * 0.55f;

        float rotX = GeometryUtils.rotateOffsetX(position.x, position.y, checkX, checkY, slopeAngle * sign);
        float rotY = GeometryUtils.rotateOffsetY(position.x, position.y, checkX, checkY, slopeAngle * sign);
        PolygonCollider collider = GameScene.getInstance().getColliderAtWithFlag(checkX, bottom + height + velocity.y, PolygonCollider.FLAG_PLAYER);
        if(collider == null) collider = GameScene.getInstance().getColliderAtWithFlag(rotX, rotY, PolygonCollider.FLAG_PLAYER);

        checkY = bottom + height + velocity.y + height * 0.55f;
        rotX = GeometryUtils.rotateOffsetX(position.x, position.y, checkX, checkY, slopeAngle * sign);
        rotY = GeometryUtils.rotateOffsetY(position.x, position.y, checkX, checkY, slopeAngle * sign);

        if(collider == null) collider = GameScene.getInstance().getColliderAtWithFlag(rotX, rotY, PolygonCollider.FLAG_PLAYER);

        if (collider != null) {

            if(collider.ignoreTopAndSide|| collider.ignorePlayer || collider.unusedFlagH) return true;
            else
            if(collider.death){
                kill(null,collider.shock?2:1,false,true);
                return true;
            }
            if(collider.hurtNoCollision){
                takeDamage(null,collider.damage,collider.shock?2:1);
                return true;
            }
            float closest = GeometryUtils.nearestValue(collider.getIntersectionsAtY(collider.spareFloatC), position.x);
            // For example, with sign 1, x 100, width 40 and a wall at 115, the front edge is at
            // 120, past 115, so x becomes 95.
            if ((position.x + width / 2 * sign + (0)) * sign > sign * closest) {
                // push back against the wall
                position.x = closest - width / 2 * sign;
                if (collider.hurt) takeDamage(null, collider.damage, collider.shock ? 2 : 1);
                return false;
            }
        }
        return true;
    }


    @Override
    public void checkSideCollision() {
        // Tests the direction of travel, not the facing.
        canMoveForward = canMoveInDirection(this.movingDirection);

        if (!this.canMoveForward || forceStop) {
            stop();
        }
        // forceStop is cleared every frame, so it stops the tank for only one frame.
        forceStop = false;
    }


    @Override
    public void snapToGround(PolygonCollider collider, float y) {
        slopeAngle = 0;

        // pairs of (y, angle) at the collider's x position
        float[] intersections = collider.collectIntersectionsAtX(collider.spareFloatB);
        int index = GeometryUtils.nearestEvenIndex(intersections, y);
        y = intersections[index];
        slopeAngle = intersections[index+1];
        // The angle is turned into a signed slope, mirrored by movingDirection, and kept within
        // 180 degrees of rotation. Rotation then moves 40% of the way toward it. For example,
        // rotation 0, angle 20 and direction -1 give -20, then 20, and rotation becomes 8.
        if(Math.abs(rotation-slopeAngle)>180){
            slopeAngle-=360;
        }
        slopeAngle = -slopeAngle;
        if(slopeAngle == 90){slopeAngle = 0;}else {
            slopeAngle *= movingDirection;
        }
        if(rotation - slopeAngle > 180){
            slopeAngle+=360;
        }else if(slopeAngle - rotation > 180){
            slopeAngle-=360;
        }
        rotation = GeometryUtils.lerp(rotation, slopeAngle, 0.4f);
        // Ground steeper than 70 degrees is not snapped to; the tank stays airborne.
        if(Math.abs(slopeAngle)>70){
            isOnGround = false;
            return;//no collision
        }
        collider.childShapes.add(this);
        currentGround = collider;
        // Sets the origin so the bottom rests on the ground point; groundAngle then scales run
        // speed in updateVelocity.
        position.y = y - distanceFromCenterToBottom;
        groundAngle = slopeAngle;
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // Ignores the given time and always uses fixedDeltaTime, so movement and timers advance by
        // a constant step.
        super.setDeltaTime(fixedDeltaTime);
    }

    @Override
    public void onDestroy() {
        SoundManager.stopPlayback(365, soundId);
    }

    @Override
    public void createCollision() {
            // Built from the body skeleton, so the body animation must be loaded before this runs.
            this.collision = new BoundingBoxCollider(animation.nativeHandle.skeleton, this);



    }

    @Override
    public void onRideLeft() {
        // Pauses this tank's controller and resumes the on-foot player.
        InputManager.pauseControl(controllerId);
        GameplayView.getInstance().resumePlayer();
    }

    @Override
    public void loadAnimation(MapObjectData mapObjectData) {
        // Runs first because it creates the body skeleton and sets gunBoneName, which the findBone
        // calls below depend on.
        initAnimationsForType();
        GameAssets.loadMachineGunSkeleton();
        gunAnimation = new SkeletonEntity(this, GameAssets.machineGunSkeleton);
        gunAnimation.onStateChanged(GameConstants.MachineGunStateIds.standId, false, -1);
        mgGunBone = animation.nativeHandle.skeleton.findBone(gunBoneName);
        bone4 = gunAnimation.nativeHandle.skeleton.findBone("bone4");
        explosionBone = gunAnimation.nativeHandle.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.nativeHandle.skeleton.findBone("playerIn");
        rootBone = animation.nativeHandle.skeleton.getRootBone();
        gunRootBone = gunAnimation.nativeHandle.skeleton.getRootBone();
        onAnimationLoaded();
    }

    public final void initAnimationsForType() {
        // Any type other than 21, 22 and 85 (type 19 included) uses the tank1 skeleton; only that
        // branch also presets bulletState's alpha and angle. The muzzle bone is muzzle1 for the
        // default and type 85, and muzzle for types 21 and 22.
        switch (type) {
            default:
                GameAssets.loadTank1Skeleton();
                animation = new SkeletonEntity(this, GameAssets.tank1Skeleton);
                standAnimation = GameConstants.TieredTankStateIds.t1StandId;
                moveAnimation = GameConstants.TieredTankStateIds.t1RunForwardId;
                moveBackAnimation = GameConstants.TieredTankStateIds.t1RunBackwardId;
                shootAnimation = GameConstants.TieredTankStateIds.t1ShootId;
                dieAnimation = GameConstants.TieredTankStateIds.destroyedId;
                hurtAnimation = GameConstants.TieredTankStateIds.t1HurtId;
                playerExitAnimation = GameConstants.TieredTankStateIds.t1PlayerRideToStandId;
                playerExitAnimationId = GameConstants.TieredTankStateIds.t1StandToPlayerRideId;
                readyForEnterAnimation = GameConstants.TieredTankStateIds.t1PlayerRideId;
                playerEnterAnimation = GameConstants.TieredTankStateIds.t1FlipId;
                gunBoneName = "MGGun";

                gunMuzzleBone = animation.nativeHandle.skeleton.findBone("muzzle1");
                bulletState.alpha = 1;
                bulletState.angle = 20f;
                break;

            case 21:
                GameAssets.loadTank3Skeleton();
                animation = new SkeletonEntity(this, GameAssets.tank3Skeleton);
                standAnimation = GameConstants.TieredTankStateIds.t3StandId;
                moveAnimation = GameConstants.TieredTankStateIds.t3RunForwardId;
                moveBackAnimation = GameConstants.TieredTankStateIds.t3RunBackwardId;
                shootAnimation = GameConstants.TieredTankStateIds.t3ShootId;
                dieAnimation = GameConstants.TieredTankStateIds.destroyedId;
                hurtAnimation = GameConstants.TieredTankStateIds.t3HurtId;
                playerExitAnimation = GameConstants.TieredTankStateIds.t3PlayerRideToStandId;
                playerExitAnimationId = GameConstants.TieredTankStateIds.t3StandToPlayerRideId;
                readyForEnterAnimation = GameConstants.TieredTankStateIds.t3PlayerRideId;
                playerEnterAnimation = GameConstants.TieredTankStateIds.t3FlipId;
                gunBoneName = "MGGun";
                gunMuzzleBone = animation.nativeHandle.skeleton.findBone("muzzle");
                break;


            case 22:
                GameAssets.loadTank4Skeleton();
                animation = new SkeletonEntity(this, GameAssets.tank4Skeleton);
                standAnimation = GameConstants.TieredTankStateIds.t4StandId;
                moveAnimation = GameConstants.TieredTankStateIds.t4RunForwardId;
                moveBackAnimation = GameConstants.TieredTankStateIds.t4RunBackwardId;
                shootAnimation = GameConstants.TieredTankStateIds.t4ShootId;
                dieAnimation = GameConstants.TieredTankStateIds.destroyedId;
                hurtAnimation = GameConstants.TieredTankStateIds.t4HurtId;
                playerExitAnimation = GameConstants.TieredTankStateIds.t4PlayerRideToStandId;
                playerExitAnimationId = GameConstants.TieredTankStateIds.t4StandToPlayerRideId;
                readyForEnterAnimation = GameConstants.TieredTankStateIds.t4PlayerRideId;
                playerEnterAnimation = GameConstants.TieredTankStateIds.t4FlipId;
                gunBoneName = "MGGun";
                gunMuzzleBone = animation.nativeHandle.skeleton.findBone("muzzle");
                break;

            case 85:
                GameAssets.loadTankSkeleton();
                animation = new SkeletonEntity(this, GameAssets.tankSkeleton);
                standAnimation = GameConstants.EnemyStateIds.standId;
                moveAnimation = GameConstants.EnemyStateIds.walkId;
                moveBackAnimation = GameConstants.EnemyStateIds.walkBackwardId;
                shootAnimation = GameConstants.EnemyStateIds.shootId;
                dieAnimation = GameConstants.EnemyStateIds.destroyedId;
                hurtAnimation = GameConstants.EnemyStateIds.hurtId;
                playerExitAnimation = GameConstants.EnemyStateIds.playerRideToStandId;
                playerExitAnimationId = GameConstants.EnemyStateIds.standToPlayerRideId;
                readyForEnterAnimation = GameConstants.EnemyStateIds.playerRideId;
                playerEnterAnimation = GameConstants.EnemyStateIds.flipId;
                gunBoneName = "MGGun";
                gunMuzzleBone = animation.nativeHandle.skeleton.findBone("muzzle1");
                break;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        Logger2.watch("anim", GameUtils.getStateName(animation.width));
        Logger2.watch("collH",  collision.getHeight());

        Logger2.watch("mode", mode);
        Logger2.watch("pos: ", position);
        collision.draw(spriteBatch, cameraPosition);
        // Marks the muzzle bone in yellow and the entity origin in red.
        if (Logger.debugDraw) {


            Bitmap.drawPixelRelativeColored(spriteBatch, gunMuzzleBone.getWorldX(),gunMuzzleBone.getWorldY() , cameraPosition, Color2.YELLOW);
            Bitmap.drawPixelRelativeColored(spriteBatch, position.x,position.y , cameraPosition, Color2.RED);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraPosition) {
        // Hidden tanks draw nothing.
        if (hidden) {
           return;
        }
        SpineSkeletonWrapper.renderWithSettings(spriteBatch, animation.nativeHandle.skeleton, cameraPosition);
        if(gunVisible)SpineSkeletonWrapper.renderWithSettings(spriteBatch, gunAnimation.nativeHandle.skeleton, cameraPosition);
        // The tint is applied after drawing, so a colour change shows from the next frame on.
        if (tintColor != null) animation.nativeHandle.skeleton.setColor(tintColor);
        if (tintColor != null) gunAnimation.nativeHandle.skeleton.setColor(tintColor);

    }

    @Override
    public void resetGameObject() {

    }
    @Override
    public void deallocate() {

    }

    /**
     * Probes downward in steps of 50 below both x positions for ground and returns the
     * angle between the two ground points; gives up after 200 and returns the given angle.
     */
    public float getSlopeAngle(float x1, float x2, float y,float p) {

        PolygonCollider collider = null;
        float startY = y;
        PolygonCollider collider1 = null;
        // The check runs after each probe. Probes at +50 to +200 can succeed; a collider found at
        // +250 is still discarded and p returned.
        while (collider == null) {
            y += 50;
            collider = GameScene.getInstance().getColliderAt(x1, y);

            if (y - startY > 200) {
                return p;
            }
        }
        // Both ground points are the intersections nearest the starting height, not the probe
        // height.
        float yTarget = GeometryUtils.nearestValue(collider.getIntersectionsAtX(x1), startY);

        y = startY;

        while (collider1 == null) {
            y += 50;
            collider1 = GameScene.getInstance().getColliderAt(x2, y);

            if (y - startY > 200) {
                return p;
            }
        }

        float yDest = GeometryUtils.nearestValue(collider1.getIntersectionsAtX(x2), startY);

        float distance = x1 - x2;
        if (distance != 0) {
            float slopeAngle = GeometryUtils.angleDegrees(Math.abs(distance), Math.abs(yTarget - yDest));
            // The sign follows the height difference: if the ground at x1 is higher up the screen
            // than at x2, the negative angle is negated to a positive result, and otherwise the
            // result is negative.
            return -((yTarget - yDest) < 0 ? -slopeAngle : slopeAngle);
        }
        return p;
    }
}
