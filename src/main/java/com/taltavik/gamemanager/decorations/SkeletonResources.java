package com.taltavik.gamemanager.decorations;

import app.entity.SpineAnimationData;

/**
 * A loaded Spine skeleton (atlas, skeleton data and its event tables) under the name the
 * BitmapCacher, maps and views use. Loading is SpineAnimationData's; skeletonName follows its
 * path.
 */
public class SkeletonResources extends SpineAnimationData {

    public String skeletonName;

    public SkeletonResources(String path, float scale) {
        super(path, scale);
    }

    public SkeletonResources() {
    }

    /** An atlas and skeleton data already read (BitmapCacher's player skins). */
    public SkeletonResources(com.badlogic.gdx.graphics.g2d.TextureAtlas atlas, com.esotericsoftware.spine.SkeletonData data) {
        super(atlas, data);
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
        skeletonName = path;
    }
}
