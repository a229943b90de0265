/*
 * Action state for a one-shot get-up animation; when the owner holds an object, the weapon variant
 * plays instead. The owner is made immune on entry, and on exit its immunity is recomputed.
 * onAnimationComplete sets comboQueued. getNextState returns null until then, so the state machine
 * stays here, and returns the grounded state afterwards.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.GameConstants;

/**
 * Get-up with immunity.
 * When the one-shot get-up animation finishes, we always return to the grounded state.
 */
public class ComboState extends ActionState {
    public ComboState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    /**
     * Reset in onEnter so that a completion left over from an earlier visit cannot end the next
     * visit at once.
     */
    public boolean comboQueued = false;

    @Override
    public void onAnimationComplete(int trackIndex) {
        comboQueued = true;
    }

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        comboQueued    = false;
        owner.isImmune = true;
        if (((PlayerCharacter)owner).heldObject != null) {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.weaponGetUpId, false, 1);
        } else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.getUpId, false, 1);
        }
    }

    @Override
    public void onExit(ActionState next) {
        // The owner recomputes immunity rather than clearing it to false, so immunity from its
        // other sources is kept.
        owner.isImmune = owner.computeImmunity();
    }

    @Override
    public ActionState getNextState() {
        return nextComboState();
    }

    public ActionState nextComboState() {
        // Null tells the state machine to remain in this state.
        if(comboQueued) return body.getGroundedState();
        return null;
    }
}
