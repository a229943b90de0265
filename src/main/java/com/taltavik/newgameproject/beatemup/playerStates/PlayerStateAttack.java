/*
 * Plays one attack of a combo from the static attackList, or a random entry of the held weapon's
 * comboSoundEvents when a weapon is held. While the combo window is open, an attack press advances
 * attackIndex. When the animation ends, an unused window cancels the combo. With a controller
 * active, targets hit and attacks left, the manager's state 7 plays the next attack; otherwise the
 * player goes to stand or run.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class PlayerStateAttack extends PlayerState {

	public boolean comboQueued, finished, advanceQueued;
	public int hitCounter = 0;
	public int hitsPerStep = 10;
	/**
	 * Shared by all instances; setAttackList must fill it before an unarmed attack enters, since
	 * onEnter indexes it by attackIndex.
	 */
	public static ArrayList attackList;
	public static int attackIndex;

	public PlayerStateAttack(Player player, PlayerStateManager stateManager, int stateId) {
		super(player, stateManager, stateId);
		stateTag = 7;
	}

	/**
	 * E.g. a list of 3 is done once attackIndex reaches 3; a null list also counts as done.
	 */
	public static boolean isAttackDone() {
		if (attackList == null)
			return true;

		return !(attackIndex < attackList.size());
	}

	public static void setAttackList(ArrayList attackList) {
		attackIndex = 0;
		PlayerStateAttack.attackList = attackList;
	}

	@Override
	public void onEnter(PlayerState previousState) {

		((PlayerBeatEmUp) player).stopComboTimer();
		comboQueued = true;
		finished = false;

		if (((PlayerBeatEmUp) player).heldWeapon != null) {

			attackList = ((PlayerBeatEmUp) player).comboSoundEvents;
			String animationName = (String) attackList.get(PlatformService.getRandomInt(0, attackList.size()));
			player.animation.playAnimation(PlatformService.getAnimationId(animationName), true, 1);
		} else {
			String animationName = (String) attackList.get(PlayerStateAttack.attackIndex);
			player.animation.playAnimation(PlatformService.getAnimationId(animationName), true, 1);
		}

		Debug.log("GG Enter " + attackList + " index" + attackIndex);
	}

	@Override
	public void onAnimationComplete(int id) {
		finished = true;

		if (comboQueued)
			((PlayerBeatEmUp) player).cancelCombo();

		if (advanceQueued) {
			// with a held weapon, every hitsPerStep-th advanced attack plays the combo and releases the weapon
			if (((PlayerBeatEmUp) player).heldWeapon != null) {
				// The counter only climbs from 0 to 8 here, so with hitsPerStep 10 it is the tenth
				// advance that finds 9 and resets it.
				if (hitCounter >= hitsPerStep - 1) {
					hitCounter = 0;
					((PlayerBeatEmUp) player).playComboAttack();
					((PlayerBeatEmUp) player).releaseHeldWeapon();
				} else {
					hitCounter++;
				}
			}
			advanceQueued = false;
		}
	}

	@Override
	public void onAnimationEvent(int id, float time, String event) {

		// The hit sound plays only for animation event id 10 during the last attack in the list.
		if (attackIndex == attackList.size() - 1 && id == 10)
			SoundManager.playRandomPlayerHit();

	}

	@Override
	public PlayerState update() {

		if (player.attackPressed && comboQueued) {
			// Clearing comboQueued closes the window, so only the first press in each entry
			// advances the index.
			comboQueued = false;

			attackIndex++;
			advanceQueued = true;
			
		}

		return chooseNextState();
	}

	public PlayerState chooseNextState() {

		if (finished) {
			if (ControllerManager.isControllerActive() && ((PlayerBeatEmUp) player).hitTargets.size() != 0 && !isAttackDone() && !comboQueued) {
				return manager.getState(7);
			} else
				return manager.getStandOrRunState();

		}

		return null;
	}


	@Override
	public void onExit(PlayerState nextState) {
		((PlayerBeatEmUp) player).clearHitTargets();
	}

}
