/*
 * Finds a route through a graph of NavNode objects joined by their links lists. findPath runs a
 * cost-ordered search from the start node, recording the best known cost of each node in costMap
 * and its predecessor in cameFrom. It then walks cameFrom back from the target and writes the
 * route into the caller's list in start-to-target order. The queue, both maps and the path list
 * are fields that every call clears and reuses.
 */
package app.booster;

import app.collections.ObjectList;
import util.PropertyMap;

import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConstants;

import java.util.PriorityQueue;

public class PathFinder {
   public ObjectList path;
   /**
    * Nodes whose sortKey carries their current best cost; a node is removed and re-added when that
    * cost drops, so the queue places it by the new key.
    */
   public PriorityQueue openSet = new PriorityQueue();
   public PropertyMap costMap = new PropertyMap();
   public PropertyMap cameFrom = new PropertyMap();

   public PathFinder() {
      this.path = new ObjectList();
   }

   public ObjectList getNeighbors(NavNode current) {
      return current.links;
   }

   // squared distance, or unreachable when the nodes are farther apart than the link range
   public final float getEdgeCost(NavNode node1, NavNode node2, NavNode target) {
      float cost = GeometryUtils.squaredDistancePoints(node1.position, node2.position);
      // For a range r, two nodes 3 and 4 units apart cost 25 when r is at least 5; beyond r the
      // cost is Float.MAX_VALUE.
      return cost <= GameConstants.sqrtConstant * GameConstants.sqrtConstant ? cost : Float.MAX_VALUE;
   }

   public ObjectList findPath(ObjectList destination, NavNode startNode, NavNode targetNode) {
      this.openSet.clear();
      this.openSet.add(startNode);
      this.cameFrom.clear();
      this.costMap.clear();
      this.cameFrom.put(startNode, (NavNode) null);
      this.costMap.put(startNode, 0.0f);
      GameScene.getInstance().resetCoolDowns();
      while (!this.openSet.isEmpty()) {
         NavNode current = (NavNode) this.openSet.poll();
         // Stops as soon as the target leaves the queue; nodes still queued stay unexpanded.
         if (current == targetNode) {
            break;
         }
         ObjectList neighbors = getNeighbors(current);
         for (int i = 0; i < neighbors.size(); i++) {
            NavNode neighbor = (NavNode) neighbors.get(i);
            float edgeCost = getEdgeCost(current, neighbor, targetNode);
            float newCost = (Float) this.costMap.get(current) + edgeCost;
            // A neighbour is updated when it has no recorded cost or the route through current is
            // cheaper. Its predecessor is replaced at the same time, so cameFrom follows the
            // cheapest route found so far.
            if (this.costMap.get(neighbor) == null || newCost < (Float) this.costMap.get(neighbor)) {
               this.costMap.put(neighbor, newCost);
               this.openSet.remove(neighbor);
               neighbor.sortKey = newCost;
               this.openSet.add(neighbor);
               this.cameFrom.put(neighbor, current);
            }
         }
      }
      this.path.clear();
      destination.clear();
      // walk back from the target to the start
      NavNode navNode = targetNode;
      while (navNode != startNode && navNode != null) {
         this.path.add(navNode);
         // A target that was never reached has no predecessor, so null is returned while
         // destination is already empty.
         if (this.cameFrom.get(navNode) == null && navNode.equals(targetNode)) {
            return null;
         }
         navNode = (NavNode) this.cameFrom.get(navNode);
      }
      // path runs from target to start, and copying it backwards gives start first. Example: start
      // A linked to B, B linked to target C gives path C, B, A and destination A, B, C. When start
      // equals target, destination holds only the start.
      this.path.add(startNode);
      for (int i2 = this.path.count() - 1; i2 >= 0; i2--) {
         destination.add((NavNode) this.path.get(i2));
      }
      return destination;
   }
}
