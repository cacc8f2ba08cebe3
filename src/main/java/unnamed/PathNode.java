/*
 * Holds one cell of a PathFinder search, with a parent link to the node it came from. initNode
 * fills a node that was created empty, storing its byte coordinates and its distance to the
 * owner's target; costOf ranks it as depth plus that distance.
 */
package unnamed;

public class PathNode {

    private PathNode(PathFinder owner) {
        this.owner = owner;
    }

    private void initialize(byte x, byte y, byte direction, PathNode parent) {

        this.x = x;
        this.y = y;
        this.direction = direction;
        // Manhattan distance to the target
        cost = Math.abs(this.x - PathFinder.getTargetX(owner)) + Math.abs(this.y - PathFinder.getTargetY(owner));
        this.parent = parent;
    }

    /**
     * Reads the parent's stored depth field rather than recursing, so getDepth must already have
     * been called on the parent. Called in the order root, child, grandchild, the depths come out
     * as 1, 2, 3.
     */
    private int getDepth() {

        if (parent == null) {

            // Start node should always have depth 1
            depth = 1;
        } else
            depth = parent.depth + 1;

        return depth;
    }

    private int getCost() {
        return getDepth() + cost;
    }

    int x;
    int y;
    PathNode parent;
    byte direction;
    int depth;
    int cost;
    private final PathFinder owner;

    PathNode(PathFinder owner, Placeholder search) {
        this(owner);
    }

    static void initNode(PathNode node, byte x, byte y, byte direction, PathNode parent) {
        node.initialize(x, y, direction, parent);
    }

    static int depthOf(PathNode node) {

        return node.getDepth();
    }

    static int costOf(PathNode node) {

        return node.getCost();
    }
}
