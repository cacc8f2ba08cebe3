/*
 * One PathFinder search node: a grid cell, its arrival direction, a parent link, and a cost of
 * path depth plus Manhattan distance to the finder's start cell.
 */
package game;

public class PathNode {
   int depth;
   PathNode parent;
   int x;
   int y;
   byte direction;
   int heuristic;
   private final PathFinder map;

   private void setNode(byte x, byte y, byte direction, PathNode parent) {
      this.x = x;
      this.y = y;
      this.direction = direction;
      // Manhattan distance to the start cell; node (3,4) with start (0,0) gives 7.
      this.heuristic = Math.abs(this.x - PathFinder.getStartX(this.map)) + Math.abs(this.y - PathFinder.getStartY(this.map));
      this.parent = parent;
   }

   private int getDepth() {
      if (this.parent == null) {
         this.depth = 1;
      } else {
         // Reads the parent's stored depth without recomputing it, so the parent's depth must be
         // computed first; otherwise the parent's default 0 makes this node's depth 1.
         this.depth = this.parent.depth + 1;
      }

      return this.depth;
   }

   private int getTotalCost() {
      return this.getDepth() + this.heuristic;
   }

   static void initNode(PathNode node, byte x, byte y, byte direction, PathNode parent) {
      node.setNode(x, y, direction, parent);
   }

   static int depthOf(PathNode node) {
      return node.getDepth();
   }

   static int totalCostOf(PathNode node) {
      return node.getTotalCost();
   }

   private PathNode(PathFinder map) {
      this.map = map;
   }

   PathNode(PathFinder map, Placeholder p) {
      this(map);
   }
}
