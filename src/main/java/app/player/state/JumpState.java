/*
 * Movement state for an airborne down kick. On entry it plays a sound, restarts a 2.0 timer, picks
 * the weapon or plain kick animation, sets upward velocity to 10 and may grant booster immunity.
 * While in this state, stopMoving pushes forward at 1.4 times run speed, and edge turning and
 * stat-based speed are turned off. Each frame the timer is ticked and stopped on expiry.
 * nextJumpState then goes to state 14 when the animation is done, to state 12 in the air after the
 * timer stops, and to state 8 on landing. On exit, immunity is recomputed and the owner's hit
 * targets and combo window are cleared.
 */
package app.player.state;

import app.booster.BoosterManager;
import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;

/**
 * Airborne kick with a 2-second air timer.
 * Leaves the state when the animation ends, when the timer has run out in the air, or on landing.
 */
public class JumpState extends MovementState {
    /**
     * Started in the constructor and again on every entry, so each jump gets a full timer.
     */
    public FrameTimer airTimer;

    public JumpState(ChildEntity owner, PlayerStateMachine fsm, int index) {
        super(owner, fsm, index);
        airTimer = new FrameTimer(2.0f);
        airTimer.restart();
    }

    @Override
    public void onAnimationComplete(int trackIndex) {}

    @Override
    public void onEvent(int id, float time, String name) {}

    @Override
    public void onEnter(ActionState prev) {
        SoundManager.playRandomPlayerSound();
        airTimer.restart();
        if (((PlayerCharacter)owner).heldObject != null) {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.weaponDownKickId, false, -1);
        } else {
            owner.animation.playAnimationQueued(GameConstants.PlayerAnimationIds.downKickId, false, -1);
        }
        // The upward velocity is set directly, replacing whatever vertical velocity the owner had.
        owner.velocity.y = 10.0f;
        if (BoosterManager.isPurchased(BoosterManager.magicJumpBooster)) owner.isImmune = true;
    }

    @Override
    public void onExit(ActionState next) {
        // Clearing hit targets lets the next attack hit the same targets again.
        owner.isImmune = owner.computeImmunity();
        ((PlayerCharacter)owner).clearHitTargets();
        ((PlayerCharacter)owner).comboWindowOpen = false;
    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        // On expiry the timer is stopped, so isRunning stays false until the next entry.
        if (airTimer.tick()) airTimer.stop();
        return nextJumpState();
    }

    /**
     * Empty overrides keep the kick from turning at edges or having its speed reset from stats.
     */
    @Override public void turnAtEdges() { }
    @Override public void updateSpeedFromStats() { }

    @Override
    public void stopMoving() {
        // Forward push: faster than running and locked to facingDirection
        speed = ChildEntity.runSpeed * 1.4f;
        owner.movingDirection = owner.facingDirection;
    }

    // ── helpers ───────────────────────────────────────────────────────────

    public ActionState nextJumpState() {
        // The finished animation is checked first, so state 14 wins even if the owner has landed
        // on the same frame.
        if (owner.animationDone) return body.getState(14);
        if (!owner.isOnGround && !airTimer.isRunning()) return body.getState(12);
        if (owner.isOnGround) return body.getState(8);
        return null;
    }
}
