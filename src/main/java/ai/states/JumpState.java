/*
 * Holds the enemy in the jump clip until it touches ground and plays the landing clip once. Once
 * grounded after any clip end has set jumpStarted, it moves to mode 5.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import util.GameUtils;

public class JumpState extends AiState {

    public boolean jumpStarted;
    /**
     * Ensures jump_land starts only on the first grounded update.
     */
    public boolean landedOnce;

    public JumpState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        super(enemy, machine, priority);
    }

    @Override
    public void onAnimationEnd(int animationID) {
        jumpStarted = true;
    }

    @Override
    public void onEvent(int eventID, float value, String data) {
    }

    @Override
    public void onEnter(AiState previous) {
        jumpStarted = false;
        landedOnce = false;
        entity.animation.setAnimation(GameUtils.stringToId("jump_inAir"), false, -1);
    }

    @Override
    public void onExit(AiState next) {
    }

    @Override
    public AiState update() {
        if (entity.isOnGround && !landedOnce) {
            landedOnce = true;
            entity.animation.setAnimation(GameUtils.stringToId("jump_land"), false, 1);
        }
        return chooseNextState();
    }

    public AiState chooseNextState() {
        // jumpStarted is set by any clip end, so the in-air clip ending before touchdown also
        // satisfies this once grounded.
        if (entity.isOnGround && jumpStarted) {
            return context.getStateForMode(5);
        }
        return null;
    }
}
