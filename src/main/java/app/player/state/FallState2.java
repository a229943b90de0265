/*
 * Runs the player's hurt fall, registered as state 17 and entered through tryHurtFall. Entry
 * resets physics, starts the hurt-fall animation and sets a fixed vertical impulse. Each tick, the
 * base movement update runs before chooseNextState decides whether to leave.
 */
package app.player.state;

import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class FallState2 extends MovementState {
    public FallState2(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
    }

    public ActionState chooseNextState() {
        GameEntity player = owner;
        // Both conditions must hold: ground contact and positive vertical velocity. Otherwise null
        // keeps the fall going.
        if (player.velocity.y > 0 && player.isOnGround) {
            return body.getGroundedState();
        }
        return null;
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onEvent(int id, float v, String audioPath) {

    }

    @Override
    public void onEnter(ActionState prev) {
        owner.resetPhysics();
        owner.animation.onStateChanged(PlayerAnimationIds.hurtFallId, false, -1);
        // This has the same sign as the launch JumpState2 gives a jump, and the factor 1.2 makes
        // it 20% stronger than a plain jump.
        owner.velocity.y = -ChildEntity.JUMP_FORCE * 1.2f;
    }


    @Override
    public void onExit(ActionState next) {

    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        return chooseNextState();
    }
}
