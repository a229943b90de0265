package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * A sniper's field of view: a circle sector of the given radius around the owner, between angle1
 * (upper edge) and angle2 (lower edge), in degrees, measured from the facing direction. Facing
 * left mirrors the sector to the back side (180 - angle).
 */
public class Range {
    public float radius;
    public float angle1;
    public float angle2;
    public Vector22 leftEdge;
    public Vector22 rightEdge;
    public Vector22 leftEdgeBack;
    public Vector22 rightEdgeBack;
    public GameEntity owner;

    public Range(float radius, float angle1, float angle2, GameEntity owner) {
        this.radius = radius;
        this.angle1 = angle1;
        this.angle2 = angle2;
        this.owner = owner;
        leftEdge = new Vector22(Utility.cos(angle1) * radius, Utility.sin(angle1) * radius);
        rightEdge = new Vector22(Utility.cos(angle2) * radius, Utility.sin(angle2) * radius);
        leftEdgeBack = new Vector22(Utility.cos(180 - angle1) * radius, Utility.sin(180 - angle1) * radius);
        rightEdgeBack = new Vector22(Utility.cos(180 - angle2) * radius, Utility.sin(180 - angle2) * radius);
    }

    /** cross = uy * dx - ux * dy; 0 counts as left, so edge points are inside. */
    private static boolean isPointLeftOf(float ux, float uy, float dx, float dy) {
        return -ux * dy + uy * dx >= 0;
    }

    /**
     * True when point lies in the sector. The y axis points down on screen, so the offset's y is
     * flipped before the edge tests. flipped (facing left) uses the mirrored back edges.
     */
    public boolean contains(Vector22 point, boolean flipped) {
        float dx = point.x - owner.position.x;
        float dy = owner.position.y - point.y;
        if (dx * dx + dy * dy > radius * radius) {
            return false;
        }
        if (!flipped) {
            return isPointLeftOf(leftEdge.x, leftEdge.y, dx, dy) && !isPointLeftOf(rightEdge.x, rightEdge.y, dx, dy);
        }
        return !isPointLeftOf(leftEdgeBack.x, leftEdgeBack.y, dx, dy) && isPointLeftOf(rightEdgeBack.x, rightEdgeBack.y, dx, dy);
    }

    /** Debug outline: both edges of the front and the back sector, and their arcs. */
    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos, Color2 color) {
        float x = owner.position.x - cameraPos.x;
        float y = owner.position.y - cameraPos.y;
        Vector22[] edges = {leftEdge, rightEdge, leftEdgeBack, rightEdgeBack};
        for (int i = 0; i < edges.length; i++) {
            Bitmap.drawLine(batch, x + edges[i].x, y - edges[i].y, x, y, 3, color.red, color.green, color.blue, color.alpha);
        }
        int segments = 200;
        float step = Math.abs(angle1 - angle2) / segments;
        for (int i = 0; i < segments; i++) {
            float front = angle1 - i * step;
            float back = 180 - angle1 + i * step;
            Bitmap.drawPixelRelativeColored(batch, owner.position.x + Utility.cos(front) * radius, owner.position.y - Utility.sin(front) * radius, cameraPos, color);
            Bitmap.drawPixelRelativeColored(batch, owner.position.x + Utility.cos(back) * radius, owner.position.y - Utility.sin(back) * radius, cameraPos, color);
        }
    }
}
