/*
 * Airborne kick that launches the player and ends either on landing or, once the kick animation
 * finishes, by passing to state 12. onEnter picks the animation, sets the vertical velocity and
 * may grant immunity. update runs the base class update and then getFollowUpState, and onExit
 * undoes the immunity and the combo readiness.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.PlatformService;

public class PlayerStateUpKick extends PlayerStateMoveAbstract {

    public boolean jumpRequested;

    @Override
    public void onAnimationComplete(int complete)
    {
        jumpRequested = true;
    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {

    }

    @Override
    public void onEnter(PlayerState prevState) {
        SoundManager.playRandomPlayerHit();
        jumpRequested = false;
        // A held weapon forces its own kick animation; otherwise a random draw from
        // getRandomNumber(1, 101) below 50 picks the alternate kick, so the two unarmed kicks are
        // chosen by chance.
        if(((PlayerBeatEmUp)player).heldWeapon!=null)
            player.animation.setAnimation(Constants.playerConstants.UP_KICK_WITH_WEAPON, false, 1);
        else if(PlatformService.getRandomNumber(1, 101) < 50)
            player.animation.setAnimation(Constants.playerConstants.UP_KICK_ALTERNATE, false, 1);
        else
            player.animation.setAnimation(Constants.playerConstants.UP_KICK, false, 1);
        // The vertical velocity is overwritten, not added to, so the launch is the same whatever
        // speed the player had before.
        player.velocity.y = -18.0F;
        // While the magic jump booster is active the kick is immune; onExit restores the default
        // immunity either way.
        if (BoosterManager.isActivated(BoosterManager.magicJumpId)) {
            player.isImmune=true;
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        player.isImmune = player.getDefaultImmunity();
        ((PlayerBeatEmUp)player).clearHitTargets();
        ((PlayerBeatEmUp)player).comboReady = false;
    }

    @Override
    public PlayerState update() {
        super.update();
        return getFollowUpState();
    }

    public PlayerState getFollowUpState() {

        // --- 1 LANDED --------------------------------------------------------
        if (player.isOnGround) {
            return stateManager.getState(8);
        }

        // --- 2 KICK FINISHED -------------------------------------------------
        if (jumpRequested) {
                return stateManager.getState(12);
        }

        // --- 0 DEFAULT -------------------------------------------------------
        return null;
    }
    public PlayerStateUpKick(Player player, PlayerStateManager stateManager, int playerStateID) {
        super(player, stateManager, playerStateID);
    }
}
