/*
 * Plays the player's landing (state 8). onEnter plays a sound, spawns a landing effect and picks a
 * stand or run landing animation based on horizontal speed and whether a weapon is held. Each
 * tick, getNextState re-picks that animation for the current speed and rescales its playback. Once
 * the animation completes, nextLandState leaves for the heavy gun state or a ground state.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.MovementState;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import util.GameUtils;
import com.taltavik.newgameproject.GameConstants.PlayerAnimationIds;

public class LandState extends MovementState {
    /**
     * Set only when a landing animation completes; it gates the exit in nextLandState.
     */
    public boolean landing = false;

    public LandState(ChildEntity owner, PlayerStateMachine body, int index) {
        super(owner, body, index);
    }

    @Override
    public void onAnimationComplete(int id) {
        landing = true;
    }

    @Override
    public void onEvent(int id, float v, String audioPath) {

    }

    @Override
    public void onEnter(ActionState prev) {
        SoundManager.playEffect(228, false);

        landing = false;
        // Exactly zero horizontal velocity selects the standing variants; any other value selects
        // running.
        if (owner.velocity.x == 0) {
            VFX.createVFX(GameUtils.resolveId("playerLand"), owner.transform.getX(), owner.transform.getY(), false, 1, 0, owner.transform.getRotation(), true, owner);
            if (((PlayerCharacter) owner).heldObject != null) {
                owner.animation.onStateChanged(PlayerAnimationIds.weaponJumpLandStandId, false, 1);
            } else {
                owner.animation.onStateChanged(PlayerAnimationIds.jumpLandStandId, false, 1);
            }
        } else {
            VFX.createVFX(GameUtils.resolveId("playerLandRun"), owner.transform.getX(), owner.transform.getY(), false, 1, 0, owner.transform.getRotation(), true, owner);
            if (((PlayerCharacter) owner).heldObject != null) {
                owner.animation.onStateChanged(PlayerAnimationIds.weaponJumpLandRunId, false, 1);
            } else {
                owner.animation.onStateChanged(PlayerAnimationIds.jumpLandRunId, false, 1);
            }
        }
    }


    @Override
    public void onExit(ActionState next) {

    }

    @Override
    public ActionState getNextState() {
        super.getNextState();
        // Re-evaluated every tick, so starting or stopping mid-landing switches between the run
        // and stand variants.
        if (owner.velocity.x != 0) {
            if (((PlayerCharacter) owner).heldObject != null) {
                playLandAnimation(PlayerAnimationIds.weaponJumpLandRunId, 1);
            } else {
                playLandAnimation(PlayerAnimationIds.jumpLandRunId, 1);
            }
        } else if (((PlayerCharacter) owner).heldObject != null) {
            playLandAnimation(PlayerAnimationIds.weaponJumpLandStandId, 1);
        } else {
            playLandAnimation(PlayerAnimationIds.jumpLandStandId, 1);
        }

        return nextLandState();
    }

    public ActionState nextLandState() {
        if (landing) {
            ChildEntity _self = owner;
            // Any of these blocks another shot, so the result is state 2 when stunned or disabled
            // and state 1 otherwise. If none holds, state 18 (HeavyGunState) follows.
            if (_self.isStunned || _self.isDisabled || !_self.canUseWeapon || ((PlayerCharacter) _self).pointerTargetName == null)
                return body.getGroundedState();
            return body.getState(18);
        }
        return null;
    }

    public void playLandAnimation(int index, int track) {
        float oldAnimationDuration = owner.animation.nativeHandle.getDuration();
        float oldTimeScale = owner.animation.nativeHandle.getTimeScale();
        owner.animation.onStateChanged(index, false, track);
        float newAnimationDuration = owner.animation.nativeHandle.getDuration();
        // Scales speed by the ratio of new to old duration so the new clip takes as long as the
        // old one. Example: old 0.4 s at 1x and new 0.6 s gives 1.5x, and 0.6 / 1.5 = 0.4 s. Equal
        // durations keep the scale.
        owner.animation.nativeHandle.setTimeScale(oldTimeScale * (newAnimationDuration / oldAnimationDuration));
    }
}
