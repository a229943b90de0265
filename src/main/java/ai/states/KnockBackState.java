/*
 * Pushes the enemy backward after a shield hit. Entry plays a one-shot knock-back clip and sets a
 * target speed opposite to its facing. Animation events 21 and 22 switch whether it may slide, and
 * once the clip ends it picks a follow-up state by attack range.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import util.GameUtils;

public class KnockBackState extends MovementState
{
    public boolean recoveredFromHit;
    public boolean stunned;

    public KnockBackState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority) {
        super(entity, stateMachine, priority);
    }

    @Override
    public void onEnter(AiState previousState)
    {
        // Starts stunned, so update does not slide until event 21 clears it; e.g. facingDirection
        // 1 gives a target speed of -3.
        this.stunned = true;
        recoveredFromHit = false;
        entity.animation.play(GameUtils.getAnimationId("shieldKnockBack"), true, 1);
        setTargetSpeed(3 * -entity.facingDirection);
    }

    @Override
    public void onExit(AiState nextState) {}

    @Override
    public void onAnimationEnd(int animationId) {
        this.recoveredFromHit = true;
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue)
    {
        if (eventId == 21) {
            this.stunned = false;
        } else if (eventId == 22) {
            entity.stop();
            this.stunned = true;
        }
    }

    @Override
    public AiState update()
    {
        // Slides only after event 21 clears stunned and before event 22 sets it again, and never
        // while nearWall is set.
        if(!stunned && !entity.nearWall) moveStep(false);

        return nextState();
    }

    public AiState nextState()
    {
        if (recoveredFromHit)
        {
            if(entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            }

            if(entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            }

            if(entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            }

            return context.getStateForMode(1);
        }

        // While the clip is still running, an airborne enemy switches to the mode 19 state;
        // otherwise null keeps the knock-back going.
        if (!entity.isOnGround) return context.getStateForMode(19);

        return null;
    }
}
