/*
 * Plays the weapon pickup animation once, calls onPickedUp on the held weapon at entry if one is
 * set, and returns stand or run on the first update after the animation completes.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateWeaponPickup extends PlayerState {

    public boolean pickupFinished = false;

    // ===== Lifecycle =====
    public PlayerStateWeaponPickup(Player player, PlayerStateManager stateManager, int playerStateID) {
            super(player, stateManager, playerStateID);
    }

    // ===== Player State Callbacks =====
    @Override
    public void onAnimationComplete(int animationName) {
        pickupFinished = true;
    }

    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {
        // No event-based logic for this function

    }

    @Override
    public void onEnter(PlayerState prevState) {
            // Reset on each entry, because a flag left from an earlier pickup would otherwise end
            // this one on its first update.
            pickupFinished = false;
            player.animation.setAnimation(Constants.playerConstants.WEAPON_PICKUP, false, 1);
            // The weapon is notified after the animation starts; with no held weapon, only the
            // animation plays.
            if(((PlayerBeatEmUp)player).heldWeapon !=null)
                ((PlayerBeatEmUp)player).heldWeapon.onPickedUp();

    }

    @Override
    public void onExit(PlayerState toState) {
        // No actions on exit

    }

    @Override
    public PlayerState update() {
            return resolvePickupState();
    }

    // ===== State Reconciliation =====
    public PlayerState resolvePickupState(){
        // Any completed animation sets this flag, since onAnimationComplete ignores which
        // animation ended.
        if (pickupFinished) {
            return stateManager.getStandOrRunState();
        }
        return null;
    }


}
