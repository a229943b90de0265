/*
 * Plays a forward or backward throw of an enemy, chosen by whether the throw direction matches the
 * facing direction. setThrownEnemy must store the enemy and the direction in the static fields
 * before the state is entered. The animation event launches the enemy and clears the references,
 * and completion of the animation turns the player toward the throw direction and lets update
 * return stand or run.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateThrowEnemy extends PlayerState {

    public boolean throwFinished = false;
    /**
     * Static, so one pending throw is shared by every instance; the first animation event clears
     * it.
     */
    public static CombatEntity thrownEnemy;
    public static int throwDirection = 1;

    public PlayerStateThrowEnemy(Player player, PlayerStateManager stateManager, int playerStateID) {
        super(player, stateManager, playerStateID);
    }


    public static void setThrownEnemy(CombatEntity enemy, int dir) {
        thrownEnemy = enemy;
        throwDirection = dir;
    }
    @Override
    public void onEnter(PlayerState prevState) {
        SoundManager.playRandomPlayerHit();
        throwFinished = false;

        if (throwDirection == player.facingDirection) {
            player.animation.setAnimation(Constants.playerConstants.THROW_FORWARD, false, 1);
        } else {
            player.animation.setAnimation(Constants.playerConstants.THROW_BACKWARD, false, 1);
        }
    }

    @Override
    public void onExit(PlayerState toState) {

    }

    @Override
    public PlayerState update() {
        return resolveThrowState();
    }
    public PlayerState resolveThrowState(){
        if (throwFinished) {
            return stateManager.getStandOrRunState();
        }
        return null;
    }

    @Override
    public void onAnimationComplete(int animationName) {
        // After a backward throw, this turns the player to face where the enemy went.
        player.facingDirection = throwDirection;
        throwFinished = true;
    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {
        // Any event launches the enemy at 18 times the direction horizontally and -8 vertically,
        // so direction -1 gives (-18, -8). Because the reference is then cleared, setThrownEnemy
        // has to be called before each throw.
        thrownEnemy.onThrownByPlayer( 18 * throwDirection, -8);
        thrownEnemy = null;
        if (PlayerStateGrab.grabbedObject != null) {
            PlayerStateGrab.grabbedObject = null;
        }
    }
}
