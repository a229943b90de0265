/*
 * Finds a route through a graph of PathFindingNode objects, setting each queued node's fScore to
 * its cost so far, built from squared edge lengths. Each findPath call clears and reuses the
 * instance's open queue, score map and predecessor map. It expands nodes until the end node is
 * polled or the queue runs dry. It then walks the predecessor links back from the end node and
 * writes them, reversed, into the caller's list.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.PriorityQueue;

public class EdgeBasedPathFinding {
    public PriorityQueue openQueue;
    public ArrayList<PathFindingNode> path;


    public DictionaryKeyValue gScores;

    public DictionaryKeyValue cameFrom;

    public EdgeBasedPathFinding() {
        this.openQueue = new PriorityQueue<PathFindingNode>();
        this.path = new ArrayList<PathFindingNode>();
        this.gScores = new DictionaryKeyValue();
        this.cameFrom = new DictionaryKeyValue();
    }

    /**
     * Neighbours of the given node.
     */
    public ArrayList<PathFindingNode> getNeighbors(PathFindingNode node) {
        return node.neighbors;
    }
    /**
     * An edge costs its squared length, so no square root is taken. For example, nodes at (0,0)
     * and (30,40) cost 2500 when 50 does not exceed MAX_PATH_EDGE_LENGTH. Edges longer than that
     * limit cost Float.MAX_VALUE.
     */
    public final float getMoveCost(PathFindingNode from, PathFindingNode to, PathFindingNode goal) {
        float distance = Utility.getSquaredDistance(from.position, to.position);
        if (distance <= Constants.MAX_PATH_EDGE_LENGTH*Constants.MAX_PATH_EDGE_LENGTH) {
            return distance;
        }
        return Float.MAX_VALUE;
    }
    /**
     * Finds the path between the two nodes, ordering the open queue by the accumulated edge cost.
     * <p>
     * Fills resultPath from start to end and returns it, or returns null if the end node cannot be reached.
     */
    public ArrayList<PathFindingNode> findPath(ArrayList<PathFindingNode> resultPath, PathFindingNode startNode, PathFindingNode endNode) {
        PathFindingNode current;
        openQueue.clear();
        openQueue.add(startNode);
        this.cameFrom.clear();
        this.gScores.clear();
        this.cameFrom.put(startNode, (PathFindingNode)null);
        this.gScores.put(startNode, 0.0f);
        PolygonMap.getInstance().resetPathNodes(); 
        while (!openQueue.isEmpty()) {
            current = (PathFindingNode) openQueue.poll();
            if (current == endNode) {
                break;
            }
            ArrayList<PathFindingNode> neighbors = getNeighbors(current);
            for (int i = 0; i < neighbors.size(); i++) {
                PathFindingNode neighbor = neighbors.get(i);
                float moveCost = getMoveCost(current, neighbor, endNode);
                // current always has a score here: a node is queued only after its score is
                // stored, and the start node is seeded with 0.
                float tentativeGScore = (Float) this.gScores.get(current) + moveCost;

                if (this.gScores.get(neighbor) == null || tentativeGScore < (Float) this.gScores.get(neighbor)) {
                    gScores.put(neighbor, tentativeGScore);
                    // An improved node leaves the queue before its key changes, then is queued
                    // again, so the queue keeps its order.
                    openQueue.remove(neighbor);
                    neighbor.fScore = tentativeGScore;
                    openQueue.add(neighbor);
                    this.cameFrom.put(neighbor, current);

                }
            }
        }

        current = endNode;
        path.clear();
        resultPath.clear();
        // The start node's predecessor is also null, so the loop stops on reaching it by identity.
        // If the end node itself has no predecessor, it was never reached and the method returns
        // null, leaving resultPath cleared.
        while (current != startNode && current != null) {
            path.add(current);

            if(this.cameFrom.get(current) == null)
            {
                if(current.equals(endNode))
                {
                    return null;
                }
            }
            current = (PathFindingNode) this.cameFrom.get(current);
        }
        path.add(startNode);

        // path was filled from end to start, so copying it backwards gives start-first order.
        for (int i = path.count()-1; i >=0; i--) {
            resultPath.add(path.get(i));
        }
        return resultPath;
    }
}
