package com.taltavik.gamemanager.collisions;

import collision.SwingLink;
import com.taltavik.gamemanager.Vector22;

/**
 * The older path-finding's name for a walkable edge of a collision polygon: a SwingLink, with
 * the names the older states read (id, left/right, x1/x2, line.start, collisionPoly). They are
 * kept equal to the SwingLink's own values, also after translate.
 */
public class Edge extends SwingLink {

    /** The two ends of the edge; start is the edge's startPoint itself. */
    public static class Line {
        public Vector22 start, end;

        public Line(Vector22 start, Vector22 end) {
            this.start = start;
            this.end = end;
        }
    }

    public int id;
    public float left, right;
    public float x1, x2;
    public Line line;
    public CollisionPoly collisionPoly;

    public Edge(float[] origin, Vector22 startPoint, Vector22 endPoint, float ropeLength, CollisionPoly collisionPoly) {
        super(origin, startPoint, endPoint, ropeLength, collisionPoly);
        this.collisionPoly = collisionPoly;
        this.id = serial;
        this.line = new Line(this.startPoint, this.endPoint);
        syncNames();
    }

    /** Copies the SwingLink's ends into the older names. */
    public final void syncNames() {
        left = leftX;
        right = rightX;
        x1 = startPoint.x;
        x2 = endPoint.x;
    }

    @Override
    public void translate(float dx, float dy) {
        super.translate(dx, dy);
        syncNames();
    }
}
