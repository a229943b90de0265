/*
 * Walks an enemy toward entity.targetPoint along x. It first plays a standing clip, then a walk
 * clip once that clip ends. Every update re-aims facing and target speed at the target, then asks
 * chooseNextState for a transition. It can stop on arrival within 10 units, shoot, charge or melee
 * when in range, or go to mode 7 when forward movement is blocked or a wall is near.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import util.GameUtils;

public class ApproachState extends MovementState {

    /**
     * Set by onAnimationEnd; until then update keeps re-aiming but skips the movement step.
     */
    public boolean walking = false;

    public ApproachState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }
    
    @Override
    public void onAnimationEnd(int animationID) {
        walking = true;
        if (entity.heldWeapon != null)
            entity.animation.setAnimation(GameUtils.stringToId("weapon_walk_foward"), false, -1);
        else
            entity.animation.setAnimation(GameUtils.stringToId("walk_foward"), false, -1);
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
    }

    @Override
    public void onEnter(AiState previous) {
        walking = false;
        // The vertical gap to the player picks the standing clip; over 250 the question-mark
        // variant plays.
        float gap = GeometryUtils.gapBetween(entity.position.y, GameplayView.levelWorld.getPlayer().position.y);
        if (gap > 250)
        {
            if (entity.heldWeapon != null)
                entity.animation.setAnimation(GameUtils.stringToId("weapon_stand_questionMark1"), true, 1);
            else
                entity.animation.setAnimation(GameUtils.stringToId("stand_questionMark1"), true, 1);
        }
        else {
            if (entity.heldWeapon != null)
                entity.animation.setAnimation(GameUtils.stringToId("weapon_stand"), true, 1);
            else
                entity.animation.setAnimation((Integer) entity.standAnims.pickRandom() , true , 1);
        }
        // signum yields -1, 0 or 1; with the target exactly at the enemy's x the target speed
        // becomes 0.
        entity.facingDirection = (int) Math.signum(entity.targetPoint.x - entity.position.x);
        setTargetSpeed(entity.facingDirection * entity.movementSpeed);
    }

    @Override
    public void onExit(AiState next) {
    }
    
    @Override
    public AiState update() {
        if (walking)
            super.update();
        // Re-aimed each update so an overshoot reverses direction. Example: at x=120 with target
        // x=100, facing becomes -1 and speed becomes -movementSpeed.
        entity.facingDirection = (int) Math.signum(entity.targetPoint.x - entity.position.x);
        setTargetSpeed(entity.facingDirection * entity.movementSpeed);
        return chooseNextState();
    }

    public AiState chooseNextState() {
        // The arrival test runs before any range check, so within 10 units of the target the enemy
        // goes to mode 1 even if the player is in range. Range checks then run in shoot, charge,
        // melee order.
        if (entity.canMoveForward && !entity.nearWall) {
            // Close enough to the target point
            if (Math.abs(entity.position.x - entity.targetPoint.x) < 10f) {
                return context.getStateForMode(1);
            } else if (entity.canAttack(entity.shootRange, 2)) {
                    return context.getActiveState();
            } else if (entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            } else if (entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            }
        } else {
            // Blocked along the way
            return context.getStateForMode(7);
        }
        return null;
    }
}
