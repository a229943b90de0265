package com.taltavik.gamemanager.decorations;

import app.entity.SpineAnimationData;

/**
 * A loaded Spine skeleton (atlas, skeleton data and its event tables) under the name the
 * BitmapCacher, maps and views use. Loading is SpineAnimationData's.
 */
public class SkeletonResources extends SpineAnimationData {

    public SkeletonResources(String path, float scale) {
        super(path, scale);
    }
}
