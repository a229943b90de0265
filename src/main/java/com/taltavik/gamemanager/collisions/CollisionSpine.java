package com.taltavik.gamemanager.collisions;

import collision.ButtonGroup;
import com.esotericsoftware.spine.Skeleton;

/**
 * The older screens' name for the hit-tester of a skeleton's bounding boxes: the same as
 * ButtonGroup.
 */
public class CollisionSpine extends ButtonGroup {

    public CollisionSpine(Skeleton skeleton) {
        super(skeleton);
        this.spineCollision = this;
        ((Collision) this).skeleton = skeleton;
    }
}
