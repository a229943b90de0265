package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;

/**
 * Represents a discrete behavioural state for an Enemy.
 *
 * <p>Each {@code AiState} encapsulates the logic for selecting the
 * appropriate animation, updating movement/attack parameters and deciding
 * when the enemy should transition to another state.  {@link #update()}
 * returns the next state (or {@code null} if unchanged).</p>
 */
public abstract class AiState {

    /**
     * Priority of this state.
     */
    public int priority;
    /**
     * Not read or written by any of the states in these files.
     */
    public boolean finished = false; 

    /**
     * Reference to the enemy controlled by this state.
     */
    public final SkeletonEnemy entity;

    /**
     * Reference to the state machine driving this state.
     */
    public final AnimationStateMachine context;

    /**
     * Constructs a new enemy state.
     *
     * @param enemy   the enemy being controlled
     * @param machine the state machine instance
     * @param priority priority of this state
     */
    public AiState(SkeletonEnemy enemy, AnimationStateMachine machine, int priority) {
        // Stays mutable. AlertState.onEnter checks whether the previous state's priority equals 1
        // to choose its intro, so changing this value changes that transition's animation.
        this.priority = priority;
        this.entity = enemy;
        this.context = machine;
    }

    /**
     * Called when this state becomes active.  Use this to play animations or
     * initialise any per‑state parameters.
     *
     * @param previous the previous state
     */
    public abstract void onEnter(AiState previous);

    /**
     * Called when leaving this state.
     *
     * @param next the next state about to become active
     */
    public abstract void onExit(AiState next);

    /**
     * Called every frame while this state is active.  Implement per‑state
     * logic here and return the next {@link AiState} to transition to, or
     * {@code null} if the current state should remain active.
     *
     * @return the next state (or {@code null} to stay in the current state)
     */
    public abstract AiState update();

    /**
     * Handle animation completion events.
     */
    public abstract void onAnimationEnd(int animationID);

    /**
     * Handle events emitted by the running animation.
     *
     * @param eventID the type of event
     * @param value   numeric value accompanying the event
     * @param data    string value accompanying the event
     */
    public abstract void onEvent(int eventID, float value, String data);

    // these are final
    public final void enter(AiState previous) {
        // Subclasses cannot override enter, exit or tick, so the machine always reaches onEnter,
        // onExit and update through these fixed entry points.
        onEnter(previous);
    }

    public final void exit(AiState next) {
        onExit(next);
    }

    public final AiState tick() {
        return update();
    }
    
    
}
