package com.taltavik.gamemanager.collisions;

import app.collections.ObjectList;
import util.PropertyMap;
import collision.PolygonCollider;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.ArrayList;

import java.util.Arrays;

/**
 * The older screens' name for a map polygon collider: the same shape as PolygonCollider.
 */
public class CollisionPoly extends PolygonCollider {

    // The older masks for PolygonMap.getCollisionPolyWithMask: a poly whose flags share a bit with
    // the mask is skipped. Solid ground for bullets skips death polys; enemy bullets also skip
    // polys that ignore enemy bullets, player bullets those flagged for player bullets.
    public static final int SOLID_MASK = FLAG_DEATH;
    public static final int solidMask = SOLID_MASK;
    public static final int ENEMY_BULLET_MASK = FLAG_ENEMY_BULLETS;
    public static final int enemyBulletMask = ENEMY_BULLET_MASK;
    public static final int HOMING_MASK = ENEMY_BULLET_MASK;
    public static final int playerBulletMask = FLAG_PLAYER_BULLETS;
    public static final int TOGGLE_MASK = FLAG_PLAYER_BULLETS;
    /** No poly skipped. */
    public static final int DEFAULT_MASK = 0;

    /** attachColliders over the older map's list; a collider handed to a deco leaves it too. */
    public static void linkAll(java.util.List colliders) {
        ObjectList list = new ObjectList(colliders.toArray());
        attachColliders(list);
        colliders.retainAll(Arrays.asList(list.toArray()));
    }

    /** resolveAll over the older map's list of walkable edges. */
    public static void setPolyList(java.util.List links, boolean recompute) {
        resolveAll(new ObjectList(links.toArray()), recompute);
    }

    public static void updateAll() {
        flushPendingUpdate();
    }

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
