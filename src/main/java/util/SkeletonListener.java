package util;

/**
 * Receives a skeleton animation's events: an animation completed, was interrupted by another,
 * or fired a named event at a time.
 */
public interface SkeletonListener {
    void animationStateCompleteOfSkeleton(int animationId);

    void animationInterruptedOfSkeleton(int animationId, int otherId);

    void animationEventOfSkeleton(int animationId, float time, String eventName);
}
