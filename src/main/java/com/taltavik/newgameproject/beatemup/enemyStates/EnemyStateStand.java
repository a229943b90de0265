/*
 * Holds the enemy still in a looping stand animation while it keeps turning to face the player.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateStand extends EnemyState {

    public EnemyStateStand(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onAnimationComplete(int animationId) {
    }

    @Override
    public void onEnter(EnemyState previousState) {
        enemy.stop();
        enemy.animation.setAnimation(PlatformService.stringToId("stand"), true, -1);
    }

    @Override
    public void onExit(EnemyState nextState) {
    }

    @Override
    public EnemyState update() {
        // update always returns null, so this state never chooses a successor on its own.
        enemy.faceTowardPlayer();
        return null;
    }

    @Override
    public void onAnimationEvent(int eventId, float animId, String animName) {
    }

}
