/*
 * Plays the fall animation, with a weapon variant when a weapon is held, and keeps magic jump
 * immunity until onExit restores the default. Landing is checked first and moves to state 8.
 * Otherwise, holding down while vertical velocity is above -8 moves to state 13: e.g. -5
 * qualifies, while -10 keeps falling.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateFall extends PlayerStateMoveAbstract {
	public PlayerStateFall(Player player, PlayerStateManager stateManager, int stateId) {
		super(player, stateManager, stateId);
	}

	@Override
	public void onAnimationComplete(int id) {

	}

	@Override
	public void onAnimationEvent(int id, float time, String event) {

	}

	@Override
	public void onEnter(PlayerState previousState) {

		if (((PlayerBeatEmUp) player).heldWeapon != null)
		{
			player.animation.playAnimation(Constants.playerConstants.fallWeapon, false, -1);
		}
		else
		{

			player.animation.playAnimation(Constants.playerConstants.getFallAnimation(), true, -1);
		}
		if(BoosterManager.isActivated(BoosterManager.magicJumpId))
		{
			player.isImmune = true;
		}
	}

	@Override
	public PlayerState update() {
		super.update();
		return chooseNextState();
	}

	public PlayerState chooseNextState() {
		if (player.isOnGround) return manager.getState(8);
		if (player.isDownHeld && player.velocity.y > -8f) return player.stateManager.getState(13);
		return null;
	}

	@Override
	public void onExit(PlayerState nextState) {
		player.isImmune = player.isImmuneByDefault();
	}

}
