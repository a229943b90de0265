/*
 * Plays the death animation and decides what follows when it ends: with more than one life left,
 * e.g. lives 2, the reward screen is queued, and at 1 or fewer the player's handleDeath runs. On
 * entry any grabbed object is released and the player moves to the ignoreCollisions layer until
 * onExit restores playerLayer. update returns null, so this state never picks a next state itself.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateDieBeatEmUp extends PlayerState {
	public PlayerStateDieBeatEmUp(Player player, PlayerStateManager stateManager, int stateId) {
		super(player, stateManager, stateId);
	}

	@Override
	public void onAnimationComplete(int id) {

		if (player.lives > 1)
			ViewGameplay.queueScreenSwitch(ViewGameplay.rewardScreen);
		else
			player.handleDeath();

	}

	@Override
	public void onAnimationEvent(int id, float time, String event) {

	}

	@Override
	public PlayerState update() {
		return null;
	}

	@Override
	public void onEnter(PlayerState previousState) {
		if (PlayerStateGrab.grabbedObject != null)
			PlayerStateGrab.grabbedObject.onReleasedByPlayer();

		PlayerStateGrab.grabbedObject = null;


		player.collision.setLayer("ignoreCollisions");

		if (((PlayerBeatEmUp) player).heldWeapon != null)
		{
			player.animation.playAnimation(Constants.playerConstants.dieWeapon, false, 1);
		}
		else
		{
			player.animation.playAnimation(Constants.playerConstants.die, false, 1);
		}
	}

	@Override
	public void onExit(PlayerState nextState) {
		player.collision.setLayer("playerLayer");
	}
}
