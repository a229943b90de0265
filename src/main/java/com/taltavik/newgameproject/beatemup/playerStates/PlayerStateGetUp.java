/*
 * Plays the get-up animation, with a weapon variant, while the player is immune. getUpRequested is
 * cleared on entry, so each visit waits for its own animation to finish before update returns the
 * stand or run state. onExit puts immunity back to the player's default.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateGetUp extends PlayerState {

	public boolean getUpRequested = false;
	public PlayerStateGetUp(Player player, PlayerStateManager stateManager, int stateId) {
		super(player, stateManager, stateId);
	}

	@Override
	public void onAnimationComplete(int id) {
		getUpRequested = true;
	}

	@Override
	public void onAnimationEvent(int id, float time, String event) {

	}

	@Override
	public PlayerState update() {
		return chooseNextState();
	}

	public PlayerState chooseNextState() {
		if (getUpRequested) return manager.getStandOrRunState();
		return null;
	}

	@Override
	public void onEnter(PlayerState previousState) {
		getUpRequested = false;
		player.isImmune = true;

		if (((PlayerBeatEmUp) player).heldWeapon != null)
		{
			player.animation.playAnimation(Constants.playerConstants.getUpWeapon, false, 1);
		}
		else
		{

			player.animation.playAnimation(Constants.playerConstants.getUp, false, 1);
		}
	}

	@Override
	public void onExit(PlayerState nextState) {
		player.isImmune = player.isImmuneByDefault();
	}
}
