/*
 * Runs a hold-to-sustain special attack in three phases: a start animation, a loop kept while the
 * special input is held, and an end animation, with a visual effect placed at the player's effect
 * bone. onEnter derives the three animation ids from the combo animation name and spawns the start
 * effect. Completing the start animation swaps in the loop effect and the loop animation. update
 * plays the end animation once the input is released after the loop has begun, and completing that
 * animation lets getFollowUpState return stand or run. The boolean flags are reset on every entry
 * and track how far the sequence has got.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.PlatformService;

public class PlayerStateSpecialAttack extends PlayerStateMoveAbstract {

    @Override
    public void onEnter(PlayerState prevState) {
        // The suffixes Start, Loop and End are appended to the combo name, and each result is
        // converted to an id; onAnimationComplete compares finished animations against these ids.
        String baseAnimName = ((PlayerBeatEmUp)player).getComboAnimationName();
        startAnimation = PlatformService.convertStringToId(baseAnimName + "Start");
        loopAnimation = PlatformService.convertStringToId(baseAnimName + "Loop");
        endAnimation = PlatformService.convertStringToId(baseAnimName + "End");

        resetFlags();

        player.stop(); // freeze motion
        windupTimer.start();
        durationTimer.start();
        setMoveSpeed(0); // ensure no horizontal speed

        player.animation.setAnimation(startAnimation, false, 1);


        int id = PlatformService.convertStringToId(PlayerProfile.getSelectedCharacter() + "_specialAttackStart");

        // The effect id comes from the selected character name plus _specialAttackStart. The
        // effect is mirrored when the player faces -1 and is registered with the map only if
        // creation returned non-null.
        specialEffect = AdditiveVFX.createAdditiveVFX(id, player.effectBone.getWorldX(), player.effectBone.getWorldY(), true, 1, 0 ,player.effectBone.getWorldRotationX(), player, player.facingDirection == -1, 0);

        if (specialEffect != null) {
            PolygonMap.getInstance().addResetEntity(specialEffect);
            PolygonMap.entitiesByName.put(specialEffect.name, specialEffect);
        }

    }

    @Override
    public void onExit(PlayerState toState) {
        // Restores the immunity that the ending phase may have forced on.
        player.isImmune = player.getDefaultImmunity();
        // The effect gets one more cycle and is flagged for removal; the ending branch in update
        // may already have done this and nulled the field.
        if (specialEffect != null) {
            specialEffect.animation.setLoopCount(1);
            specialEffect.setRemove(true);
            specialEffect = null;
        }
        ((PlayerBeatEmUp)player).clearHitTargets();
    }

    @Override
    public PlayerState update() {
        super.update();
        // timeLimitReached is set once the duration timer, built with 1.5, expires.
        if(durationTimer.update())
            timeLimitReached =true;
        // Special input released during the loop: play the end animation once
        if (!player.specialAttackHeld && loopStarted & !endRequested & !endingStarted) {
            endingStarted = true;
            // The player stays immune for the whole end animation; onExit restores the default.
            player.isImmune = true;
            if (specialEffect != null) {
                specialEffect.animation.setLoopCount(1);
                specialEffect.setRemove(true);
                specialEffect = null;
            }
            SoundManager.playRandomPlayerHit();
            player.animation.setAnimation(endAnimation, false, 1);
        }
        // The camera shakes on any update where the player reports shouldShake.
        if(player.shouldShake)
            CameraController.shake(200, 100.0F, 50);
        return getFollowUpState();

    }

    @Override
    public float getHorizontalVelocity(float frames) {
        if (frames == 0) {
            return Utility.decelerate(player.velocity.x, stopDeceleration);
        } else {
            return Utility.accelerate(player.velocity.x, frames, moveAcceleration);
        }
    }


    /**
     * Jump, attack and shoot inputs all do nothing for the whole special attack.
     */
    @Override
    public void handleJumpInput() {

    }

    @Override
    public void handleAttackInput() {

    }

    @Override
    public void onAnimationComplete(int animationName) {
        // Completion of the end animation sets the exit flag; completion of the start animation
        // begins the loop phase.
        if (animationName == endAnimation) {
            endRequested = true;
        } else if (animationName == startAnimation) {
            int id = PlatformService.convertStringToId(PlayerProfile.getSelectedCharacter() + "_specialAttack");

            // The loop effect is created with -1 where the start effect used 1, and it replaces
            // the reference in specialEffect, so onExit and the ending branch remove this one.
            specialEffect = AdditiveVFX.createAdditiveVFX(id, player.effectBone.getWorldX(), player.effectBone.getWorldY(), true, -1, 0, player.effectBone.getWorldRotationX(), player, player.facingDirection == -1, 0);
            if (specialEffect != null) {
                PolygonMap.getInstance().addResetEntity(specialEffect);
                PolygonMap.entitiesByName.put(specialEffect.name, specialEffect);
            }
            // Tutorial progress is reported only while a tutorial is active.
            if(TutorialManager.getInstance().isActive())
                player.onTutorialSpecialAttack();
            loopStarted = true;
            player.animation.setAnimation(loopAnimation, false, -1);
        }
    }


    @Override
    public void onAnimationEvent(int currFrame, float trackId, String eventName) {
        // Frame 13 sets a speed of 30 in the facing direction and frame 14 zeroes moveSpeed
        // directly rather than through setMoveSpeed, whichever animation raised the event.
        if(currFrame==13)
            setMoveSpeed(30*player.facingDirection);
        else
        if(currFrame==14)
            moveSpeed=0;
    }


    @Override
    public void handleShootInput() {

    }

    /**
     * Both branches return stand or run only when endRequested is set, so the state ends only
     * after the end animation completes; otherwise null keeps it.
     */
    public PlayerState getFollowUpState() {
        if (!player.specialAttackHeld && loopStarted) {
            if(endRequested)
                return stateManager.getStandOrRunState();

        } else if (endRequested) {
            return stateManager.getStandOrRunState();
        }
        return null;
    }

    public PlayerStateSpecialAttack(Player player, PlayerStateManager stateManager, int playerStateID) {
        super(player, stateManager, playerStateID);
    }

    /**
     * Called from onEnter so each attack starts with every phase flag cleared.
     */
    public final void resetFlags() {
        endingStarted = false;
        endRequested = false;
        loopStarted = false;
        timeLimitReached = false;
    }

    public int startAnimation, loopAnimation, endAnimation;
    public float moveAcceleration = 1f, stopDeceleration = 1f;

    /**
     * windupTimer and durationTimer are both restarted in onEnter; only durationTimer is polled in
     * update.
     */
    public Timer windupTimer = new Timer(0.5f);
    public Timer durationTimer;
    public boolean timeLimitReached;

    public boolean endingStarted;
    public boolean loopStarted;
    public boolean endRequested;
    {
        durationTimer = new Timer(1.5f);
    }

    public AdditiveVFX specialEffect ;
}
