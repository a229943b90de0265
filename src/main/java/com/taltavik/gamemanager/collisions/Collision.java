package com.taltavik.gamemanager.collisions;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Vector22;

/**
 * The older entities' name for a collision shape: collision.CollisionShape is one (it extends
 * this), so every shape the game builds is a Collision. The older names live here: a body's
 * skeleton-box collider (aabbCollision), its skeleton hit-tester (spineCollision) and their
 * skeleton are set by CollisionSpineAABB and CollisionSpine on themselves.
 */
public abstract class Collision {

    public CollisionSpineAABB aabbCollision;
    public CollisionSpine spineCollision;
    public Skeleton skeleton;

    public abstract float getTop();

    public abstract float getBottom();

    public abstract float getWidth();

    public abstract void deallocate();

    /** The segment start-end against the outline: on a hit, result gets the point and s1-s2 the edge. */
    public abstract boolean intersectsSegment(Vector22 start, Vector22 end, Vector22 s1, Vector22 s2, Vector22 result);

    public boolean findIntersection(Vector22 start, Vector22 end, Vector22 edgeStart, Vector22 edgeEnd, Vector22 hit) {
        return intersectsSegment(start, end, edgeStart, edgeEnd, hit);
    }
}
