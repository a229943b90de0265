package app.player.state;

import app.booster.BoosterManager;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import util.GameUtils;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;
import com.taltavik.newgameproject.SoundManager;

/**
 * Jump state: plays a jump-up animation and propels the player upward.
 */
public class JumpState3 extends MovementState {

    /**
     * Any animation completion sets this, not only the up animation.
     */
    public boolean fallRequested = false;

    /* ------------------------------------------------------------------ */
    /* Constructor                                                        */
    /* ------------------------------------------------------------------ */
    public JumpState3(ChildEntity owner, PlayerStateMachine body, int stateId) {
        super(owner, body, stateId);
    }

    /* ------------------------------------------------------------------ */
    /* Event Hooks                                                        */
    /* ------------------------------------------------------------------ */
    @Override
    public void onAnimationComplete(int id) {
        // When Up animation completes, request transition to FallState
        fallRequested = true;
    }

    @Override
    public void onEvent(int eventId, float trackFrame, String as3EventName) {
    }

    /* ------------------------------------------------------------------ */
    /* Life‑cycle                                                         */
    /* ------------------------------------------------------------------ */
    @Override
    public void onEnter(ActionState previous) {

        // A fall request left over from a previous jump is cleared, so this jump must finish its
        // own animation.
        SoundManager.playRandomPlayerSound();
        fallRequested = false;

        // Choose jump animation: weapon variant if an object is held, else pick one of two at random
        if (((PlayerCharacter) owner).heldObject != null) {
            // The held-object jump uses a fixed animation, and only the empty-handed path picks at
            // random.
            owner.animation.setAnimation(PlayerAnimationIds.weaponJumpStartAltId, false, 1);
        } else {
            // Roughly even chance for the alternate up animation
            if (GameUtils.randomRange(1, 100 + 1) < 50)
                owner.animation.setAnimation(PlayerAnimationIds.upKick1Id, false, 1);
            else
                owner.animation.setAnimation(PlayerAnimationIds.upKickId, false, 1);
        }

        // Propel upward
        owner.velocity.y =  -18;

        // With the magic jump booster, the owner is immune for the whole jump; onExit recomputes
        // immunity.
        if(BoosterManager.isPurchased(BoosterManager.magicJumpBooster))
            owner.isImmune = true;
    }

    @Override
    public void onExit(ActionState next)
    {
        // Every exit from a jump recomputes immunity from the owner, clears hit targets and closes
        // the combo window.
        owner.isImmune = owner.computeImmune();
        // Clear any hits on exit
        ((PlayerCharacter) owner).clearHitTargets();
        ((PlayerCharacter) owner).comboWindowOpen = false;
    }

    @Override
    public ActionState getNextState() {
        // The base update runs for its side effects; its returned state is ignored.
        super.getNextState();
        return chooseNextStateAfterJump();
    }

    /* ------------------------------------------------------------------ */
    /* Transition Logic                                                   */
    /* ------------------------------------------------------------------ */
    public ActionState chooseNextStateAfterJump() {

        // Landing is checked before the fall request, so touching ground goes to state 8 even
        // after the animation has finished.
        if (owner.isOnGround) {
            return body.getState(8);
        }

        if (fallRequested) {
            // Still airborne after the animation completes, the jump hands over to state 12.
            return body.getState(12);
        }

        // Remain in JumpState3 until fall is requested or landing occurs
        return null;
    }
}
