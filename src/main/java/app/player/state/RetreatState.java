/*
 * Movement state for a knock-back after a down kick. On entry it shakes the camera, plays a
 * knock-back animation (weapon variant if an object is held), sets a downward velocity of half the
 * jump velocity, stops the owner and may grant booster immunity. stopMoving sets a backward speed
 * of 0.8 times run speed. applyVelocity moves the owner each frame, and outside GameplayView it
 * halts at bounds[0]. On landing the state goes to 8; in the air it goes to 12 once the animation
 * has completed.
 */
package app.player.state;

import app.booster.BoosterManager;
import app.booster.PlayerCharacter;
import app.camera.Camera2;
import app.credits.GameplayView;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConstants;

/**
 * Knock-back: moves opposite to facingDirection.
 * Outside the gameplay view it stops at the left map bound.
 */
public class RetreatState extends MovementState {
    /**
     * Reset on entry and set when the animation completes; it gates the airborne exit to state 12.
     */
    public boolean wasAirborne = false;

    /** The retreat state keeps no static state, so there is nothing to clear (CustomVFX.onRetreat). */
    public static void clear() {
    }

    public RetreatState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        wasAirborne = true;
    }

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        wasAirborne = false;
        Camera2.shake(100, 50, 50);
        if (((PlayerCharacter)owner).heldObject != null) {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.weaponDownKickKnockBackId, false, 1);
        } else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.downKickKnockBackId, false, 1);
        }
        // For example, a jumpVelocity of 12 gives a vertical velocity of -6.
        owner.velocity.y   = -ChildEntity.jumpVelocity * 0.5f;
        owner.stop();
        if (BoosterManager.isPurchased(BoosterManager.magicJumpBooster)) owner.isImmune = true;
    }

    @Override
    public void onExit(ActionState next) {
        owner.isImmune = owner.computeImmunity();
    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        return nextRetreatState();
    }

    @Override
    public void applyVelocity(boolean isAirbone) {
        // Outside GameplayView, motion is allowed only while x is above bounds[0]. At or left of
        // that bound, the owner is stopped and speed is zeroed.
        if(!(GameManager.currentCanvas instanceof GameplayView)){
            if (owner.position.x > owner.entityMapInfo.bounds[0]) {
                owner.velocity.x = computeVelocity(speed);
            } else {
                owner.stop();
                this.speed = 0.0f;
            }
        }else owner.velocity.x = computeVelocity(speed);
        // velocity.x holds the magnitude and movingDirection the sign; position is integrated over
        // deltaTime even when the bound has stopped the owner.
        owner.position.x += owner.velocity.x * owner.movingDirection * owner.deltaTime;
    }
    @Override public void turnAtEdges()          { }
    @Override public void updateSpeedFromStats() { }

    @Override
    public void stopMoving() {
        // Moving direction is backward (opposite of facing)
        speed = ChildEntity.runSpeed * 0.8f;
        // Backward means opposite to facing: a facing of +1 gives a moving direction of -1.
        owner.movingDirection = -owner.facingDirection;
    }

    // ── helpers ───────────────────────────────────────────────────────────

    public ActionState nextRetreatState() {

        // The airborne exit needs the animation to have completed; landing exits at any time.
        if (!owner.isOnGround && wasAirborne)
            return body.getState(12);
        if (owner.isOnGround)
            return body.getState(8);
        return null;
    }
}
