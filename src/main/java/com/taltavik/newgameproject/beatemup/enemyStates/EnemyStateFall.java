/*
 * Handles an enemy falling. onEnter plays the in-air animation, and update switches once to the
 * landing animation when the enemy touches ground. The state leaves for flag 5 only after an
 * animation has completed and the enemy is grounded. landAnimStarted stops the landing animation
 * from restarting on every grounded update.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateFall extends EnemyState {
    public boolean airborne;
    public boolean landAnimStarted;

    public EnemyStateFall(EnemyBeatEmUp enemy, EnemyStateManager stateManager, int stateId) {
        super(enemy, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Any completed animation sets airborne, which is why checkTransitions also tests
        // isOnGround.
        airborne = true;
    }

    @Override
    public void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName) {

    }

    @Override
    public void onEnter(EnemyState prevStateId) {
        // Both flags reset on entry, so a second fall waits for its own landing.
        airborne = false;
        landAnimStarted = false;

        enemy.animation.setAnimation(PlatformService.stringToId("jump_inAir"), false, -1);
    }


    @Override
    public void onExit(EnemyState nextStateId) {


    }

    @Override
    public EnemyState update() {
        if (enemy.isOnGround && !landAnimStarted) {
            landAnimStarted = true;
            enemy.animation.setAnimation(PlatformService.stringToId("jump_land"), false, 1);

        }

        return checkTransitions();
    }

    public EnemyState checkTransitions() {
        // The state leaves only after onAnimationComplete and once the enemy is on the ground.
        if (enemy.isOnGround && airborne) {
            return manager.getStateWithFlag(5);
        }
        return null;
    }


}
