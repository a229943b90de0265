package com.taltavik.gamemanager.collisions;

import util.PropertyMap;
import collision.PolygonCollider;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.ArrayList;

/**
 * The older screens' name for a map polygon collider: the same shape as PolygonCollider.
 */
public class CollisionPoly extends PolygonCollider {

    public CollisionPoly(String id, float[] position, float[][] vertices, float minX, float maxX, float minY, float maxY, PropertyMap properties) {
        super(id, position, vertices, minX, maxX, minY, maxY, properties);
    }

    /** Every crossing of the segment a-b with the outline, nearest to a first. */
    public ArrayList<IntersectionInfo> getIntersectionInfo(Vector22 a, Vector22 b) {
        ArrayList<IntersectionInfo> hits = new ArrayList<>();
        for (Object o : getIntersections(a, b).toArray()) {
            Vector22 p = (Vector22) o;
            hits.add(new IntersectionInfo(new Vector22(p.x, p.y), GeometryUtils.distance(a, p)));
        }
        hits.sort((h1, h2) -> Float.compare(h1.distance, h2.distance));
        return hits;
    }
}
