/*
 * Drives an enemy that aims a laser at the player. Each update turns it toward the player, aims
 * bones once the start animation has finished, and counts consecutive updates in which the laser
 * hits something. checkTransitions picks the next state from two counters: stateTimer for time
 * spent in the state and aimTimer for an unbroken hit streak. onExit clears both, so each entry
 * starts from zero.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

/**
 * Enter plays the start animation with shooting false. onAnimationComplete switches to the looping aim
 * animation, turns the laser on and starts bone aiming.
 */
public class EnemyStateAimTarget extends EnemyState {
    /**
     * Both limits are compared against update counts times 60. With the defaults, aimTimer must
     * exceed 60 and stateTimer must exceed 300.
     */
    public float aimSeconds = 1;
    public float maxSeconds = 5;
    public boolean shooting = false;
    public int aimTimer;
    public int stateTimer;

    public EnemyStateAimTarget(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Setting shooting lets update start aiming bones. hasLaser stays on until onExit.
        shooting = true;
        enemy.hasLaser = true;
        enemy.animation.setAnimation(PlatformService.stringToId("shootTarget"), true, -1);
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {

    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        shooting = false;
        enemy.animation.setAnimation(PlatformService.stringToId("shootTargetStart"), true, 1);
    }

    @Override
    public void onExit(EnemyState nextStateId) {
        enemy.hasLaser = false;
        aimTimer = 0;
        stateTimer = 0;


    }

    @Override
    public EnemyState update() {
        if (shooting) {
            enemy.aimTargetBones();
        }
        enemy.faceTowardPlayer();

        // An update without a hit resets the streak, so aimTimer counts only consecutive hits.
        if (enemy.laserHitSomething) {
            aimTimer++;
        } else {
            aimTimer = 0;
        }
        stateTimer++;
        return checkTransitions();
    }

    public EnemyState checkTransitions() {


        // Past the time limit with no hit, the enemy charges if the charge check passes and
        // otherwise goes to flag 7. With a hit, it returns null until the streak passes the limit,
        // so it can stay beyond maxSeconds while the laser keeps hitting.
        if (stateTimer > maxSeconds * 60) {
            if (!enemy.laserHitSomething){
                if (enemy.canAttack(enemy.chargeRange, 1)) {
                    return enemy.nextChargeState();
                } else {
                    return manager.getStateWithFlag(7);
                }
            }else {
                if (aimTimer > aimSeconds * 60) {
                    return manager.getStateWithFlag(16);
                }
            }
        } else {

            // Before the limit, a melee attack in range takes priority over firing.
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            } else if (enemy.laserHitSomething && aimTimer > aimSeconds * 60) {
                return manager.getStateWithFlag(16);
            }
        }

        return null;
    }
}
