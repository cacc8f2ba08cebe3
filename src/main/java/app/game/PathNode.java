/*
 * A search node on a PathFinder grid that keeps its cell, a direction byte, a parent link and a
 * Manhattan-distance heuristic to PathFinder's start cell. Package code builds nodes through the
 * Stub constructor and reaches the private logic through the static wrappers.
 */
package app.game;

public class PathNode {
    int depth;
    int heuristic;
    int x;
    int y;
    byte direction;
    PathNode parent;
    private final PathFinder grid;

    private PathNode(PathFinder grid) {
        this.grid = grid;
    }

    private void setup(byte x, byte y, byte direction, PathNode parent) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.heuristic = Math.abs(this.x - PathFinder.getStartX(this.grid)) + Math.abs(this.y - PathFinder.getStartY(this.grid));
        this.parent = parent;
    }

    /**
     * Reads parent.depth as stored rather than recomputing it, so a parent's depth must be
     * computed before its children's; a root node gets 1.
     */
    private int computeDepth() {
        if (this.parent == null) {
            this.depth = 1;
            return this.depth;
        } else {
            this.depth = this.parent.depth + 1;
            return this.depth;
        }
    }

    /**
     * Example: node (3,4), start (1,1) and parent depth 2 give heuristic 2 + 3 = 5, depth 3 and
     * total 8.
     */
    private int computeTotal() {
        return this.computeDepth() + this.heuristic;
    }

    PathNode(PathFinder grid, Stub access) {
        this(grid);
    }

    static void setupNode(PathNode node, byte x, byte y, byte direction, PathNode parent) {
        node.setup(x, y, direction, parent);
    }

    static int depthOf(PathNode node) {
        return node.computeDepth();
    }

    static int totalOf(PathNode node) {
        return node.computeTotal();
    }
}
