/*
 * Idle state: plays a looping stand animation, with a different one while a weapon is held, keeps
 * the combo timer running, and on each update checks input and ground contact for a reason to
 * leave.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateStand extends PlayerState
{
    public PlayerStateStand(Player player, PlayerStateManager stateManager, int playerStateID)
    {
        super(player, stateManager, playerStateID);
    }

    @Override
    public void onAnimationComplete(int animationName) {

    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {

    }

    @Override
    public void onEnter(PlayerState prevState) {
        if(((PlayerBeatEmUp)player).heldWeapon!=null)
            player.animation.setAnimation(Constants.playerConstants.STAND_WITH_WEAPON, false, -1);
        else
        player.animation.setAnimation(Constants.playerConstants.STAND, false, -1);

        ((PlayerBeatEmUp)player).ensureComboTimerRunning();

    }

    @Override
    public void onExit(PlayerState toState) {

    }

    @Override
    public PlayerState update() {
        return resolveStandState();
    }
    public PlayerState resolveStandState(){

        // Checked in priority order. When getAttackHoldFrames exceeds maxComboLevel, state 9 wins
        // even while a direction is held. A held direction goes to state 2, and being off the
        // ground goes to state 12. null keeps the player standing.
        if (player.getAttackHoldFrames() > PlayerBeatEmUp.maxComboLevel) {
            return player.stateManager.getState(9);
        } else if( player.isLeftHeld || player.isRightHeld){

            return player.stateManager.getState(2);
        } else if(!player.isOnGround){
            return stateManager.getState(12);
        }
        return null;
    }
}
