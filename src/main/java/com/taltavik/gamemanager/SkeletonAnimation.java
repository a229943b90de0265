package com.taltavik.gamemanager;

import app.entity.SpineAnimationData;

import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * A SkeletonEntity under the name the bullets and beat-'em-up objects use. Its wrapper is a
 * SpineSkeleton.
 */
public class SkeletonAnimation extends SkeletonEntity {

    public SkeletonAnimation(GameEntity entity, SpineAnimationData animationData) {
        this(entity, new SpineSkeleton(entity, animationData));
    }

    public SkeletonAnimation(GameEntity entity, SpineAnimationData animationData, boolean flipY) {
        this(entity, new SpineSkeleton(entity, animationData, flipY));
    }

    public SkeletonAnimation(GameEntity entity, SpineSkeletonWrapper skeleton) {
        super(entity, skeleton);
    }
}
