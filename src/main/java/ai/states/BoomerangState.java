/*
 * Plays the collect clip while the enemy catches its returning knife. After the clip ends, it
 * picks the follow-up with the same ordered checks AttackState uses.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import util.GameUtils;

public class BoomerangState extends AiState {
    
    public boolean collected;
    public final int collectAnim = GameUtils.stringToId("boomerrangCollect");

    public BoomerangState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }

    @Override
    public void onAnimationEnd(int animationID) {
        collected = true;
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
        // Event 16 removes the returning knife.
        if (eventID == 16) {
            // returningKnife must be non-null when this event arrives, or a NullPointerException
            // is thrown.
            entity.returningKnife.setRemove(true);
        }
    }

    @Override
    public void onEnter(AiState previous) {
        collected = false;
        entity.animation.setAnimation(collectAnim, false, 1);
    }

    @Override
    public void onExit(AiState next) {
    }

    @Override
    public AiState update() {
        return chooseNextState();
    }

    public AiState chooseNextState() {
        if (collected) {
            // Requires mode 4 to map to an AttackState; its ready flag sends the enemy to mode 5
            // before any range check.
            AttackState attack = (AttackState) context.getStateForMode(4);
            if (attack.isReady()) {
                return context.getStateForMode(5);
            } else if (entity.canAttack(entity.shootRange, 2)) {
                return context.getActiveState();
            } else if (entity.canAttack(entity.attackRange, 0)) {
                // Melee range is checked before charge range, so an enemy within both attacks
                // rather than charges.
                return entity.nextAttackState();
            } else if (entity.canAttack(entity.chargeRange, 1)) {
                return entity.nextChargeState();
            } else
                return context.getStateForMode(7);
        }
        return null;
    }

}
