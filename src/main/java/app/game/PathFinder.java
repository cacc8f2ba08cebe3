/*
 * Finds a grid route between two cells with a best-first search over PathNode objects. The
 * constructor seeds openNodes with the origin, or leaves it null when the target fails the mode 1
 * passability test or equals the origin. findPath then repeatedly closes the front node, expands
 * its four neighbours and moves the lowest total to the front. It stops when the target is
 * reached, the list empties or the step limit is passed. The result is an array of direction
 * codes, and both lists are released afterwards, so each instance answers one query.
 */
package app.game;

import java.util.Vector;

public class PathFinder
{
    private byte startX;
    private byte startY;
    private Vector openNodes;
    private Vector closedNodes;
    private byte maxSteps;
    private byte mode;

    /**
     * The target is stored in startX and startY, and the search walks from the origin towards it.
     */
    public PathFinder(byte originX, byte originY, byte targetX, byte targetY, byte stepLimit, byte moveMode)
    {
        mode = moveMode;

        if (!canMove((byte)1, targetX, targetY))
            return;

        if (originX == targetX && originY == targetY)
            return;

        maxSteps = stepLimit;
        startX = targetX;
        startY = targetY;
        openNodes = new Vector(1, 1);
        closedNodes = new Vector(1, 1);
        PathNode origin = new PathNode(this, null);
        PathNode.setupNode(origin, originX, originY, (byte)2, (PathNode)null);
        openNodes.addElement(origin);
    }

    /**
     * Each neighbour gets a direction code: x+1 gives 4, x-1 gives 3, y+1 gives 2 and y-1 gives 1.
     * So a step from (3,5) to (4,5) is recorded as 4.
     */
    private void expand(PathNode current)
    {
        byte nextX = 0;
        byte nextY = 0;
        int direction = 0;

        for (byte side = 0; side < 4; ++side)
        {
            byte isNew = 1;
            PathNode node = new PathNode(this, null);

            if (side == 0)
            {
                nextX = (byte)(current.x + 1);
                nextY = (byte)current.y;
                direction = 4;
            }
            else if (side == 1)
            {
                nextX = (byte)(current.x - 1);
                nextY = (byte)current.y;
                direction = 3;
            }
            else if (side == 2)
            {
                nextX = (byte)current.x;
                nextY = (byte)(current.y + 1);
                direction = 2;
            }
            else if (side == 3)
            {
                nextX = (byte)current.x;
                nextY = (byte)(current.y - 1);
                direction = 1;
            }

            // The target cell is accepted even when canMove rejects it for the current mode.
            if (startX == nextX && startY == nextY || canMove(mode, nextX, nextY))
            {
                if (mode == 0)
                {
                    if (nextX != startX || nextY != startY)
                    {
                        short cell = MapView.getInstance().cellState[nextY][nextX];

                        // cells 101..200 carry the walker on to a linked cell
                        if (cell > 0 && cell >= 101 && cell < 201)
                        {
                            short carryIndex = (short)(cell - 101);
                            // The carry cell itself is closed so that it is not expanded again.
                            // The neighbour is then replaced by the linked cell taken from columns
                            // 2 and 3 of carryCells.
                            PathNode carryNode = new PathNode(this, null);
                            PathNode.setupNode(carryNode, nextX, nextY, (byte)direction, current);
                            closedNodes.addElement(carryNode);
                            nextX = MapView.getInstance().carryCells[carryIndex][2];
                            nextY = MapView.getInstance().carryCells[carryIndex][3];
                        }
                    }
                }

                for (int i = 0; i < closedNodes.size(); ++i)
                {
                    PathNode closed = (PathNode)closedNodes.elementAt(i);

                    if (nextX == closed.x && nextY == closed.y)
                    {
                        isNew = 0;
                        break;
                    }
                }

                if (isNew != 0)
                {
                    PathNode.setupNode(node, nextX, nextY, (byte)direction, current);

                    for (int i = 0; i < openNodes.size(); ++i)
                    {
                        isNew = 1;
                        PathNode open = (PathNode)openNodes.elementAt(i);

                        if (nextX == open.x && nextY == open.y)
                        {
                            isNew = 0;

                            // A node that is already open keeps its place, but it is re-parented
                            // when reaching it through current gives a smaller depth.
                            if (PathNode.depthOf(open) > PathNode.depthOf(node))
                            {
                                open.parent = current;
                                open.direction = node.direction;
                            }

                            break;
                        }
                    }

                    if (isNew != 0)
                    {
                        node.depth = PathNode.depthOf(node);
                        openNodes.addElement(node);
                    }
                }
            }
        }
    }

    /**
     * Mode 0 uses isWalkable, mode 1 uses isPassable, and any other mode blocks every cell.
     */
    private boolean canMove(byte moveMode, byte x, byte y)
    {
        switch (moveMode)
        {
            case 0:
                return MapView.getInstance().isWalkable(x, y);

            case 1:
                return MapView.getInstance().isPassable(x, y);

            default:
                return false;
        }
    }

    /**
     * Moves the node with the smallest total to index 0 and leaves the rest unsorted. On a tie the
     * node with the highest index wins, because the scan runs backwards and only a strictly
     * smaller total replaces the best.
     */
    private void sortOpen()
    {
        int best = 0;
        int total = 0;
        int bestIndex = -1;

        for (int i = openNodes.size() - 1; i >= 0; --i)
        {
            total = PathNode.totalOf((PathNode)openNodes.elementAt(i));

            if (total < best || best == 0)
            {
                best = total;
                bestIndex = i;
            }
        }

        if (bestIndex != -1)
        {
            PathNode bestNode = (PathNode)openNodes.elementAt(bestIndex);
            openNodes.removeElementAt(bestIndex);
            openNodes.insertElementAt(bestNode, 0);
        }
    }

    public byte[] findPath()
    {
        if (openNodes == null)
            return null;

        byte found = 0;
        PathNode node = null;
        int steps = 0;

        while (openNodes.size() != 0)
        {
            node = (PathNode)openNodes.firstElement();

            if (node.x == startX && node.y == startY)
            {
                found = 1;
                break;
            }

            openNodes.removeElement(node);
            closedNodes.addElement(node);
            expand(node);
            sortOpen();

            // A stepLimit of zero or less allows unlimited expansions.
            if (maxSteps > 0)
            {
                ++steps;

                if (steps > maxSteps)
                    break;
            }
        }

        byte[] path = null;

        if (found != 0)
        {
            // walk back through the parents to collect the directions
            path = new byte[PathNode.depthOf(node)];
            // The found node supplies the last direction, and each parent supplies the one before
            // it, back to the first entry.
            path[path.length - 1] = node.direction;

            for (int i = path.length - 2; i >= 0; --i)
            {
                node = node.parent;
                path[i] = node.direction;
            }
        }

        // Clearing the lists makes any later call to findPath return null.
        openNodes = null;
        closedNodes = null;
        return path;
    }

    /**
     * Returns the stored target x, which this class keeps in startX.
     */
    static byte getStartX(PathFinder finder)
    {
        return finder.startX;
    }

    static byte getStartY(PathFinder finder)
    {
        return finder.startY;
    }
}
