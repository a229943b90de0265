/*
 * Makes the enemy strafe back and forth while facing the player, walking backward or forward
 * depending on whether its direction matches its facing. A walk timer bounds the pacing time and a
 * randomised turn timer schedules reversals. Touching the player while moving toward it, or being
 * blocked by a wall or ledge, forces an immediate turn. Timer-driven turns are deferred to the end
 * of the current walk clip through turnPending. nextState leaves once the walk time has elapsed
 * and a clip has ended since then, or once the turn count exceeds maxTurns.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import util.GameUtils;

public class PacingState extends MovementState
{
    /**
     * Set in onAnimationEnd only after walkTimer has stopped, so leaving always waits for a clip
     * boundary.
     */
    public boolean  waitedEnough;
    public FrameTimer walkTimer = new FrameTimer(2.4f);

    public int direction = 0;
    public float friction = 0.05f;

    /**
     * Re-rolled to a random duration between 0.7 and 1 on every turn.
     */
    public FrameTimer turnTimer   = new FrameTimer(GameUtils.randomFloat(0.7f, 1f));
    public int        maxTurns    = 3;
    public int        turnCount   = 0;
    public boolean     turnPending;

    public PacingState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority) {
        super(entity, stateMachine, priority);
    }

    @Override
    public void onEnter(AiState previousState)
    {
        waitedEnough = false;
        turnCount = 0;
        walkTimer.restart();
        // Starts moving away from the facing side, so the first clip is the backward walk; e.g.
        // facing 1 gives direction -1 and target speed -strafeSpeed.
        direction = -entity.facingDirection;
        entity.stop();
        setTargetSpeed(direction * entity.strafeSpeed);

        turnTimer.restart();

        // Cross-fades in both directions, so swapping between the forward and backward walk blends
        // instead of snapping.
        entity.animation.spineSkeleton.setMix("walk_backward", "walk_foward", 0.1f);
        entity.animation.spineSkeleton.setMix("walk_foward", "walk_backward", 0.1f);

        playWalkAnimation(true);
        entity.animation.advance(1);
    }

    @Override
    public void onExit(AiState nextState) {}

    @Override
    public void onAnimationEnd(int animId) {
        // A turn scheduled by the turn timer waits until here, so the reversal lines up with the
        // end of a walk clip.
        if (turnPending)
        {
            turnPending = false;
            turnAround();
        }
        playWalkAnimation(true);
        if (!walkTimer.isRunning())
        {
            waitedEnough = true;
        }
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue) {}

    @Override
    public AiState update()
    {
        super.update();

        // Facing is refreshed first, so the clip chosen next matches the side the player is now
        // on.
        entity.faceTowardPlayer();
        playWalkAnimation(false);

        boolean canTurn = false;
        if(turnTimer.tick())
        {
            canTurn = true;
        }

        if (entity.isMovingTowardPlayer() && entity.touchingPlayerBody)
        {
            canTurn = true;
        }

        if (!entity.hasGroundAhead || !entity.canMoveForward)
        {
            canTurn = true;
        }

        // Stopping the turn timer keeps it from firing again while a turn is pending. The
        // player-contact and blocked cases cancel that wait and turn at once, restarting the walk
        // clip.
        if (canTurn)
        {
            turnTimer.stop();
            turnPending = true;

            boolean shouldCancel = false;
            if(entity.isMovingTowardPlayer() && entity.touchingPlayerBody)
            {
                shouldCancel = true;
            }
            if (!entity.hasGroundAhead || !entity.canMoveForward)
            {
                shouldCancel = true;
            }

            if (shouldCancel)
            {
                turnPending = false;
                turnAround();
                playWalkAnimation(true);
            }
        }

        // Stopping the timer once it elapses is what isRunning reports to onAnimationEnd and
        // nextState.
        if (walkTimer.tick())
        {
            walkTimer.stop();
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

    public final void turnAround()
    {
        // Each turn counts toward maxTurns; nextState needs turnCount > 3, so the fourth turn ends
        // pacing.
        turnCount++;
        turnTimer.resetWithDuration(GameUtils.randomFloat(0.7f, 1f));
        turnTimer.restart();
        direction = -direction;
        entity.stop();
        setTargetSpeed(direction * entity.strafeSpeed);
    }

    // Once the walk has finished or the turn limit is exceeded, pick the next state.
    public AiState nextState() {
        boolean doneMoving = !walkTimer.isRunning() && waitedEnough;
        boolean doneTurning  = turnCount > maxTurns;

        if (doneMoving || doneTurning)
        {
            if (entity.consumeMatchingState(this)) return this;
            // Transition if the player is in shoot range
            if(entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            }

            // When not moving toward the player and not flying, only a melee attack is tried.
            // Otherwise null keeps pacing, skipping the charge and mode 1 fallbacks.
            if (!entity.isMovingTowardPlayer())
            {
                if (!entity.isFlying)
                {
                    if (entity.canAttack(entity.attackRange, 0)) {
                        return entity.nextAttackState();
                    }
                    return null;
                }
            }

            if(entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            }

            return context.getStateForMode(1);
        }

        return null; // keep pacing
    }

    public final void playWalkAnimation(boolean doReset)
    {
        // A direction opposite to facing means stepping away from where the enemy faces, so the
        // backward clip plays; weapon holders use the weapon_ clips.
        if (direction != entity.facingDirection)
        {
            if (entity.heldWeapon != null) {
                entity.animation.play(GameUtils.getAnimationId("weapon_walk_backward"), doReset, 1);
            } else {
                entity.animation.play(GameUtils.getAnimationId("walk_backward"), doReset, 1);
            }
        } else
        {
            if (entity.heldWeapon != null) {
                entity.animation.play(GameUtils.getAnimationId("weapon_walk_foward"), doReset, 1);
            } else {
                entity.animation.play(GameUtils.getAnimationId("walk_foward"), doReset, 1);
            }
        }
    }
}
