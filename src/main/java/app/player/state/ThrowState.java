/*
 * Action state for the death sequence. On entry it releases any grabbed enemy, moves the owner to
 * the "ignoreCollisions" layer and plays the weapon or plain death animation. On exit it restores
 * "playerLayer". getNextState always returns null, so only an outside transition leaves this
 * state. When the animation completes, the state either advances GameplayView to its confirm
 * screen or calls the owner's finishThrow, depending on throwCount.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.credits.GameplayView;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import com.taltavik.newgameproject.GameConstants;

/**
 * Death: plays weaponDieId if holding an object, dieId otherwise.
 */
public class ThrowState extends ActionState {
    public ThrowState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // A throwCount above 1 advances to the confirm screen; a count of 0 or 1 calls
        // finishThrow.
        if(owner.throwCount>1){
            GameplayView.transitionStep(GameplayView.confirmScreen);
        }else owner.finishThrow();
    }

    @Override
    public void onEvent(int id, float time, String name) { }

    @Override
    public void onEnter(ActionState prev) {
        if (GrabState.grabbedEnemy != null) GrabState.grabbedEnemy.onReleasedByPlayer();
        GrabState.grabbedEnemy = null;
        // The collision layer is swapped for the whole state and restored in onExit.
        owner.collision.setLayer("ignoreCollisions");
        if (((PlayerCharacter)owner).heldObject != null) {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.weaponDieId, false, 1);
        } else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.dieId, false, 1);
        }
    }

    @Override
    public void onExit(ActionState next) {
        owner.collision.setLayer("playerLayer");
    }

    @Override
    public ActionState getNextState() {
        return null;
    }
}
