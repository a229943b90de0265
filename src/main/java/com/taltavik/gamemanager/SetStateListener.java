package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

/**
 * An AnimationListener under the names EnemyCustomAnim implements: told of each animation set on
 * the skeleton (animation id, reset flag, loop count) and of each mix set between two animations.
 * Registered with SpineSkeleton.setStateListener.
 */
public interface SetStateListener extends AnimationListener {
    void onSetAnimation(int animId, boolean reset, int loopCount);

    void onMixSet(Animation from, Animation to, float duration);

    @Override
    default void onTrigger(int anim, boolean fullCycle, int type2) {
        onSetAnimation(anim, fullCycle, type2);
    }

    @Override
    default void onAnimationMix(Animation a1, Animation a2, float t) {
        onMixSet(a1, a2, t);
    }
}
