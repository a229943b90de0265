/*
 * Drives a shield dash toward the x position the player held on entry. Coming from a priority 1
 * state, an exclamation or calling clip plays first. Movement runs only once chargeStarted is
 * true. The dash ends when the enemy passes startX, reaches a ledge or wall, or
 * setStopRequested(true) is called; an end clip then plays and its completion sets dashFinished.
 * nextState then chooses the follow-up by attack range.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import util.GameUtils;

public class ShieldDashState extends MovementState
{
    /**
     * Player x captured on entry; the dash target stays fixed even if the player moves afterward.
     */
    public float startX = 0;
    public boolean chargeStarted = false;
    public float friction = 0.05f;

    public boolean stopRequested;
    public boolean dashEnding;
    public boolean dashFinished;

    public ShieldDashState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority) {
        super(entity, stateMachine, priority);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onEnter(AiState previousState) {
        stopRequested = false;
        dashEnding    = false;
        dashFinished  = false;

        if (previousState.priority == 1) {
           // Play a surprised or calling animation before charging
            chargeStarted = false;
            // A roll below 80 picks the exclamation clip, otherwise a calling clip; the non-weapon
            // calling clip gets a random numbered suffix.
            if (GameUtils.randomInt(1, 101) < 80) {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_stand_exclamationMark1"), false, 1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("stand_exclamationMark1"), false, 1);
                }
            } else {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_taunt_calling"), false, 1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("taunt_calling"+GameUtils.randomInt(1, 4)), false, 1);
                }
            }
        } else {
            chargeStarted = true;
            entity.animation.play(GameUtils.getAnimationId("shieldDashCharge"), false, -1);
        }

        startX = GameplayView.levelWorld.getPlayer().position.x; // Current player position;
        setTargetSpeed(entity.facingDirection * entity.dashSpeed);
    }

    @Override
    public void onExit(AiState nextState) {
        entity.clearImpactFlag();
    }


    // ── Per-frame ─────────────────────────────────────────────────────────────

    @Override
    public AiState update()
    {
        // Until the charge clip starts, movement is skipped, so the enemy holds still through the
        // intro clip.
        if (chargeStarted) {
            super.update();
        }

        // dashEnding makes the end clip start only once; a pending stop request is cleared when it
        // is consumed.
        if ((isDashOver() || stopRequested) && !dashEnding) {
            if (stopRequested) setStopRequested(false);

            setTargetSpeed(0);
            dashEnding = true;
            entity.animation.play(GameUtils.getAnimationId("shieldDashEnd"), false, 1);
        }

        return nextState();
    }

    @Override
    public float computeVelocity(float targetSpeed)
    {
        // A zero target eases velocity toward zero; otherwise velocity blends toward the target
        // using friction as the factor.
        if (targetSpeed == 0) {
            return GeometryUtils.decayToZero(entity.velocity.x, friction);
        } else {
            return GeometryUtils.lerp(entity.velocity.x, targetSpeed, friction);
        }
    }

    @Override
    public void moveStep(boolean checkEdge)
    {
        // velocity.x is a speed along movingDirection; e.g. speed 4, direction -1 and deltaTime
        // 0.5 move x by -2.
        entity.velocity.x = computeVelocity(targetSpeed);

        // With checkEdge false, the enemy moves even when blocked or at a ledge.
        if ((entity.canMoveForward && entity.hasGroundAhead) || !checkEdge)
        {
            entity.position.x += entity.velocity.x * entity.movingDirection * entity.deltaTime;
        }
        // update movingDirection with protection
        entity.movingDirection = GeometryUtils.signOrDefault(entity.velocity.x * entity.movingDirection, entity.movingDirection);
    }

    @Override
    public void onAnimationEnd(int animationId) {
        // Any other clip end is taken as the intro clip finishing, so charging begins; if the
        // charge clip itself ends, it is replayed.
        if (animationId == GameUtils.getAnimationId("shieldDashEnd")) {
            dashFinished = true;
        } else {
            chargeStarted = true;
            entity.animation.play(GameUtils.getAnimationId("shieldDashCharge"), false, -1);
        }
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue) {}


    // ── Transitions ───────────────────────────────────────────────────────────

    public AiState nextState()
    {
        if (dashFinished)
        {
            if(entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            }

            if (entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            }

            if (!(entity.canAttack(entity.chargeRange, 1))) {
               // Out of charge range goes to the mode 5 state.
               return context.getStateForMode(5);
            }

            if (entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            }

            return context.getStateForMode(7);
        }
        return null;
    }


    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean isDashOver() {
        // E.g. moving -1 from x 500 toward startX 300 ends once x <= 300; a movingDirection of 0
        // ends only at a ledge or wall.
        return ((entity.movingDirection == -1 && entity.position.x <= startX) || (entity.movingDirection == 1 && entity.position.x >= startX) || !entity.hasGroundAhead || !entity.canMoveForward);
    }

    public void setStopRequested(boolean stopRequested)
    {
        this.stopRequested = stopRequested;
    }
}
