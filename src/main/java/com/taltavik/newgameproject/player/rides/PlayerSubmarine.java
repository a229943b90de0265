/*
 * Runs a rideable submarine vehicle for the player as a state machine over Mode: setMode calls
 * leaveMode for the old mode and then enterMode for the new one, and update() runs each frame in a
 * fixed order (input, forward probing, the current mode's update, mode transitions, gun placement,
 * rotation, animation, timers). Spine animation callbacks drive most transitions:
 * animationStateComplete moves between modes when clips finish, and animationEvent spawns bullets,
 * flips facing and hands the ride back to the world. Tuning values are parsed from a CSV into
 * static fields that all instances share. Type 51 builds a spread-shot variant and any other type
 * builds the straight-shot variant.
 */
package com.taltavik.newgameproject.player.rides;

import util.GameUtils;
import app.bullet.LaserBullet;
import app.bullet.RoundingBullet;
import bullets.PlayerTankMachineGunBullet;
import app.camera.Camera2;
import collision.BoundingBoxCollider;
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
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeletonWrapper;
import com.taltavik.platform.inputmapping.AG2Action;
import app.controls.InputManager;
import app.credits.GameplayView;
import debug.Logger;
import enemies.EnemyBase;
import app.gameplay.ChildEntity;
import app.gameplay.RideRespawner;
import app.hud.HudManager;
import app.trail.Bullet;
import app.trail.EntityState;
import weapon.Gun;

/**
 * The static tuning fields are shared by every instance. _initStatic zeroes them, and loadConfig
 * overwrites them from the CSV each time an instance is constructed.
 */
public class PlayerSubmarine extends ChildEntity {
    public static float originalVelXLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float bodyRotLerpSpeed;
    public static int maxAmmo;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float maxHPSubmarine;
    public static float machineGunOffset;
    public static float swimSpeedHorizontal;
    public static float swimSpeedVertical;
    public static float maxTimeToTint;
    public static float maxTimeToGetOut;
    /**
     * Set to maxAmmo in the constructor. canFire only requires it to be nonzero.
     */
    public int currentAmmo;
    /**
     * Started by startDestructing. When it expires, updateTimers switches to DIE. While it runs, a
     * player cannot board and startReadyForEnter spawns no PLAYER_IN effect.
     */
    public FrameTimer getOutTimer;
    /**
     * Each expiry toggles the tint between white and red. updateTimers replaces it with a 0.13
     * interval near the end of the get-out countdown.
     */
    public FrameTimer tintTimer;
    /**
     * Compared with facingDirection when the enter clip completes, to decide whether the turn clip
     * plays before SWIM.
     */
    public int enterFacing;
    /**
     * Copied once from the static value at construction, so a later config reload does not change
     * it for this instance.
     */
    public final float horizontalLerpSpeed;
    public float verticalLerpSpeed = 0.1f;
    public Mode mode;
    /**
     * Gun aim in degrees. In updateGunAngle's mapping, 180 is forward, 0 is backward, 90 is up and
     * 270 is down, relative to facing.
     */
    public float gunAngle;
    public Bone gunBone;
    public String gunBoneName;
    public Bone baseBone;
    public Bone fireBone;
    public Bone shootBone;
    public Bone rideBone;
    /**
     * Not a speed in practice: updateRotation lerps rotation toward this value, so it acts as the
     * target body tilt.
     */
    public float targetRotSpeed;
    public float targetVelX;
    public float targetVelY;
    /**
     * Sign applied to vertical velocity in move(): -1 after the up key, 1 after the down key. It
     * keeps its last value after release, so vertical velocity decays in the last direction
     * pressed.
     */
    public float verticalDirection;
    /**
     * Point last tested by canMoveTo: the front edge of the hull, pushed ahead by the current
     * velocity.
     */
    public float probeX;
    public float probeY;
    /**
     * Sideways offset angle for machine-gun muzzles. animationEvent negates it after every shot,
     * so successive bullets alternate sides.
     */
    public float shotAngle;
    public boolean gunVisible;
    public SkeletonEntity gunAnimation;
    public int swimAnim;
    public int dieAnim;
    public int hurtAnim;
    public int enterAnim;
    public int readyAnim;
    public int exitAnim;
    public int fireAnim;
    public int turnAnim;
    public boolean isDeallocated;

    /**
     * Distance between the gun skeleton's base bone and its root bone. animationEvent uses it to
     * push each machine-gun bullet out to the muzzle.
     */
    public final float gunOffsetLength;
    public ConfigFile config;
    /**
     * Angular offsets in degrees for the spread shot. Only setupByType's type-51 branch fills it.
     */
    public int[] spreadOffsets;
    public int spreadSpacing;
    /**
     * Handle of looping sound 365 started in startDestructing. Events 60, 65 and 70 and onDestroy
     * stop it.
     */
    public long soundHandle;

    /**
     * setMode is the intended way to switch modes, because it runs the exit hook of the old mode
     * before the start hook of the new one.
     */
    public enum Mode {
        SWIM,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING
    }

    /**
     * Constructs a submarine for the given facing. Timers, HP and ammo all read static values, so
     * loadConfig must fill those values before they are used.
     */
    public PlayerSubmarine(int id, int facing, EntityState entityState) {
        super(id, entityState, null);
        this.isDeallocated = false;
        // Goes through enterInitialMode to PLAYER_ENTER, which marks the submarine ridden and
        // starts the enter clip.
        initState();
        loadConfig();
        tintColor = new Color(Color.WHITE);
        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        // Both timers are sized from values that loadConfig just parsed, so swapping these lines
        // with loadConfig would build them with the previous or zeroed statics.
        this.tintTimer = new FrameTimer(maxTimeToTint);
        this.getOutTimer = new FrameTimer(maxTimeToGetOut);
        this.horizontalLerpSpeed = originalVelXLerpSpeed;
        this.maxHP = maxHPSubmarine;
        this.currentHP = this.maxHP;
        this.currentAmmo = maxAmmo;
        this.enterFacing = facing;
        this.damage = machineGunDamage;
        applyConfig(this.config);
        this.gunAnimation.applyTransform(this.position.x, this.position.y, this.rotation);
        // Needs baseBone and gunRootBone, which loadAnimation looks up, so both must already be
        // set when this line runs.
        this.gunOffsetLength = GeometryUtils.distanceXY(this.baseBone.getWorldX(), this.baseBone.getWorldY(), this.gunRootBone.getWorldX(), this.gunRootBone.getWorldY());
        this.shotAngle = machineGunOffset;
        Bullet.createLaserBulletPool();
        Bullet.createRoundingBulletPool();
        Bullet.createPlayerMachineGunPool();
    }

    /**
     * Picks the body tilt target. Horizontal input gives 10 when moving the way the sub faces and
     * -10 otherwise. Up then overrides this to -10, and down resets it to 0 even while a
     * horizontal key is held. Example: right held while facing right gives 10; adding up gives
     * -10.
     */
    private void updateRotationTarget() {
        this.targetRotSpeed = 0.0f;
        if (this.rightPressed || this.leftPressed) {
            if (this.facingDirection == this.movingDirection) {
                this.targetRotSpeed = 10.0f;
            } else {
                this.targetRotSpeed = -10.0f;
            }
        }
        if (this.upPressed) {
            this.targetRotSpeed = -10.0f;
        } else if (this.downPressed) {
            this.targetRotSpeed = 0.0f;
        }
    }

    private void updateDestructing() {
    }

    /**
     * Turns gravity back to full strength so the wreck falls while the die clip plays.
     */
    private void updateDying() {
        this.gravityScale = 1.0f;
        applyGravity(this.deltaTime);
    }

    /**
     * Same movement and gun handling as updateSwim, but it never starts the fire clip, so the
     * player cannot shoot during the hurt clip.
     */
    private void updateHurt() {
        if (this.isOnGround) {
            this.velocity.y = 0.0f;
        }
        if (!this.canMoveForward) {
            this.velocity.x = 0.0f;
        }
        updateMovement();
        // Eases gravity toward 0.1 each frame, so gravity stays weak while the sub moves under
        // control.
        this.gravityScale = GeometryUtils.lerp(this.gravityScale, 0.1f, 0.1f);
        updateGunAnim();
        updateRotationTarget();
    }

    /**
     * Switches the gun skeleton between its shoot and stand states each frame from the shoot
     * button, then steps the aim angle.
     */
    private void updateGunAnim() {
        if (this.shootPressed) {
            this.gunAnimation.onStateChanged(GameConstants.ShootStandIds.shootId, false, -1);
        } else {
            this.gunAnimation.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        }
        updateGunAngle();
    }

    private void updateEntering() {
    }

    private void updateExiting() {
    }

    private void updateReadyForEnter() {
    }

    /**
     * Places the gun skeleton on the body's gun bone with the body rotation, so both skeletons
     * move together.
     */
    private void updateGunPosition() {
        float x = this.gunBone.getWorldX();
        float y = this.gunBone.getWorldY();
        this.gunAnimation.applyTransform(x, y, this.rotation);
    }

    /**
     * Down without action while not boarding calls InputManager.onDispose, and down with action
     * starts PLAYER_EXIT. When down is not pressed, an intact ridden sub calls
     * InputManager.onExitFrame. Modes that isEnteringOrExiting covers skip the down branch.
     */
    private void updateModeTransition() {
        if (this.downPressed && !isEnteringOrExiting()) {
            if (this.actionPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                InputManager.onDispose();
            }
        } else if (isRidden() && !isDestroyed()) {
            InputManager.onExitFrame();
        }
    }

    /**
     * Starts the wreck countdown. HP goes to zero, the rider's controller is cancelled, the
     * PLAYER_OUT effect attaches to the playerIn bone, the tint turns red, and both timers restart
     * so updateTimers can blink and later switch to DIE.
     */
    private void startDestructing() {
        this.currentHP = 0.0f;
        InputManager.cancelOne(this.controllerId);
        this.vfxEntity = VFX.createVFX(VFX.PLAYER_OUT, this.playerInBone.getWorldX(), this.playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, this.playerInBone, this, false, false);
        if (this.tintColor != null) {
            this.tintColor.set(EnemyBase.RED_COLOR);
        }
        this.tintTimer.restart();
        this.getOutTimer.restart();
        // Looping sound. The handle is kept so the animation events and onDestroy can stop it.
        this.soundHandle = SoundManager.playAndGetId(365, true);
    }

    /**
     * Clears the red tint and stops both timers so updateTimers stops blinking and cannot re-enter
     * DIE, then plays the die clip once. Its completion removes the entity.
     */
    private void startDie() {
        this.currentHP = 0.0f;
        this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        this.tintTimer.stop();
        this.getOutTimer.stop();
        this.gunAnimation.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        this.animation.onStateChanged(this.dieAnim, false, 1);
        this.targetRotSpeed = 0.0f;
    }

    /**
     * Zeroes every tuning static. loadConfig fills them again when the next instance is
     * constructed.
     */
    public static void _initStatic() {
        originalVelXLerpSpeed = 0.0f;
        machineGunLerpSpeed = 0.0f;
        bodyRotLerpSpeed = 0.0f;
        maxAmmo = 0;
        machineGunDamage = 0.0f;
        missileDamage = 0.0f;
        maxHPSubmarine = 0.0f;
        machineGunOffset = 0.0f;
        swimSpeedHorizontal = 0.0f;
        swimSpeedVertical = 0.0f;
        maxTimeToTint = 0.0f;
        maxTimeToGetOut = 0.0f;
    }

    /**
     * Plays the hurt clip once and starts the hurt blink. The clip's completion in
     * animationStateComplete returns to SWIM.
     */
    private void startHurt() {
        this.animation.onStateChanged(this.hurtAnim, false, 1);
        startBlink();
        onHurt();
    }

    /**
     * Marks the sub ridden and removes any boarding effect before the enter clip starts. The
     * immediate animation.update applies the new clip in the same frame.
     */
    private void startEntering() {
        InputManager.setAimOne();
        this.ridden = true;
        removeVfx();
        this.animation.onStateChanged(this.enterAnim, false, 1);
        this.animation.update();
    }

    /**
     * The gun is dropped to its stand state so it does not keep firing while the rider climbs out.
     */
    private void startExiting() {
        this.animation.onStateChanged(this.exitAnim, false, 1);
        this.gunAnimation.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
    }

    /**
     * Spawns the PLAYER_IN boarding effect only when no get-out countdown runs, so a wreck being
     * abandoned shows no boarding prompt.
     */
    private void startReadyForEnter() {
        if (!isGetOutTimerRunning()) {
            this.vfxEntity = VFX.createVFX(VFX.PLAYER_IN, this.playerInBone.getWorldX(), this.playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, this.playerInBone, this, false, false);
        }
        this.animation.onStateChanged(this.readyAnim, false, -1);
    }

    private void exitDestructing() {
        removeVfx();
    }

    private void exitDie() {
    }

    private void exitHurt() {
    }

    /**
     * Resets the aim to forward (180) when the ride begins and shows the ride HUD for this
     * submarine's type.
     */
    private void exitEntering() {
        this.gunAngle = 180.0f;
        HudManager.showRideHud(this.type);
    }

    /**
     * Finishes a normal exit. The sub stops being ridden, a respawn snapshot is registered at the
     * ride bone with wasAlive false, the ride HUD is hidden, the sub is handed to the world
     * system, and the rider is released.
     */
    private void exitExiting() {
        InputManager.setAimOne();
        InputManager.onEnterFrame();
        this.ridden = false;
        Vector22 overridePosition = new Vector22(this.rideBone.getWorldX(), this.rideBone.getWorldY());
        // The snapshot comes from the world system's pool and is filled in place. The override
        // position makes the respawn happen at the ride bone rather than at the entity origin.
        RideRespawner.RideSnapshot snapshot = GameplayView.worldSystem.obtainSnapshot();
        snapshot.source = this;
        snapshot.type = this.type;
        snapshot.wasAlive = false;
        snapshot.wasRemoved = false;
        snapshot.overridePosition = overridePosition;
        HudManager.hideRideHud();
        GameplayView.worldSystem.addRide(this);
        releaseRider();
    }

    private void exitReadyForEnter() {
        removeVfx();
    }

    private void enterInitialMode() {
        this.mode = Mode.PLAYER_ENTER;
        enterMode(this.mode);
    }

    private boolean isGetOutTimerRunning() {
        return this.getOutTimer.isRunning();
    }

    /**
     * Includes READY_FOR_ENTER, so an empty sub waiting for a rider ignores damage in takeDamage,
     * and updateModeTransition ignores the down key.
     */
    private boolean isEnteringOrExiting() {
        return this.mode == Mode.PLAYER_ENTER || this.mode == Mode.PLAYER_EXIT || this.mode == Mode.READY_FOR_ENTER;
    }

    private boolean isHurt() {
        return this.mode == Mode.HURT;
    }

    /**
     * Types 51 and 52 are the two variants that setupByType and handleShootEvent distinguish.
     */
    public static boolean isSubmarineType(int objectType) {
        return objectType == 51 || objectType == 52;
    }

    /**
     * Creates the config only when none is loaded, then parses every tuning key into the shared
     * statics. A missing key makes the parse throw, because Float.parseFloat(null) throws
     * NullPointerException and Integer.parseInt(null) throws NumberFormatException.
     */
    private void loadConfig() {
        if (this.config == null) {
            this.config = new ConfigFile("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }
        swimSpeedHorizontal = Float.parseFloat((String) this.config.values.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat((String) this.config.values.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat((String) this.config.values.get("maxHPSubmarine"));
        maxAmmo = Integer.parseInt((String) this.config.values.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat((String) this.config.values.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) this.config.values.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) this.config.values.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) this.config.values.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) this.config.values.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat((String) this.config.values.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) this.config.values.get("missileDamage"));
        // Writes a ChildEntity static, so this also changes the hurt blink time of every other
        // ChildEntity.
        ChildEntity.hurtBlinkTime = Float.parseFloat((String) this.config.values.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) this.config.values.get("machineGunOffset"));
    }

    /**
     * Targets are cleared before input is read, so a released key leaves a zero target and move()
     * decays that velocity through deadZone instead of holding speed.
     */
    private void updateMovement() {
        stopMovement();
        updateSwimInput();
        move();
    }

    /**
     * Maps the directional keys to a target aim and then turns the gun toward it at a fixed rate.
     * Keys that match no case leave -999, and the angle then stays where it is.
     */
    private void updateGunAngle() {
        float angle;
        // -999 marks that no aim direction is held, so the gun keeps its angle
        float targetAngle = (upPressed && !rightPressed && !leftPressed) ? 90.0f : -999.0f;
        if (downPressed && !rightPressed && !leftPressed) {
            targetAngle = 270.0f;
        }
        if (this.facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    angle = ChildEntity.getForwardUpAngle();
                    targetAngle = angle;
                } else if (downPressed) {
                    angle = ChildEntity.getForwardDownAngle();
                    targetAngle = angle;
                } else {
                    targetAngle = 180.0f;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    angle = ChildEntity.getBackwardUpAngle();
                    targetAngle = angle;
                } else if (downPressed) {
                    angle = ChildEntity.getBackwardDownAngle();
                    targetAngle = angle;
                } else {
                    targetAngle = 0.0f;
                }
            }
        } else if (!rightPressed) {
            if (leftPressed) {
                if (upPressed) {
                    angle = ChildEntity.getForwardUpAngle();
                    targetAngle = angle;
                } else if (!downPressed) {
                    targetAngle = 180.0f;
                } else {
                    angle = ChildEntity.getForwardDownAngle();
                    targetAngle = angle;
                }
            }
        } else if (upPressed) {
            angle = ChildEntity.getBackwardUpAngle();
            targetAngle = angle;
        } else if (!downPressed) {
            targetAngle = 0.0f;
        } else {
            angle = ChildEntity.getBackwardDownAngle();
            targetAngle = angle;
        }
        // Each call moves by machineGunLerpSpeed in the direction of the signed angle difference,
        // then snaps once the remaining gap is no larger than the step, which prevents overshoot.
        // Example: with a speed of 5 and a gap of 12, the gap becomes 7, then 2, and on that call
        // it is set exactly to the target.
        if (targetAngle != -999.0f) {
            float step = GeometryUtils.sign(GeometryUtils.angleDifference(this.gunAngle, targetAngle)) * machineGunLerpSpeed;
            this.gunAngle = GeometryUtils.addAnglesDegrees(this.gunAngle, step);
            if (Math.abs(GeometryUtils.angleDifference(this.gunAngle, targetAngle)) <= Math.abs(step)) {
                this.gunAngle = targetAngle;
            }
        }
    }

    @Override
    public boolean isRidden() {
        return this.ridden;
    }

    /**
     * Each pressed key sets a direction and a target speed. When opposite keys are both held, the
     * later check wins, so right beats left and down beats up.
     */
    public void updateSwimInput() {
        if (this.leftPressed) {
            this.movingDirection = -1;
            setHorizontalSpeed();
        }
        if (this.rightPressed) {
            this.movingDirection = 1;
            setHorizontalSpeed();
        }
        if (this.upPressed) {
            this.verticalDirection = -1.0f;
            setVerticalSpeed();
        }
        if (this.downPressed) {
            this.verticalDirection = 1.0f;
            setVerticalSpeed();
        }
    }

    /**
     * Eases the body tilt toward its target, and copies the aim onto the gun skeleton's fire bone.
     */
    public void updateRotation() {
        this.rotation = GeometryUtils.lerp(this.rotation, this.targetRotSpeed, bodyRotLerpSpeed);
        this.fireBone.setRotation(this.gunAngle);
    }

    /**
     * The target is a magnitude only. Sign comes from movingDirection in move(), and a movement
     * lock forces zero.
     */
    public void setHorizontalSpeed() {
        this.targetVelX = swimSpeedHorizontal;
        if (this.movementLocked) {
            this.targetVelX = 0.0f;
        }
    }

    public void stopMovement() {
        this.targetVelX = 0.0f;
        this.targetVelY = 0.0f;
    }

    /**
     * Vertical counterpart of setHorizontalSpeed: the sign comes from verticalDirection.
     */
    public void setVerticalSpeed() {
        this.targetVelY = swimSpeedVertical;
        if (this.movementLocked) {
            this.targetVelY = 0.0f;
        }
    }

    /**
     * Fires one spread bullet rotated by offset degrees from the shoot bone. Both direction
     * components are multiplied by facingDirection. Damage is missileDamage, scaled when boosted,
     * and it is passed in the same setTransform slot that the machine gun uses for its damage.
     * Example: facing 1 with offsets -7, 0, 7 gives sprite angles -187, -180 and -173.
     */
    public final void fireShot(int offset) {
        float posX = this.shootBone.getWorldX();
        float posY = this.shootBone.getWorldY();
        float cos = GeometryUtils.cosDegrees(offset);
        float sin = -GeometryUtils.sinDegrees(offset);
        float angle = facingDirection == -1 ? offset : offset - 180;

        bulletData.alpha = bulletData.radius = missileDamage * (damageBoosted ? damageBoostMultiplier : 1f);

        bulletData.setTransform(posX, posY, this.facingDirection * cos, sin * this.facingDirection, getScaleX(), getScaleY(), angle, bulletData.radius, false, this.drawOrder + 1.0f);

        LaserBullet.spawn(bulletData);

        GameStats.accuracy.record(this.ID, null);
    }

    @Override
    public float getDistanceFromCenterToTop() {
        return this.position.y - this.collision.getBottom();
    }

    /**
     * Fires one round along the facing axis with no vertical component. Facing -1 uses angle 0,
     * giving direction (-1, 0), and facing 1 uses angle 180, giving (1, 0), so the horizontal
     * direction always equals facingDirection.
     */
    public final void fireStraightShot() {
        float posX = shootBone.getWorldX();
        float posY = shootBone.getWorldY();
        float angle = facingDirection == -1 ? 0 : 180;
        float cos = -GeometryUtils.cosDegrees(angle);
        float sin = GeometryUtils.sinDegrees(angle);

        bulletData.alpha = bulletData.radius = missileDamage * (damageBoosted ? damageBoostMultiplier : 1f);
        bulletData.setTransform(posX, posY, cos, sin, getScaleX(), getScaleY(), angle, bulletData.radius, false, this.drawOrder + 1.0f);

        RoundingBullet.create(bulletData);

        GameStats.accuracy.record(this.ID, null);
    }

    /**
     * Called from animation event 10. Type 51 fires the three-way spread, type 52 fires the
     * straight shot, and any other type fires nothing.
     */
    public final void handleShootEvent() {
        switch (type) {
            case 51:
                fireSpreadShots();
                return;
            case 52:
                fireStraightShot();
                return;
            default:
                return;
        }
    }

    /**
     * Down is excluded because down plus action requests PLAYER_EXIT in updateModeTransition, so
     * the same input does not also start the fire clip.
     */
    public final boolean canFire() {
        return this.actionPressed && !this.downPressed && this.currentAmmo != 0;
    }

    public final void fireSpreadShots() {
        for (int offset : this.spreadOffsets) {
            fireShot(offset);
        }
    }

    /**
     * Per-frame dispatch for the current mode. Several modes have empty updates because their work
     * happens in start hooks and animation callbacks.
     */
    public void updateCurrentMode() {
        switch (this.mode) {
            case SWIM:
                updateSwim();
                return;
            case DIE:
                updateDying();
                return;
            case HURT:
                updateHurt();
                return;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                return;
            case PLAYER_ENTER:
                updateEntering();
                return;
            case PLAYER_EXIT:
                updateExiting();
                return;
            case DESTRUCTING:
                updateDestructing();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isShooting() {
        return this.shootPressed;
    }

    /**
     * Handles the blinking tint and the get-out countdown before the inherited blink, immunity,
     * status and health updates.
     */
    @Override
    public void updateTimers() {
        if (this.tintTimer.advance(this.deltaTime)) {
            // The toggle compares against Color.RED but sets EnemyBase.RED_COLOR, so the white
            // branch only runs when the two colours are equal.
            if (this.tintColor.equals(Color.RED)) {
                this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                this.tintColor.set(EnemyBase.RED_COLOR);
            }
        }
        // When the get-out countdown expires, the wreck switches to DIE.
        if (this.getOutTimer.advance(this.deltaTime)) {
            setMode(Mode.DIE);
        }
        // At a fixed frame of the get-out timer the tint switches to a faster blink
        if (this.getOutTimer.getElapsedFrames() == (maxTimeToGetOut * 60.0f) - 120.0f) {
            // The comparison is exact, so the faster blink starts only on the single frame where
            // the elapsed count equals maxTimeToGetOut*60-120. For example, 5 gives frame 180.
            this.tintTimer = new FrameTimer(0.13f);
            this.tintTimer.restart();
        }
        updateBlink();
        updateImmunity();
        updateStatusEffects();
        updateHealthDisplay();
    }

    /**
     * The ridden swim step: ground contact and blocked fronts zero the matching velocity before
     * new movement is applied.
     */
    public final void updateSwim() {
        if (this.isOnGround) {
            this.velocity.y = 0.0f;
        }
        if (!this.canMoveForward) {
            this.velocity.x = 0.0f;
        }
        updateMovement();
        this.gravityScale = GeometryUtils.lerp(this.gravityScale, 0.1f, 0.1f);
        updateGunAnim();
        updateRotationTarget();
        // Once started, the fire clip keeps looping through animationStateComplete while canFire
        // stays true. Its events 100 and 10 spawn the actual bullets.
        if (canFire()) {
            this.animation.onStateChanged(this.fireAnim, false, 1);
        }
    }

    @Override
    public float getDistanceFromCenterToBottom() {
        return this.collision.getTop() - this.position.y;
    }

    @Override
    public void setGun(Gun gun) {
    }

    /**
     * The old mode's exit hook always runs first. Passing the current mode reruns both of its
     * hooks.
     */
    public void setMode(Mode newMode) {
        leaveMode(this.mode);
        this.mode = newMode;
        enterMode(newMode);
    }

    /**
     * Hits are ignored while immune, friendly, already hurt, destroyed or boarding. In those cases
     * a bullet still gets event 12. Otherwise a lethal hit calls die, and a smaller hit lowers HP,
     * sends event 11 to the source and enters HURT, which blocks further damage until the hurt
     * clip ends.
     */
    @Override
    public void takeDamage(GameEntity gameEntity, float amount, int hitType) {
        if (this.isImmune || this.isInvulnerable || isFriendly(gameEntity) || isHurt() || isDestroyed() || isEnteringOrExiting() || this.isInvulnerable) {
            if (gameEntity != null && gameEntity.isBullet) {
                gameEntity.onExternalEvent(12, this);
                return;
            }
            return;
        }
        // Lethal damage goes through die, which starts DESTRUCTING rather than DIE, so the wreck
        // countdown runs first.
        if (isLethalDamage(amount)) {
            die(gameEntity, hitType, false, false);
        } else {
            applyDamage(amount, null, null);
            if (gameEntity != null) {
                gameEntity.onExternalEvent(11, this);
            }
            setMode(Mode.HURT);
        }
    }

    /**
     * Releases the config, timers and bone references, and resets the gun skeleton before the
     * parent clean-up. The flag stops a nested call during this method from running the clean-up
     * twice.
     */
    @Override
    public void _deallocateClass() {
        if (this.isDeallocated) {
            return;
        }
        this.isDeallocated = true;
        ConfigFile configFile = this.config;
        if (configFile != null) {
            configFile.dispose();
        }
        this.config = null;
        FrameTimer frameTimer = this.tintTimer;
        if (frameTimer != null) {
            frameTimer.dispose();
        }
        this.tintTimer = null;
        FrameTimer frameTimer2 = this.getOutTimer;
        if (frameTimer2 != null) {
            frameTimer2.dispose();
        }
        this.getOutTimer = null;
        this.mode = null;
        if (this.gunAnimation != null) {
            this.gunAnimation.init();
        }
        this.gunAnimation = null;
        this.gunBone = null;
        this.baseBone = null;
        this.fireBone = null;
        this.shootBone = null;
        this.rideBone = null;
        this.spreadOffsets = null;
        super._deallocateClass();
        // Cleared on the way out, so a later call runs the full clean-up again.
        this.isDeallocated = false;
    }

    /**
     * Only SHOOT is handled here. It sets the flag that drives the gun state, isShooting and the
     * fire loop. Every other action goes to the parent.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                this.shootPressed = true;
                return;
            default:
                super.onActionPressed(action);
                return;
        }
    }

    /**
     * Spine events: 5 flips facing, 100 fires one machine-gun bullet, 10 fires the variant's main
     * weapon, 60 starts the explosion spawner, 65 hands a ridden sub back to the world, and 70
     * ends the explosion and hides the gun.
     */
    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        if (eventId == 5) {
            this.facingDirection = -this.facingDirection;
        } else if (eventId == 100) {
            float angle = this.gunAngle;
            // Direction comes from the aim angle, with the horizontal part mirrored by facing.
            float dirX = (-GeometryUtils.cosDegrees(angle)) * this.facingDirection;
            float dirY = -GeometryUtils.sinDegrees(angle);
            // The muzzle sits gunOffsetLength from the gun bone, rotated by aim plus shotAngle.
            // Example: offset 10 and aim 180 put the first shot at 190 and, after the negation
            // below, the next at 170.
            float spawnX = this.gunBone.getWorldX() - (this.gunOffsetLength * GeometryUtils.cosDegrees(this.shotAngle + angle));
            float spawnY = this.gunBone.getWorldY() - (this.gunOffsetLength * GeometryUtils.sinDegrees(this.shotAngle + angle));
            this.shotAngle = -this.shotAngle;
            // When facing 1 the sprite angle is mirrored to 180 minus aim to match the flipped
            // skeleton.
            float bulletAngle = this.facingDirection == 1 ? 180.0f - angle : angle;
            float damageFactor = this.damageBoosted ? damageBoostMultiplier : 1.0f;
            this.bulletData.setTransform(spawnX, spawnY, dirX, dirY, 1.0f, 1.0f, bulletAngle, machineGunDamage * damageFactor, false, this.drawOrder + 1.0f);
            PlayerTankMachineGunBullet.spawn(this.bulletData);
            GameStats.accuracy.record(this.ID, null);
        } else if (eventId == 10) {
            handleShootEvent();
        } else if (eventId == 60) {
            this.explosionSpawner.start();
            SoundManager.stopPlayback(365, this.soundHandle);
        } else if (eventId == 65) {
            // Same snapshot hand-off as exitExiting, but wasAlive is true, the rider is not
            // released and ridden is left unchanged. It only happens while ridden.
            if (isRidden()) {
                SoundManager.stopPlayback(365, this.soundHandle);
                InputManager.setAimOne();
                InputManager.onEnterFrame();
                Vector22 overridePosition = new Vector22(this.rideBone.getWorldX(), this.rideBone.getWorldY());
                RideRespawner.RideSnapshot snapshot = GameplayView.worldSystem.obtainSnapshot();
                snapshot.source = this;
                snapshot.type = this.type;
                snapshot.wasAlive = true;
                snapshot.wasRemoved = false;
                snapshot.overridePosition = overridePosition;
                GameplayView.worldSystem.addRide(this);
                HudManager.hideRideHud();
            }
        } else if (eventId == 70) {
            // The sound and the explosion both end here. The gun is hidden so paint stops drawing
            // it.
            SoundManager.stopPlayback(365, this.soundHandle);
            this.explosionSpawner.stop();
            this.explosionSpawner.clear();
            this.gunVisible = false;
        }
    }

    /**
     * Transitions on clip completion. Fire loops or falls back to swim, enter may chain into turn,
     * turn and hurt return to SWIM, and exit leads to READY_FOR_ENTER or, with no HP left, DIE.
     */
    @Override
    public void animationStateComplete(int stateId) {
        if (stateId == this.dieAnim) {
            // Calls the DIE exit hook directly and marks the entity for removal. The mode stays
            // DIE, so isDestroyed remains true until removal.
            leaveMode(Mode.DIE);
            setRemove(true);
        } else if (stateId == this.fireAnim) {
            if (canFire()) {
                this.animation.onStateChanged(this.fireAnim, true, 1);
            } else {
                this.animation.onStateChanged(this.swimAnim, false, -1);
            }
        } else if (stateId == this.enterAnim) {
            // If the rider boarded facing away from enterFacing, the turn clip plays first and its
            // completion enters SWIM.
            if (this.facingDirection != this.enterFacing) {
                this.animation.onStateChanged(this.turnAnim, true, 1);
            } else {
                setMode(Mode.SWIM);
            }
        } else if (stateId == this.turnAnim) {
            setMode(Mode.SWIM);
        } else if (stateId == this.hurtAnim) {
            setMode(Mode.SWIM);
        } else if (stateId == this.exitAnim) {
            // An exit with HP left leaves the sub waiting for a new rider. Otherwise the countdown
            // is stopped so it cannot trigger DIE a second time.
            if (this.currentHP > 0.0f) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                this.getOutTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    @Override
    public void createCollision() {
        if (GameController.soundsMuted) {
            this.collision = new BoundingBoxCollider(this.animation.nativeHandle.skeleton, this);
        } else {
            this.collision = new ButtonGroup(this.animation.nativeHandle.skeleton);
        }
    }

    /**
     * Dispatches to the start hook for the given mode. setMode calls it after leaveMode.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM:
                startSwim();
                return;
            case DIE:
                startDie();
                return;
            case HURT:
                startHurt();
                return;
            case READY_FOR_ENTER:
                startReadyForEnter();
                return;
            case PLAYER_ENTER:
                startEntering();
                return;
            case PLAYER_EXIT:
                startExiting();
                return;
            case DESTRUCTING:
                startDestructing();
                return;
            default:
                return;
        }
    }

    /**
     * setupByType must run first, because it creates the body skeleton and sets gunBoneName, which
     * the lookups below depend on. The gun's base and root bones found here are needed by the
     * constructor's gunOffsetLength.
     */
    @Override
    public void loadAnimation(MapObjectData mapObjectData) {
        setupByType();
        this.animation.onStateChanged(this.swimAnim, false, -1);
        GameAssets.loadMachineGunSkeleton();
        this.gunAnimation = new SkeletonEntity(this, GameAssets.machineGunSkeleton, true);
        this.gunAnimation.onStateChanged(GameConstants.ShootStandIds.standId, false, -1);
        this.gunBone = this.animation.nativeHandle.skeleton.findBone(this.gunBoneName);
        this.baseBone = this.gunAnimation.nativeHandle.skeleton.findBone("bone4");
        this.fireBone = this.gunAnimation.nativeHandle.skeleton.findBone("explosionBoneFireBone");
        this.playerInBone = this.animation.nativeHandle.skeleton.findBone("playerIn");
        this.rootBone = this.animation.nativeHandle.skeleton.getRootBone();
        this.gunRootBone = this.gunAnimation.nativeHandle.skeleton.getRootBone();
        finishLoading();
    }

    /**
     * Shows the gun again. Event 70 hides it.
     */
    public final void startSwim() {
        this.animation.onStateChanged(this.swimAnim, false, -1);
        this.gunVisible = true;
    }

    /**
     * Re-probes the path ahead every frame, calls stop when blocked or when a stop was requested,
     * and clears the request so it lasts one frame.
     */
    @Override
    public void updateForwardMovement() {
        this.canMoveForward = canMoveTo(this.movingDirection);
        if (!this.canMoveForward || this.stopRequested) {
            stop();
        }
        this.stopRequested = false;
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case SHOOT:
                this.shootPressed = false;
                return;
            default:
                super.onActionReleased(action);
                return;
        }
    }

    /**
     * Probes the front edge, half the collider width plus this frame's velocity ahead. Hurt-only
     * polygons deal damage and let the sub pass, and death polygons pass. A solid wall clamps
     * position so the front edge rests on the nearest intersection, damages the sub if the wall
     * hurts, and returns false.
     */
    public boolean canMoveTo(float direction) {
        float halfWidth = (getWidth() / 2.0f) * direction;
        this.probeX = this.position.x + halfWidth + (this.velocity.x * direction);
        this.probeY = this.position.y - this.velocity.y;
        PolygonCollider polygon = GameScene.getInstance().findPolygonAt(this.probeX, this.probeY, PolygonCollider.FLAG_PLAYER);
        if (polygon != null && !polygon.ignoreTopAndSide && !polygon.ignorePlayer) {
            if (polygon.hurtNoCollision) {
                // Hit type is 2 for shock polygons and 1 otherwise. The wall branch below uses the
                // same mapping.
                takeDamage(null, polygon.damage, !polygon.shock ? 1 : 2);
                return true;
            } else if (polygon.death) {
                return true;
            } else {
                float nearestValue = GeometryUtils.nearestValue(polygon.getIntersectionsAtY(polygon.spareFloatC), this.position.x);
                // Example: with x 100, width 40 and direction 1, the front edge is 120. A wall at
                // 115 clamps x to 95. With direction -1 the edge is 80, and a wall at 85 clamps x
                // to 105.
                if ((this.position.x + halfWidth) * direction > direction * nearestValue) {
                    this.position.x = nearestValue - halfWidth;
                    if (!polygon.hurt) {
                        return false;
                    }
                    takeDamage(null, polygon.damage, polygon.shock ? 2 : 1);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every instance starts in PLAYER_ENTER.
     */
    @Override
    public void initState() {
        enterInitialMode();
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void onActivate() {
    }

    /**
     * isPlayer always returns true here, so every switch touched gets event 603.
     */
    @Override
    public void onSwitchCollision(CombatEntity combatEntity) {
        if (isPlayer()) {
            ((Switch_v2) combatEntity).onExternalEvent(603, this);
        }
    }

    /**
     * Pauses the rider's controller and tells the gameplay view that control was released.
     */
    @Override
    public void releaseControl() {
        InputManager.pauseControl(this.controllerId);
        GameplayView.getInstance().onControlReleased();
    }

    /**
     * Dispatches to the exit hook for the given mode. setMode calls it before enterMode.
     */
    public void leaveMode(Mode mode) {
        switch (mode) {
            case SWIM:
                exitSwim();
                return;
            case DIE:
                exitDie();
                return;
            case HURT:
                exitHurt();
                return;
            case READY_FOR_ENTER:
                exitReadyForEnter();
                return;
            case PLAYER_ENTER:
                exitEntering();
                return;
            case PLAYER_EXIT:
                exitExiting();
                return;
            case DESTRUCTING:
                exitDestructing();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDeactivate() {
    }

    /**
     * Takes the camera only when it currently follows the entity with ID 100, the same ID
     * onCollision treats as a possible rider.
     */
    @Override
    public void focusCamera() {
        if (Camera2.getTarget().ID == 100) {
            Camera2.setTarget(this);
        }
    }

    /**
     * Velocities are kept as magnitudes. Their signs come from movingDirection and
     * verticalDirection when position is advanced.
     */
    public void move() {
        this.velocity.x = computeVelocityX(this.targetVelX);
        this.position.x += this.velocity.x * this.movingDirection * this.deltaTime;
        this.velocity.y = computeVelocityY(this.targetVelY);
        this.position.y += this.velocity.y * this.verticalDirection * this.deltaTime;
    }

    /**
     * Only renames the collider. No state from the snapshot is read here.
     */
    @Override
    public void restoreFromSnapshot(RideRespawner.RideSnapshot rideSnapshot) {
        this.collision.setName("rideableVehicle");
    }

    public final void exitSwim() {
    }

    /**
     * Ignored while immune. Otherwise it always starts DESTRUCTING, whatever the source or flags.
     */
    @Override
    public void die(GameEntity gameEntity, int hitType, boolean instant, boolean silent) {
        if (this.isImmune || this.isInvulnerable) {
            return;
        }
        setMode(Mode.DESTRUCTING);
    }

    @Override
    public boolean isPlayer() {
        return true;
    }

    /**
     * A zero target decays the current velocity through deadZone, and any other target is
     * approached by lerp at horizontalLerpSpeed.
     */
    public float computeVelocityX(float target) {
        if (target == 0.0f) {
            return GeometryUtils.deadZone(this.velocity.x, this.horizontalLerpSpeed);
        }
        return GeometryUtils.lerp(this.velocity.x, target, this.horizontalLerpSpeed);
    }

    /**
     * ID 9992 goes to the switch handler. ID 100 touching a sub in READY_FOR_ENTER is treated as a
     * boarding attempt, and everything else goes to handleCollision. The method always returns
     * false.
     */
    @Override
    public boolean onCollision(CombatEntity combatEntity) {
        if (combatEntity.ID == 9992) {
            onSwitchCollision(combatEntity);
        } else if (combatEntity.ID != 100 || this.mode != Mode.READY_FOR_ENTER) {
            handleCollision(combatEntity);
        } else {
            ChildEntity childEntity = (ChildEntity) combatEntity;
            // Boarding needs a player that is not already riding, and no get-out countdown in
            // progress.
            if (childEntity.isPlayer() && !isGetOutTimerRunning() && !childEntity.isRidden()) {
                childEntity.rideTarget = this;
                InputManager.onSuspend();
            }
        }
        return false;
    }

    /**
     * Same rule as computeVelocityX, using the fixed verticalLerpSpeed.
     */
    public float computeVelocityY(float target) {
        if (target == 0.0f) {
            return GeometryUtils.deadZone(this.velocity.y, this.verticalLerpSpeed);
        }
        return GeometryUtils.lerp(this.velocity.y, target, this.verticalLerpSpeed);
    }

    /**
     * Draws the body, then the gun while it is visible. The tint is applied after rendering, so a
     * colour change shows from the next paint call.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        if (this.isHidden) {
            return;
        }
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.animation.nativeHandle.skeleton, vector22);
        if (this.gunVisible) {
            SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, this.gunAnimation.nativeHandle.skeleton, vector22);
        }
        if (this.tintColor != null) {
            this.animation.nativeHandle.skeleton.setColor(this.tintColor);
        }
        if (this.tintColor != null) {
            this.gunAnimation.nativeHandle.skeleton.setColor(this.tintColor);
        }
    }

    /**
     * Logs the animation state, collider height and position, and draws the collider, only while
     * debug logging is on.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        if (Logger.debugEnabled) {
            Logger.log("anim", GameUtils.getStateName(this.animation.currentStateId));
            Logger.log("collH", this.collision.getHeight());
            Logger.log("pos: ", this.position);
            this.collision.draw(polygonSpriteBatch, vector22);
        }
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    /**
     * Bullets that touch the sub get event 12, the same event takeDamage sends for ignored hits.
     */
    @Override
    public void onBulletHit(GameEntity gameEntity) {
        if (gameEntity != null && gameEntity.isBullet) {
            gameEntity.onExternalEvent(12, this);
        }
    }

    /**
     * Chooses the skeleton and clip ids by type. Type 51 gets the spread skeleton, the
     * RideEnemyStateIds clips and three spread offsets, and every other type gets the straight
     * skeleton with IdleShootStateIds.
     */
    public final void setupByType() {
        if (this.type != 51) {
            GameAssets.loadStraightSubmarineSkeleton();
            this.animation = new SkeletonEntity(this, GameAssets.straightSubmarineSkeleton);
            this.swimAnim = GameConstants.IdleShootStateIds.idleId;
            this.dieAnim = GameConstants.IdleShootStateIds.destroyedId;
            this.hurtAnim = GameConstants.IdleShootStateIds.hurtId;
            this.enterAnim = GameConstants.IdleShootStateIds.playerRideToStandId;
            this.readyAnim = GameConstants.IdleShootStateIds.playerRideId;
            this.exitAnim = GameConstants.IdleShootStateIds.standToPlayerRideId;
            this.fireAnim = GameConstants.IdleShootStateIds.shootId;
            this.turnAnim = GameConstants.IdleShootStateIds.flipId;
            this.gunBoneName = "MGgun";
            this.shootBone = this.animation.nativeHandle.skeleton.findBone("shootBone");
            this.rideBone = this.animation.nativeHandle.skeleton.findBone("ride");
            return;
        }
        GameAssets.loadSpreadSubmarineSkeleton();
        this.animation = new SkeletonEntity(this, GameAssets.spreadSubmarineSkeleton);
        this.swimAnim = GameConstants.RideEnemyStateIds.idleId;
        this.dieAnim = GameConstants.RideEnemyStateIds.destroyedId;
        this.hurtAnim = GameConstants.RideEnemyStateIds.hurtId;
        this.enterAnim = GameConstants.RideEnemyStateIds.playerRideToStandId;
        this.readyAnim = GameConstants.RideEnemyStateIds.playerRideId;
        this.exitAnim = GameConstants.RideEnemyStateIds.standToPlayerRideId;
        this.turnAnim = GameConstants.RideEnemyStateIds.flipId;
        this.fireAnim = GameConstants.RideEnemyStateIds.shootId;
        this.gunBoneName = "MGgun";
        this.shootBone = this.animation.nativeHandle.skeleton.findBone("shootBone");
        this.rideBone = this.animation.nativeHandle.skeleton.findBone("ride");
        // With offsets of -7, 0 and 7, fireSpreadShots fires three bullets, 7 degrees apart,
        // centred on the facing axis.
        this.spreadSpacing = 7;
        this.spreadOffsets = new int[]{-7, 0, 7};
    }

    /**
     * Ignores the frame delta and always steps with ChildEntity.fixedDeltaTime, so movement and
     * timers advance by a fixed amount per update.
     */
    @Override
    public void setDeltaTime(float newDeltaTime) {
        super.setDeltaTime(ChildEntity.fixedDeltaTime);
    }

    /**
     * Per-frame step. Scale is pushed onto both root bones before anything reads bone positions.
     * Input, the forward probe and riding are processed before the mode update, and the gun is
     * repositioned, flipped and rotated before animation.update poses the skeletons. Timers run
     * after the collider bounds are refreshed.
     */
    @Override
    public void update() {
        Bone bone = this.rootBone;
        if (bone != null) {
            bone.setScaleX(getScaleX());
            this.rootBone.setScaleY(getScaleY());
            this.gunRootBone.setScaleX(getScaleX());
            this.gunRootBone.setScaleY(getScaleY());
        }
        preUpdate();
        updateInput();
        updateForwardMovement();
        if (isRidden()) {
            updateRiding();
        }
        updateCurrentMode();
        updateModeTransition();
        updateGunPosition();
        // Both skeletons flip together, so the gun always mirrors with the body.
        this.animation.nativeHandle.skeleton.setFlipX(this.facingDirection == 1);
        this.gunAnimation.nativeHandle.skeleton.setFlipX(this.facingDirection == 1);
        updateRotation();
        savePosition();
        this.animation.update();
        this.collision.updateBounds();
        updateTimers();
        checkOutOfBounds();
        updateChildren();
        postUpdate();
        if (this.explosionSpawner != null) {
            this.explosionSpawner.update();
        }
        // Cached at the end of the frame so readers of the field see this frame's collider.
        this.distanceFromCenterToBottom = getDistanceFromCenterToBottom();
    }

    @Override
    public void savePosition() {
        this.lastPosition.x = this.position.x;
        this.lastPosition.y = this.position.y;
    }

    /**
     * Both DIE and DESTRUCTING count as destroyed, which blocks damage and the onExitFrame call in
     * updateModeTransition.
     */
    @Override
    public boolean isDestroyed() {
        return this.mode == Mode.DIE || this.mode == Mode.DESTRUCTING;
    }

    @Override
    public float getWidth() {
        return this.collision.getWidth();
    }

    /**
     * Only marks the effect for removal. The reference is kept, so a second call marks the same
     * entity again.
     */
    public void removeVfx() {
        GameEntity gameEntity = this.vfxEntity;
        if (gameEntity != null) {
            gameEntity.setRemove(true);
        }
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Stops the looping wreck sound if it is still playing when the entity is destroyed.
     */
    @Override
    public void onDestroy() {
        SoundManager.stopPlayback(365, this.soundHandle);
    }

    @Override
    public void resetGameObject() {
    }
}
