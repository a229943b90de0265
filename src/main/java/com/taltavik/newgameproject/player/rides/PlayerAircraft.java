/*
 * Runs a rideable, player-controlled aircraft with two Spine skeletons: the body and a separately
 * rendered machine gun that follows the body's gun bone. Behaviour is a state machine over Mode.
 * setState always runs the old state's exit action, then the new state's enter action, while
 * update() calls the current state's per-frame method. Animation callbacks (animationEvent and
 * animationStateComplete) advance most transitions and fire the bullets. Tuning values are parsed
 * from a CSV config into static fields shared by every instance. When the rider leaves, switches
 * back or the ride explodes, a ride snapshot is handed to the world system.
 */
package com.taltavik.newgameproject.player.rides;

import util.GameUtils;

import app.camera.Camera2;
import app.controls.InputManager;
import app.credits.GameplayView;
import app.gameplay.ChildEntity;
import app.gameplay.GameProgress;
import app.gameplay.RideRespawner;
import app.hud.HudManager;
import app.trail.Bullet;
import app.trail.EntityState;

import playerbullets.AircraftMissile;
import bullets.PlayerTankMachineGunBullet;

import collision.ButtonGroup;
import collision.PolygonCollider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxSpec;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;

import debug.Logger;
import debug.Logger2;

import display.DisplayObject;

import enemies.EnemyBase;

/**
 * A ChildEntity that has its own collider, its own gun skeleton and its own timers; a rider is
 * linked to it through the rider field in onCollision.
 */
public class PlayerAircraft extends ChildEntity {

    /*
    ------------------------------- Static Variables And methods ------------------------
     */

    public static void _deallocateStatic() {

    }

    public static void _initStatic() {
        // Zeroes every static tuning value; loadConfig refills them the next time an aircraft is
        // constructed.
        machineGunOffset = bodyRotLerpSpeed = machineGunLerpSpeed = originalVelXLerpSpeed = machineGunDamage = missileDamage = flySpeedHorizontal = flySpeedVertical = maxHPAircraft = 0;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = maxTimeToTint = 0;
    }

    /**
     * Start value for gunSwingAngle, the angular offset of the muzzle; its sign flips after each
     * machine-gun shot, so shots come from alternating sides.
     */
    public static float machineGunOffset;
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage, missileDamage;
    public static float flySpeedHorizontal, flySpeedVertical;
    public static float maxHPAircraft;
    public static int maxAmmoAircraft;
    public static float maxTimeToGetOut;
    public float baseScale = 1;
    public boolean deallocating = false;
    public static float maxTimeToTint;
    /**
     * Ride states; the three switches in enterState, updateState and exitState each handle all
     * eight.
     */
    public enum Mode {
        FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING,RESPAWN;

        /**
         * Builds a new array on each call, so callers may modify it without touching the enum.
         */
        public static Mode[] all() {
            return new Mode[]{FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING,RESPAWN};
        }
    }
    public VfxSpec bulletImpactVfx;
    public float verticalLerpSpeed = 0.1f;
    /**
     * Copied once from the static originalVelXLerpSpeed at construction, so a later reload of the
     * static value leaves existing instances unchanged.
     */
    public final float velXLerpSpeed;
    public int maxAmmo;

    /*
    -------------------------------preview --------------------------------
    */

    public boolean isPreview;


    /*
     ------------------------------- Instance variables ----------------------------------
    */
    public float horizontalSpeed;
    public float verticalSpeed;
    public float verticalDirection;
    /**
     * Animation ids assigned in initAnimationState and compared in animationStateComplete to
     * choose the next state.
     */
    public int flyAnimId, turnAnimId, destroyedAnimId, hurtAnimId, enterAnimId, exitAnimId, readyAnimId;
    /**
     * Facing given at construction; when the enter animation ends with a different facing, the
     * turn animation plays before FLY.
     */
    public int startFacing;
    public Mode state;
    public ConfigFile configFile;
    /**
     * Handle of the looping sound started on DESTRUCTING, kept so that the later animation events
     * and onDestroy can stop that exact playback.
     */
    public long sfxId;
    public float targetRotation, gunAngle, respawnMoveSpeed;
    public String gunBoneName;
    /**
     * Fire-rate gate: each time it elapses, fireReady goes true, and the code that fires clears
     * fireReady and restarts the timer.
     */
    public FrameTimer fireTimer;
    public SkeletonEntity gunSkeleton;
    public Bone gunBone, muzzleBone, explosionBone, gunTipBone, rideBone;
    /**
     * trappedInVehicle comes from the map attribute "trapPlayerInVehicle" and makes handleInput
     * ignore all input, so the rider cannot get out.
     */
    public boolean fireReady, showGun, trappedInVehicle;
    public FrameTimer tintTimer, deathTimer;
    /**
     * Distance between the muzzle bone and the gun root bone, measured once in the constructor and
     * used as the radius of the spawn offset for each bullet.
     */
    public float muzzleDistance;
    public float gunSwingAngle;


    /*
    ------------------------------- Constructors ------------------------------------------
     */

    public PlayerAircraft(int id, int direction, EntityState stateId) {
        // Delegates with isPreview false.
        this(id, direction, stateId, false);
    }

    public PlayerAircraft(int id, int direction, EntityState stateId, boolean isPreview) {
        // initState runs before loadConfig, so the PLAYER_ENTER enter action runs before this
        // instance's config values are parsed.
        super(id, stateId, null);
        initState();
        // Refills the shared static tuning values; the timers, HP, ammo and damage below read
        // them, so this call has to come first.
        loadConfig();

        Bullet.createAircraftMissilePool();
        // The tint and death timers take their durations from the config values that were just
        // loaded.
        tintTimer = new FrameTimer(maxTimeToTint);
        deathTimer = new FrameTimer(maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);

        blinkTimer = new FrameTimer(0.064f);
        // Must come after loadConfig; before that, originalVelXLerpSpeed may still be zero from
        // _initStatic.
        velXLerpSpeed = originalVelXLerpSpeed;

        maxHP = currentHP = maxHPAircraft;
        maxAmmo = maxAmmoAircraft;
        startFacing = direction;
        damage = machineGunDamage;
        applyConfig(configFile);
        this.spawnWaitTimer = new FrameTimer(1);

        // Preview rides start already occupied; in preview, death leads to respawn or the level
        // end screen instead of removal.
        if (isPreview) {
            this.isPreview = true;
            inAircraft = true;
        }
        // Places the gun skeleton at the entity first, so the muzzle and root bone world positions
        // are valid when muzzleDistance is measured.
        gunSkeleton.applyTransform(position.x, position.y, rotation);
        muzzleDistance = GeometryUtils.distanceXY(muzzleBone.getWorldX(), muzzleBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        gunSwingAngle = machineGunOffset;
        Bullet.createPlayerMachineGunPool();
    }

    /**
     * Reads each tuning key from the CSV as a string and parses it. A missing key gives null and
     * makes the parse call throw, which aborts construction. Besides the statics, it also sets the
     * instance fields respawnMoveSpeed and bulletImpactVfx and the global
     * ChildEntity.hurtBlinkTime.
     */
    private void loadConfig() {
        // The file is loaded only when no config is attached yet, so a config set before this call
        // is reused.
        if (configFile == null) {
            configFile = new ConfigFile("Configs/GameObjects/Player/PlayerAircraft.csv");
        }
        flySpeedHorizontal = Float.parseFloat((String) configFile.values.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat((String) configFile.values.get("flySpeedVertical"));
        maxHPAircraft = Float.parseFloat((String) configFile.values.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt((String) configFile.values.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat((String) configFile.values.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) configFile.values.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) configFile.values.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) configFile.values.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) configFile.values.get("originalVelXLerpSpeed"));
        respawnMoveSpeed = Float.parseFloat((String) configFile.values.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat((String) configFile.values.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) configFile.values.get("missileDamage"));
        ChildEntity.hurtBlinkTime = Float.parseFloat((String) configFile.values.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) configFile.values.get("machineGunOffset"));
        bulletImpactVfx = VfxSpec.parse((String) configFile.values.get("bulletImpactVFX"));
    }

    @Override
    public void initState() {
        startSpawn();
    }

    /**
     * Each held key sets the direction and restores the full speed. Left and right are checked in
     * that order, so if both are held, right wins; likewise down wins over up. Directions persist
     * when keys are released, which lets velocity decay in the last direction moved.
     */
    public void applyInput() {
        if (keyLeft) {
            movingDirection = -1;
            setHorizontalSpeed();
        }
        if (keyRight) {
            movingDirection = 1;
            setHorizontalSpeed();
        }
        if (keyUp) {
            verticalDirection = -1;
            setVerticalSpeed();
        }
        if (keyDown) {
            verticalDirection = 1;
            setVerticalSpeed();
        }
    }

    /**
     * A target of zero (no horizontal key held) takes the GeometryUtils.deadZone path on the
     * current velocity; otherwise velocity is blended toward the target at velXLerpSpeed.
     */
    public float computeHorizontalVelocity(float targetX) {
        if (targetX == 0f) {
            return GeometryUtils.deadZone(velocity.x, velXLerpSpeed);
        }
        return GeometryUtils.lerp(velocity.x, targetX, velXLerpSpeed);
    }

    /**
     * Same scheme as the horizontal case, using verticalLerpSpeed, a per-instance field that
     * defaults to 0.1.
     */
    public float computeVerticalVelocity(float targetY) {
        if (targetY == 0f) {
            return GeometryUtils.deadZone(velocity.y, verticalLerpSpeed);
        }
        return GeometryUtils.lerp(velocity.y, targetY, verticalLerpSpeed);
    }

    /**
     * The speed is a magnitude; the sign comes from movingDirection in move(). A frozen ride gets
     * a zero target even with a key held.
     */
    public void setHorizontalSpeed() {
        horizontalSpeed = flySpeedHorizontal;

        // Check if anything wants to Freeze
        if (frozen) {
            horizontalSpeed = 0;
        }
    }

    public void setVerticalSpeed() {
        verticalSpeed = flySpeedVertical;

        // Check if anything wants to Freeze
        if (frozen) {
            verticalSpeed = 0;
        }
    }

    /**
     * Called at the start of each updateMovement, so the speeds are zero unless applyInput sees a
     * held key in this frame.
     */
    public void stopMovement() {
        horizontalSpeed = 0;
        verticalSpeed = 0;
    }

    /**
     * Sets canMoveForward for updateFly, which zeroes velocity.x when it is false. forceStop stops
     * movement for a single frame and is then cleared.
     */
    @Override
    public void resolveWallCollision() {
        canMoveForward = canMoveHorizontal(movingDirection);

        if (!canMoveForward || forceStop) stop();
        forceStop = false;

        // Probe the reverse direction as well
        canMoveHorizontal(-movingDirection);
    }

    /**
     * Probes a point just past the leading side, at half the width plus velocity.x in the
     * direction of moveValue. It tries the centre height first, then 55% of the half-height above
     * and below. For a height of 100, the probes are at y, y−27.5 and y+27.5. It returns false
     * only when a solid polygon's edge is crossed and the ride has been clamped back.
     */
    public boolean canMoveHorizontal(float moveValue) {
        int flags = PolygonCollider.FLAG_PLAYER;
        float right = (position.x + collision.getWidth() / 2f * moveValue) + velocity.x * moveValue;
        float hitPointY = position.y;

        PolygonCollider poly = GameScene.getInstance().findPolyAtLayer(right, hitPointY, flags);
        if (poly == null) {
            poly = GameScene.getInstance().findPolyAtLayer(right, hitPointY - collision.getHeight() / 2f * 0.55f, flags);
        }
        if (poly == null) {
            poly = GameScene.getInstance().findPolyAtLayer(right, hitPointY + collision.getHeight() / 2f * 0.55f, flags);
        }

        if (poly != null) {
            // Polygons that let the player pass through count as open space.
            if (poly.ignoreTopAndSide || poly.ignorePlayer) return true;
            if (poly.unusedFlagH) return true;
            // Death and hurt-without-collision polygons never block. Only hurtNoCollision deals
            // damage here, with hit type 2 for shock polygons and 1 otherwise.
            if (poly.death || poly.hurtNoCollision) {
                if (poly.hurtNoCollision) {
                    int hitType = poly.shock ? 2 : 1;
                    onHit(null, poly.damage, hitType);
                }

                return true;
            }

            // Chooses, among the polygon's intersections at the height in spareFloatC, the one
            // nearest to the ride's centre.
            float edge = GeometryUtils.nearestValue(poly.getIntersectionsAtY(poly.spareFloatC), position.x);

            // Multiplying both sides by moveValue lets one comparison serve both directions.
            // Example: moveValue 1, width 40, x 100, edge 115 gives side 120 > 115, so x becomes
            // 115 − 20 = 95.
            if ((position.x + collision.getWidth() / 2f * moveValue) * moveValue > edge * moveValue) {
                position.x = edge - collision.getWidth() / 2f * moveValue;

                if (poly.hurt) {
                    int hitType = poly.shock ? 2 : 1;
                    onHit(null, poly.damage, hitType);
                }

                return false;
            } else return true;
        } else return true;

    }

    @Override
    public void checkGroundCollision() {
        // Ground snapping is skipped while climbing, so the ride can lift off a surface.
        if (keyUp) return;
        float posX = position.x;
        // distanceFromCenterToBottom is refreshed at the end of each update() from
        // getGroundDistance.
        float nextY = position.y + distanceFromCenterToBottom + velocity.y; // next feet Y
        float sampleOffset = collision.getWidth() / 2f * 0.45f;

        // The first probe sits 45% of the half-width ahead in the moving direction and uses any
        // layer. The fallback sits behind and is limited to the player layer.
        PolygonCollider poly = GameScene.getInstance().findPolyAt(movingDirection * sampleOffset + posX, nextY);
        if (poly == null) {
            poly = GameScene.getInstance().findPolyAtLayer(posX - movingDirection * sampleOffset, nextY, PolygonCollider.FLAG_PLAYER);
        }
        if (poly == null) return;

        if (poly.hurtNoCollision) {
            int hitType = poly.shock ? 2 : 1;
            onHit(null, poly.damage, hitType);
            return;
        }
        if (poly.death) {
            onDeath(null, 1, false, true);
            return;
        }

        float groundY = GeometryUtils.nearestValue(poly.getIntersectionsAtX(poly.spareFloatB), nextY);
        // Places the collider's centre half its height plus 10 units from the nearest ground
        // intersection, on the side opposite the probe's direction.
        position.y = groundY - collision.getHeight() / 2f - 10f;
    }

    /**
     * Unlike checkGroundCollision, this ignores boss, top-ignoring and pass-through polygons, and
     * it checks even while climbing. Of the skip cases, only death polygons trigger anything, an
     * immediate forced death.
     */
    @Override
    public void snapToSlope() {
        float halfHeight = collision.getHeight() / 2f;
        Vector22 pos = position;
        float posX = pos.x, posY = pos.y;
        float nextY = posY - halfHeight + velocity.y;
        float sampleOffset = collision.getWidth() / 2f * 0.45f;

        PolygonCollider poly = GameScene.getInstance().findPolyAt(posX + movingDirection * sampleOffset, nextY);
        if (poly == null) {
            poly = GameScene.getInstance().findPolyAtLayer(posX - movingDirection * sampleOffset, nextY, PolygonCollider.FLAG_PLAYER);
        }

        if (poly == null || poly.ignoreTopAndSide || poly.boss || poly.ignorePlayer || poly.death || poly.hurtNoCollision || poly.ignoreTop) {
            if (poly != null && poly.death) onDeath(null, 1, false, true);
            return;
        }

        float groundY = GeometryUtils.nearestValue(poly.getIntersectionsAtX(poly.spareFloatB), nextY);
        // getFloorOffset is position.y minus the collider's minimum Y, so the ride rests that
        // offset plus 5 units from the ground point.
        position.y = groundY + getFloorOffset() + 5f;
    }

    /**
     * Eases the body rotation toward the tilt chosen in updateBodyTilt, then applies the current
     * gun angle directly to the gun's explosion bone.
     */
    public void updateGunRotation() {
        rotation = GeometryUtils.lerp(rotation, targetRotation, bodyRotLerpSpeed);
        explosionBone.setRotation(gunAngle);
    }


    @Override
    public void setDeltaTime(float deltaTime) {
        super.setDeltaTime(ChildEntity.fixedDeltaTime);
    }


    /**
     * The frame order matters. Collision runs first (all of it is skipped during RESPAWN, when the
     * ride flies in from off-screen), then the state's own logic and input. The gun follows its
     * bone, facing and rotation after that, then the skeleton, the collider sync, timers and
     * combat. Ground distance is refreshed last, for the next frame's ground probe.
     */
    @Override
    public void update() {
        updateBase();
        // rootBone is null until onMapLoad finds the skeleton bones; both skeletons get the
        // entity's scale so the gun stays in proportion to the body.
        if(rootBone!=null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }
        if (state != Mode.RESPAWN) {
            checkGroundCollision();
            snapToSlope();
            resolveWallCollision();
            if (isInAircraft()) {
                updateRideCollision();
            }
        }

        updateState();
        handleInput();
        updateGunBone();
        // Both skeletons are mirrored when facingDirection is 1, keeping the separately drawn gun
        // on the same side as the body.
        animation.nativeHandle.skeleton.setFlipX(facingDirection==1);
        gunSkeleton.nativeHandle.skeleton.setFlipX(facingDirection==1);
        updateGunRotation();
        updateLastPosition();
        updateChildren();
        // Animate the skeleton
        this.animation.update();

        // Update attack box position to match skeleton
        collision.syncWithTarget();


        updateTimers();

        updateAfterFrame();

        updateCombat();
        if (explosionSpawner != null) {
            explosionSpawner.update();
        }
        distanceFromCenterToBottom = getGroundDistance();
    }


    /**
     * Pins the gun skeleton's origin to the body's gun bone each frame, after the state update has
     * moved and rotated the body.
     */
    public final void updateGunBone() {
        float boneX = gunBone.getWorldX();
        float boneY = gunBone.getWorldY();
        gunSkeleton.applyTransform(boneX, boneY, rotation);
    }

    /**
     * True during the enter and exit handovers, when hits are ignored and the exit key is not
     * handled.
     */
    public final boolean isTransitioning() {
        return state == Mode.PLAYER_ENTER || state == Mode.PLAYER_EXIT || state == Mode.READY_FOR_ENTER;
    }

    @Override
    public void updateTimers() {

        // Each tick toggles the tint. A colour equal to Color.RED is reset to opaque white, and
        // anything else is set to red, so the ride blinks.
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.RED)) tintColor.set(1, 1, 1, 1);
            else tintColor.set(EnemyBase.RED_COLOR);
        }

        // The death timer runs only during DESTRUCTING; when it elapses, the ride switches from
        // the timed destruction to DIE.
        if (deathTimer.advance(deltaTime)) {
            setState(Mode.DIE);
        }

        // Meant to fire on the single frame where the elapsed frame count equals the configured
        // seconds × 60 − 120, switching to a faster 0.13 s blink. Example: maxTimeToGetOut 5 gives
        // frame 180.
        if (deathTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            tintTimer = new FrameTimer(0.13f);
            tintTimer.restart();
        }
        // Lets the next shot fire once the interval has passed; the code that fires resets it.
        if (fireTimer.advance(deltaTime)) {
            fireReady = true;
        }

        updateBodyState();
        updateHitFlash();
        updateTimeouts();
        updateDrawFlags();
    }

    /**
     * Pressing down outside a transition starts PLAYER_EXIT when interaction is allowed, and
     * otherwise calls InputManager.onDispose. While a rider is aboard and the ride is not dying,
     * any other frame calls InputManager.onExitFrame.
     */
    public final void handleInput() {
        if (trappedInVehicle) return;

        if ((keyDown) && !isTransitioning()) {
            if (canInteract) setState(Mode.PLAYER_EXIT);
            else {
                InputManager.onDispose();
            }
        } else if (isInAircraft() && !isDying()) {
            InputManager.onExitFrame();
        }
    }

    /**
     * The order is exit old, assign, enter new, so each enter action already sees the new state.
     * An exit action that calls setState itself would run before the outer assignment.
     */
    public void setState(Mode newState) {
        exitState(state);
        state = newState;
        enterState(newState);
    }

    public void enterState(Mode state) {
        switch (state) {
            case FLY:
                enterFlyState();
                break;
            case DIE:
                enterDieState();
                break;
            case PLAYER_EXIT:
                enterPlayerExitState();
                break;
            case READY_FOR_ENTER:
                enterReadyState();
                break;
            case PLAYER_ENTER:
                enterPlayerEnterState();
                break;
            case HURT:
                enterHurtState();
                break;
            case DESTRUCTING:
                enterDestructingState();
                break;
            case RESPAWN:
                enterRespawnState();
                break;
        }
    }

    public void updateState() {
        switch (state) {
            case FLY:
                updateFly();
                break;
            case DIE:
                updateDie();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case HURT:
                updateHurt();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case RESPAWN:
                updateRespawn();
                break;
        }
    }

    public void exitState(Mode state) {
        switch (state) {
            case FLY:
                exitFlyState();
                break;
            case DIE:
                exitDieState();
                break;
            case PLAYER_EXIT:
                finishPlayerExit();
                break;
            case READY_FOR_ENTER:
                exitReadyState();
                break;
            case PLAYER_ENTER:
                exitPlayerEnterState();
                break;
            case HURT:
                exitHurtState();
                break;
            case DESTRUCTING:
                exitDestructState();
                break;
            case RESPAWN:
                exitRespawnState();
                break;
        }
    }

    /**
     * Keeps the gun aiming and firing on its own timer while the ride flies in from the camera's
     * right edge, then hands over to FLY.
     */
    public final void updateRespawn() {
        updateSkeletons();
        if (canInteract) {
            if (fireReady) {
                fireGunShot();
                fireReady = false;
                fireTimer.restart();
            }
        }
        float toDelete = position.x - animation.getHeight() / 2;
        position.x += (respawnMoveSpeed * deltaTime);
        // Example: right edge 1000 and animation height 200. The ride starts at x 800 and switches
        // to FLY once x − 100 passes 1000, that is, at x > 1100.
        if (toDelete > Camera2.getRightEdge()) {
            setState(Mode.FLY);
        }

    }

    /**
     * Shows the ride again after respawnPlayer hid it, restores full HP and restarts the looping
     * fly animation.
     */
    public final void enterRespawnState() {
        hidden = false;
        this.position.x = Camera2.getRightEdge() - animation.getHeight();
        this.position.y = Camera2.getY();
        currentHP=maxHP;
        showGun = true;
        setHealthPercent(99);
        animation.onStateChanged(flyAnimId, false, -1);
    }

    public final void exitRespawnState() {
        resetMovement();
    }

    public final void updateDestructing() {
    }

    /**
     * Starts the timed destruction. HP is zeroed, the controller's input is cancelled, and a
     * player-out effect is attached to the playerIn bone. The red blink and the death countdown
     * start, and a looping sound is kept in sfxId. When deathTimer elapses, updateTimers switches
     * to DIE.
     */
    public final void enterDestructingState() {
        currentHP = 0;
        InputManager.cancelOne(controllerId);
        vfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false,  false);
        if (tintColor != null) {
            tintColor.set(EnemyBase.RED_COLOR);
        }
        tintTimer.restart();
        deathTimer.restart();
        sfxId = SoundManager.playAndGetId(365, true);
    }

    public final void exitDestructState() {
        removeDeathVfx();
    }

    /**
     * In preview, it waits on spawnWaitTimer (1 s, restarted by respawnPlayer when no lives
     * remain), shows the level end screen and stops the timer so the screen is requested only
     * once.
     */
    public final void updateDie() {
        if (isPreview) {
            if (spawnWaitTimer.advance(deltaTime)) {
                GameplayView.transitionStep(GameplayView.levelEndScreen);
                spawnWaitTimer.stop();
            }
        } else {
            timeScale = 1;
            updateStep(deltaTime);
        }
    }


    /**
     * Clears the tint and stops both timers, so updateTimers can neither blink nor re-enter DIE.
     * The destroyed animation plays once; its completion removes the ride unless this is a
     * preview.
     */
    public final void enterDieState() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        deathTimer.stop();
        gunSkeleton.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        animation.onStateChanged(destroyedAnimId, false, 1);

        if (isPreview) respawnPlayer();
    }

    public final void exitDieState() {

    }

    public final void updateReadyForEnter() {
        if (LevelManager.isAirLevel()) return;
        updateStep(deltaTime);
    }

    /**
     * The player-in effect is skipped while a death countdown is running. Gravity is lowered to
     * 0.05 while the ride waits empty; exitReadyState restores the saved value.
     */
    public final void enterReadyState() {
        if (!isDeathTimerRunning()) {
            vfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        }

        animation.onStateChanged(readyAnimId, false, -1);
        savedGravity = gravity;
        gravity = 0.05f;
    }

    public final void exitReadyState() {
        removeDeathVfx();
        gravity = savedGravity;
    }

    /**
     * Gravity before READY_FOR_ENTER; valid only between enterReadyState and exitReadyState.
     */
    public float savedGravity;

    public final void enterPlayerExitState() {
        animation.onStateChanged(exitAnimId, false, 1);
        gunSkeleton.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
    }


    /**
     * The exit animation's completion decides the next state: READY_FOR_ENTER while HP remains,
     * otherwise DIE.
     */
    public final void updatePlayerExit() {
        //wait for anim complete event
    }

    /**
     * Runs as the exit action of PLAYER_EXIT, whichever state comes next. It gives input back,
     * marks the ride empty, fills a snapshot positioned at the ride bone (or with no position
     * override), clears the HUD and destroys this entity.
     */
    public final void finishPlayerExit() {
        InputManager.setAimOne();
        InputManager.onResume();
        inAircraft = false;
        RideRespawner.RideSnapshot state = GameplayView.worldSystem.createSnapshot();
        if (rideBone != null) {
            state.overridePosition = new Vector22(rideBone.getWorldX(), rideBone.getWorldY());
        } else {
            state.overridePosition = null;

        }
        state.source = this;
        state.type = type;
        state.wasAlive = false;
        state.wasRemoved = false;

        HudManager.clearHud();
        GameplayView.worldSystem.storeSnapshot(this);
        this.destroy();

    }

    /**
     * The skeleton is updated right away so the enter animation's first pose is applied in this
     * same frame.
     */
    public final void enterPlayerEnterState() {
        InputManager.setAimOne();
        inAircraft = true;
        removeDeathVfx();
        animation.onStateChanged(enterAnimId, false, 1);
        this.animation.update();

    }

    public final void exitPlayerEnterState() {
        HudManager.showHudFor(type);
    }

    /**
     * Holds the gun level and readies the first shot with the timer stopped, so the ride can fire
     * immediately once FLY begins.
     */
    public final void updatePlayerEnter() {
        //wait for anim complete event
        gunAngle = 180;
        fireReady = true;
        fireTimer.stop();
    }

    public void removeDeathVfx() {
        if (vfx != null) vfx.setRemove(true);
    }

    /**
     * Plays the hurt animation once; its completion returns the ride to FLY. onHit ignores further
     * hits while in HURT.
     */
    public final void enterHurtState() {
        animation.onStateChanged(hurtAnimId, false, 1);
        resetHurtState();
        resetMovement();
    }

    public final void updateHurt() {
        updateMovement();
        updateGunAngle();
    }


    /**
     * Only rides of type 41 fire missiles; initAnimationState forces that type.
     */
    public final void fireGunShot() {
        if (type == 41) {
            spawnBulletVfx(gunTipBone);
            GameStats.accuracy.recordEvent(ID, null);
        }
    }

    public final void spawnBulletVfx(Bone tipBone) {
        float aimedAngle = facingDirection == 1 ? 180 : 0;
        // The same damage value fills both alpha and radius, scaled by diagonalMultiplier for
        // diagonal shots. The missile aims at 180° when facing 1 and at 0° otherwise, and is drawn
        // one layer behind the ride.
        effectState.alpha = effectState.radius=missileDamage * (diagonalShot ? ChildEntity.diagonalMultiplier: 1);
        effectState.setTransform(tipBone.getWorldX(), tipBone.getWorldY(), facingDirection, 1,getScaleX(),getScaleY(), aimedAngle, effectState.radius, false, drawOrder - 1);

        // effectState is a shared spawn descriptor, so the impact effect is attached only for this
        // spawn and cleared right after.
        effectState.sprite = this.bulletImpactVfx;

        AircraftMissile.spawn(effectState, !LevelManager.isAirLevel());
        effectState.sprite = null;
    }

    public final void updateSkeletons() {
        updateGunAngle();
        if (shooting) {

            gunSkeleton.onStateChanged(GameConstants.ShootStandIds.shootId, false, -1);
        } else {
            gunSkeleton.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        }
        if (shooting) gunSkeleton.onStateChanged(GameConstants.ShootStandIds.shootId, false, -1);
        else gunSkeleton.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
    }

    /**
     * Landing zeroes vertical velocity and a blocked wall zeroes horizontal velocity before
     * movement runs. Missiles fire only while down is not held, interaction is allowed and the
     * fire timer has elapsed.
     */
    public final void updateFly() {
        if (isOnGround) {
            velocity.y = 0;
        }
        if (!canMoveForward) velocity.x = 0;
        updateMovement();
        updateSkeletons();

        updateBodyTilt();

        if (!keyDown) {
            if (canInteract) {
                if (fireReady) {
                    fireGunShot();
                    fireReady = false;
                    fireTimer.restart();
                }
            }
        }
    }

    public final void enterFlyState() {
        animation.onStateChanged(flyAnimId, false, -1);
        showGun = true;

    }

    /**
     * Tilts 10° when moving toward the facing side and −10° when moving away. Holding up overrides
     * both with −10°, and holding down levels the ride.
     */
    public final void updateBodyTilt() {
        targetRotation = 0;
        if (keyRight || keyLeft) {
            if (facingDirection == movingDirection) targetRotation = 10;
            else targetRotation = -10;
        }
        if (keyUp) targetRotation = -10;
        else if (keyDown) targetRotation = 0;
    }

    public final void updateMovement() {
        stopMovement();
        applyInput();
        move();
    }

    /**
     * Velocities are magnitudes multiplied by the stored directions. Example: moving left at
     * velocity 200 with deltaTime 1/60 moves x by −3.33.
     */
    public void move() {
        velocity.x = computeHorizontalVelocity(horizontalSpeed);
        position.x += velocity.x * movingDirection * deltaTime;

        velocity.y = computeVerticalVelocity(verticalSpeed);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    /**
     * −999 means no aim input, which leaves the gun angle unchanged. Up alone aims at 90° and down
     * alone at 270°. With a horizontal key, the facing side chooses between the forward and back
     * diagonal angles from ChildEntity.
     */
    public final void updateGunAngle() {
        float targetGunAngle = -999;
        if (keyUp && !keyRight && !keyLeft) targetGunAngle = 90;
        if (keyDown && !keyRight && !keyLeft) targetGunAngle = 270;

        if (facingDirection == 1) {
            if (keyRight) {
                if (keyUp) targetGunAngle = ChildEntity.getAngleUpForward();
                else if (keyDown) targetGunAngle = ChildEntity.getAngleDownForward();
                else targetGunAngle = 180;
            } else if (keyLeft) {
                if (keyUp) targetGunAngle = ChildEntity.getAngleUpBack();
                else if (keyDown) targetGunAngle = ChildEntity.getAngleDownBack();
                else targetGunAngle = 0;
            }
        } else {
            if (keyRight) {
                if (keyUp) targetGunAngle = ChildEntity.getAngleUpBack();
                else if (keyDown) targetGunAngle = ChildEntity.getAngleDownBack();
                else targetGunAngle = 0;
            } else if (keyLeft) {
                if (keyUp) targetGunAngle = ChildEntity.getAngleUpForward();
                else targetGunAngle = keyDown ? ChildEntity.getAngleDownForward() : 180;
            }
        }
        // Turns one fixed step of machineGunLerpSpeed degrees per frame toward the target along
        // the shorter signed difference, and snaps to the target once the remaining gap is within
        // one step. Example: a gap of 10 with step 4 leaves 6, then 2, then snaps.
        if (targetGunAngle != -999) {
            float dir = GeometryUtils.signNonZero(GeometryUtils.angleDifference(gunAngle, targetGunAngle));
            float step = dir * machineGunLerpSpeed;
            gunAngle = GeometryUtils.addAnglesDegrees(gunAngle, step);
            if (Math.abs(GeometryUtils.angleDifference(gunAngle, targetGunAngle)) <= Math.abs(step)) {
                gunAngle = targetGunAngle;
            }
        }
    }


    @Override
    public void updateLastPosition() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    /**
     * With the camera locked, this is a plain bounds overlap test. Otherwise a ride with a rider
     * aboard always counts as inside, so it stays active off-screen.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect activationRect) {
        if (Camera2.isLocked()) {
            return left < activationRect.right &&
                    right > activationRect.left &&
                    top < activationRect.top &&
                    bottom > activationRect.bottom;
        }
        return isInAircraft() || (
                left < activationRect.right &&
                        right > activationRect.left &&
                        top < activationRect.top &&
                        bottom > activationRect.bottom
        );
    }

    @Override
    public void onBulletCollided(GameEntity entity) {
        if (entity == null) return;
        if (entity.isBullet) entity.onExternalEvent(12, this);
    }


    public final void exitFlyState() {
    }


    public final void exitHurtState() {

    }

    /**
     * Ignored hits still send event 12 back to bullet sources. A lethal hit goes through onDeath.
     * Otherwise the ride takes damage, sends event 11 to the source and enters HURT, which blocks
     * further hits until the hurt animation ends.
     */
    @Override
    public void onHit(GameEntity source, float value, int type) {
        if (isImmune || isDestroyed || isHitIgnored(source) || isHurt() || isDying() || isTransitioning())  {
            if((source != null) && (source.isBullet)){
                source.onExternalEvent(12, this);
            }
            return;
        }
        if (this.isLethal(value)) {
            onDeath(source, type, false, false);
        } else {
            takeDamage(value, null, null);
            if (source != null) source.onExternalEvent(11, this);
            setState(Mode.HURT);
        }
    }



    /**
     * A preview dies at once. Forced deaths from death and slope polygons go straight to DIE (not
     * re-entered if already dying), and other deaths start the timed DESTRUCTING sequence.
     */
    @Override
    public void onDeath(GameEntity source, int type, boolean byHawkCombo, boolean destroyAlways) {
        if (isImmune || isDestroyed) return;
        if (isPreview) setState(Mode.DIE);
        else {
            if (destroyAlways) {
                if (state != Mode.DIE)setState(Mode.DIE);
            }else{
                setState(Mode.DESTRUCTING);
            }

        }
    }

    @Override
    public boolean isInAircraft() {
        return inAircraft;
    }

    @Override
    public boolean isShooting() {
        return shooting;
    }

    @Override
    public boolean isDying() {
        return state == Mode.DIE || state == Mode.DESTRUCTING;
    }

    public final boolean isHurt() {
        return state == Mode.HURT;
    }

    @Override
    public boolean canTriggerSwitch() {
        return true;

    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    @Override
    public boolean isAttachable() {
        return true;
    }

    /**
     * Entity ID 9992 is handled as a switch. Entity ID 100 can board only in READY_FOR_ENTER, when
     * no death countdown runs and it is not already riding; boarding sets its rider and suspends
     * input. It always returns false.
     */
    @Override
    public boolean onCollision(CombatEntity other) {
        if (other.ID == 9992) {
            notifySwitch(other);
        } else if (other.ID == 100 && state == Mode.READY_FOR_ENTER) {
            ChildEntity player = (ChildEntity) other;

            if (player.canTriggerSwitch() && !isDeathTimerRunning() && !player.isInAircraft()) {
                player.rider = this;
                InputManager.onSuspend();
            }
        } else onOtherCollision(other);
        return false;
    }

    @Override
    public void notifySwitch(CombatEntity c) {
        if (canTriggerSwitch()) ((Switch_v2) c).onExternalEvent(603, this);
    }

    @Override
    public void notifyTrigger(DisplayObject displayObject) {
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (isPreview) HudManager.setHudVisible(type, false);
    }

    /**
     * A "change" to "normal" hands the ride back as a snapshot whose map info is marked "land",
     * stops all sounds, clears the HUD and flags this entity for removal.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String attribute, String value) {
        super.onSwitchEvent(switchV2, attribute, value);
        if (attribute.equals("change") && value.equals("normal")) {
            RideRespawner.RideSnapshot state = GameplayView.worldSystem.createSnapshot();
            if (rideBone != null) {
                state.overridePosition = new Vector22(rideBone.getWorldX(), rideBone.getWorldY());
            } else {
                state.overridePosition = null;
            }
            state.source = this;
            state.type = type;
            state.wasAlive = false;
            state.wasRemoved = false;
            entityMapInfo.attributes.put("playerType", "land");
            state.mapInfo = entityMapInfo;
            GameplayView.worldSystem.storeSnapshot(this);
            SoundManager.stopAll();
            HudManager.clearHud();
            setRemove(true);
        }
    }

    /**
     * SHOOT only sets the shooting flag, which selects the gun skeleton's shoot or stand
     * animation. Other actions go to the base class.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                shooting = true;
                return;
            default:
                super.onActionPressed(action);
                return;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case SHOOT:
                shooting = false;
                return;
            default:
                super.onActionReleased(action);
                return;
        }
    }

    /**
     * Event 15 flips facing. Event 100 fires one machine-gun bullet. Events 60, 65 and 70 stop the
     * destruct sound; besides that, 60 starts the explosions, 65 hands a still-alive ride back
     * when a rider is aboard, and 70 ends the explosions and hides the gun. Outside preview only.
     */
    @Override
    public void animationEvent(int eventId, float timeInState, String animationName) {
        if (eventId == 15) {
            facingDirection = -facingDirection;
        } else if (eventId == 100) {

            // current gunAngle (machine-gun angle in degrees)
            float a = gunAngle;

            // Direction of the shot: use cos/sin of the current angle
            float nx = facingDirection * -GeometryUtils.cosDegrees(a); // face-relative X
            // Example: gunAngle 180 and facing 1 give nx = 1 · −(−1) = 1 and ny = 0, a shot
            // straight along +X.
            float ny = -GeometryUtils.sinDegrees(a);

            // Spawn point: gun bone minus the muzzle offset rotated by the gun angle, alternating sides
            float spawnX = this.gunBone.getWorldX() - muzzleDistance * GeometryUtils.cosDegrees(gunSwingAngle + a);
            float spawnY = this.gunBone.getWorldY() - muzzleDistance * GeometryUtils.sinDegrees(gunSwingAngle + a);
            // Alternates the muzzle side between +offset and −offset on every shot.
            gunSwingAngle = -gunSwingAngle;

            // Visual orientation mirrored when facing right
            float visualFacingDirection = (facingDirection == 1) ? (180f - a) : a;
            float dmg = machineGunDamage * (diagonalShot ? ChildEntity.diagonalMultiplier: 1);
            // The bullet is drawn one layer in front of the ride, unlike missiles, which are drawn
            // behind it.
            effectState.setTransform(spawnX, spawnY, nx, ny, 1, 1, visualFacingDirection, dmg, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(effectState);

            GameStats.accuracy.recordEvent(ID, null);

        } else if (eventId == 60) {
            if (!isPreview) {
                SoundManager.stopPlayback(365, sfxId);

                explosionSpawner.start();
            }
        } else if (eventId == 65) {
            if (!isPreview) {
                SoundManager.stopPlayback(365, sfxId);
                if (isInAircraft()) {
                    InputManager.setAimOne();
                    InputManager.onResume();
                    RideRespawner.RideSnapshot state = GameplayView.worldSystem.createSnapshot();
                    if (rideBone != null) {
                        state.overridePosition = new Vector22(rideBone.getWorldX(), rideBone.getWorldY());
                    } else {
                        state.overridePosition = null;

                    }
                    state.source = this;
                    state.type = type;
                    state.wasAlive = true;
                    state.wasRemoved = false;
                    GameplayView.worldSystem.storeSnapshot(this);
                    HudManager.clearHud();


                }

            }
        } else if (eventId == 70) {
            if (!isPreview) {
                SoundManager.stopPlayback(365, sfxId);
                explosionSpawner.stop();
                explosionSpawner.reset();
                showGun = false;
            }
        }
    }

    /**
     * Drives the transitions that wait on animations. Destroyed removes the ride outside preview.
     * Enter leads to FLY, through the turn animation first when facing differs from startFacing.
     * Turn and hurt lead to FLY. Exit leads to READY_FOR_ENTER with HP left, otherwise it stops
     * the countdown and goes to DIE.
     */
    @Override
    public void animationStateComplete(int id) {
        if (id == destroyedAnimId) {
            if (!isPreview) {
                exitState(Mode.DIE);
                setRemove(true);
            }

        } else if (id == enterAnimId) {
            if (facingDirection != startFacing) {
                animation.onStateChanged(turnAnimId, true, 1);
            } else {
                setState(Mode.FLY);
            }
        } else if (id == turnAnimId) {
            setState(Mode.FLY);
        } else if (id == hurtAnimId) {
            setState(Mode.FLY);
        } else if (id == exitAnimId) {
            if (currentHP > 0) setState(Mode.READY_FOR_ENTER);
            else {
                deathTimer.stop();
                setState(Mode.DIE);
            }
        }
    }


    public final boolean isDeathTimerRunning() {
        return deathTimer.isRunning();
    }

    @Override
    public void createCollision() {
        collision = new ButtonGroup(animation.nativeHandle.skeleton);
    }


    @Override
    public void loadFromMapData(MapObjectData data, boolean removeImpossibleObjects) {
        super.loadFromMapData(data, removeImpossibleObjects);
        // Missing attributes default to "false", so only the exact value "true" traps the rider.
        if (data.attributes.getOrDefault("trapPlayerInVehicle", "false").equals("true")) {
            trappedInVehicle = true;
            InputManager.setAimOne();
            InputManager.onExitFrame();
        }
    }

    @Override
    public void attachController() {
        InputManager.setListener(this, controllerId);
        GameplayView.getInstance().onPlayerChanged();
    }

    @Override
    public void deallocate() {

    }


    @Override
    public float getFloorOffset() {
        float collHeight = collision.getMinY();
        return position.y - collHeight;
    }

    @Override
    public float getGroundDistance() {
        return (type == 92 ? gunTipBone.getWorldY() : collision.getMaxY()) - position.y;
    }

    /**
     * The deallocating flag makes a re-entrant call during teardown return at once. Timers are
     * disposed and references dropped before the base class teardown runs, and the flag is cleared
     * afterwards so the method can be called again later.
     */
    @Override
    public void _deallocateClass(){
        if(deallocating) return;
        deallocating = true;
        this.state=null;
        if(this.tintTimer!=null) this.tintTimer.dispose();
        this.tintTimer =null;
        if(this.deathTimer!=null) this.deathTimer.dispose();
        this.deathTimer =null;
        if(this.fireTimer!=null) this.fireTimer.dispose();
        this.fireTimer =null;
        if(this.gunSkeleton!=null) this.gunSkeleton.init();
        this.gunSkeleton =null;
        this.gunBone =null;
        this.muzzleBone =null;
        this.explosionBone =null;
        this.gunTipBone =null;
        if(this.configFile!=null) this.configFile.dispose();
        this.configFile =null;
        this.rideBone =null;
        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        SoundManager.stopPlayback(365, sfxId);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void initialize() {
        super.initialize();
    }


    /**
     * Forces type 41 and binds the helicopter skeleton and its animation ids. The missile interval
     * is fixed at 0.5 s. The body's "gun" attachment is hidden because the gun is drawn from its
     * own skeleton.
     */
    public final void initAnimationState() {

        if (type != 41) {
            type = 41;
        }
        // Create the skeleton entity
        GameAssets.loadHelicopterSkeleton();
        animation = new SkeletonEntity(this, GameAssets.helicopterSkeleton);
        flyAnimId = GameConstants.HawkStateIds.hawkId;
        turnAnimId = GameConstants.HawkStateIds.hawkFlipId;
        destroyedAnimId = GameConstants.HawkStateIds.hawkDestroyedId;
        hurtAnimId = GameConstants.HawkStateIds.hurtId;
        enterAnimId = GameConstants.HawkStateIds.hawkPlayerRideToStandId;
        exitAnimId = GameConstants.HawkStateIds.hawkStandToPlayerRideId;
        readyAnimId = GameConstants.HawkStateIds.hawkPlayerRideId;
        fireTimer = new FrameTimer(0.5f);
        gunBoneName = "MGGun";
        gunTipBone = animation.nativeHandle.skeleton.findBone("bone6");
        animation.nativeHandle.skeleton.setAttachment("gun", null);
        rideBone = animation.nativeHandle.skeleton.findBone("ride");
    }

    /**
     * Sets state directly instead of calling setState, because state is still null during
     * construction and exitState's switch would throw on a null enum.
     */
    public final void startSpawn() {
        state = Mode.PLAYER_ENTER;
        enterState(state);
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onDeactivate() {

    }

    /**
     * Hides and deactivates the ride, stops explosions and hides the gun. With lives left it flies
     * back in through RESPAWN; otherwise it starts the wait that updateDie turns into the level
     * end screen.
     */
    public final void respawnPlayer() {
        hidden = true;
        explosionSpawner.stop();
        showGun = false;
        setActive(false);
        if (GameProgress.getLives() > 0) {
            setState(Mode.RESPAWN);
        } else {
            spawnWaitTimer.restart();
        }
    }

    /**
     * initAnimationState must run first, since the bone lookups below need the body skeleton it
     * creates.
     */
    @Override
    public void onMapLoad(MapObjectData map) {
        initAnimationState();

        animation.onStateChanged(flyAnimId, false, -1);

        GameAssets.loadMachineGunSkeleton();
        gunSkeleton = new SkeletonEntity(this, GameAssets.machineGunSkeleton);
        gunSkeleton.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        gunBone = animation.nativeHandle.skeleton.findBone(gunBoneName);
        muzzleBone = gunSkeleton.nativeHandle.skeleton.findBone("bone4");
        explosionBone = gunSkeleton.nativeHandle.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.nativeHandle.skeleton.findBone("playerIn");
        rootBone = animation.nativeHandle.skeleton.getRootBone();
        gunRootBone = gunSkeleton.nativeHandle.skeleton.getRootBone();
        initAnimations();

    }


    @Override
    public void onSnapshotRestored(RideRespawner.RideSnapshot state) {
        collision.setLayer("rideableVehicle");
    }

    /**
     * Takes over the camera only when the camera currently follows the entity with ID 100.
     */
    @Override
    public void onCameraAttach() {
        if (Camera2.getTarget().ID == 100) {
            Camera2.setTarget(this);
        }
    }

    /**
     * Draws the body first and the gun on top of it. The tint is applied after rendering, so a
     * tint change shows from the next frame on.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (hidden) return;
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.nativeHandle.skeleton, point);

        if (showGun)
            SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, gunSkeleton.nativeHandle.skeleton, point);
        if (tintColor != null) {
            animation.nativeHandle.skeleton.setColor(tintColor);

        }
        if (tintColor != null)
            gunSkeleton.nativeHandle.skeleton.setColor(tintColor);

    }

    /**
     * Logs size and position and draws the collider, only while logging is enabled.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (Logger.enabled) {
            Logger2.log("anim", GameUtils.format(animation.width));
            Logger2.log("collH", collision.getHeight());
            Logger2.log("pos: ", position);
            collision.draw(polygonSpriteBatch, point);
        }
    }
}
