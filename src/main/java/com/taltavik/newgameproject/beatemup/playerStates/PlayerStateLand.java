/*
 * Plays a landing and then hands control back. Entry plays a landing sound, then picks a standing
 * or running landing effect and animation by horizontal velocity and whether a weapon is held.
 * Each frame the animation is swapped to match the current velocity while keeping its relative
 * progress, so the landing does not restart. Once any animation ends, the next state is shoot if a
 * shot is queued with a power-up and no direction held, otherwise stand or run.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.PlatformService;

public class PlayerStateLand extends PlayerStateMoveAbstract {
    public boolean landFinished = false;



    public PlayerStateLand(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEnd(int animationEnd) {
        landFinished = true;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        SoundManager.playEffect(228, false);

        landFinished = false;

        // Only exactly zero horizontal velocity counts as a standing landing.
        if (player.velocity.x == 0f){
            VFX.createVFX(PlatformService.stringToId("playerLand"), player.effectPoint.getX(), player.effectPoint.getY(), false, 1, 0f, player.effectPoint.getRotation(), true, player);
            if (((PlayerBeatEmUp) player).heldWeapon != null){
                player.animation.play(Constants.playerConstants.landWeaponAnim, false, 1);
            } else {
                player.animation.play(Constants.playerConstants.landAnim, false, 1);
            }

        } else {
            VFX.createVFX(PlatformService.stringToId("playerLandRun"), player.effectPoint.getX(), player.effectPoint.getY(), false, 1, 0f, player.effectPoint.getRotation(), true, player);
            if (((PlayerBeatEmUp) player).heldWeapon != null){
                player.animation.play(Constants.playerConstants.landWeaponRunAnim, false, 1);
            } else {
                player.animation.play(Constants.playerConstants.landRunAnim, false, 1);
            }
        }


    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState resolveNextState() {
        super.resolveNextState();

        // Runs every update, so the animation is replayed each frame; playAnimationKeepProgress
        // keeps it from jumping back to its start.
        if (player.velocity.x !=0){
            if (((PlayerBeatEmUp) player).heldWeapon != null){
                playAnimationKeepProgress(Constants.playerConstants.landWeaponRunAnim, 1);
            } else {
                playAnimationKeepProgress(Constants.playerConstants.landRunAnim, 1);
            }
        } else {
            if (((PlayerBeatEmUp) player).heldWeapon != null){
                playAnimationKeepProgress(Constants.playerConstants.landWeaponAnim, 1);
            } else {
                playAnimationKeepProgress(Constants.playerConstants.landAnim, 1);
            }

        }

        return  nextLandState();
    }



    public PlayerState nextLandState() {
        if (landFinished){
            // Shoot (state 18) needs no direction held, a queued fire and an active power-up.
            if (!player.isLeftHeld && !player.isRightHeld && player.hasFireQueued && ((PlayerBeatEmUp) player).activePowerUp != null){
                return manager.getState(18);
            }
            return manager.getStandOrRunState();
        }
        return null;
    }



    /**
     * Rescales track time so the same fraction of the animation is shown. For example, 0.2 into a
     * 0.4-long animation becomes 0.25 into a 0.5-long one. The old duration and time are read
     * before play because play replaces the track.
     */
    public void playAnimationKeepProgress(int animation, int trackIndex) {
        float  previousTime = player.animation.skeletonWrapper.getTrackDuration();
        float currentTime = player.animation.skeletonWrapper.getTrackTime();

        player.animation.play(animation, false, trackIndex);
        float newAnimationtotalTime = player.animation.skeletonWrapper.getTrackDuration();

        float newAnimationProgress = currentTime * (newAnimationtotalTime / previousTime);

        player.animation.skeletonWrapper.setTrackTime(newAnimationProgress);
    }

}
