/*
 * Runs scripted demonstrations for the upgrade screen in the same way as PlayerHelpViewController.
 * It keeps static state, has a requestHelp that notifies the listener and starts a 0.5 s delay,
 * has show methods that send the first input, and has an updateHelp that must run every frame to
 * send follow-up inputs, release held inputs and loop the demo. Its show methods cover basicCombo,
 * shoot and specialAttack. Here the gap timer lasts 1 s, and every loop resets world entities
 * before the delay restarts.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateAttack;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateSpecialAttack;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerUpgradeViewController {

	public static String activeAction = "invalid"; // The action that is currently running.
	public static String requestedAction = "invalid"; // The action that is requested. It might be running or still queued.
	public static AG2Action queuedInput; // Input that is released when inputDelayTimer finishes.
	public static boolean inputQueued; // Whether the demonstrated input has been sent to the player and the demo is waiting to finish.
	public static HelpActionListener listener; // The object that is listening for help actions. It is set in requestHelp() and used in updateHelp().
	public static String pendingHelpId; // The help ID passed to the listener when helpDelayTimer finishes.
	public static Timer inputDelayTimer = new Timer(0.2f);
	/**
	 * Lasts 1 s, which is also how long the shoot demo holds THROW before it is released.
	 */
	public static Timer followUpTimer = new Timer(1f);
	public static Timer helpDelayTimer = new Timer(0.5f);
	public static Timer helpTimeoutTimer = new Timer(2f);

	public static String getRequestedAction() {
		return requestedAction;
	}

	public static void reset() {
		activeAction = "invalid";
		requestedAction = "invalid";
		// reset() gives inputDelayTimer the same 0.2s the field starts at, so press length
		// stays the same after a reset.
		inputDelayTimer = new Timer(0.2f);
		followUpTimer = new Timer(1f);
		helpDelayTimer = new Timer(0.5f);
		helpTimeoutTimer = new Timer(2f);
		queuedInput = null;
		inputQueued = false;
		listener = null;
		pendingHelpId = null;
	}

	public static void clearRequest() {
		reset();
		requestedAction = "invalid";
	}

	/**
	 * Presses SHOOT for 0.2 s; updateHelp keeps adding presses while the player is in state 1
	 * until the attack reports that it is done.
	 */
	public static void showBasicComboHelp() {
		requestedAction = "basicCombo";
		activeAction = "basicCombo";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.SHOOT);
		inputDelayTimer.start();
		queuedInput = AG2Action.SHOOT;
	}

	/**
	 * Holds THROW and starts the 1 s gap timer; the timer's expiry releases THROW.
	 */
	public static void showShootHelp() {
		requestedAction = "shoot";
		activeAction = "shoot";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.THROW);
		followUpTimer.start();
	}

	/**
	 * Holds SHOOT until updateHelp sees that the special attack has reached its time limit.
	 */
	public static void showSpecialAttackHelp() {
		requestedAction = "specialAttack";
		activeAction = "specialAttack";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.SHOOT);
	}

	public static void requestHelp(HelpActionListener viewHelp, String actionName) {
		// A request for the demo that is already running is ignored.
		if (!activeAction.equalsIgnoreCase("invalid") && activeAction.equalsIgnoreCase(actionName)) {
			return;
		}

		// Switching to a different action stops every timer and resets controller input and world
		// entities before the new demo is set up.
		if (!requestedAction.equalsIgnoreCase(actionName)) {
			queuedInput = null;
			inputQueued = false;
			inputDelayTimer.stop();
			helpTimeoutTimer.stop();
			followUpTimer.stop();
			helpDelayTimer.stop();
			ControllerManager.reset();
			PolygonMap.getInstance().resetEntities();
		}

		activeAction = "invalid";
		helpDelayTimer.start();
		requestedAction = actionName;
		pendingHelpId = actionName;
		listener = viewHelp;
		listener.onHelpRequested(actionName);
	}

	public static void updateHelp() {
		// Follow-up steps are only considered when no timer is running and no input is queued, so
		// each press and gap finishes before the next step.
		if (!inputDelayTimer.isRunning() && !followUpTimer.isRunning() && !helpDelayTimer.isRunning() && !inputQueued) {
			if (activeAction.equalsIgnoreCase("upkick")) {
				if (ViewGameplay.playerQuery.getPlayer().velocity.y > 0) {
					ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.JUMP);
					inputDelayTimer.start();
					queuedInput = AG2Action.JUMP;
					inputQueued = true;
					followUpTimer.start();
				}
			}

			if (activeAction.equalsIgnoreCase("downkick")) {
				if (ViewGameplay.playerQuery.getPlayer().velocity.y > 0) {
					ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.SHOOT);
					inputDelayTimer.start();
					queuedInput = AG2Action.SHOOT;
					inputQueued = true;
					followUpTimer.start();
				}
			}

			if (activeAction.equalsIgnoreCase("grabAndThrow")) {
				boolean inState = ViewGameplay.playerQuery.getPlayer().stateManager.isInState(10);

				if (inState) {
					followUpTimer.start();
					ViewGameplay.playerQuery.getPlayer().releaseAction(AG2Action.RIGHT);
				}
			}

			// Each time the player is back in state 1 with no timer running, one more 0.2 s SHOOT
			// press is sent; once PlayerStateAttack.isAttackDone() is true, the demo is marked
			// done instead.
			if (activeAction.equalsIgnoreCase("basicCombo")) {
				boolean inState = ViewGameplay.playerQuery.getPlayer().stateManager.isInState(1);

				if (inState) {
					if (PlayerStateAttack.isAttackDone()) {
						inputQueued = true;
					} else {
						ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.SHOOT);
						inputDelayTimer.start();
						queuedInput = AG2Action.SHOOT;
					}
				}
			}

			if (activeAction.equalsIgnoreCase("specialAttack")) {
				PlayerStateSpecialAttack state = ((PlayerStateSpecialAttack) ViewGameplay.playerQuery.getPlayer().stateManager.getState(9));
				boolean inState = ViewGameplay.playerQuery.getPlayer().stateManager.isInState(9);

				// SHOOT is released once the special attack reports its time limit, and the demo
				// is marked done.
				if (inState && state.timeLimitReached) {
					inputQueued = true;
					ViewGameplay.playerQuery.getPlayer().releaseAction(AG2Action.SHOOT);
				}
			}
		}

		// When the start delay expires, the listener is told that the pending demo can begin.
		if (helpDelayTimer.update()) {
			helpDelayTimer.stop();
			listener.onHelpStarted(pendingHelpId);
		}

		if (followUpTimer.update()) {
			followUpTimer.stop();

			// For shoot, THROW is released 1 s after it was pressed and the demo is marked done.
			if (activeAction.equalsIgnoreCase("shoot")) {
				inputQueued = true;
				ViewGameplay.playerQuery.getPlayer().releaseAction(AG2Action.THROW);
			} else if (activeAction.equalsIgnoreCase("grabAndThrow")) {
				ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.RIGHT);
				inputDelayTimer.start();
				queuedInput = AG2Action.RIGHT;
				inputQueued = true;
			}

		}

		if (inputDelayTimer.update()) {
			inputDelayTimer.stop();
			// Releases whichever action was queued last, then clears it.
			ViewGameplay.playerQuery.getPlayer().releaseAction(queuedInput);
			queuedInput = null;
		}

		if (inputQueued) {
			boolean inState = ViewGameplay.playerQuery.getPlayer().stateManager.isInState(1);

			// Start helpTimeoutTimer once the player is in state 1 and no other timer is running.
			if (inState && !inputDelayTimer.isRunning() && !followUpTimer.isRunning() && !helpTimeoutTimer.isRunning()) {
				helpTimeoutTimer.start();
			}
		}

		if (helpTimeoutTimer.update()) {
			helpTimeoutTimer.stop();
			inputQueued = false;
			// Every demo here resets world entities when it loops, not only the grab and special
			// attack demos.
			PolygonMap.getInstance().resetEntities();
			activeAction = "invalid";
			// Restarting the delay makes the listener receive onHelpStarted again, so a finished
			// demo repeats after 2 s plus 0.5 s.
			helpDelayTimer.start();
		}

	}

	// ---- the names ViewUpgradesBeatEmUp calls for the same steps

	public static void startAction(HelpActionListener viewHelp, String actionName) {
		requestHelp(viewHelp, actionName);
	}

	public static void update() {
		updateHelp();
	}

	public static void performBasicCombo() {
		showBasicComboHelp();
	}

	public static void performShoot() {
		showShootHelp();
	}

	public static void performSpecialAttack() {
		showSpecialAttackHelp();
	}
}
