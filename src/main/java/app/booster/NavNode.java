/*
 * Keeps navigation-graph nodes, each at a position, belonging to a SwingLink body and holding
 * one-way links to other nodes. computeIntersections tests every link as a segment against every
 * geometry line's horizontal span and cuts crossing links in both directions. commitLinks drops
 * links to nodes of other bodies and any links queued in pendingLinks. Both passes refill the
 * intersecting list, which draw reads to color link arrows. Static counters are shared by all
 * nodes and tally the work of computeIntersections until resetCounters zeroes them.
 */
package app.booster;

import app.collections.ObjectList;
import util.PropertyMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.Bitmap;
import collision.SwingLink;

public class NavNode implements Comparable {

    /**
     * Shared by every instance; each constructor takes the next value as its index, and nothing
     * here resets it.
     */
    public static int nextId = 0;
    /**
     * pairCount grows by the link count on each computeIntersections call, intersectionTests by
     * each segment test actually run, skipCount by each skipped link and line pair.
     */
    public static int intersectionTests = 0;
    public static int pairCount = 0;
    public static int skipCount = 0;

    public int index = 0;
    public Vector22 position;
    public ObjectList links;
    public SwingLink body;
    /** body under the name SwingLink's linking code reads (set with it in the constructor). */
    public SwingLink swingLink;
    public float timer;
    public boolean selected;
    public float size = 25.0f;

    public PropertyMap pathState;
    /**
     * Must be set before sorting: compareCost calls Float.compareTo, which throws
     * NullPointerException when either key is null.
     */
    public Float sortKey;
    public ObjectList intersecting;
    public ObjectList pendingLinks;

    /**
     * Scratch vectors overwritten with a line's endpoints on each test, so their values mean
     * nothing outside computeIntersections.
     */
    public Vector22 projectedPoint = new Vector22();
    public Vector22 tempPoint = new Vector22();

    public NavNode(float x, float y, SwingLink owner) {
        this.body = owner;
        this.swingLink = owner;
        this.position = new Vector22(x, y);
        this.links = new ObjectList();
        this.index = nextId++;
        this.pathState = new PropertyMap();
        this.intersecting = new ObjectList();
        this.pendingLinks = new ObjectList();
    }

    public static void resetCounters() {
        intersectionTests = 0;
        pairCount = 0;
        skipCount = 0;
    }

    public void addPendingLink(NavNode target) {
        pendingLinks.add(target);
    }

    public void link(NavNode target) {
        // Links are one-way and never duplicated; isLinkedTo on the other node tells whether a
        // link is mutual.
        if (!links.contains(target)) {
            links.add(target);
        }
    }

    public int compareTo(Object other) {
        return compareCost((NavNode) other);
    }

    public int compareCost(NavNode other) {
        return sortKey.compareTo(other.sortKey);
    }

    public final boolean isLinkedTo(NavNode other) {
        return links.contains(other);
    }

    public void select() {
        selected = true;
        // timer rises by GameConstants.defaultRange on select and falls by it on deselect, which
        // clamps it at zero.
        timer += GameConstants.defaultRange;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        if (selected) {
            Bitmap.drawPixelRect(
                    polygonSpriteBatch,
                    position.x - size / 2.0f - cameraOffset.x,
                    position.y - size / 2.0f - cameraOffset.y,
                    size,
                    size,
                    0,
                    255,
                    0,
                    95
            );
        } else {
            Bitmap.drawPixelRect(
                    polygonSpriteBatch,
                    position.x - size / 2.0f - cameraOffset.x,
                    position.y - size / 2.0f - cameraOffset.y,
                    size,
                    size,
                    255,
                    0,
                    0,
                    95
            );
        }

        // Each arrow runs from the linked node to this one: opaque red if the link crossed
        // geometry, translucent green if mutual, translucent red if one-way.
        for (int i = 0; i < links.size(); i++) {
            if (intersecting.contains((NavNode) links.get(i))) {
                Bitmap.drawArrowTinted(
                        polygonSpriteBatch,
                        ((NavNode) links.get(i)).position,
                        position,
                        cameraOffset,
                        255,
                        0,
                        0,
                        255
                );
            } else if (((NavNode) links.get(i)).isLinkedTo(this)) {
                Bitmap.drawArrowTinted(
                        polygonSpriteBatch,
                        ((NavNode) links.get(i)).position,
                        position,
                        cameraOffset,
                        0,
                        255,
                        0,
                        120
                );
            } else {
                Bitmap.drawArrowTinted(
                        polygonSpriteBatch,
                        ((NavNode) links.get(i)).position,
                        position,
                        cameraOffset,
                        255,
                        0,
                        0,
                        120
                );
            }
        }

        Bitmap.drawQuad(
                polygonSpriteBatch,
                position.x - size / 2.0f - cameraOffset.x,
                position.y - size / 2.0f - cameraOffset.y,
                size,
                size,
                0,
                0,
                255,
                95,
                2
        );
    }

    /**
     * Removing a target from pendingLinks means the next commitLinks keeps that link.
     */
    public void scheduleUnlink(NavNode target) {
        pendingLinks.remove(target);
    }

    public void computeIntersections(ObjectList geometryLines) {
        intersecting.clear();
        // Counts links, not link and line pairs: three links against ten lines add 3.
        pairCount += links.size();

        for (int i = 0; i < links.size(); i++) {
            for (int j = 0; j < geometryLines.size(); j++) {
                NavNode link = (NavNode) links.get(i);
                SwingLink line = (SwingLink) geometryLines.get(j);

                // A line is skipped when it is this node's body or the linked node's body, or when
                // both nodes share a body; in that last case every line is skipped for that link.
                if (line.serial == body.serial || line.serial == link.body.serial || link.body.serial == body.serial) {
                    skipCount++;
                    continue;
                }

                intersectionTests++;

                Vector22 start = position;
                Vector22 end = link.position;
                Vector22 lineStart = projectedPoint;
                // The line is taken as horizontal from leftX to rightX at leftNode's y, so any
                // slope of the SwingLink is ignored.
                lineStart.x = line.leftX;
                lineStart.y = line.leftNode.position.y;
                Vector22 lineEnd = tempPoint;
                lineEnd.x = line.rightX;
                lineEnd.y = line.leftNode.position.y;

                // The null output argument makes this a yes/no test; no crossing point is
                // computed.
                if (Intersector.intersectSegments(start.x, start.y, end.x, end.y, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, null)) {
                    intersecting.add(link);
                }
            }
        }

        // Links are cut only after the scan, so the links list is not changed while it is being
        // iterated, and both directions are removed.
        for (int i = 0; i < intersecting.size(); i++) {
            NavNode other = (NavNode) intersecting.get(i);
            unlink(other);
            other.unlink(this);
        }
    }

    public void unlink(NavNode target) {
        links.remove(target);
    }

    /** computeIntersections under the name PolygonCollider.resolveAll calls (the geometry lines are the SwingLinks). */
    public void relink(ObjectList geometryLines) {
        computeIntersections(geometryLines);
    }

    /** commitLinks under the name PolygonCollider.updateContacts calls after its nodes moved. */
    public void refresh() {
        commitLinks();
    }

    public void commitLinks() {
        intersecting.clear();

        // Only links to nodes of the same body survive; the other node's back-link is removed at
        // once, and this side's links are removed in one removeAll after the loop.
        for (int i = 0; i < links.size(); i++) {
            NavNode link = (NavNode) links.get(i);
            if (link.body.serial != body.serial) {
                link.unlink(this);
                intersecting.add(link);
            }
        }

        links.removeAll(intersecting);

        // Queued links are cut in both directions and the queue is emptied, so each pending entry
        // acts once.
        for (int i = 0; i < pendingLinks.size(); i++) {
            links.remove((NavNode) pendingLinks.get(i));
            ((NavNode) pendingLinks.get(i)).unlink(this);
        }

        pendingLinks.clear();
    }

    public void translate(float dx, float dy) {
        position.x += dx;
        position.y += dy;
    }

    public void deselect() {
        selected = false;
        timer -= GameConstants.defaultRange;

        if (timer < 0.0f) {
            timer = 0.0f;
        }
    }
}
