/*
 * Walks the enemy between a left and a right bound, pausing on a stand clip at each end and
 * reversing after that clip. When patrolRange is zero it instead stands and faces the player. The
 * bounds come from the nearest camera's swingLink extents when a mode 14 state exists or the enemy
 * is on a different ground tile than the cached one; otherwise they are homePosition ±
 * patrolRange. update detects the edge, onAnimationEnd sets turnRequested, and the next update
 * flips facing and resumes walking. nextState leaves when the enemy strays too far from home or
 * the player enters an attack range.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import collision.SwingLink;
import com.taltavik.gamemanager.GameScene;
import util.GameUtils;

/**
 * PatrolState — Enemy walks across a defined horizontal zone, turning around
 * when it reaches a wall or ledge. Plays the walk animation automatically.
 *
 * Controlled by the entity's patrolRange:
 *   - If patrolRange is 0 → enemy stands still (a stand animation plays)
 *   - Otherwise → enemy patrols around its home position ±patrolRange
 */
public class PatrolState extends MovementState
{
    /**
     * World x bounds of the patrol; e.g. home x 100 and range 50 give 50 and 150.
     */
    public float minX = 0;
    public float maxX = 0;

    /**
     * Cached only while null and never reassigned here, so later entries compare against the first
     * camera found.
     */
    public SwingLink lastGroundTile;
    /**
     * While true, the distance-from-home exit in nextState is skipped; nothing in this class
     * clears it outside onEnter.
     */
    public boolean wallAhead = false;

    public boolean turnRequested; // set when the current animation finishes
    public boolean reachedEdge;



    public PatrolState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int priority)
    {
        super(entity, stateMachine, priority);
    }

    @Override
    public void onEnter(AiState previousState)
    {
        turnRequested = false;
        reachedEdge   = false;
        wallAhead     = false;

        if (entity.patrolRange == 0) {
            if (entity.heldWeapon != null) {
                entity.animation.play(GameUtils.getAnimationId("weapon_stand"), true, 1);
            } else {
                entity.animation.play((Integer) entity.standAnims.pick(), true, 1);
            }
        } else {
            if (entity.heldWeapon != null) {
                entity.animation.play(GameUtils.getAnimationId("weapon_walk_foward"), true, -1);
            } else {
                entity.animation.play(GameUtils.getAnimationId("walk_foward"), true, -1);
            }
        }
        if (lastGroundTile == null)
        {
            lastGroundTile = GameScene.getInstance().
                    findNearestCamera(entity.position.x, entity.position.y).swingLink;
        }
        // Camera bounds apply when a mode 14 state exists or the enemy now stands on a different
        // swingLink than the cached one.
        SwingLink currCamera = GameScene.getInstance().findNearestCamera(entity.position.x, entity.position.y).swingLink;
        if (context != null && context.getStateForMode(14) != null || isNewGroundTile(currCamera))
        {
            wallAhead = true;
            minX = currCamera.leftX;
            maxX = currCamera.rightX;
        }
        else
        {
            minX = entity.homePosition.x - entity.patrolRange;
            maxX = entity.homePosition.x + entity.patrolRange;
        }
        // Starts walking toward the facing side at movementSpeed.
        setTargetSpeed(entity.facingDirection * entity.movementSpeed);
    }

    @Override
    public void onExit(AiState nextState) {}

    @Override
    public void onAnimationEnd(int animId) {
        turnRequested = true;
        // With zero range, each stand clip end picks another random stand variant; turnRequested
        // is still set, but update ignores it on that branch.
        if (entity.patrolRange == 0) {
            entity.animation.play((Integer) entity.standAnims.pick(), true, 1);
        }
    }

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue) {}


    @Override
    public AiState update()
    {
        super.update();

        if (entity.patrolRange == 0)
        {
            setTargetSpeed(0);
            entity.faceTowardPlayer();
        }
        else
        {
            // Only parented enemies recompute their bounds every frame, switching between camera
            // and home bounds as the mode 14 state appears or disappears.
            if (entity.parent != null)
            {
                if (context != null && context.getStateForMode(14) != null)
                {
                    wallAhead = true;
                    SwingLink currCamera = GameScene.getInstance().findNearestCamera(entity.position.x, entity.position.y).swingLink;
                    minX = currCamera.leftX;
                    maxX = currCamera.rightX;
                }
                else {
                    minX = entity.homePosition.x - entity.patrolRange;
                    maxX = entity.homePosition.x + entity.patrolRange;
                }
            }
            // skip this block if there's no need for turning
            if ((
                    entity.position.x <= minX &&
                       (entity.velocity.x * entity.movingDirection) < 0 ||
                    entity.position.x >= maxX &&
                       (entity.velocity.x * entity.movingDirection) > 0 ||
                    !entity.hasGroundAhead || !entity.canMoveForward
            ) && !reachedEdge)
            {
                // Reached past minX while moving one way, past maxX while moving the other way, or
                // when blocked by a ledge or wall. reachedEdge makes this fire once per edge until
                // the turn completes.
                reachedEdge = true;

                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_stand"), false, 1);
                } else {
                    entity.animation.play((Integer) entity.standAnims.pick(), false, 1);
                }
                // The stand clip plays once without reset, and its end sets turnRequested.
                setTargetSpeed(0);
            }

            // After the pause clip ends, facing flips and the walk resumes; e.g. facingDirection 1
            // becomes -1 with target speed -movementSpeed.
            if (turnRequested)
            {
                if (entity.heldWeapon != null) {
                    entity.animation.play(GameUtils.getAnimationId("weapon_walk_foward"), false, -1);
                } else {
                    entity.animation.play(GameUtils.getAnimationId("walk_foward"), false, -1);
                }
                turnRequested = false;
                reachedEdge = false;
                entity.facingDirection *= -1;
                setTargetSpeed(entity.facingDirection * entity.movementSpeed);
            }
        }

        return nextState();
    }

    public AiState nextState() {
        // Leave patrol when the enemy has strayed too far from its home position
        boolean grounded = (entity.isOnGround || entity.isFlying);
        // The threshold is at least 10; e.g. range 50 allows 60 from home, and range 5 allows 10.
        // It is skipped while falling without flying and whenever camera bounds set wallAhead.
        if (grounded && Math.abs(
                    entity.position.x -
                    entity.homePosition.x)
                > Math.max(10, (entity.patrolRange * 1.2f)
        ) && !wallAhead)
        {
            return context.getStateForMode(6);
        }

        // Transition if the player is in shoot range
        if(entity.canAttack(entity.shootRange, 2))
        {
            return context.getActiveState();
        }

        // Transition to MeleeAttack if in range
        if(entity.canAttack(entity.attackRange, 0))
        {
            return entity.nextAttackState();
        }

        // Transition to charge attack
        if(entity.canAttack(entity.chargeRange, 1))
        {
            return entity.nextChargeState();
        }

        return null; // continue patrolling
    }

    public final boolean isNewGroundTile(SwingLink currCamera)
    {
        // A null camera counts as the same tile, so it never triggers camera bounds.
        if (currCamera != null) return !currCamera.equals(lastGroundTile);
        return false;
    }
}
