/*
 * Runs the enemy toward the player's x position. onEnter records that x as targetX and sets the
 * target speed from facingDirection and chargeSpeed. Coming from state id 1 it first plays a
 * one-shot alert or taunt; from any other state it starts charging at once. Base-class movement
 * runs only while charging and eases velocity through getDampedVelocity. checkTransitions ends the
 * charge on a range hit or once reachedTarget holds.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateCharge extends EnemyStateMoveAbstract {
    public boolean charging = false;
    /**
     * getDampedVelocity passes this one value to both dampToZero and lerp, so it sets how quickly
     * the charge speeds up and also how quickly it slows.
     */
    public float smoothFactor = 0.05f;
    public float targetX = 0;

    public EnemyStateCharge(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        charging = true;
        enemy.animation.setAnimation(PlatformService.stringToId("charge"), false, -1);
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {

    }

    @Override
    public void onEnter(EnemyState prevState) {

        // prevState must be non-null because its stateId is read. Only id 1 gets the lead-in
        // animation; charging stays false until that animation completes.
        switch (prevState.stateId) {
            case 1:
                charging = false;
                // A roll below 90 picks the alert animation, otherwise a taunt. The bare-handed
                // taunt appends a random number to taunt_calling.
                if (PlatformService.randomBetween(1, 101) < 90) {
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand_exclamationMark1"), false, 1);

                    } else {
                        enemy.animation.setAnimation(PlatformService.stringToId("stand_exclamationMark1"), false, 1);
                    }
                        } else {
                    if (enemy.meleeWeapon != null) {
                        enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_calling"), false, 1);

                    } else {
                        enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling" + PlatformService.randomBetween(1, 4)), false, 1);
                    }


                }
                break;
            default:
                charging = true;
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(Constants.enemyConstants.weaponChargeAnim, false, -1);

                } else {
                    enemy.animation.setAnimation(Constants.enemyConstants.chargeAnim, false, -1);
                }

                break;
        }
        // targetX is fixed at entry, so player movement during the charge does not move its end
        // point.
        targetX = ViewGameplay.playerQuery.getPlayer().position.x;


        // facingDirection is not recomputed here, so the charge runs in whichever direction the
        // enemy already faces.
        setTargetSpeed(enemy.facingDirection * enemy.chargeSpeed);
    }

    @Override
    public void onExit(EnemyState nextStateId) {
    }

    @Override
    public EnemyState update() {
        if (charging) {
            super.update();
        }

        return checkTransitions();
    }

    @Override
    public float getDampedVelocity(float target) {
        // A zero target, as when facingDirection is 0, goes through dampToZero instead of lerp.
        if (target == 0) {
            return Utility.dampToZero(enemy.velocity.x, smoothFactor);
        } else {
            return Utility.lerp(enemy.velocity.x, target, smoothFactor);

        }
    }

    public EnemyState checkTransitions() {

        if (charging) {
            if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            } else if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            } else if (reachedTarget()) {
                if (!enemy.canAttack(enemy.chargeRange, 1)) {
                    return manager.getStateWithFlag(5);
                }
            }


            // Here the charge range is still met. A new charge starts only if the enemy is also
            // uninitialised and blocked; every other arrival goes to flag 7.
            if (reachedTarget()) {
                if (enemy.canAttack(enemy.chargeRange, 1)&&(!enemy.isInitialized&&!enemy.canMoveForward)) {
                    return enemy.nextChargeState();
                } else
                    return manager.getStateWithFlag(7);
            }
        }

        return null;
    }

    // True once the enemy has passed the player's x position, or can no longer move forward.
    public final boolean reachedTarget() {
        if (enemy.movingDirection == -1 && enemy.position.x <= targetX) {
            return true;
        } else if (enemy.movingDirection == 1 && enemy.position.x >= targetX) {
            return true;
        } else return !enemy.isInitialized||!enemy.canMoveForward;
    }

}
