/*
 * Plays a shield knockback that pushes the enemy opposite to its facing at speed 3, with movement
 * switched on and off by animation events, and chooses a follow-up once the animation completes.
 * halted starts true, so the push begins only after event 21 and ends at event 22.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateShieldKnockback extends EnemyStateMoveAbstract {

    public boolean halted;
    public boolean animationFinished;

    public EnemyStateShieldKnockback(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        animationFinished = true;
    }

    @Override
    public void onEnter(EnemyState previousState) {
        halted = true;
        animationFinished = false;
        enemy.animation.setAnimation(PlatformService.stringToId("shieldKnockBack"), true, 1);
        // Negating facing sends the push backward: facing 1 gives a target speed of -3.
        setTargetSpeed(-enemy.facingDirection * 3f);
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {
        // No movement happens while halted or at the screen edge.
        if (!halted && !enemy.atScreenEdge) {
            moveStep(false);
        }
        return checkTransitions();
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {
        if (eventId == 21) {
            halted = false;
        } else if (eventId == 22) {
            enemy.stop();
            halted = true;
        }
    }

    public EnemyState checkTransitions() {
        // After the animation, the follow-ups are shoot, melee, charge, and otherwise flag 1.
        // Before it ends, losing ground contact hands over to the flag-19 state.
        if (animationFinished) {
            if (enemy.canAttack(enemy.shootRange, 2)) {
                return manager.getAimOrShootState();
            }
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            }
            if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            }
            return manager.getStateWithFlag(1);
        } else if (!enemy.isOnGround) {
            return manager.getStateWithFlag(19);
        }

        return null;
    }
}
