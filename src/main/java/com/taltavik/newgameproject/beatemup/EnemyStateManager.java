/*
 * Holds one instance of each enemy behaviour state in a table keyed by integer id, and switches
 * the enemy between them. The constructor fills the table, picking some variants from the enemy's
 * flags, then enters a spawn state. After that, setState carries out transitions by exiting the
 * old state and entering the new one, each told about the other. Per-frame progress goes through
 * changeToNextState, which asks the current state for a successor, while helpers such as die, hurt
 * or patrol jump straight to a fixed id.
 */
package com.taltavik.newgameproject.beatemup;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyState;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAimTarget;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAttack;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateBackToOriginalPosition;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateBombDrop;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateBoomerangCollect;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateCharge;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateDie;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateEntry;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateFall;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateFlyCharge;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateGetUp;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateGoBackToOriginalPositionFlying;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateGrabbed;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateHurt;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateJumpCharge;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateJumpShoot;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateKnockBack;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStatePatrol;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldDash;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldKnockback;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShoot;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStand;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStrafe;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateTaunt;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateThrown;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class EnemyStateManager {
    public boolean locked = false;
    public EnemyState currentState;
    public EnemyBeatEmUp enemy;
    /**
     * Keys are state ids; values are EnemyState objects created once in the constructor and reused
     * on every later visit.
     */
    public DictionaryKeyValue states;

    public EnemyStateManager(EnemyBeatEmUp enemy) {
        this.enemy = enemy;
        states = new DictionaryKeyValue();
        states.put(1, new EnemyStatePatrol(enemy, this, 1));
        states.put(4, new EnemyStateAttack(enemy, this, 4));
        states.put(5, new EnemyStateTaunt(enemy, this, 5));
        states.put(7, new EnemyStateStrafe(enemy, this, 7));
        states.put(10, new EnemyStateHurt(enemy, this, 10));
        states.put(11, new EnemyStateDie(enemy, this, 11));
        // Id 23 is registered only for bomb-dropping enemies, 22 only for boomerang enemies and 14
        // only for jump chargers, so lookups of those ids rely on the matching flag.
        if (enemy.isBombDropping) {
            states.put(23, new EnemyStateBombDrop(enemy, this, 23));
        }
        states.put(12, new EnemyStateEntry(enemy, this, 12));
        states.put(8, new EnemyStateGrabbed(enemy, this, 8));
        states.put(9, new EnemyStateThrown(enemy, this, 9));
        // Id 16 is always registered, but its class depends on isJumpShooter; getAimOrShootState
        // returns it for any non-sniper enemy.
        if (enemy.isJumpShooter) {
            states.put(16, new EnemyStateJumpShoot(enemy, this, 16));
        } else {
            states.put(16, new EnemyStateShoot(enemy, this, 16));
        }
        states.put(19, new EnemyStateFall(enemy, this, 19));
        states.put(17, new EnemyStateShieldKnockback(enemy, this, 17));
        states.put(21, new EnemyStateAimTarget(enemy, this, 21));
        // Ids 3 and 6 change together: jump chargers take precedence over flying, and the plain
        // charge and return states are the fallback.
        if (enemy.useJumpCharge) {
            states.put(6, new EnemyStateBackToOriginalPosition(enemy, this, 6));
            states.put(3, new EnemyStateJumpCharge(enemy, this, 3));
            states.put(14, new EnemyStateJumpCharge(enemy, this, 14));
        } else if (enemy.isFlying) {
            states.put(6, new EnemyStateGoBackToOriginalPositionFlying(enemy, this, 6));
            states.put(3, new EnemyStateFlyCharge(enemy, this, 3));
        } else {
            states.put(6, new EnemyStateBackToOriginalPosition(enemy, this, 6));
            states.put(3, new EnemyStateCharge(enemy, this, 3));
        }

        states.put(18, new EnemyStateShieldDash(enemy, this, 18));
        states.put(13, new EnemyStateGetUp(enemy, this, 13));
        states.put(15, new EnemyStateKnockBack(enemy, this, 15));
        states.put(20, new EnemyStateStand(enemy, this, 20));
        if (enemy.isBoomerang) {
            states.put(22, new EnemyStateBoomerangCollect(enemy, this, 22));
        }
        noOpInit();
        // Runs last because it looks up states that exist only once the table is filled.
        initCurrentState();
    }

    public static void doNothing() {

    }

    public void onAnimationComplete(int animationId) {
        currentState.onAnimationComplete(animationId);
    }

    /**
     * currentState is assigned before exit and enter are called, so those hooks already see the
     * new state as current. The old state must be non-null, which the constructor ensures through
     * initCurrentState.
     */
    public void setState(EnemyState state) {
        EnemyState from = this.currentState;
        this.currentState = state;
        from.exit(state);
        state.enter(from);
    }

    public EnemyState getAimOrShootState() {
        if (enemy.isSniper) {
            return (EnemyState) states.get(21);
        } else {
            return (EnemyState) states.get(16);
        }
    }

    /**
     * Uses entry state 12 while the gameplay view is active and the standing state 20 otherwise;
     * both lookups also set enemy.lastStateKind.
     */
    public final EnemyState getSpawnState() {
        if (GameManager.currentView instanceof ViewGameplay) {
            return this.getInitialState(12);
        } else {
            return this.getInitialState(20);

        }
    }

    public EnemyState getInitialState(int key) {
        // Every lookup through this method sets the enemy's lastStateKind to 3, unlike getState.
        enemy.lastStateKind = 3;
        return (EnemyState) states.get(key);
    }

    public EnemyState getState(int key){
        return (EnemyState) states.get(key);
    }

    /** The states' name for getInitialState: the state for key, with enemy.lastStateKind set to 3. */
    public EnemyState getStateWithFlag(int key) {
        return getInitialState(key);
    }

    /** getStateByName's name for getState: the state for key, without side effects. */
    public EnemyState findState(int key) {
        return getState(key);
    }

    public final void noOpInit() {
    }

    public void collectBoomerang() {
        // Uses id 22, which is registered only when enemy.isBoomerang is true.
        setState((EnemyState) states.get(22));
    }

    /**
     * At construction currentState is null, so state 12 is fetched only to serve as the previous
     * state passed to enter. On a later reset, the running state is exited toward the spawn state
     * and passed to enter instead. getSpawnState is called again for the assignment and returns
     * the same table entry.
     */
    public void initCurrentState() {
        EnemyState from = currentState != null ? currentState : getInitialState(12);
        if (currentState != null) {
            from = currentState;
            currentState.exit(getSpawnState());
        }
        currentState = getSpawnState();
        currentState.enter(from);
    }

    public void die() {
        // die and knockBack skip the switch when already in their state, so exit and enter do not
        // rerun. hurt has no such guard and re-enters state 10 with itself as the previous state.
        if (currentState.stateId != 11) {
            setState((EnemyState) states.get(11));
        }
    }

    public void hurt() {
        setState((EnemyState) states.get(10));
    }

    public void knockBack() {
        if (currentState.stateId != 15) {
            setState((EnemyState) states.get(15));
        }
    }

    public void patrol() {
        setState((EnemyState) states.get(1));
    }

    public void grab(Bone cachedBone) {
        setState((EnemyState) states.get(8));
    }

    public void shieldKnockback() {
        setState((EnemyState) states.get(17));
    }

    public void thrown() {
        setState((EnemyState) states.get(9));
    }

    /** A shield blocks a hit from the front: the shield knock-back (17). */
    public void block() {
        shieldKnockback();
    }

    /** Let go by the player: back to patrol (1). */
    public void release() {
        patrol();
    }

    /** Level reset: back to the spawn state, as at construction. */
    public void reset() {
        initCurrentState();
    }
    public void changeToNextState(){
        EnemyState state = null;
        // tick returns the state to move to, or null to stay put; a returned state equal to the
        // current one still goes through exit and enter.
        state = currentState.tick();

        if (state != null) {
            setState(state);
        }
    }
}
