package com.taltavik.gamemanager.collisions;

import collision.ButtonGroup;
import collision.CollisionShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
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

    /** When set, a contact test goes box by box and names the box that touched (collidedPartName). */
    public boolean checkAllParts;
    /** The box of the last contact found box by box; null when no box touched. */
    public String collidedPartName;

    /** Box by box when checkAllParts is set: the topmost box whose bounds meet the other shape's. */
    @Override
    public boolean collidesWith(CollisionShape other) {
        if (!checkAllParts) {
            return super.collidesWith(other);
        }
        collidedPartName = null;
        Array<FloatArray> polygons = mesh.getPolygons();
        for (int i = polygons.size - 1; i >= 0; i--) {
            FloatArray polygon = polygons.get(i);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int j = 0; j + 1 < polygon.size; j += 2) {
                minX = Math.min(minX, polygon.get(j));
                maxX = Math.max(maxX, polygon.get(j));
                minY = Math.min(minY, polygon.get(j + 1));
                maxY = Math.max(maxY, polygon.get(j + 1));
            }
            if (other.intersectsRect(minX, minY, maxX, maxY)) {
                collidedPartName = mesh.getBoundingBoxes().get(i).getName();
                return true;
            }
        }
        return false;
    }
}
