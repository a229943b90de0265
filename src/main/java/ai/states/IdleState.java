package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import util.GameUtils;

/**
 * IdleState — The enemy stands still and plays the "stand" animation.
 *
 * No AI logic (detection, attacks) runs here.
 *
 * Transitions:
 *   • None internally — IdleState never requests a state change on its own.
 */
public class IdleState extends AiState
{
    public IdleState(SkeletonEnemy skeletonEntity, AnimationStateMachine stateMachine, int priority) {
        super(skeletonEntity, stateMachine, priority);
    }

    @Override
    public void onEnter(AiState previousState)
    {
        // The entity is stopped once on entry. Update never moves it, so it stays where it entered
        // and only turns to face the player.
        entity.stop();
        entity.animation.play(GameUtils.getAnimationId("stand"), true, -1);
    }

    @Override
    public void onExit(AiState nextState) {}

    @Override
    public void onAnimationEnd(int animationId) {}

    @Override
    public void onEvent(int eventId, float floatValue, String stringValue) {}

    @Override
    public AiState update()
    {
        // Keep facing the player; never requests a transition
        entity.faceTowardPlayer();
        return null;
    }
}
