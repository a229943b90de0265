/*
 * Runs an enemy's hurt knockback. On entry it frees the entity if the player was holding it, plays
 * the hurt start animation, aims the entity and launches it upward and backward. Each update
 * applies MovementState motion and ends the knockback when the entity is grounded or the flying
 * timer fires. It also reverses and halves the speed when a wall or blocked step is hit.
 * getHurtNextState then picks mode 11 at zero HP, or mode 1 or 13 once the hurt animation has
 * finished and horizontal speed has reached zero.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import app.player.state.GrabState;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;

public class HurtState3 extends MovementState {
    /**
     * Set by onAnimationEnd when any animation other than hurtFrontStart finishes, and reset in
     * onEnter. getHurtNextState waits for it before leaving a living entity.
     */
    public boolean hurtDone = false;
    /**
     * Restarted on entry only for flying entities, which may never touch ground. Its tick in
     * update lets them end the knockback anyway.
     */
    public FrameTimer hurtTimer = new FrameTimer(0.2f);

    public HurtState3(SkeletonEnemy context, AnimationStateMachine entity, int id) {
        super(context, entity, id);
    }

    public void onAnimationEnd(int animId) {
        // The start animation chains into the in-air animation. Any later animation end, such as
        // hurtFrontLand, marks the hurt as finished.
        if (animId == GameUtils.getAnimId("hurtFrontStart")) {

            this.entity.animation.onStateChanged(GameUtils.getAnimId("hurtFrontInAir"), false, -1);
        } else {
            hurtDone = true;
        }
    }

    public void onEvent(int animId, float frame, String eventName) {

    }

    public void onEnter(AiState prevState) {

        // UIDs are compared so that only a grab on this entity is released. Clearing the static
        // reference leaves the grab state with no held enemy.
        if (GrabState.grabbedEnemy != null && GrabState.grabbedEnemy.UID == this.entity.UID) {
            this.entity.onReleasedByPlayer();
            GrabState.grabbedEnemy = null;
        }
        // The hurt sound plays only for grounded enemies.
        if(!entity.isFlying) SoundManager.playEffect(229, false);
        hurtDone = false;
        // Switches to the start animation and then runs three refreshSkeleton/animation.update
        // pairs within this same entry call, before stopping and aiming the entity.
        this.entity.animation.onStateChanged(GameUtils.getAnimId("hurtFrontStart"), false, 1);
        this.entity.refreshSkeleton();
        this.entity.animation.update();
        this.entity.refreshSkeleton();
        this.entity.animation.update();
        this.entity.refreshSkeleton();
        this.entity.animation.update();
        this.entity.stop();
        // With the player in state 13, the enemy faces against the player's movingDirection instead of
        // toward the player.
        if (GameplayView.levelWorld.getPlayer().stateMachine.isState(13)) {
            this.entity.facingDirection = -1 * GameplayView.levelWorld.getPlayer().movingDirection;
        } else {
            this.entity.faceTowardPlayer();
        }

        // A negative y velocity moves upward, the same sign JumpState2 uses to launch a jump.
        this.entity.velocity.y = -this.entity.knockBackSpeedY;
        // The knockback pushes opposite to facing. With facingDirection 1 and knockBackSpeed 5,
        // the call gets -5, so targetSpeed becomes 5 and movingDirection becomes -1.
        this.setTargetSpeed(-1 * this.entity.facingDirection * this.entity.knockBackSpeed);
        if (this.entity.isFlying) {
            hurtTimer.restart();
        }
        if (this.entity.hasShield) {
            this.entity.dropWeapon();
        }
    }

    public void onExit(AiState nextState) {

    }

    public AiState update() {
        super.update();

        // Stopping the timer here keeps it from firing again on later frames. Setting targetSpeed
        // to 0 lets computeVelocity's slow decay bring velocity.x down.
        if (this.entity.isOnGround || hurtTimer.tick()) {
            hurtTimer.stop();
            // A dying entity skips the landing animation; getHurtNextState sends it to mode 11
            // instead.
            if (this.entity.currentHP > 0)
                this.entity.animation.onStateChanged(GameUtils.getAnimId("hurtFrontLand"), false, 1);
            this.setTargetSpeed(0.0f);
        }

        // Bounce while still moving. With movingDirection -1 and targetSpeed 8, the call gets 4,
        // giving targetSpeed 4 and movingDirection 1, and facing flips too. Dust appears at the
        // leading edge's bottom, angled 270 or 90 by direction, but only when blocked without
        // being near a wall.
        if ((!this.entity.canMoveForward || this.entity.nearWall) && targetSpeed != 0.0f) {
            if (!this.entity.nearWall) {
                VFX.createVFX(GameUtils.getAnimId("enemyLandVFX1"),
                        this.entity.position.x + (this.entity.movingDirection * this.entity.collision.getWidth() / 2f),
                        this.entity.bottom, false, 1,
                        this.entity.movingDirection == 1 ? 270 : 90, 6,
                        this.entity);
            }
            this.setTargetSpeed(-this.entity.movingDirection * (targetSpeed / 2));
            this.entity.facingDirection = -this.entity.facingDirection;
        }

        return this.getHurtNextState();
    }

    @Override
    public float computeVelocity(float velocity) {
        // A zero target decays at 0.1 instead of the base 1.0 acceleration, so the knockback
        // slides out gradually. A nonzero target uses a lerp factor of 1.
        if (velocity == 0.0f) {
            return GeometryUtils.decayToZero(this.entity.velocity.x, 0.1f);
        } else {
            return GeometryUtils.lerp(this.entity.velocity.x, velocity, 1f);
        }
    }

    @Override
    public void moveStep(boolean bound) {
        // The bound flag is always dropped, so the knockback moves the entity even when the
        // forward and ground-support checks fail.
        super.moveStep(false);
    }

    public AiState getHurtNextState() {
        // Airborne ground enemies stay in this state until they land; flying ones are checked
        // every frame.
        if (!this.entity.isOnGround && !this.entity.isFlying) {
            return null;
        }

        if (this.entity.currentHP <= 0) {
            return this.context.getStateForMode(11);
        } else if (hurtDone && this.entity.velocity.x == 0) {
            if (this.entity.isFlying) {
                return this.context.getStateForMode(1);
            } else {
                return this.context.getStateForMode(13);
            }
        }

        return null;
    }
}
