/*
 * Runs scripted move demonstrations for the help screen by pressing and releasing actions on the
 * gameplay player, keeping all of its state in static fields shared across calls. requestHelp
 * records the action, notifies the listener and starts a 0.5 s delay; when updateHelp sees that
 * delay expire, it calls onHelpStarted. The show methods set activeAction and send the first
 * input. updateHelp must then run every frame: it sends each move's follow-up input and releases
 * held inputs after 0.2 s. Once the player is back in state 1, it waits 2 s, clears activeAction
 * and restarts the delay, so the demo repeats.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateSpecialAttack;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerHelpViewController {

	public static String activeAction = "invalid"; // The action that is currently running.
	public static String requestedAction = "invalid"; // The action that is requested. It might be running or still queued.
	public static AG2Action queuedInput; // Input that is released when inputDelayTimer finishes.
	public static boolean inputQueued; // Whether the demonstrated input has been sent to the player and the demo is waiting to finish.
	public static HelpActionListener listener; // The object that is listening for help actions. It is set in requestHelp() and used in updateHelp().
	public static String pendingHelpId; // The help ID passed to the listener when helpDelayTimer finishes.
	/**
	 * Sets how long a demonstrated press is held: the queued input is released when this timer
	 * expires.
	 */
	public static Timer inputDelayTimer = new Timer(0.2f);
	/**
	 * Sets the gap before a move's next step; when grabAndThrow's gap ends, RIGHT is pressed a
	 * second time.
	 */
	public static Timer followUpTimer = new Timer(0.3f);
	public static Timer helpDelayTimer = new Timer(0.5f);
	/**
	 * Sets how long the player is left in state 1 after a finished demo before the demo loops.
	 */
	public static Timer helpTimeoutTimer = new Timer(2f);
	public static String getRequestedAction() {
		return requestedAction;
	}

	/**
	 * Creates new timers, which drops any running timer, and clears the listener, so the demo only
	 * restarts after a new requestHelp.
	 */
	public static void reset() {
		activeAction = "invalid";
		requestedAction = "invalid";
		inputDelayTimer = new Timer(0.2f);
		followUpTimer = new Timer(0.3f);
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
	 * Presses JUMP and releases it after 0.2 s; updateHelp adds the kick once the vertical
	 * velocity turns positive.
	 */
	public static void showDownKickHelp() {
		requestedAction = "downkick";
		activeAction = "downkick";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.JUMP);
		inputDelayTimer.start();
		queuedInput = AG2Action.JUMP;
	}

	/**
	 * Holds RIGHT with no release timer; updateHelp releases it once the player reaches state 10.
	 */
	public static void showGrabAndThrowHelp() {
		requestedAction = "grabAndThrow";
		activeAction = "grabAndThrow";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.RIGHT);
	}

	/**
	 * Holds SHOOT until updateHelp sees that the special attack has reached its time limit.
	 */
	public static void showSpecialAttackHelp() {
		requestedAction = "specialAttack";
		activeAction = "specialAttack";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.SHOOT);

	}

	public static void showUpKickHelp() {
		requestedAction = "upkick";
		activeAction = "upkick";
		ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.JUMP);
		inputDelayTimer.start();
		queuedInput = AG2Action.JUMP;
	}

	public static void requestHelp(HelpActionListener viewHelp, String actionName) {
		// A request for the demo that is already running is ignored, so repeated taps do not
		// restart it.
		if (!activeAction.equalsIgnoreCase("invalid") && activeAction.equalsIgnoreCase(actionName)) {
			return;
		}

		// Switching to a different action stops every timer and resets controller input and world
		// entities, so nothing from the old demo carries over. Asking again for the same pending
		// action only restarts the delay.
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

	public static void updateHelp(){

		// Follow-up steps are only considered when no timer is running and no input is queued, so
		// each step waits for the previous one to finish. For upkick, JUMP is held for 0.2 s; once
		// the vertical velocity is positive, JUMP is pressed again for 0.2 s and the 0.3 s gap
		// starts.
		if(!inputDelayTimer.isRunning() && !followUpTimer.isRunning() && !helpDelayTimer.isRunning() && !inputQueued) {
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

				// Reaching state 10 ends the first RIGHT hold and starts the 0.3 s gap before the
				// second press.
				if (inState) {
					followUpTimer.start();
					ViewGameplay.playerQuery.getPlayer().releaseAction(AG2Action.RIGHT);
				}
			}

			if (activeAction.equalsIgnoreCase("specialAttack")) {
				PlayerStateSpecialAttack state = ((PlayerStateSpecialAttack)ViewGameplay.playerQuery.getPlayer().stateManager.getState(9));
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

			// The second RIGHT press is held for 0.2 s and marks the grab demo as done.
			if (activeAction.equalsIgnoreCase("grabAndThrow")) {
				ViewGameplay.playerQuery.getPlayer().pressAction(AG2Action.RIGHT);
				inputDelayTimer.start();
				queuedInput = AG2Action.RIGHT;
				inputQueued = true;
			}
		}

		if (inputDelayTimer.update()) {
			inputDelayTimer.stop();
			// Releases whichever action was queued last; each press step overwrites queuedInput.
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

			// Only the grab and special attack demos reset world entities before looping.
			if (activeAction.equalsIgnoreCase("grabAndThrow") || activeAction.equalsIgnoreCase("specialAttack")) {
				PolygonMap.getInstance().resetEntities();
			}
			// Clearing activeAction and restarting the 0.5 s delay makes the listener receive
			// onHelpStarted again, so the demo repeats.
			activeAction = "invalid";
			helpDelayTimer.start();
		}

	}

	// ---- the names ViewHelpBeatEmUp calls for the same steps

	public static void initialize() {
		clearRequest();
	}

	public static void startAction(HelpActionListener viewHelp, String actionName) {
		requestHelp(viewHelp, actionName);
	}

	public static void update() {
		updateHelp();
	}

	public static void upKick() {
		showUpKickHelp();
	}

	public static void downKick() {
		showDownKickHelp();
	}

	public static void grabAndThrow() {
		showGrabAndThrowHelp();
	}

	public static void specialAttack() {
		showSpecialAttackHelp();
	}
}
