package com.taltavik.gamemanager.collisions;

import collision.BoundingBoxCollider;
import collision.CollisionShape;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.CombatEntity;

/**
 * The older screens' name for the collider built from a skeleton's bounding boxes: the same
 * shape as BoundingBoxCollider.
 */
public class CollisionSpineAABB extends BoundingBoxCollider {

    public CollisionSpineAABB(Skeleton skeleton, CombatEntity context) {
        super(skeleton, context);
        this.aabbCollision = this;
        this.spineAABB = this;
        ((Collision) this).skeleton = skeleton;
    }

    // The older entities' name of getCollider: the box of the index-th bounding-box attachment.
    public CollisionShape getCollisionAt(int index) {
        return getCollider(index);
    }
}
