/*
 * Idle action state whose index is -1, because the 0 passed to super is overwritten. Entering it
 * switches the owner's animation to the stand pose. Its next state is always null because
 * resolveNext returns null.
 */
package app.gameplay;

import app.player.state.PlayerStateMachine;
import com.taltavik.newgameproject.GameConstants;

public class IdleState extends ActionState {
    public boolean running = false;

    public IdleState(ChildEntity owner, PlayerStateMachine body) {
        super(owner, body, 0);
        index = -1;
    }

    public static void onLoad() {
    }

    @Override
    public void tick() {
        // The running flag stops tick from re-entering while the base tick runs.
        if (running) return;
        running = true;
        super.tick();
        running = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onEvent(int i, float i1, String secondName) {

    }

    @Override
    public void onEnter(ActionState actionState) {
        owner.animation.onStateChanged(GameConstants.PlayerAnimationIds.standId, false, -1);
    }

    @Override
    public void onExit(ActionState next) {

    }

    @Override
    public ActionState getNextState() {
        return resolveNext();
    }

    public ActionState resolveNext() {
        return null;
    }
}
