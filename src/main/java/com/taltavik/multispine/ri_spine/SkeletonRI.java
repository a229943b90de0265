package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.platform.SpineSkeletonWrapper;

/**
 * The game's Spine skeleton: a runtime Skeleton that also knows the wrapper that owns it, so
 * debug code that only holds the Skeleton can reach the wrapper's state.
 */
public class SkeletonRI extends Skeleton {

    /** The wrapper that created this skeleton; set by SpineSkeletonWrapper's constructors. */
    public SpineSkeletonWrapper s;

    public SkeletonRI(SkeletonData data) {
        super(data);
    }
}
