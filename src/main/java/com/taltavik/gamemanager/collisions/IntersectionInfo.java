package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Vector22;

/**
 * One crossing of a segment with a shape's outline: the point, and its distance from the
 * segment's start.
 */
public class IntersectionInfo {

    public Vector22 point;
    public float distance;

    public IntersectionInfo(Vector22 point, float distance) {
        this.point = point;
        this.distance = distance;
    }
}
