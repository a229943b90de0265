/*
 * Callbacks for an animation trigger, fired by SkeletonEntity.onStateChanged, and for a mix
 * between two Spine animations.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

public interface AnimationListener {
    void onTrigger(int anim, boolean fullCycle, int type2);
    void onAnimationMix(Animation a1, Animation a2, float t);
}
