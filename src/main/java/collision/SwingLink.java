/*
 * Stores a walkable edge between two points given relative to an origin and links the edge's end
 * nodes into another edge's nodes to build the navigation graph. The constructor turns the points
 * into world coordinates, places a control point inward from each end, and records the left and
 * right x. link needs setNodes to have been called first, and it needs GameScene's nodeMap to hold
 * an ObjectList of NavNodes for both edges. translate moves every point and the origin array in
 * place.
 */
package collision;

import app.booster.NavNode;
import app.collections.ObjectList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.Bitmap;

public class SwingLink {
    public Vector22 startPoint, endPoint, startControl, endControl;
    /**
     * rightX and leftX are the larger and smaller x of the two world endpoints, and they are
     * recomputed whenever the points move.
     */
    public NavNode rightNode, leftNode; public float rightX = 0, leftX = 0;
    /**
     * Horizontal distance between the given relative points; translate moves both ends equally, so
     * it stays correct without being recomputed.
     */
    public float span = 0;
    public float ropeLength;
    /**
     * Stored by reference, so translate also changes the caller's array.
     */
    public float[] origin;
    public PolygonCollider collider;
    /**
     * serial is taken from the shared count at construction; link resets count to 0, so serials
     * given after a link call restart from 0.
     */
    public int serial; public static int count;

    public SwingLink(float[] origin, Vector22 startPoint, Vector22 endPoint, float ropeLength, PolygonCollider collider) {
        this.collider = collider;
        this.serial = count++;
        this.ropeLength = ropeLength;
        this.span = Math.abs(endPoint.x - startPoint.x);

        this.startPoint = new Vector22(origin[0] + startPoint.x, origin[1] + startPoint.y);
        // The sign is +1 when start lies left of end, so the start control point moves toward the
        // end, and the end control point below uses the opposite sign.
        this.startControl = new Vector22(this.startPoint.x + (startPoint.x > endPoint.x ? -1 : 1) * GeometryUtils.clamp(50, 50, Math.min(50 + 70, span * 0.1f)), this.startPoint.y);
        this.endPoint = new Vector22(origin[0] + endPoint.x, origin[1] + endPoint.y);
        this.endControl = new Vector22(this.endPoint.x + (startPoint.x > endPoint.x ? 1 : -1) * GeometryUtils.clamp(50, 50, Math.min(50 + 70, span * 0.1f)), this.endPoint.y);
        this.origin = origin;

        if (this.startPoint.x > this.endPoint.x) {
            this.rightX = this.startPoint.x;
            this.leftX = this.endPoint.x;
        } else {
            this.rightX = this.endPoint.x;
            this.leftX = this.startPoint.x;
        }
    }

    /**
     * Tries a direct link between facing end nodes first, then scans the other edge's node group
     * for left-side and right-side candidates, and falls back to nearby nodes only when no link
     * was made.
     */
    public void link(SwingLink other, boolean applyLinks) {
        this.count = 0;
        boolean added = false;

        // Left to right
        if (rightNode.position.x < other.leftNode.position.x &&
                rightNode.swingLink.rightX < other.leftNode.position.x &&
                GeometryUtils.distance(rightNode.position, other.leftNode.position) < GameConstants.sqrtConstant &&
                canReach(rightNode, other.leftNode)) {
            rightNode.link(other.leftNode);
            other.leftNode.link(rightNode);
            added = true;
        }

        // Right to left
        if (leftNode.position.x > other.rightNode.position.x &&
                leftNode.swingLink.leftX > other.rightNode.position.x &&
                GeometryUtils.distance(leftNode.position, other.rightNode.position) < GameConstants.sqrtConstant &&
                canReach(leftNode, other.rightNode)) {
            leftNode.link(other.rightNode);
            other.rightNode.link(leftNode);
            added = true;
        }

        // Records whether any direct or nearest-node link was made, which decides the fallback at
        // the end.
        boolean noLinks = !added;

        // When applyLinks is false, consecutive nodes of this edge's own group are chained both
        // ways, so a group of three links 0 with 1 and 1 with 2.
        if (!applyLinks) {
            ObjectList selfGroup = (ObjectList) GameScene.getInstance().nodeMap.get(this);
            for (int i = 0; i < selfGroup.size() - 1; i++) {
                ((NavNode) selfGroup.get(i)).link((NavNode) selfGroup.get(i + 1));
                ((NavNode) selfGroup.get(i + 1)).link((NavNode) selfGroup.get(i));
            }
        }

        // left node
        ObjectList otherGroup = (ObjectList) GameScene.getInstance().nodeMap.get(other);
        NavNode bestNode = null;
        float bestDist = Float.MAX_VALUE;


        NavNode last = null;
        for (int i = 0; i < otherGroup.size(); i++) {
            NavNode current = ((NavNode) otherGroup.get(i));
            // Each qualifying node replaces the previous one: the earlier node is unlinked and
            // scheduled to unlink, so only the last qualifying node in group order stays linked
            // here.
            if (current.position.x < leftX - 50 && isReachable(leftNode, current)) {
                if (last != null) {
                    leftNode.unlink(last);
                    last.scheduleUnlink(leftNode);
                }
                leftNode.link(current);
                current.addPendingLink(leftNode);
                last = current;
            }
            // track the nearest reachable node
            if (canReach(leftNode, current)) {
                float dist = GeometryUtils.distance(leftNode.position, ((NavNode) otherGroup.get(i)).position);
                if (dist < bestDist) {
                    if (current.position.x >= leftX - 50 ||
                            (current.position.y < leftNode.position.y &&
                            current.swingLink.rightX + 50 > leftNode.position.x)) continue;
                    bestNode = ((NavNode) otherGroup.get(i));
                    bestDist = dist;
                }
            }
        }
        // The nearest node is linked both ways only when no direct edge-to-edge link was made.
        if (bestNode != null && !added) {
            leftNode.link(bestNode);
            bestNode.link(leftNode);
            noLinks = false;
        }


        // right node
        bestNode = null;
        bestDist = Float.MAX_VALUE;
        last = null;

        for (int i = 0; i < otherGroup.size(); i++) {
            NavNode current = ((NavNode) otherGroup.get(i));
            // Unlike the left side, last == null keeps only the first qualifying node in group
            // order.
            if (current.position.x > rightX + 50 && isReachable(rightNode, current) && last == null) {
                rightNode.link(current);
                current.addPendingLink(rightNode);
                last = current;
            }
            // track the nearest reachable node
            if (canReach(rightNode, ((NavNode) otherGroup.get(i)))) {
                float dist = GeometryUtils.distance(rightNode.position, ((NavNode) otherGroup.get(i)).position);
                if (dist < bestDist) {
                    // Mirrors the left-side filter: nodes at or left of rightX + 50 are skipped,
                    // and so are lower nodes whose edge starts within 50 before rightNode.
                    if (current.position.x <= rightX + 50 || (current.position.y < rightNode.position.y &&
                            current.swingLink.leftX - 50 < rightNode.position.x)) continue;
                    bestNode = ((NavNode) otherGroup.get(i)); bestDist = dist;
                }
            }
        }
        if (bestNode != null && !added) {
            rightNode.link(bestNode);
            bestNode.link(rightNode);
        } else if (noLinks) {
            // fall back to nearby nodes when the vertical gap between the links is large

            if (origin[1] > other.origin[1] && GeometryUtils.gapBetween(origin[1], other.origin[1]) > 200) {
                for (int i = 0; i < otherGroup.size(); i++) {
                    float dx = GeometryUtils.gapBetween(leftNode.position.x, ((NavNode) otherGroup.get(i)).position.x);
                    float dy = GeometryUtils.gapBetween(leftNode.position.y, ((NavNode) otherGroup.get(i)).position.y);
                    // The first node within 35 horizontally and 325 vertically and to the right of
                    // leftNode is linked, and the loop stops.
                    if (dx < 35 &&
                            dy < 325 &&
                            leftNode.position.x < ((NavNode) otherGroup.get(i)).position.x) {

                        leftNode.link(((NavNode) otherGroup.get(i)));
                        ((NavNode) otherGroup.get(i)).addPendingLink(leftNode);
                        break;
                    }
                }

                for (int i = 0; i < otherGroup.size(); i++) {
                    float dx = GeometryUtils.gapBetween(rightNode.position.x, ((NavNode) otherGroup.get(i)).position.x);
                    float dy = GeometryUtils.gapBetween(rightNode.position.y, ((NavNode) otherGroup.get(i)).position.y);
                    // Mirrors the left search but needs the node to lie left of rightNode.
                    if (dx < 35 &&
                            dy < 325 &&
                            rightNode.position.x > ((NavNode) otherGroup.get(i)).position.x) {
                        rightNode.link(((NavNode) otherGroup.get(i)));
                        ((NavNode) otherGroup.get(i)).addPendingLink(rightNode);
                        break;
                    }
                }
            }
        }
    }

    /** The older name of link. */
    public void connect(SwingLink other, boolean applyLinks) {
        link(other, applyLinks);
    }

    /**
     * Only x is tested, so contains ignores height; with start 100 and end 40, x 70 gives true.
     */
    public boolean contains(float x, float y) {
        return isBetween(x, y);
    }

    /** Straight-line length of the edge. */
    public float length() {
        return GeometryUtils.distance(startPoint, endPoint);
    }

    /**
     * Truncated to int, as getSpanX is.
     */
    public int horizontalLength() {
        return getSpanX();
    }

    public int getSpanX() {
        return (int) GeometryUtils.gapBetween(startPoint.x, endPoint.x);
    }

    public int getControlSpan() {
        return (int) Math.abs(startControl.x - endControl.x);
    }

    /**
     * Inclusive box test: nodes 500 apart horizontally and 325 vertically still count as
     * reachable.
     */
    public final boolean canReach(NavNode p, NavNode other) {
        float dx = Math.abs(p.position.x - other.position.x), dy = Math.abs(p.position.y - other.position.y);
        return dx <= 500 && dy <= 325;
    }

    // checks the distance and the relative offsets between the two nodes
    public final boolean isReachable(NavNode p, NavNode other) {
        if (GeometryUtils.distance(p.position, other.position) < GameConstants.sqrtConstant) {
            float dx = Math.abs(p.position.x - other.position.x), dy = Math.abs(p.position.y - other.position.y);
            if (other.position.y > p.position.y && dx >= 100 && dx <= 200 && dy <= 600) {
                return true;
            }
        }
        return false;
    }

    public boolean isBetween(float x, float y) {
        return (x >= startPoint.x && x <= endPoint.x) || (x >= endPoint.x && x <= startPoint.x);
    }

    public void draw(PolygonSpriteBatch spriteBatch, Vector22 cam) {
        // The serial label is drawn 50 below the start control point.
        Bitmap.drawTextAt(spriteBatch, "" + serial, startControl.x, startControl.y - 50, cam);

        Bitmap.drawLine(spriteBatch, startPoint.x - cam.x, startPoint.y - cam.y, endPoint.x - cam.x, endPoint.y - cam.y, 6, 0, 0, 255, 255);

        Bitmap.drawPixelRelativeColored(spriteBatch, startControl.x, startControl.y, cam, Color2.GREEN);
        Bitmap.drawPixelRelativeColored(spriteBatch, endControl.x, endControl.y, cam, Color2.GREEN);
    }

    /**
     * Must run before link, which dereferences both nodes.
     */
    public void setNodes(NavNode leftNode, NavNode rightNode) {
        this.leftNode = leftNode;
        this.rightNode = rightNode;
    }

    /**
     * The nodes are not moved here; only this edge's points and its origin change.
     */
    public void translate(float dx, float dy) {
        startPoint.x += dx; startPoint.y += dy;
        endPoint.x += dx; endPoint.y += dy;
        startControl.x += dx; startControl.y += dy;
        endControl.x += dx; endControl.y += dy;
        origin[0] += dx; origin[1] += dy;

        // Recomputed because the caller's dx could have come from any source; a negative dx keeps
        // the order but changes both values.
        if (this.startPoint.x > this.endPoint.x) {
            this.rightX = this.startPoint.x;
            this.leftX = this.endPoint.x;
        } else {
            this.rightX = this.endPoint.x;
            this.leftX = this.startPoint.x;
        }

    }
}
