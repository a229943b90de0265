/*
 * Base class for the states of a player action state machine. Each state holds a numeric index, a
 * finished flag, the owning ChildEntity and the PlayerStateMachine. Subclasses supply onEnter,
 * onExit, getNextState and the animation callbacks. The final transitionTo, transitionFrom and
 * advance only forward to onEnter, onExit and getNextState, passing the argument through
 * unchanged.
 */
package app.gameplay;

import app.player.state.PlayerStateMachine;

public abstract class ActionState {
    public int index;
    public boolean finished = false;
    public final ChildEntity owner;
    public final PlayerStateMachine body;

    public ActionState(ChildEntity owner, PlayerStateMachine body, int index) {
        this.index = index;
        this.owner = owner;
        this.body = body;
    }

    public static void onLoad() {
    }

    public static void onUnload() {
    }

    public void tick() {
        if (finished) return;
        finished = false;
    }

    public final void transitionTo(ActionState next) {
        onEnter(next);
    }

    public final void transitionFrom(ActionState next) {
        onExit(next);
    }

    public void onStart() {
    }

    public void onStop() {

    }

    public void onPause() {
    }

    public abstract void onEvent(int i, float i1, String secondName);

    public abstract void onAnimationComplete(int animationId);

    public final ActionState advance() {
        return getNextState();
    }

    public abstract void onEnter(ActionState actionState);

    public abstract void onExit(ActionState next);

    public abstract ActionState getNextState();
}
