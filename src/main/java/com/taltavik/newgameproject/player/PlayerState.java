package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateManager;

/**
 * Base of the beat-'em-up player states (beatemup/playerStates). PlayerStateManager builds them
 * with (player, manager, id), swaps them with exit/enter, asks updateState once a frame for the
 * next state (null keeps the current one) and hands them the skeleton's animation callbacks.
 */
public abstract class PlayerState {
    public Player player;
    public PlayerStateManager stateManager;
    public PlayerStateManager manager;
    public int stateId;
    /** The id the state reports itself under (the same as stateId unless a state sets it). */
    public int stateTag;

    public PlayerState(Player player, PlayerStateManager stateManager, int stateId) {
        this.player = player;
        this.stateManager = stateManager;
        this.manager = stateManager;
        this.stateId = stateId;
        this.stateTag = stateId;
    }

    public void enter(PlayerState previousState) {
        onEnter(previousState);
    }

    public void exit(PlayerState nextState) {
        onExit(nextState);
    }

    /**
     * The manager's per-frame call: the state to change to, or null to stay.
     */
    public PlayerState updateState() {
        return update();
    }

    /**
     * States override either update or resolveNextState.
     */
    public PlayerState update() {
        return resolveNextState();
    }

    public PlayerState resolveNextState() {
        return null;
    }

    /**
     * The manager reports a finished animation here; states override either this or
     * onAnimationComplete.
     */
    public void onAnimationEnd(int animationId) {
        onAnimationComplete(animationId);
    }

    public void onAnimationComplete(int animationId) {
    }

    public abstract void onAnimationEvent(int id, float time, String event);

    public abstract void onEnter(PlayerState previousState);

    public abstract void onExit(PlayerState nextState);

    public void dispose() {
        player = null;
        stateManager = null;
        manager = null;
    }
}
