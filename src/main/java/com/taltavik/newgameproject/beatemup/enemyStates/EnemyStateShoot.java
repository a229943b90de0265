/*
 * Runs a ranged attack: the enemy stops and faces the player, and animation events restart an air
 * strike timer, fire bullet spawners or create a boomerang. When the shoot animation completes,
 * checkTransitions picks the next state from sniper range, the attack state's done flag, and melee
 * or charge range.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.beatemup.Boomerang;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

/**
 * Faces the player and stands still to shoot. It fires on animation events and picks the next
 * state once onAnimationComplete marks the animation done.
 */
public class EnemyStateShoot extends EnemyState {

    public boolean animationFinished;
    public boolean hasShot;

    public EnemyStateShoot(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
        animationFinished = false;
        hasShot = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        animationFinished = true;
    }

    @Override
    public void onEnter(EnemyState previousState) {
        enemy.faceTowardPlayer();
        animationFinished = false;
        enemy.animation.setAnimation(PlatformService.stringToId("shoot"), true, 1);
        enemy.stop();
        hasShot = false;
    }

    @Override
    public void onExit(EnemyState nextState) {
        enemy.clearImpactFlag();
    }

    @Override
    public EnemyState update() {
        return checkTransitions();
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {
        // Every animation event is handled the same way whatever its eventId. With hasAirStrike
        // the child spawners are skipped, but the boomerang check still runs.
        if (enemy.hasAirStrike) {
            enemy.restartMissileTimer();
        } else if (enemy.childrenList != null) {
            // Only children whose ID matches are cast to BulletSpawner.
            for (int i = 0; i < enemy.childrenList.size(); i++) {
                // 353 is the bullet spawner entity id
                if (((GameEntity) enemy.childrenList.get(i)).ID == 353) {
                    BulletSpawner bs = (BulletSpawner) enemy.childrenList.get(i);
                    // Skips the spawner named entryBulletSpawnerName, and skips all spawners while
                    // ActiveFlagBase.active is set. Spawners without a parentBone are never fired.
                    if (!(bs.name.equals(enemy.entryBulletSpawnerName)) && !ActiveFlagBase.active) {
                        if (bs.parentBone != null) {
                            bs.fire();
                        }
                    }

                }
            }
        }
        if (enemy.isBoomerang) {
            Boomerang b = new Boomerang(enemy.muzzle.getWorldX(), enemy.muzzle.getWorldY(), enemy);
            PolygonMap.getInstance().removeEntity(b);
        }
    }

    public EnemyState checkTransitions() {
        if (animationFinished) {
            // A sniper still in attack range goes back to aiming or shooting before anything else
            // is checked.
            if (enemy.isSniper && enemy.canAttack(enemy.attackRange, 2)) {
                return manager.getAimOrShootState();
            }
            // The flag-4 state is cast to EnemyStateAttack, so it must be one; a finished attack
            // leads to flag 5.
            if (((EnemyStateAttack) manager.getStateWithFlag(4)).isAttackDone()) {
                return manager.getStateWithFlag(5);
            }
            if (enemy.canAttack(enemy.attackRange, 0)) {
                return enemy.nextAttackState();
            }
            if (enemy.canAttack(enemy.chargeRange, 1)) {
                return enemy.nextChargeState();
            }
            // When no target is in range, the enemy falls back to the flag-7 state.
            return manager.getStateWithFlag(7);
        }
        return null;
    }


}
