package com.taltavik.platform;

import app.entity.SpineAnimationData;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;

import util.SkeletonListener;

/**
 * A SpineSkeletonWrapper under the name the views, HUD and beat-'em-up objects use.
 */
public class SpineSkeleton extends SpineSkeletonWrapper {

    public SpineSkeleton(SkeletonListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        super(listener, atlas, skeletonData);
    }

    public SpineSkeleton(SkeletonListener listener, SpineAnimationData skeletonData) {
        super(listener, skeletonData);
    }

    public SpineSkeleton(SkeletonListener listener, SpineAnimationData skeletonData, boolean sID) {
        super(listener, skeletonData, sID);
    }

    public SpineSkeleton(String path, String atlasName, float scale, SkeletonListener listener) {
        super(path, atlasName, scale, listener);
    }
}
