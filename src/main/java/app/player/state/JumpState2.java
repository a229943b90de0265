/*
 * Starts and follows a player jump (state 6). onEnter releases any grabbed enemy, sets vertical
 * velocity, plays a start animation and spawns a jump effect. Each tick, the base movement update
 * runs, then chooseNextState picks a landing, rising or falling follow-up state.
 */
package app.player.state;

import app.booster.BoosterManager;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class JumpState2 extends MovementState {
    /**
     * Multiplier for a boosted jump, applied once in onEnter.
     */
    public final float jumpSpeed = 1.2f;
    /**
     * False on entry. getNextState sets it on the first tick the player is not falling, which arms
     * the switch to state 19.
     */
    public boolean landed;

    public JumpState2(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
    }

    public ActionState chooseNextState() {
        ChildEntity player = owner;
        if (player.isOnGround) {
            // Ground contact is checked before the velocity tests; state 8 is LandState.
            return player.stateMachine.getState(8);
        }
        // Jump velocity is negative, so a value above -8 means the climb has slowed: -7.5 passes,
        // -10 does not. The result is state 13.
        if (player.isRising && player.velocity.y > -8) {
            return player.stateMachine.getState(13);
        }
        if (player.isFalling && player.velocity.y > -ChildEntity.JUMP_FORCE * 0.65f && landed) {
            return player.stateMachine.getState(19);
        }


        return null;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (((PlayerCharacter) owner).heldObject != null) {
            // After the one-shot start animation, switches to an in-air one: a fixed one when
            // holding a weapon, a random one otherwise.
            owner.animation.onStateChanged(PlayerAnimationIds.weaponJumpInAirAltId, false, -1);
        } else {
            owner.animation.onStateChanged(PlayerAnimationIds.randomJumpInAirId(), false, -1);
        }
    }

    @Override
    public void onEvent(int id, float v, String audioPath) {

    }

    @Override
    public void onEnter(ActionState prev) {
        if (GrabState.grabbedEnemy != null) {
            GrabState.grabbedEnemy.onReleasedByPlayer();
        }
        GrabState.grabbedEnemy = null;
        landed = false;
        owner.isOnGround = false;
        owner.jumpLocked = false;


        // boostedJump is cleared below, so only one jump gets the 1.2x force.
        owner.velocity.y = owner.boostedJump ? -ChildEntity.JUMP_FORCE * jumpSpeed : -ChildEntity.JUMP_FORCE;
        if (((PlayerCharacter) owner).heldObject != null) {
            owner.animation.onStateChanged(PlayerAnimationIds.weaponJumpStartAltId, false, 1);
        } else {
            owner.animation.onStateChanged(PlayerAnimationIds.randomJumpStartId(), false, 1);
        }

        if (owner.boostedJump) owner.boostedJump = false;

        if (BoosterManager.isPurchased(BoosterManager.magicJumpBooster)) {
            VFX.createVFX(GameUtils.resolveId("playerJump_magicJump"), owner.transform.getX(), owner.transform.getY(), false, 1, 0, owner.transform.getRotation(), true, owner);
        } else {
            VFX.createVFX(GameUtils.resolveId("playerJump"), owner.transform.getX(), owner.transform.getY(), false, 1, 0, owner.transform.getRotation(), true, owner);
        }
        // Immunity granted here is recomputed with shouldBeImmune in onExit.
        if (BoosterManager.isPurchased(BoosterManager.magicJumpBooster)) owner.isImmune = true;


    }

    @Override
    public void onExit(ActionState next) {
        owner.isImmune = owner.shouldBeImmune();

    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        if (!landed && !owner.isFalling) landed = true;

        return chooseNextState();
    }
}
