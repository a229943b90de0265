/*
 * Plays the boomerang collect animation once, removes the boomerang on animation event 16, and
 * waits for onAnimationComplete before choosing the next state. The choice matches
 * EnemyStateAttack: flag 5 when the state under flag 4 reports the attack done, otherwise shoot,
 * melee or charge by range, with flag 7 as the fallback.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateBoomerangCollect extends EnemyState {
    public boolean collecting;
    public final int collectAnimId = PlatformService.stringToId("boomerrangCollect");


    public EnemyStateBoomerangCollect(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        collecting = true;
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {
        // enemy.boomerang must be non-null when event 16 arrives, or this throws
        // NullPointerException.
        if (animEvent == 16) {
            enemy.boomerang.setRemove(true);
        }
    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        // collecting is cleared on each entry, so a second visit waits for its own animation.
        collecting = false;
        enemy.animation.setAnimation(collectAnimId, false, 1);

    }

    @Override
    public void onExit(EnemyState nextStateId) {


    }

    @Override
    public EnemyState update() {
        return checkTransitions();
    }

    public EnemyState checkTransitions() {
        if (collecting) {
            // The state under flag 4 must be an EnemyStateAttack, or the cast throws.
            if (((EnemyStateAttack) manager.getStateWithFlag(4)).isAttackDone()) {
                return manager.getStateWithFlag(5);
            } else {
                if (enemy.canAttack(enemy.shootRange, 2)) {
                    return manager.getAimOrShootState();
                } else if (enemy.canAttack(enemy.attackRange, 0)) {
                    return enemy.nextAttackState();
                } else if (enemy.canAttack(enemy.chargeRange, 1)) {
                    return enemy.nextChargeState();
                } else
                    return manager.getStateWithFlag(7);
            }
        }

        return null;
    }

}
