/*
 * Aims a laser at the player. After the start clip, shooting and hasLaser are set and fireAtTarget
 * runs every update while the enemy keeps facing the player. Two counters drive the exits:
 * elapsedTime counts every update, and sightTime counts consecutive updates where the ray missed.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import util.GameUtils;

public class ShootState extends AiState {

    /**
     * Both durations are multiplied by 60 to compare with the update counters: the defaults give
     * limits of 60 and 300 updates.
     */
    public float sightDuration = 1f;
    public float attackDuration = 5f;
    public boolean shooting = false;
    public int sightTime;
    public int elapsedTime;

    public ShootState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }
    
    @Override
    public void onAnimationEnd(int animationID) {
        shooting = true;
        entity.hasLaser = true;
        entity.animation.setAnimation(GameUtils.stringToId("shootTarget"), true, -1);
    }

    @Override
    public void onEvent(int eventID, float value, String data) {      
    }

    @Override
    public void onEnter(AiState previous) {
        shooting = false;
        entity.animation.setAnimation(GameUtils.stringToId("shootTargetStart"), true, 1);
    }

    @Override
    public void onExit(AiState next) {
        entity.hasLaser = false;
        // Both counters reset on exit so the next visit starts from zero.
        sightTime = elapsedTime = 0;
    }

    @Override
    public AiState update() {

        if (shooting)
            entity.fireAtTarget();

        entity.faceTowardPlayer();

        if (entity.rayMissed) {
            sightTime++;
        } else {
            // Any hit resets the streak, so only consecutive misses count toward the sight limit.
            sightTime = 0;
        }

        elapsedTime++;

        return chooseNextState();
    }

    public AiState chooseNextState() {
        // With defaults, after 300 updates a hit leads to a charge state or mode 7. A miss streak
        // over 60 leads to mode 16; otherwise the state stays.
        if (elapsedTime > attackDuration * 60f) {
            if (!entity.rayMissed) {
                if (entity.canAttack(entity.chargeRange, 1)) {
                    return entity.nextChargeState();
                } else
                    return context.getStateForMode(7);
            } else if (sightTime > sightDuration * 60f) {
                return context.getStateForMode(16);
            }
        } else {
            // Before the time limit, melee range wins, then a miss streak over 60 updates leads to
            // mode 16.
            if (entity.canAttack(entity.attackRange, 0)) {
                return entity.nextAttackState();
            } else if (entity.rayMissed && sightTime > sightDuration * 60f)
                return context.getStateForMode(16);
        }
        return null;
    }
}
