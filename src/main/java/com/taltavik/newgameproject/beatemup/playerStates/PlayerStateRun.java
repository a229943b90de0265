/*
 * Runs the player along the ground. Entry plays the run animation (the weapon variant when one is
 * held), restarts the particle timer and makes sure the combo timer is running. Each frame base
 * movement runs and a randomly chosen run particle spawns whenever the timer fires. nextRunState
 * then grabs once the combo chain passes the maximum, and otherwise falls back to stand when no
 * direction is held or to fall when off the ground.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.PlatformService;

public class PlayerStateRun extends PlayerStateMoveAbstract {

    /**
     * Fires every 0.1 units, so particles spawn at a steady rate while running.
     */
    public Timer particleTimer = new Timer(0.1f);

    public PlayerStateRun(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        if (((PlayerBeatEmUp) player).heldWeapon != null){
            player.animation.play(Constants.playerConstants.runWeaponAnim, false,-1);
        } else {
            player.animation.play(Constants.playerConstants.runAnim, false,-1);
        }
        particleTimer.restart();

        ((PlayerBeatEmUp)player).ensureComboTimerRunning();
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState resolveNextState() {
        super.resolveNextState();

        if (particleTimer.update()){
            // The particle id is built by appending a random suffix from randomInt(1, 6) to the
            // base name.
            int particleId = PlatformService.stringToId("playerRunParticle" + PlatformService.randomInt(1, 6));
            VFX.createVFX(particleId, player.effectPoint, false, 1, player);
        }

        return nextRunState();
    }

    public PlayerState nextRunState() {
        // The grab check comes before the input checks, so a long enough combo grabs even while a
        // direction is held.
        if (player.getComboChain() > PlayerBeatEmUp.maxComboLevel) {
            // Sets the static grabbed object that PlayerStateGrab.onEnter needs before it is
            // entered; state 10 is grab.
            PlayerStateGrab.setGrabbedObject(player.blockingObject);
            return player.stateManager.getState(10);
        }

        if (!player.isLeftHeld && !player.isRightHeld){
            // With no direction held, getStandOrRunState returns stand.
            return player.stateManager.getStandOrRunState();
        } else if (!player.isOnGround){
            // Leaving the ground without jumping switches to fall (state 12).
            return manager.getState(12);
        }
        return null;
    }
}
