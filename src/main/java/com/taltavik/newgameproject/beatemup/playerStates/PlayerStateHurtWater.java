/*
 * Bounces the player up and out after a water hit. Entry resets the jump count, plays the
 * water-hurt animation and launches the player upward at 1.2 times jump speed. Each frame base
 * movement runs first; the state returns to stand or run once the player is both falling and
 * grounded.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateHurtWater extends PlayerStateMoveAbstract{
    public PlayerStateHurtWater(Player player, PlayerStateManager manager, int stateId){
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        ;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState previousState){
        player.resetJumpCount();

        player.animation.play(Constants.playerConstants.hurtWaterAnim, false, -1);

        // Negative y is upward, as in the jump state; a jump speed of 10 gives -12.
        player.velocity.y = -player.jumpSpeed * 1.2f;

    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState resolveNextState() {
        super.resolveNextState();
        return nextHurtWaterState();
    }

    public PlayerState nextHurtWaterState() {
        // Positive y means moving down, so this waits until the player has passed the peak and
        // touched ground.
        if (player.velocity.y > 0 && player.isOnGround){
            return manager.getStandOrRunState();
        }
        return null;
    }

}
