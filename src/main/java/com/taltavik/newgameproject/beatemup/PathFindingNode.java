/*
 * A node in a navigation graph built on level edges. Each node stores the Edge it sits on, its
 * neighbor links, and scratch lists used to prune those links. linkCrossingEdges removes links
 * whose segment crosses another edge's horizontal line, from both ends. relinkNodes removes links
 * to nodes on other edges and any links queued with addPending. Static counters track the work
 * done by linkCrossingEdges until resetCounters, and nodeCount hands out sequential indexes.
 * compareTo orders nodes by fScore, and draw renders each node and its links for debugging.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PathFindingNode implements Comparable<PathFindingNode> {


    /**
     * This is a boxed Float, so compareTo needs fScore to be set on both nodes being compared.
     */
    public Float fScore;
    public int index = 0;

    /**
     * These counters are cumulative across nodes: intersectTests counts segment tests actually
     * made, skippedPairs counts neighbor/edge pairs skipped for a shared edge id, and
     * neighborChecks sums neighbor counts.
     */
    public static int intersectTests;
    public static int neighborChecks;
    public static int skippedPairs;
    /**
     * resetCounters does not clear this, so indexes keep increasing for every node created.
     */
    public static int nodeCount;
    public ArrayList neighbors;
    public ArrayList blocked;
    public ArrayList pending;
    public DictionaryKeyValue lookup;
    public float size = 25f;

    public Vector22 position;

    public boolean isHighlighted;
    public float highlightTimer;
    public Edge edge;

    public PathFindingNode(float x, float y, Edge edge) {
        this.edge = edge;
        position = new Vector22(x, y);

        neighbors = new ArrayList();
        // Post-increment gives the first node index 0, the next 1, and so on.
        index = nodeCount++;

        lookup = new DictionaryKeyValue();
        blocked = new ArrayList();
        pending = new ArrayList();
    }

    public static void resetCounters() {

        intersectTests = 0;
        neighborChecks = 0;
        skippedPairs = 0;
    }

    public void addPending(PathFindingNode node) {

        pending.add(node);
    }

    /**
     * Links are added in one direction only; the other node's list is unchanged unless it calls
     * addNeighbor too.
     */
    public void addNeighbor(PathFindingNode node) {

        if (!neighbors.contains(node)) {

            neighbors.add(node);
        }
    }

    @Override
    public int compareTo(PathFindingNode node) {

        // A node with fScore 3.5 sorts before one with 7.0 because the result is negative.
        return fScore.compareTo(node.fScore);
    }

    public final boolean isNeighbor(PathFindingNode node) {

        return neighbors.contains(node);
    }

    public void highlight() {

        isHighlighted = true;
        // The timer grows by deltaTime on each highlighted call; unhighlight shrinks it and clamps
        // it at zero.
        highlightTimer += Constants.deltaTime;
    }

    public void draw(PolygonSpriteBatch spriteBatch, Vector22 offset) {

        if (isHighlighted) {

            // The square is centred on the position, so with size 25 it starts 12.5 left of and
            // above the node.
            Bitmap.fillRect(spriteBatch, position.x - size / 2 - offset.x, position.y - size / 2 - offset.y, size, size, 0, 255, 0, 95);
        } else {

            Bitmap.fillRect(spriteBatch, position.x - size / 2 - offset.x, position.y - size / 2 - offset.y, size, size, 255, 0, 0, 95);
        }

        // Link colours: opaque red for links blocked in the last crossing pass, translucent green
        // for mutual links, and translucent red for one-way links.
        for (int i = 0; i < neighbors.size(); ++i) {

            if (blocked.contains(neighbors.get(i))) {

                Bitmap.drawLine(spriteBatch, ((PathFindingNode) neighbors.get(i)).position, position, offset, 255, 0, 0, 255);
            } else if (((PathFindingNode) neighbors.get(i)).isNeighbor(this)) {
                Bitmap.drawLine(spriteBatch, ((PathFindingNode) neighbors.get(i)).position, this.position, offset, 0, 255, 0, 120);
            } else {
                Bitmap.drawLine(spriteBatch, ((PathFindingNode) neighbors.get(i)).position, this.position, offset, 255, 0, 0, 120);
            }
        }

        Bitmap.drawRect(spriteBatch, position.x - size / 2 - offset.x, position.y - size / 2 - offset.y, size, size, 0, 0, 255, 95, 2);
    }

    public void removePending(PathFindingNode pathFindingNode) {

        pending.remove(pathFindingNode);
    }

    public Vector22 segmentStart = new Vector22();
    public Vector22 segmentEnd = new Vector22();

    /**
     * Each link from this node is tested against every edge, and blocked links are then removed
     * from both nodes.
     */
    public void linkCrossingEdges(ArrayList edges) {

        blocked.clear();
        neighborChecks += neighbors.size();

        for (int i = 0; i < neighbors.size(); ++i) {

            for (int j = 0; j < edges.size(); ++j) {

                PathFindingNode currentNeighbor = (PathFindingNode) neighbors.get(i);
                Edge currentEdge = (Edge) edges.get(j);
                // Edges that either end of the link sits on are skipped; if both nodes share an
                // edge, every edge is skipped, so same-edge links are never blocked.
                if (currentEdge.id == edge.id || currentEdge.id == currentNeighbor.edge.id || currentNeighbor.edge.id == edge.id) {

                    skippedPairs++;
                    continue;
                }

                intersectTests++;

                Vector22 point1 = position;
                Vector22 point2 = currentNeighbor.position;

                // Each edge is tested as a horizontal segment from x2 to x1 at the y of its line's
                // start.
                segmentStart.x = currentEdge.x2;
                segmentStart.y = currentEdge.line.start.y;
                segmentEnd.x = currentEdge.x1;
                segmentEnd.y = currentEdge.line.start.y;

                // Passing null as the output point means only the yes/no result is used.
                if (Intersector.intersectSegments(point1.x, point1.y, point2.x, point2.y, segmentStart.x, segmentStart.y, segmentEnd.x, segmentEnd.y, null)) {
                    // links crossing are invalid
                    blocked.add(currentNeighbor);
                }
            }
        }

        // Removal happens after the scan so the neighbors list is not changed while it is being
        // indexed.
        for (int i = 0; i < blocked.size(); ++i) {

            PathFindingNode other = (PathFindingNode) blocked.get(i);
            removeNeighbor(other);
            other.removeNeighbor(this);
        }
    }

    public void removeNeighbor(PathFindingNode other) {

        neighbors.remove(other);
    }

    public void relinkNodes() {

        blocked.clear();

        // Drop links to nodes that lie on a different edge.
        for (int i = 0; i < neighbors.size(); ++i) {

            PathFindingNode currentNeighbor = (PathFindingNode) neighbors.get(i);

            if (currentNeighbor.edge.id != edge.id) {

                currentNeighbor.removeNeighbor(this);
                blocked.add(currentNeighbor);
            }
        }

        // Removing after the loop keeps indexes stable during the scan; these removed neighbors
        // already dropped their link back to this node.
        neighbors.removeAll(blocked);

        // Drop pending links in both directions.
        for (int i = 0; i < pending.size(); ++i) {

            neighbors.remove(pending.get(i));
            ((PathFindingNode) pending.get(i)).removeNeighbor(this);
        }

        // Pending is cleared, so each queued link is dropped only once.
        pending.clear();
    }

    /**
     * Only the position moves; links and blocked state are kept.
     */
    public void translate(float x, float y) {

        position.x += x;
        position.y += y;
    }

    public void unhighlight() {

        isHighlighted = false;
        highlightTimer -= Constants.deltaTime;

        if (highlightTimer < 0) highlightTimer = 0f;
    }
}
