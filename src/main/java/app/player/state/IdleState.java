package app.player.state;

import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

/**
 * Resting state; it leaves when the attack-hold, busy/falling or airborne checks below
 * match.
 */
public class IdleState extends ActionState
{
    //================  CONSTRUCTOR  ================

    public IdleState(ChildEntity owner, PlayerStateMachine body, int stateId) {
        super(owner, body, stateId);
    }

    //===============  LIFE-CYCLE  ==================

    @Override public void onAnimationComplete(int id) { }
    @Override public void onEvent(int id, float v, String s) { }

    @Override
    public void onEnter(ActionState previous)
    {
        // Holding an object selects the weapon stand animation; both play with the same arguments.
        if(((PlayerCharacter)owner).heldObject != null)
        {
            owner.animation.setAnimation(PlayerAnimationIds.weaponStandId, false, -1);

        }
        else
        {
            owner.animation.setAnimation(PlayerAnimationIds.standId, false, -1);
        }
        ((PlayerCharacter)owner).startSpecialTimer();
    }
    @Override public void onExit(ActionState next) { }

    //===============  UPDATE  ======================

    @Override
    public ActionState getNextState()
    {
        return chooseNextState();
    }


    //=============  NEXT-STATE HELPERS  ===========

    public ActionState chooseNextState()
    {
        // The checks run in order, so the attack-hold test wins over busy/falling, and both
        // win over being airborne.
        if(owner.getAttackHoldFrames() > PlayerCharacter.maxComboLevel)
            return owner.stateMachine.getState(9);

        if (owner.isBusy || owner.isFalling)
            return owner.stateMachine.getState(2);

        // The airborne exit goes through body, unlike the two exits above, which go through
        // owner.stateMachine.
        if (!owner.isOnGround)
            return body.getState(12);

        return null; // stay in IdleState
    }
}
