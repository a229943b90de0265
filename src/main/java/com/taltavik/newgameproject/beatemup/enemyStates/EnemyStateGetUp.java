/*
 * Runs the enemy's get-up: the animation depends on whether the enemy came from state 9 and
 * whether it carries a melee weapon. Once the animation ends, range checks choose shooting, melee,
 * the flag-1 state or the flag-5 state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

/**
 * Plays the get-up animation and waits for onAnimationComplete before choosing what to do next.
 */
public class EnemyStateGetUp extends EnemyState {

    /**
     * Reset in onEnter and set only by onAnimationComplete; until then getNextState returns null.
     */
    public boolean getUpRequested = false;

    public EnemyStateGetUp(EnemyBeatEmUp enemy, EnemyStateManager manager, int id) {
        super(enemy, manager, id);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        this.getUpRequested = true;
    }

    @Override
    public void onAnimationEvent(int index, float time, String name) {

    }

    @Override
    public void onEnter(EnemyState prevState) {
        getUpRequested = false;

        // Entering from state 9 uses the alternate get-up animations, and the return skips the
        // default ones.
        if (prevState.stateId == 9) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(Constants.enemyConstants.weaponGetUpAlt, false, 1);
            } else {
                enemy.animation.setAnimation(Constants.enemyConstants.getUpAlt, false, 1);
            }
            return;
        }

        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(Constants.enemyConstants.weaponGetUp, false, 1);
        } else {
            enemy.animation.setAnimation(Constants.enemyConstants.getUp, false, 1);
        }
    }

    @Override
    public void onExit(EnemyState nextState) {

    }

    @Override
    public EnemyState update() {
        return getNextState();
    }

    public EnemyState getNextState() {

        if (getUpRequested) {
            // In charge range this returns the flag-1 state rather than nextChargeState; out of
            // every range it falls back to the flag-5 state.
            if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            }
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            } else if (enemy.canAttack(enemy.chargeRange, 1)) {
                return manager.getStateWithFlag(1);
            }
            return manager.getStateWithFlag(5);
        }
        return null;
    }

}
