/*
 * Drives a downward kick. Entry plays a hit sound, restarts kickTimer, plays the kick animation,
 * sets vertical velocity to 10 and grants immunity while the magic jump booster is active.
 * Movement input is ignored, and the player moves at 1.4 times run speed in the facing direction,
 * e.g. 140 for a run speed of 100. onExit restores default immunity, clears hit targets and resets
 * comboReady.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateDownKick extends PlayerStateMoveAbstract {

    public Timer kickTimer;

    public PlayerStateDownKick(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
        kickTimer = new Timer(2);
        kickTimer.start();
    }

    @Override
    public void onAnimationComplete(int id) {
    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        SoundManager.playRandomPlayerHit();
        kickTimer.start();

        if (((PlayerBeatEmUp) player).heldWeapon != null)
        {
            player.animation.playAnimation(Constants.playerConstants.downKickWeapon, false, -1);
        }
        else
        {

            player.animation.playAnimation(Constants.playerConstants.downKick, false, -1);
        }


        player.velocity.y = 10;
        if(BoosterManager.isActivated(BoosterManager.magicJumpId))
        {
            player.isImmune = true;
        }
    }

    @Override
    public PlayerState update() {
        super.update();
        // Stopping the elapsed timer is what lets chooseNextState leave for state 12 while the
        // player is still in the air.
        if (kickTimer.hasElapsed()) {
            kickTimer.stop();
        }
        return chooseNextState();
    }

    public PlayerState chooseNextState() {
        // An attack press is checked before both ground checks, so it moves to state 14 even when
        // the player is grounded.
        if (player.attackPressed) return manager.getState(14);
        if (!player.isOnGround && !kickTimer.isActive()) return manager.getState(12);
        if (player.isOnGround) return manager.getState(8);
        return null;
    }

    @Override
    public void readMovementInput() {
    }

    @Override
    public void setMovementSpeed() {
        currentSpeed = Player.runSpeed * 1.4f;
        player.movingDirection = player.facingDirection;
    }

    @Override
    public void updateAirMovement() {

    }

    @Override
    public void onExit(PlayerState nextState) {
        player.isImmune = player.isImmuneByDefault();
        ((PlayerBeatEmUp) player).clearHitTargets();
        ((PlayerBeatEmUp) player).comboReady = false;
    }
}
