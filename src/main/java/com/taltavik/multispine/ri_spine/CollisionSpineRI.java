package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.collisions.CollisionSpine;

/**
 * Hit-tests the bounding boxes of a panel's skeleton (CollisionSpine over its Spine skeleton).
 */
public class CollisionSpineRI extends CollisionSpine {
    public final SkeletonRIView skeletonRI;

    public CollisionSpineRI(SkeletonRIView skeleton) {
        super(skeleton.skeleton);
        this.skeletonRI = skeleton;
    }
}
