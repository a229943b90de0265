/*
 * Holds a grabbed enemy and decides when the player lets it go. onEnter records which throw
 * directions are armed, plays the grab start animation, attaches the grabbed object to the
 * player's enemy bone and restarts a five-unit timer. Each frame, resolveNextState re-arms
 * directions that were blocked. nextGrabState then throws, returns to stand or run, or stays. The
 * grabbed object is a static field shared by every state: PlayerStateRun sets it, and the hurt,
 * jump and knockback states release and clear it.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateGrab extends PlayerState {
    /**
     * Static, so every instance sees the same grab. onEnter calls a method on it, so it must be
     * set before this state is entered.
     */
    public static CombatEntity grabbedObject;
    /**
     * A direction held on entry does not throw at once. Holding right sets leftGrabAvailable
     * false, so the right key must be released, which re-arms the flag in resolveNextState, and
     * then pressed again.
     */
    public boolean grabReady = true, leftGrabAvailable = false, rightGrabAvailable = false;
    public Timer grabTimer = new Timer(5f);

    public PlayerStateGrab(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    public static void setGrabbedObject(CombatEntity object) {
        grabbedObject = object;
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        grabReady = true;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        leftGrabAvailable = !player.isRightHeld;
        rightGrabAvailable = !player.isLeftHeld;

        grabReady = false;
        player.animation.play(Constants.playerConstants.grabStartAnim, false, -1);
        grabbedObject.onGrabbedByPlayer(player.enemyBone);
        grabTimer.restart();
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState resolveNextState() {
        if (!leftGrabAvailable){
            leftGrabAvailable = (!player.isRightHeld);
        }

        if (!rightGrabAvailable){
            rightGrabAvailable =  (!player.isLeftHeld);
        }
        return nextGrabState();
    }

    public PlayerState nextGrabState() {
        // Pressing down or letting the timer elapse throws toward the current facing direction.
        // State 11 is the throw state in PlayerStateManager's table.
        if (player.isDownHeld || grabTimer.update()) {
            PlayerStateThrowEnemy.setThrownEnemy(grabbedObject, player.facingDirection);
            // Cleared before the switch so later null checks in other states treat the grab as
            // over.
            grabbedObject = null;
            return manager.getState(11);
        }

        if ((player.isRightHeld && leftGrabAvailable) ||
                (player.isLeftHeld && rightGrabAvailable)) {
            // The throw direction follows the pressed key: right gives 1 and left gives -1. If
            // both are held and armed, right wins.
            PlayerStateThrowEnemy.setThrownEnemy(grabbedObject, player.isRightHeld ? 1 : -1);
            grabbedObject = null;
            return manager.getState(11);
        }

        // release the grab once the held enemy is in state 10 or 15
        if (grabbedObject != null
                && (((EnemyBeatEmUp) grabbedObject).stateManager.currentState.stateId == 10 ||
                ((EnemyBeatEmUp) grabbedObject).stateManager.currentState.stateId == 15)) {
            return manager.getStandOrRunState();
        } else if (grabbedObject == null) {
            return manager.getStandOrRunState();
        } else {
            return null;
        }
    }
}
