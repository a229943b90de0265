/*
 * Runs one melee attack. onEnter turns the enemy toward the player, stops it and plays the weapon
 * or bare-handed attack animation once. onAnimationComplete then sets attacking so that
 * checkTransitions can choose what follows. An enemy that drops mines constructs at most one
 * explosive or fire mine per entry, and onExit resets mineSpawned. attackDone is set through
 * setAttackDone or setInterrupted, and checkTransitions reads it from whichever state the manager
 * holds under flag 4.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.beatemup.ExplosiveMine;
import com.taltavik.newgameproject.beatemup.FireSpawningMine;

public class EnemyStateAttack extends EnemyState {
    public boolean attacking = false;
    public boolean attackDone = false;
    public boolean mineSpawned = false;


    public EnemyStateAttack(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        attacking = true;
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {


        // Explosive mines take precedence when both flags are set. animEvent is not checked, so
        // the first event of any kind triggers the drop.
        if (enemy.dropsExplosiveMine && !mineSpawned) {
            ExplosiveMine explosiveMine = new ExplosiveMine(enemy.position.x, enemy.position.y, enemy.entityMapInfo);
            PolygonMap.getInstance().removeEntity(explosiveMine);
            mineSpawned = true;

        } else if (enemy.dropsFireMine && !mineSpawned) {
            FireSpawningMine fireSpawningMine = new FireSpawningMine(enemy.position.x, enemy.position.y, enemy);
            PolygonMap.getInstance().removeEntity(fireSpawningMine);
            mineSpawned = true;

        }


    }

    @Override
    public void onEnter(EnemyState prevState) {
        enemy.faceTowardPlayer();
        // attacking and attackDone are cleared on each entry, so a repeated attack waits for its
        // own animation to finish.
        attacking = false;
        if (enemy.meleeWeapon != null) {
            enemy.animation.setAnimation(Constants.enemyConstants.weaponAttackAnim, true, 1);
        } else {

            enemy.animation.setAnimation(Constants.enemyConstants.attackAnim, true, 1);
        }
        enemy.stop();
        attackDone = false;
    }

    @Override
    public void onExit(EnemyState nextState) {
        enemy.clearImpactFlag();
        // Resetting mineSpawned lets the next entry drop one mine again.
        mineSpawned = false;

    }

    @Override
    public EnemyState update() {
        return checkTransitions();
    }

    public EnemyState checkTransitions() {
        // No transition is taken until onAnimationComplete sets attacking.
        if (attacking) {
            // The state under flag 4 must be an EnemyStateAttack, or the cast throws
            // ClassCastException. A finished attack leads to flag 5. Otherwise the checks run
            // shoot, then melee, then charge, with flag 7 as the fallback, so this branch always
            // returns a state.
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

    public boolean isAttackDone() {
        return attackDone;
    }

    public void setAttackDone(boolean attackDone) {
        this.attackDone = attackDone;
    }

    /** The attack was cut short by its impact on the player: it counts as done. */
    public void setInterrupted(boolean interrupted) {
        setAttackDone(interrupted);
    }
}
