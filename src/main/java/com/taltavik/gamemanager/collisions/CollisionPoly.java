package com.taltavik.gamemanager.collisions;

import util.PropertyMap;
import collision.PolygonCollider;

/**
 * The older screens' name for a map polygon collider: the same shape as PolygonCollider.
 */
public class CollisionPoly extends PolygonCollider {

    public CollisionPoly(String id, float[] position, float[][] vertices, float minX, float maxX, float minY, float maxY, PropertyMap properties) {
        super(id, position, vertices, minX, maxX, minY, maxY, properties);
    }
}
