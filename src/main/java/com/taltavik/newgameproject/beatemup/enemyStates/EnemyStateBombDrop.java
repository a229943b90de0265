/*
 * Plays a bomb throw animation and then hands the enemy to the state under flag 1. onEnter resets
 * dropRequested and puts the enemy on the enemy collision layer. onAnimationComplete sets
 * dropRequested, and update only polls checkTransitions. Animation event 10 is the one hook that
 * does more: it re-enables the collision layer and activates matching bullet spawners among the
 * enemy's children.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ActiveFlagBase;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateBombDrop extends EnemyState {

    public int entryAnimId = PlatformService.stringToId("bombEntry");
    public int throwAnimId = PlatformService.stringToId("bombThrow");
    public boolean dropRequested = false;

    public EnemyStateBombDrop(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        dropRequested = true;
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {
        // Event 10 turns collisions back on. It also starts each child bullet spawner whose name
        // matches entryBulletSpawnerName, unless ActiveFlagBase.active is set.
        if (animEvent == 10) {
            enemy.collision.setCollisionLayer("enemyLayer");

            // A null childrenList means no spawner is activated.
            if (enemy.childrenList != null) {

                for (int i = 0; i < enemy.childrenList.size(); i++) {
                    // Each child is cast to GameEntity. The cast to BulletSpawner happens only
                    // after the id check, so other children are skipped.
                    GameEntity child = (GameEntity) (enemy.childrenList.get(i));
                    // 353 is the entity id of a bullet spawner
                    if (child.ID == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) child;
                        if (bulletSpawner.name.equals(enemy.entryBulletSpawnerName) && !ActiveFlagBase.active) {
                            // A spawner with no parentBone stays inactive even when its name
                            // matches.
                            if (bulletSpawner.parentBone != null) {
                                bulletSpawner.activate();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEnter(EnemyState prevState) {
        // Clearing dropRequested on entry stops a second visit from leaving on its first update.
        dropRequested = false;
        enemy.animation.setAnimation(throwAnimId,false,1);
        enemy.collision.setCollisionLayer("enemyLayer");
    }

    @Override
    public void onExit(EnemyState nextState) {


    }

    @Override
    public EnemyState update() {
        return checkTransitions();
    }

    public EnemyState checkTransitions() {

        // The state leaves for flag 1 only after onAnimationComplete. dropRequested is cleared on every
        // entry.
        if (dropRequested) {
            return manager.getStateWithFlag(1);
        }
        return null;
    }


}
