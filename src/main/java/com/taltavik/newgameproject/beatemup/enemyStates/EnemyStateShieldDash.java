/*
 * Runs a shield dash in stages: an optional reaction animation, a charge toward the x where the
 * player stood on entry, a braking end animation, and then a choice of follow-up state. onEnter
 * sets up either the charge or the reaction. onAnimationComplete starts the charge or marks the
 * end animation as done, update stops the dash at the target or on request, and checkTransitions
 * acts only once dashFinished is set. Speed changes are eased by the overridden getDampedVelocity
 * and moveStep using a smoothing factor of 0.05.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateShieldDash extends EnemyStateMoveAbstract {

    /**
     * The player's x, captured in onEnter; the dash does not follow the player after that.
     */
    public float targetX = 0;
    /**
     * Gates super.update in update, so the enemy does not move during the reaction animation.
     */
    public boolean charging = false;
    /**
     * Set when the end animation starts, so the stop branch in update runs only once per dash.
     */
    public boolean dashEnding;
    public boolean dashFinished;
    public boolean stopRequested;
    public float smoothing = 0.05f;

    public EnemyStateShieldDash(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    /**
     * Reached means at or past targetX in the direction of movingDirection; being uninitialised or
     * blocked also counts. A movingDirection other than 1 or -1 matches neither side.
     */
    private boolean hasReachedTarget() {
        return (enemy.movingDirection == -1 && enemy.position.x <= targetX) ||
                (enemy.movingDirection == 1 && enemy.position.x >= targetX) ||
                !enemy.isInitialized || !enemy.canMoveForward;
    }

    @Override
    public void onAnimationComplete(int event) {
        // Any completion other than shieldDashEnd, such as the end of the reaction animation,
        // starts the charge.
        if (event == PlatformService.stringToId("shieldDashEnd")) {
            dashFinished = true;
        } else {
            charging = true;
            enemy.animation.setAnimation(PlatformService.stringToId("shieldDashCharge"), false, -1);
        }
    }

    @Override
    public void onEnter(EnemyState previousState) {
        stopRequested = false;
        dashEnding = false;
        dashFinished = false;
        // Coming from state 1, a reaction animation plays first and the enemy holds still until
        // onAnimationComplete starts the charge. Rolls below 80 pick the exclamation, the rest a taunt.
        if (previousState.stateId == 1) {
            charging = false;
            if (PlatformService.randomInt(1, 101) < 80) {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand_exclamationMark1"), false, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("stand_exclamationMark1"), false, 1);
                }
            } else {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_calling"), false, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling" + PlatformService.randomInt(1, 4)), false, 1);
                }
            }
        } else {
            charging = true;
            enemy.animation.setAnimation(PlatformService.stringToId("shieldDashCharge"), false, -1);
        }
        // Example: with the player at x 600 and movingDirection 1, the dash ends once position.x
        // reaches 600.
        targetX = ViewGameplay.playerQuery.getPlayer().position.x;
        setTargetSpeed(enemy.facingDirection * enemy.dashSpeed);
    }

    @Override
    public void onExit(EnemyState nextState) {
        enemy.clearImpactFlag();
    }

    @Override
    public EnemyState update() {
        if (charging) {
            super.update();
        }
        // A stop request is cleared when it is acted on, and dashEnding keeps the end animation
        // from restarting on every frame.
        if ((hasReachedTarget() || stopRequested) && !dashEnding) {
            if (stopRequested) {
                setStopRequested(false);
            }
            setTargetSpeed(0);
            dashEnding = true;
            enemy.animation.setAnimation(PlatformService.stringToId("shieldDashEnd"), false, 1);
        }
        return checkTransitions();
    }

    @Override
    public float getDampedVelocity(float targetSpeed) {
        // A zero target brakes through decelerate; any other target is approached by blending
        // toward targetSpeed using smoothing on each call.
        if (targetSpeed == 0) {
            return Utility.decelerate(enemy.velocity.x, smoothing);
        } else {
            return Utility.lerp(enemy.velocity.x, targetSpeed, smoothing);
        }
    }

    @Override
    public void moveStep(boolean obeyBlocking) {
        // velocity.x is applied scaled by movingDirection. Movement is skipped when the enemy is
        // blocked or uninitialised, unless obeyBlocking is false.
        enemy.velocity.x = getDampedVelocity(targetSpeed);
        if (((enemy.canMoveForward && enemy.isInitialized) || !obeyBlocking)) {
            enemy.position.x += enemy.velocity.x * enemy.movingDirection * enemy.deltaTime;
        }
        // The sign of velocity.x × movingDirection becomes the new movingDirection; the current
        // direction is passed as the fallback, so it is kept when the product is 0.
        enemy.movingDirection = Utility.signOrDefault
                (enemy.velocity.x * enemy.movingDirection, enemy.movingDirection);
    }

    public EnemyState checkTransitions() {
        // Follow-ups are checked in order: shoot, then melee, then flag 5 when out of charge range
        // or a new charge when in range.
        if (dashFinished) {
            if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            }
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            }
            if (!enemy.canAttack(enemy.chargeRange, 1)) {
                return manager.getStateWithFlag(5);
            }
            if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            }
            return manager.getStateWithFlag(7);
        }
        return null;
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {

    }

    /**
     * update reads this on its next call and clears it.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /** The dash hit the player: it stops. */
    public void setInterrupted(boolean interrupted) {
        setStopRequested(interrupted);
    }
}
