/*
 * Ends the level for the player. onEnter shows the level-end HUD, plays the victory sound and
 * animation once, switches collisions to ignoreCollisions and sets ViewGameplay.gameReady. update
 * returns null on every call, so this state never picks a successor itself, and completion of the
 * victory animation runs the player's cleanupOnExit.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {
    public PlayerStateVictory(Player player, PlayerStateManager stateManager, int playerStateID) {
        super(player, stateManager, playerStateID);
    }

    @Override
    public void onAnimationComplete(int animationName) {
        ((PlayerBeatEmUp) player).cleanupOnExit();
    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {

    }

    @Override
    public void onEnter(PlayerState prevState) {
        HUDManagerBeatEmUp.showLevelEnd();
        SoundManager.playEffect(Constants.SOUND.VICTORY, false);
        player.animation.setAnimation(Constants.playerConstants.VICTORY, true, 1);
        player.collision.setCollisionFilter("ignoreCollisions");
        ViewGameplay.gameReady = true;
    }

    @Override
    public void onExit(PlayerState toState) {

    }

    @Override
    public PlayerState update() {
        return null;
    }
}
