/*
 * Launches a jump and picks the airborne follow-up. Entry releases any grab, marks the player
 * airborne and sets upward velocity, using a one-shot boost if one is pending. It also plays the
 * weapon or plain start animation and spawns jump effects, and the magic-jump booster additionally
 * makes the player immune until onExit recomputes immunity. Each frame base movement runs,
 * wasAirborne is armed once up is released, and nextJumpState picks landing, a down kick or an up
 * kick, or stays.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.PlatformService;

public class PlayerStateJump extends PlayerStateMoveAbstract {

    /**
     * Becomes true the first frame up is not held after takeoff. The up kick therefore needs up
     * released once and pressed again, so the held jump input alone cannot trigger it.
     */
    public boolean wasAirborne;


    public final float speedMultiplier = 1.2f;

    public PlayerStateJump(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        // Any animation end here switches to the looping air animation. The start animation plays
        // on track 1 and the loop on track -1.
        if (((PlayerBeatEmUp) player).heldWeapon != null){
            player.animation.play(Constants.playerConstants.jumpWeaponLoopAnim,false,-1);
        } else {
            player.animation.play(Constants.playerConstants.jumpLoopAnim(),false,-1);
        }

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        // Jumping drops a held enemy, and the shared static is cleared so the grab state and
        // others see no grab.
        if (PlayerStateGrab.grabbedObject != null) {
            PlayerStateGrab.grabbedObject.onReleasedByPlayer();
        }

        PlayerStateGrab.grabbedObject = null;

        // Reset on each entry because the same instance serves every jump.
        wasAirborne = false;
        player.isOnGround = false;
        player.canJump = false;

        // A boost multiplies the launch by 1.2; with jump speed 10 that is -12 instead of -10.
        player.velocity.y = player.boostedJump ? -player.jumpSpeed * 1.2f : -player.jumpSpeed;

        if (((PlayerBeatEmUp) player).heldWeapon != null){
            player.animation.play(Constants.playerConstants.jumpWeaponStartAnim,false,1);
        } else{
            player.animation.play(Constants.playerConstants.jumpStartAnim(),false,1);
        }

        if (player.boostedJump) {
            // Cleared after use, so only the next jump is boosted.
            player.boostedJump = false; // consume boost
        }

        if (BoosterManager.isActivated(BoosterManager.magicJumpId)) {
            VFX.createVFX(PlatformService.stringToId("playerJump_magicJump"), player.effectPoint.getX(), player.effectPoint.getY(), false, 1, 0f, player.effectPoint.getRotation(), true, player);
        } else {
            VFX.createVFX(PlatformService.stringToId("playerJump"), player.effectPoint.getX(), player.effectPoint.getY(), false, 1, 0f, player.effectPoint.getRotation(), true, player);
        }

        if (BoosterManager.isActivated(BoosterManager.magicJumpId)) {
            // The immunity lasts until onExit, which sets it from shouldBeImmune.
            player.isImmune = true;
        }

    }

    @Override
    public void onExit(PlayerState nextState) {
        player.isImmune = player.shouldBeImmune();
    }

    @Override
    public PlayerState resolveNextState() {
        super.resolveNextState();

        if (!wasAirborne && !player.isUpHeld) {
            wasAirborne = true;
        }

        return nextJumpState();
    }

    public PlayerState nextJumpState(){

        // Landing is checked first, so touching ground always wins over a kick; state 8 is land.
        if (player.isOnGround){
            return player.stateManager.getState(8);
        } else if(player.isDownHeld && player.velocity.y > -8){
            return player.stateManager.getState(13);
        } else if (player.isUpHeld && player.velocity.y>-player.jumpSpeed*0.65f && wasAirborne){
            return player.stateManager.getState(19);
        }
        return null;
    }
}
