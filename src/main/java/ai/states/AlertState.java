/*
 * Drives an enemy that has noticed the player. It plays a one-shot intro clip or starts charging
 * at once, then moves along its facing direction toward the player's x position captured at entry.
 * Once charging, it hands off to a shoot, melee, charge or mode lookup. onAnimationEnd switches to
 * the charge clip and sets alerted. Until alerted is set, update neither moves the enemy nor
 * returns a transition.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConstants;
import util.GameUtils;

public class AlertState extends MovementState {

    /**
     * Player x captured once in onEnter; hasReachedPatrolEnd uses it as the stopping point, so the
     * charge does not follow later player movement.
     */
    public float lastPlayerX = 0f;
    /**
     * False while the intro clip plays; gates both the movement step in update and every
     * transition in chooseNextState.
     */
    public boolean alerted = false;
    /**
     * Blend rate passed to the GeometryUtils calls in computeVelocity.
     */
    public float lerpRate = 0.05f;

    public AlertState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }
    
    @Override
    public void onAnimationEnd(int animationID) {
        // The animation id is not checked, so the end of any clip starts the looping charge and
        // enables movement.
        alerted = true;
        entity.animation.setAnimation(GameUtils.stringToId("charge"), false, -1);
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
    }

    @Override
    public void onEnter(AiState previous) {
        // Only a previous state with priority 1 gets the intro clip; any other previous state
        // starts the charge clip with alerted already true.
        if (previous.priority == 1) {
            alerted = false;
            // Most entries show the exclamation clip. The rest play a taunt, picking a numbered
            // variant when unarmed.
            if (GameUtils.randomInt(1, 101) < 90) {
                if (entity.heldWeapon != null)
                    entity.animation.setAnimation(GameUtils.stringToId("weapon_stand_exclamationMark1"), false, 1);
                else 
                    entity.animation.setAnimation(GameUtils.stringToId("stand_exclamationMark1"), false, 1);
            } else {
                if (entity.heldWeapon != null)
                    entity.animation.setAnimation(GameUtils.stringToId("weapon_taunt_calling"), false, 1);
                else
                    entity.animation.setAnimation(GameUtils.stringToId("taunt_calling" + GameUtils.randomInt(1, 4)), false, 1);
            }
        } else {
            alerted = true;
            if (entity.heldWeapon != null)
                entity.animation.setAnimation(GameConstants.BruteStateIds.weaponChargeId, false, -1);
            else
                entity.animation.setAnimation(GameConstants.BruteStateIds.chargeId, false, -1);
        }
        lastPlayerX = GameplayView.levelWorld.getPlayer().position.x;
        // facingDirection is not recomputed here, so the charge runs in whatever direction the
        // enemy already faces.
        setTargetSpeed(entity.facingDirection * entity.chargeSpeed);
    }

    @Override
    public void onExit(AiState next) {
    }

    @Override
    public AiState update() {
        if (alerted) {
            super.update();
        }
        return chooseNextState();
    }

    @Override
    public float computeVelocity(float raw) {
        if (raw == 0f) {
            // A zero request decays the current x velocity instead of zeroing it, so the enemy
            // eases to a halt.
            return GeometryUtils.decayToZero(entity.velocity.x, lerpRate);
        } else
            return GeometryUtils.lerp(entity.velocity.x, raw, lerpRate);
    }

    public AiState chooseNextState() {
        if (alerted) {
            // Shoot range (type 2) is tested before melee range (type 0), so when both pass,
            // getActiveState() is returned.
            if (entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            } else if (entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            }
            // At the end point but outside charge range this goes to mode 5. Inside charge range,
            // a charge state is chosen only when there is no ground ahead and forward movement is
            // blocked; otherwise mode 7.
            if (hasReachedPatrolEnd())
            {
                if(!entity.canAttack(entity.chargeRange, 1)) {
                    return context.getStateForMode(5);
                }
            }
            if (hasReachedPatrolEnd()) {
                if(entity.canAttack(entity.chargeRange, 1)) {
                    if (!entity.hasGroundAhead && !entity.canMoveForward) {
                        return entity.nextChargeState();
                    }
                }
                return context.getStateForMode(7);
            }
        }
        return null;
    }

    public final boolean hasReachedPatrolEnd() {
        // Example: moving left (-1) from x=400 toward lastPlayerX=250, this becomes true at
        // x<=250. It is also true at once when ground ahead ends or forward movement is blocked.
        return entity.movingDirection == -1 && entity.position.x <= lastPlayerX
            || entity.movingDirection == 1 && entity.position.x >= lastPlayerX
            || !entity.hasGroundAhead
            || !entity.canMoveForward;
    }
    
}
