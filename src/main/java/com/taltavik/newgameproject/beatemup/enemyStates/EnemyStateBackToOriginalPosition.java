/*
 * Walks an enemy along x toward renderPos.x. onEnter plays a stand animation once, using a
 * question-mark variant when the player is more than 250 units away on y. onAnimationComplete then
 * switches to a walk animation and lets the base movement run. The direction is the sign of
 * renderPos.x minus position.x, recomputed on entry and on every update.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateBackToOriginalPosition extends EnemyStateMoveAbstract {
    public boolean walking = false;

    public EnemyStateBackToOriginalPosition(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        walking = true;

        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_foward"), false, -1);

        } else {
            enemy.animation.setAnimation(PlatformService.stringToId("walk_foward"), false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {

    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        walking = false;
        // Example: enemy y 100 and player y 400 differ by 300, which is above 250, so the
        // question-mark animation plays.
        if (Utility.absDifference(enemy.position.y, ViewGameplay.playerQuery.getPlayer().position.y) > 250) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand_questionMark1"), true, 1);

            } else {

                enemy.animation.setAnimation(PlatformService.stringToId("stand_questionMark1"), true, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand"), true, 1);

            } else {

                enemy.animation.setAnimation(enemy.standAnimIds.getRandom(), true, 1);
            }

        }
        // signum yields -1, 0 or 1. With renderPos.x 500 and position.x 620 the direction is -1,
        // so the target speed is minus movementSpeed. Exactly at the target it is 0.
        enemy.facingDirection = (int) Math.signum(enemy.renderPos.x - enemy.position.x);
        setTargetSpeed(enemy.facingDirection * enemy.movementSpeed);

    }

    @Override
    public void onExit(EnemyState nextStateId) {


    }

    @Override
    public EnemyState update() {
        // Movement is applied only after onAnimationComplete, but direction and speed are refreshed every
        // update.
        if (walking) {
            super.update();
        }
        enemy.facingDirection = (int) Math.signum(enemy.renderPos.x - enemy.position.x);
        setTargetSpeed(enemy.facingDirection * enemy.movementSpeed);
        return checkTransitions();
    }

    public EnemyState checkTransitions() {


        // Being blocked or at the screen edge is tested first, so it overrides arrival and every
        // range check.
        if (!enemy.canMoveForward || enemy.atScreenEdge) {
            return manager.getStateWithFlag(7);
        }
        // Arrival means within 10 units on x. It is checked before the ranges, so an enemy near
        // renderPos.x returns to flag 1 even with the player in range.
        if (Math.abs(enemy.position.x - enemy.renderPos.x) < 10) {
            return manager.getStateWithFlag(1);
        }
        else if (enemy.canAttack(enemy.shootRange, 2)) {
            return manager.getAimOrShootState();
        } else if (enemy.canAttack(enemy.chargeRange, 1)) {
            return enemy.nextChargeState();
        } else if (enemy.canAttack(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        }
        return null;
    }


}
