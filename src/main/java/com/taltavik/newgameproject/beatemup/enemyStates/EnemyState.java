package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

/**
 * One enemy behaviour. update returns the state to switch to, or null to stay. onAnimationComplete flips the
 * flag that lets each state's checkTransitions start answering.
 */
public abstract class EnemyState {
    public final EnemyStateManager manager;
    public final EnemyBeatEmUp enemy;
    public int stateId;
    public boolean active = false;

    public EnemyState(EnemyBeatEmUp enemy, EnemyStateManager manager, int stateId) {
        this.stateId = stateId;
        this.enemy = enemy;
        this.manager = manager;
    }

    public abstract void onAnimationComplete(int animationId);

    public abstract void onAnimationEvent(int animEvent, float relAnimationTime, String triggerName);

    public abstract void onEnter(EnemyState prevStateFlag);

    public abstract void onExit(EnemyState nextStateFlag);

    public abstract EnemyState update();

    public final void enter(EnemyState transitionFlag) {
        onEnter(transitionFlag);
    }

    public final void exit(EnemyState flag) {
        onExit(flag);
    }

    /**
     * Returns whatever update returns; null means keep this state.
     */
    public final EnemyState tick() {
        return update();
    }
}
