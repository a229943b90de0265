/*
 * Plays the player's hurt reaction, pushing the player away from the hit and returning to stand
 * when the animation ends. On entry it releases any grabbed enemy and sets the push direction from
 * the static hurt source, or opposite the facing direction if there is none. It then turns the
 * player to face against the push and chooses one of three hurt animations by source. The static
 * source is set through setHurtSource before entry and cleared on exit and on dispose.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.PlatformService;

public class PlayerStateHurtBeatEmUp extends PlayerStateMoveAbstract {
    public boolean hurtFinished = false;

    /**
     * Static and shared. Null selects the no-source branches, which push backward and play the
     * default hurt animation.
     */
    public static GameEntity hurtSource;


    public PlayerStateHurtBeatEmUp(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }


    public static void setHurtSource(GameEntity source, float hurtDamage) {
        hurtSource = source;
    }

    @Override
    public void dispose(){
        super.dispose();
        hurtSource = null;
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        hurtFinished = true;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {
    }

    @Override
    public void onEnter(PlayerState previousState) {
        if (PlayerStateGrab.grabbedObject != null) {
            PlayerStateGrab.grabbedObject.onReleasedByPlayer();
        }

        PlayerStateGrab.grabbedObject = null;

        // Reset on every entry because the single instance is reused for each hit.
        hurtFinished = false;
        if (hurtSource == null) {
            // With no source the push runs backward from the facing direction; for example facing
            // 1 gives movingDirection -1.
            player.movingDirection = player.facingDirection * -1;
            moveBlend = 0;

        } else {
            // Pushes away from the source. For example, player x 10 and source x 15 give sign(-5)
            // = -1, so the player moves left.
            player.movingDirection = Utility.sign(player.position.x - hurtSource.position.x);
            moveBlend = 0;

        }


        // If facing and movement point the same way, facing is flipped, so the player always ends
        // up looking back toward the hit while being pushed.
        if ((player.movingDirection == -1 && player.facingDirection == -1) ||  (player.facingDirection == 1) && (player.movingDirection == 1)){
            player.facingDirection *= -1;
        }

        // The null check on name comes first so contains is never called on a null name.
        if (hurtSource != null && hurtSource.name != null
                && hurtSource.name.contains("flying")){
            player.animation.play(PlatformService.stringToId("hurtSmallFire1"), true, 1);
        } else if (hurtSource != null && hurtSource.ID == 374 && hurtSource.type == 5){
            player.animation.play(Constants.playerConstants.hurtBigAnim(), true, 1);
        } else {
            player.animation.play(Constants.playerConstants.hurtAnim(), true, 1);
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
        hurtSource = null;
    }

    @Override
    public PlayerState resolveNextState() {
        return nextHurtState();
    }

    public PlayerState nextHurtState() {
        // Set by the end of any animation on this state. State 1 is stand.
        if (hurtFinished) {
            return manager.getState(1);
        }
        return null;
    }
}
