/*
 * Throws the player back after a down kick. Entry shakes the camera, plays the knock-back
 * animation, sets vertical velocity to negative half the jump speed, stops the player and grants
 * immunity while the magic jump booster is active. Movement input is ignored, and the player moves
 * away from the facing direction at 0.8 times run speed, e.g. 80 for a run speed of 100.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateDownKickKnockBack extends PlayerStateMoveAbstract {

    public boolean knockBackActive = false;

    public PlayerStateDownKickKnockBack(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
    }

    @Override
    public void onAnimationComplete(int id) {
        // Only after this flag is set can an airborne player switch to state 12; landing moves to
        // state 8 at any time.
        knockBackActive = true;
    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        knockBackActive = false;
        CameraController.shake(100, 50.0f, 50);

        if (((PlayerBeatEmUp) player).heldWeapon != null)
        {
            player.animation.playAnimation(Constants.playerConstants.downKickKnockBackWeapon, false, 1);
        }
        else
        {

            player.animation.playAnimation(Constants.playerConstants.downKickKnockBack, false, 1);
        }
        player.velocity.y = -Player.jumpSpeed * 0.5f;
        player.stop();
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
        if (!player.isOnGround && knockBackActive) return manager.getState(12);
        if (player.isOnGround) return manager.getState(8);
        return null;
    }

    @Override
    public void readMovementInput() {
    }


    @Override
    public void updateHorizontalMovement(boolean isAccelerationPlayer) {
        // currentSpeed is turned into horizontal velocity by computeVelocity, and the position
        // then moves by velocity times moving direction times deltaTime.
        if (GameManager.currentView instanceof ViewGameplay) {
            player.velocity.x = computeVelocity(currentSpeed);
        } else {
            // outside gameplay the knock back stops at the left map bound
            if (player.position.x > player.entityMapInfo.bounds[0])
                player.velocity.x = computeVelocity(currentSpeed);
            else {
                player.stop();
                currentSpeed = 0;
            }
        }

        player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
    }

    @Override
    public void setMovementSpeed() {
        currentSpeed = Player.runSpeed * 0.8f;
        player.movingDirection = -player.facingDirection;
    }

    @Override
    public void updateAirMovement() {

    }

    @Override
    public void onExit(PlayerState nextState) {
        // Immunity granted by the magic jump booster ends here and is reset to the player's
        // default.
        player.isImmune = player.isImmuneByDefault();
    }


}
