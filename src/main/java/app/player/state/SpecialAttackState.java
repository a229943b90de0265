/*
 * Runs the player's special attack as a three-part animation named after the current combo: Start,
 * then Loop, then End. Entry looks up the three ids, resets the flags and timers, stops the owner
 * and spawns a start effect for the current skin. When Start completes, the main effect is spawned
 * and attackFired is set; the next getNextState call then plays End once, sets immunity and
 * removes the effect. When End completes, endAnimDone is set and chooseNextState returns the
 * grounded state.
 */
package app.player.state;

import app.booster.PlayerCharacter;
import app.camera.Camera2;
import app.effects.TutorialManager;
import app.gameplay.ActionState;
import app.gameplay.ChildEntity;
import app.gameplay.GameProgress;
import app.gameplay.MovementState;
import util.GameUtils;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;

public class SpecialAttackState extends MovementState
{
    public boolean endAnimDone;   // True when End animation finishes
    public boolean attackFired;   // True when Start animation finishes
    public boolean cooldownOver;   // True when cooldown timer expirers
    public boolean exited;        // Guard so the End animation is triggered only once

    public float gravity = 1;     // Lerp rate toward a non-zero target speed
    public float airDrag = 1;     // Rate used to slow down when the target speed is zero

    public FrameTimer warmupTimer;
    public FrameTimer cooldownTimer;     // Cooldown timer (1.5s)

    // === Animation IDs ===
    public int startAnimId;
    public int loopAnimId;
    public int endAnimId;

    public AdditiveVFX specialVfx;

    public SpecialAttackState(ChildEntity owner, PlayerStateMachine body, int stateId)
    {
        super(owner, body, stateId);

        // Initialize warmup (0.5s) and cooldown (1.5s) timers
        warmupTimer = new FrameTimer(0.5f);
        cooldownTimer = new FrameTimer(1.5f);
    }

    // === Triggered on animation completion ===
    @Override
    public void onAnimationComplete(int animId)
    {
        if(animId == endAnimId)
            endAnimDone = true;
        else if(animId == startAnimId)
        {
            // The effect id is the current skin plus "_specialAttack", and facingDirection == -1
            // is passed as a flag. This call passes -1 where the start effect in onEnter passes 1.
            int vfxAnimId = GameUtils.getAnimationId(GameProgress.getCurrentSkin() + "_specialAttack");
            specialVfx = AdditiveVFX.createAdditiveVFX(vfxAnimId, owner.spawnPosition.getX(), owner.spawnPosition.getY(), true, -1, 0, owner.spawnPosition.getZ(), owner, owner.facingDirection == -1, 0);
            if (specialVfx != null)
            {
                GameScene.getInstance().addResettable(specialVfx);
                GameScene.entityMap.put(specialVfx.name, specialVfx);
            }

            if (TutorialManager.getInstance().hasTarget())
            {
                owner.triggerTutorialHint();
            }

            // Setting attackFired here lets the next getNextState call replace Loop with End.
            attackFired = true;
            owner.animation.setAnimation(loopAnimId, false, -1); // Transition to loop

        }
    }

    // === Triggered on animation event ===
    @Override
    public void onEvent(int eventId, float trackFrame, String as3EventId)
    {
        // Event 13 passes facingDirection * 30 to setDirection, for example -30 when
        // facingDirection is -1. Event 14 sets speed to zero, and any other id is ignored.
        if(eventId == 13)
            setDirection(owner.facingDirection * 30);
        else if(eventId == 14)
            speed = 0;
    }
    @Override
    public void onEnter(ActionState prevState)
    {
        String comboName = ((PlayerCharacter) owner).getCurrentComboName();

        // Initialize animation IDs
        startAnimId = GameUtils.getAnimationId(comboName + "Start");
        loopAnimId = GameUtils.getAnimationId(comboName + "Loop");
        endAnimId = GameUtils.getAnimationId(comboName + "End");

        // Flags are reset before the animation starts, because they are instance fields that keep
        // their values from a previous use of this state.
        resetFlags();

        owner.stop();
        warmupTimer.restart();
        cooldownTimer.restart();
        setDirection(0);

        owner.animation.setAnimation(startAnimId, false, 1);

        int vfxAnimId = GameUtils.getAnimationId(GameProgress.getCurrentSkin() + "_specialAttackStart");
        specialVfx = AdditiveVFX.createAdditiveVFX(vfxAnimId, owner.spawnPosition.getX(), owner.spawnPosition.getY(), true, 1, 0, owner.spawnPosition.getZ(), owner, owner.facingDirection == -1, 0);
        if (specialVfx != null)
        {
            GameScene.getInstance().addResettable(specialVfx);
            GameScene.entityMap.put(specialVfx.name, specialVfx);
        }

    }

    @Override
    public void onExit(ActionState nextState)
    {
        owner.isImmune = owner.computeImmune();

        // Removes the effect only if End has not already done so, for example when the state is
        // left before the Start animation completes.
        if(specialVfx != null)
        {
            specialVfx.animation.clearTrack(1);
            specialVfx.setRemove(true);
            specialVfx = null;
        }

        ((PlayerCharacter) owner).clearHitTargets();
    }

    @Override
    public ActionState getNextState()
    {
        super.getNextState();

        // === Handle cooldown timer ===
        if(cooldownTimer.tick())
            cooldownOver = true;

        // === Trigger End anim once after the Start anim completes ===
        if(!owner.isKnockedDown && attackFired & !endAnimDone&& !exited)
        {
            // exited guards this block, so End starts once per visit; resetFlags clears the guard
            // on the next entry. The immunity set here lasts until onExit recomputes it.
            exited = true;
            owner.isImmune = true;

            if(specialVfx != null)
            {
                specialVfx.animation.clearTrack(1);
                specialVfx.setRemove(true);
                specialVfx = null;
            }

            SoundManager.playRandomPlayerSound();
            owner.animation.setAnimation(endAnimId, false, 1);
        }

        // The camera shakes on every update in which shouldShake is set, for as long as the state
        // runs.
        if (owner.shouldShake)
            Camera2.shake(200, 100, 50);

        return chooseNextState();
    }

    @Override
    public float computeVelocity(float targetAngle)
    {
        // A zero target decays velocity.x toward zero using airDrag; any other target is lerped
        // toward using gravity.
        if(targetAngle == 0)
            return GeometryUtils.decayToZero(owner.velocity.x, airDrag);
        else
            return GeometryUtils.lerp(owner.velocity.x, targetAngle, gravity);
    }

    /**
     * These empty overrides keep the MovementState versions of the hooks from running during the
     * attack.
     */
    @Override
    public void turnAtEdges() { }
    @Override
    public void updateSpeedFromStats() {  }
    @Override
    public void stopMoving()      {  }

    public ActionState chooseNextState()
    {
        // Both branches come down to one test: the grounded state once endAnimDone is set,
        // otherwise null, whether or not the owner is knocked down.
        if(owner.isKnockedDown || !attackFired)
        {
            if(endAnimDone)
                return body.getGroundedState();
        }
        else
        {
            if(endAnimDone)
                return body.getGroundedState();
        }
        return null;
    }

    // === Reset internal flags ===
    public final void resetFlags()
    {
        exited = false;
        endAnimDone = false;
        attackFired = false;
        cooldownOver = false;
    }
}
