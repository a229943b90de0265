/*
 * Plays the weapon pick-up animation once and releases any object the player holds on entry. It
 * hands control to the grounded state after an animation completion is reported.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class WaitState extends ActionState
{
    public boolean active;

    public WaitState(ChildEntity owner, PlayerStateMachine body, int stateId)
    {
        super(owner, body, stateId);
    }

    //------------------------------------------------------------------
    // LIFE-CYCLE HOOKS

    @Override
    public void onEvent(int animationEvent, float trackIndex, String eventId){}

    @Override
    public void onAnimationComplete(int animationIndex)
    {
        active = true;
    }

    @Override
    public void onEnter(ActionState previous)
    {
        // Cleared on every entry so that a completion reported during an earlier visit cannot end
        // this visit at once.
        active = false;
        owner.animation.setAnimation(PlayerAnimationIds.weaponPickUpId, false, 1);
        if(((PlayerCharacter)owner).heldObject != null)
           ((PlayerCharacter)owner).heldObject.release();
    }

    @Override
    public void onExit(ActionState next)
    {

    }

    //------------------------------------------------------------------
    // STATE TRANSITION

    @Override
    public ActionState getNextState()
    {
        return chooseNextState();
    }

    public ActionState chooseNextState()
    {
        // Only onAnimationComplete sets active, so the state stays until the pick-up animation
        // reports completion. It then returns the grounded state.
        if (active)
            return body.getGroundedState();

        return null; // stay
    }
    //------------------------------------------------------------------
}
