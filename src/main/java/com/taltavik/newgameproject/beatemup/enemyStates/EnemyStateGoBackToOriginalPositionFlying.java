/*
 * Flies an enemy back in a straight line to its originalPosition. onEnter shows a question-mark
 * idle when the player is more than 250 units away vertically, or a plain stand otherwise, and
 * records the start and target. onAnimationComplete switches to the walk animation and sets
 * isMoving. From then on, update advances a fixed progress step each frame and lerps between the
 * two points. getNextState can end the state at any time on a blocked path, arrival near the
 * original x, or an attack range.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateGoBackToOriginalPositionFlying extends EnemyStateMoveAbstract {


    public float smoothing = 0.05f;
    /**
     * Set only by onAnimationComplete, so the enemy waits in place through the idle animation.
     */
    public boolean isMoving;
    public Vector22 startPosition;
    public Vector22 targetPosition;
    public float chargeProgress;
    public float stepFactor;

    public EnemyStateGoBackToOriginalPositionFlying(EnemyBeatEmUp enemy, EnemyStateManager manager, int id) {
        super(enemy, manager, id);
        isMoving = false;
    }

    /**
     * Computed once on entry and, unlike the charge state, not capped: 500 units away at
     * chargeSpeed 50 gives 0.1, so the trip takes 10 frames. At zero distance it is infinite, and
     * progress clamps to 1 on the first moving frame.
     */
    private float computeStepFactor() {
        float traveled = Utility.distanceBetween(enemy.position, targetPosition);
        float t = traveled / enemy.chargeSpeed;
        return 1f / t;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        isMoving = true;

        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(PlatformService.stringHash("weapon_walk_foward"), false, -1);
        } else {
            enemy.animation.setAnimation(PlatformService.stringHash("walk_foward"), false, -1);
        }

    }

    @Override
    public void onAnimationEvent(int index, float time, String name) {
    }

    @Override
    public void onEnter(EnemyState prevState) {
        chargeProgress = 0;
        isMoving = false;

        if (Utility.absDifference(enemy.position.y, ViewGameplay.playerQuery.getPlayer().position.y) > 250f) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringHash("weapon_stand_questionMark1"), true, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringHash("stand_questionMark1"), true, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringHash("weapon_stand"), true, 1);
            } else {
                enemy.animation.setAnimation(enemy.standAnimIds.next(), true, 1);
            }
        }
        // signum yields -1, 0 or 1, so an enemy already at the original x gets facing 0 and a
        // target speed of 0.
        enemy.facingDirection = (int) Math.signum(enemy.originalPosition.x - enemy.position.x);

        // The start stays fixed for the whole trip and chargeProgress accumulates, so the path is
        // linear rather than eased.
        startPosition = new Vector22(enemy.position.x, enemy.position.y);
        targetPosition = new Vector22(enemy.originalPosition.x, enemy.originalPosition.y);

        setTargetSpeed(enemy.facingDirection * enemy.chargeSpeed);

        stepFactor = computeStepFactor();
    }

    @Override
    public void onExit(EnemyState nextState) {

    }

    @Override
    public EnemyState update() {
        if (isMoving) {
            // After progress clamps to 1, the lerp returns the target itself and velocity becomes
            // just the remaining gap.
            if (chargeProgress <= 1) {
                chargeProgress += stepFactor;
            }
            if (chargeProgress > 1) {
                chargeProgress = 1;
            }
            // Velocity is the displacement for this frame: x is applied through moveStep scaled by
            // enemy.deltaTime, and y is added unscaled.
            enemy.velocity.x = Utility.lerp(startPosition.x, targetPosition.x, chargeProgress) - enemy.position.x;
            enemy.velocity.y = Utility.lerp(startPosition.y, targetPosition.y, chargeProgress) - enemy.position.y;
            moveStep(false);
            enemy.position.y += enemy.velocity.y;
        }

        return getNextState();
    }

    @Override
    public float getDampedVelocity(float targetSpeed) {
        return (targetSpeed == 0) ? Utility.dampToZero(enemy.velocity.x, smoothing) : Utility.dampTowards(enemy.velocity.x, targetSpeed, smoothing);
    }

    @Override
    public void moveStep(boolean directionSensitive) {
        enemy.position.x += enemy.velocity.x * enemy.deltaTime;
        enemy.movingDirection = Utility.directionOf(enemy.velocity.x, enemy.movingDirection);
    }

    public EnemyState getNextState() {
        // Checked whether or not isMoving is set, so within 10 units of the original x the state
        // can end before onAnimationComplete. Charge is tried before melee here.
        if (!enemy.canMoveForward) {
            // A blocked forward path sends the enemy to the flag-7 state before any position or
            // range check.
            return manager.getStateWithFlag(7);
        } else {
            if (Math.abs(enemy.position.x - enemy.originalPosition.x) < 10) {
                return manager.getStateWithFlag(1);
            } else if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            } else if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            } else if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            }
        }
        return null;
    }

}
