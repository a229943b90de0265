/*
 * Walks the enemy sideways while it faces the player, reversing now and then, for at least 2.4
 * seconds. strafeTimer bounds the strafe, and turnTimer, rerolled between 0.7 and 1 s on each
 * turn, queues a reversal that onAnimationComplete carries out; contact or blocking reverses at
 * once. canExit is set only by an animation completion after strafeTimer has been disabled, and
 * checkTransitions waits for it unless more than maxTurns reversals have happened.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateStrafe extends EnemyStateMoveAbstract {

    public Timer strafeTimer = new Timer(2.4f);
    public boolean canExit;
    /**
     * Sign of movement; it starts opposite to facing, so the enemy first steps back away from the
     * way it faces.
     */
    public int direction = 0;
    public Timer turnTimer = new Timer(PlatformService.randomFloat(0.7f, 1f));
    public boolean turnPending;
    public int maxTurns = 3;
    public int turnCount = 0;
    public float smoothing = 0.05f;

    public EnemyStateStrafe(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (turnPending) {
            turnPending = false;
            reverseDirection();
        }
        // The walk restarts after every completion, and a completion after strafeTimer is disabled
        // is what allows the state to exit.
        playWalkAnimation(true);
        if (!strafeTimer.isEnabled()) canExit = true;
    }

    @Override
    public void onEnter(EnemyState previousState) {
        canExit = false;
        turnCount = 0;
        strafeTimer.activate();
        direction = -enemy.facingDirection;
        enemy.stop();
        setTargetSpeed(direction * enemy.strafeSpeed);
        turnTimer.activate();
        // Short 0.1 blends between the forward and backward walks smooth the switch when direction
        // flips relative to facing.
        enemy.animation.stateData.setMix("walk_backward", "walk_foward", 0.1f);
        enemy.animation.stateData.setMix("walk_foward", "walk_backward", 0.1f);
        playWalkAnimation(true);
        enemy.animation.update(1);
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {
        super.update();
        enemy.faceTowardPlayer();
        // Called without restart on each frame, so the walk animation follows direction versus
        // facing as the player crosses sides.
        playWalkAnimation(false);
        // Timer expiry only marks a turn for the next onAnimationComplete. Being blocked or pressing into the
        // player turns at once.
        if (turnTimer.update() || (enemy.isMovingTowardPlayer() && enemy.touchingPlayer) || !enemy.isInitialized || !enemy.canMoveForward) {
            turnTimer.deactivate();
            turnPending = true;

            // Blocked or pressing into the player: turn right away
            if ((enemy.isMovingTowardPlayer() && enemy.touchingPlayer) || !enemy.isInitialized || !enemy.canMoveForward) {
                turnPending = false;
                reverseDirection();
                playWalkAnimation(true);
            }
        }
        // Disabling the timer when it fires is what lets a later onAnimationComplete set canExit.
        if (strafeTimer.update()) {
            strafeTimer.deactivate();
        }
        return checkTransitions();
    }

    @Override
    public float getDampedVelocity(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.decelerate(enemy.velocity.x, smoothing);
        } else {
            return Utility.lerp(enemy.velocity.x, targetSpeed, smoothing);
        }
    }

    public final void reverseDirection() {
        // Counts every reversal, whether timed or immediate; going over maxTurns lifts the wait in
        // checkTransitions.
        turnCount++;
        turnTimer.setDuration(PlatformService.randomFloat(0.7f, 1f));
        turnTimer.activate();
        direction *= -1;
        // Each reversal stops the enemy first, so the new strafe speed builds up again through
        // getDampedVelocity.
        enemy.stop();
        setTargetSpeed(direction * enemy.strafeSpeed);
    }

    public EnemyState checkTransitions() {
        // Example: with maxTurns 3, the state waits while the timer runs or canExit is false,
        // until a fourth reversal brings turnCount to 4.
        if ((strafeTimer.isEnabled() || !canExit) && turnCount <= maxTurns) {
            return null;
        }
        if (enemy.consumeMatchingState(this)) {
            return this;
        }
        if (enemy.canAttack(enemy.shootRange, 2)) {
            return manager.getAimOrShootState();
        }
        // When heading toward the player or flying, the enemy charges if in range and otherwise
        // goes to flag 1. If neither applies, it melees when in range, or returns null to keep
        // strafing.
        if (enemy.isMovingTowardPlayer() || enemy.isFlying) {
            if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            }
            return manager.getStateWithFlag(1);
        }
        if (enemy.canAttack(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        }
        return null;
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {

    }

    public final void playWalkAnimation(boolean restart) {
        // Uses the backward animation when moving against facing and the forward one when moving
        // with it.
        if (direction != enemy.facingDirection) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_backward"), restart, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("walk_backward"), restart, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_foward"), restart, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("walk_foward"), restart, 1);
            }
        }
    }

}
