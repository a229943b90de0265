/*
 * Movement state for the airborne fall. On entry it picks a fall animation depending on whether an
 * object is held, and it grants immunity when the magic jump booster is purchased. Each frame,
 * getNextState runs the MovementState update and then asks nextFallState for a transition. Landing
 * wins over the airborne check. On exit, immunity is recomputed by the owner.
 */
package app.player.state;

import app.booster.BoosterManager;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.newgameproject.GameConstants;

/**
 * Airborne fall.
 * Leaves on landing, or through the owner's state machine while airborne with velocity.y above -8.
 */
public class FallState extends MovementState {
    public FallState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {}

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        // With an object held, a fixed non-looping weapon animation plays; otherwise a randomly
        // chosen looping in-air animation plays.
        if (((PlayerCharacter)owner).heldObject != null) {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.weaponJumpInAirAltId, false, -1);
        } else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.randomJumpInAirId(), true, -1);
        }        if (BoosterManager.isPurchased(BoosterManager.magicJumpBooster)) owner.isImmune = true;
    }

    @Override
    public void onExit(ActionState next) {
        owner.isImmune = owner.computeImmunity();
    }

    @Override
    public ActionState getNextState() {
        // The superclass call is made for its movement side effects; its returned state is
        // ignored.
        super.getNextState();
        return nextFallState();
    }

    public ActionState nextFallState() {
        // Ground contact is checked first, so a landed owner goes to state 8 even if isAirborne is
        // still set.
        if (owner.isOnGround) return body.getState(8);
        // This path goes through owner.stateMachine rather than body, and only while velocity.y is
        // above -8.0.
        if (owner.isAirborne && owner.velocity.y > -8.0f) return owner.stateMachine.getState(13);
        return null;
    }
}
