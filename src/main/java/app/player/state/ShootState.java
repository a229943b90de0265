/*
 * Runs the player's running state (id 2). onEnter starts the run animation and restarts the
 * timers. Each tick, the base movement update runs, a run particle may spawn, and nextShootState
 * picks where to go next.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class ShootState extends MovementState {
    /**
     * 0.1 s timer; each time it fires in getNextState, one run particle of a random numbered
     * variant is spawned.
     */
    public FrameTimer runTimer;

    public ShootState(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
        runTimer = new FrameTimer(0.1f);
    }

    public ActionState nextShootState() {
        // Moving faster than maxSpecialLevel records the touched body as the grabbed enemy and
        // switches to state 10.
        if (owner.getMoveSpeed() > PlayerCharacter.maxSpecialLevel) {
            GrabState.setGrabbedEnemy(owner.touchedBody);
            return owner.stateMachine.getState(10);
        } else if (owner.isStunned || owner.isDisabled) {
            // Stunned or disabled: airborne goes to state 12, grounded stays (null). Otherwise
            // getGroundedState below yields state 1, since the player is neither stunned nor
            // disabled.
            if (!owner.isOnGround) return body.getState(12);
            return null;
        }
        return owner.stateMachine.getGroundedState();
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onEvent(int id, float v, String audioPath) {

    }

    @Override
    public void onEnter(ActionState prev) {
        if (((PlayerCharacter) owner).heldObject != null) {
            owner.animation.onStateChanged(PlayerAnimationIds.weaponRunId, false, -1);
        } else {
            owner.animation.onStateChanged(PlayerAnimationIds.runId, false, -1);
        }
        runTimer.restart();
        ((PlayerCharacter) owner).startSpecialTimer();
    }


    @Override
    public void onExit(ActionState next) {


    }

    @Override
    public ActionState getNextState() {
        super.getNextState();

        if (runTimer.tick()) {
            VFX.createVFX(GameUtils.resolveId("playerRunParticle" + GameUtils.randomInt(1, 6)), owner.transform, false, 1, owner);
        }
        return nextShootState();
    }
}
