package com.taltavik.gamemanager.collisions;

import collision.ButtonGroup;
import com.esotericsoftware.spine.Skeleton;

/**
 * The older screens' name for the hit-tester of a skeleton's bounding boxes: the same as
 * ButtonGroup, with the names the older screens ask it by.
 */
public class CollisionSpine extends ButtonGroup {

    public CollisionSpine(Skeleton skeleton) {
        super(skeleton);
        this.spineCollision = this;
        ((Collision) this).skeleton = skeleton;
    }

    // The older screens' names of getBoxAt: the name of the box under x, y, or "" when none.

    public String checkCollision(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getBoundingBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getBoxNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidedBox(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidedBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidedName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollidingBoneName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollisionBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getCollisionNameAt(float x, float y) {
        return getBoxAt(x, y);
    }

    public String getHitBoxName(float x, float y) {
        return getBoxAt(x, y);
    }

    public boolean isInside(float x, float y) {
        return containsPoint(x, y);
    }

    /** Reads the boxes again from the skeleton's current pose. */
    public void updateBoxes() {
        updateBounds();
    }

    public void releaseReferences() {
        clearReferences();
    }
}
