/*
 * Finds a path between two tiles of the game map and returns it as a sequence of direction codes.
 * The constructor checks the target and seeds the open list with the start node. findPath then
 * repeatedly takes the first open node, moves it to the closed list, adds its four neighbours
 * through expandNeighbors, and lets sortOpenNodes bring the open node with the lowest
 * PathNode.costOf to the front. Walkability comes from the game map; in mode 0 the search also
 * follows link cells that carry it to another position. A finder serves one search, because
 * findPath drops both lists and a second call returns null.
 */
package unnamed;

import java.util.Vector;

public class PathFinder
{
    private byte targetX;
    private byte targetY;
    private Vector openNodes;
    private Vector closedNodes;
    private byte maxSteps;
    private byte mode;

    public PathFinder(final byte startX, final byte startY, final byte targetX, final byte targetY, final byte maxSteps, final byte mode)
    {
        // The target is checked with mode 1 whatever the search mode. If that check fails, or
        // start equals target, the lists stay null and findPath returns null.
        this.mode = mode;
        
        if (!this.isWalkable((byte)1, targetX, targetY))
        {
            return;
        }
        
        if (startX == targetX && startY == targetY)
        {
            return;
        }
        
        this.maxSteps = maxSteps;
        this.targetX = targetX;
        this.targetY = targetY;
        this.openNodes = new Vector(1, 1);
        this.closedNodes = new Vector(1, 1);
        
        final PathNode start = new PathNode(this, null);
        PathNode.initNode(start, startX, startY, (byte)2, null);
        this.openNodes.addElement(start);
    }

    private void expandNeighbors(final PathNode parent)
    {
        byte nx = 0;
        byte ny = 0;
        int direction = 0;
        
        // Steps i 0 to 3 give x+1, x-1, y+1 and y-1, with direction codes 4, 3, 2 and 1. These
        // codes are what findPath returns.
        for (byte i = 0; i < 4; ++i)
        {
            final PathNode node = new PathNode(this, null);
            
            if (i == 0)
            {
                nx = (byte)(parent.x + 1);
                ny = (byte)parent.y;
                direction = 4;
            }
            else if (i == 1)
            {
                nx = (byte)(parent.x - 1);
                ny = (byte)parent.y;
                direction = 3;
            }
            else if (i == 2)
            {
                nx = (byte)parent.x;
                ny = (byte)(parent.y + 1);
                direction = 2;
            }
            else if (i == 3)
            {
                nx = (byte)parent.x;
                ny = (byte)(parent.y - 1);
                direction = 1;
            }
            
            // The target is accepted even when it is not walkable in the current mode.
            if (this.targetX == nx && this.targetY == ny || this.isWalkable(this.mode, nx, ny))
            {
                if (this.mode == 0 && (nx != this.targetX || ny != this.targetY))
                {
                    final short cell = GameMap.getInstance().cells[ny][nx];

                    // Cells 101..200 move the search on to a linked position
                    if (cell > 0 && cell >= 101 && cell < 201)
                    {
                        // For example, cell 103 uses carryPoints[2], whose entries 2 and 3 give
                        // the new x and y. The link cell itself goes straight to the closed list,
                        // so the search never enters it again.
                        final short link = (short)(cell - 101);
                        final PathNode pnode = new PathNode(this, null);
                        PathNode.initNode(pnode, nx, ny, (byte)direction, parent);
                        this.closedNodes.addElement(pnode);
                        nx = GameMap.getInstance().carryPoints[link][2];
                        ny = GameMap.getInstance().carryPoints[link][3];
                    }
                }

                search:
                {
                    // A closed position is never reopened, even if this route to it is shorter.
                    for (int j = 0; j < this.closedNodes.size(); ++j)
                    {
                        final PathNode lnode = (PathNode)this.closedNodes.elementAt(j);

                        if (nx == lnode.x && ny == lnode.y)
                        {
                            break search;
                        }
                    }

                    PathNode.initNode(node, nx, ny, (byte)direction, parent);

                    for (int j = 0; j < this.openNodes.size(); ++j)
                    {
                        final PathNode lnode = (PathNode)this.openNodes.elementAt(j);

                        if (nx == lnode.x && ny == lnode.y)
                        {
                            // Keep the shorter route to a node that is already open
                            if (PathNode.depthOf(lnode) > PathNode.depthOf(node))
                            {
                                lnode.parent = parent;
                                lnode.direction = node.direction;
                            }

                            break search;
                        }
                    }

                    // The new node's depth is stored before it joins the open list.
                    node.depth = PathNode.depthOf(node);
                    this.openNodes.addElement(node);
                }
            }
        }
    }

    private boolean isWalkable(final byte mode, final byte x, final byte y)
    {
        switch (mode)
        {
            case 0:
            {
                return GameMap.getInstance().isWalkable(x, y);
            }
            case 1:
            {
                return GameMap.getInstance().isPassable(x, y);
            }
            default:
            {
                return false;
            }
        }
    }

    private void sortOpenNodes()
    {
        PathNode lnode = null;
        int minCost = 0;
        int minIndex = -1;
        int n = 0;
        
        // With a scan from the back and a strict comparison, ties go to the node nearest the end.
        // Costs 5, 3 and 3 at indices 0, 1 and 2 move index 2 to the front.
        for (int i = n = this.openNodes.size() - 1; i >= 0; --i)
        {
            lnode = (PathNode)this.openNodes.elementAt(i);
            n = PathNode.costOf(lnode);
            
            if (n < minCost || minCost == 0)
            {
                minCost = n;
                minIndex = i;
            }
        }
        
        if (minIndex != -1)
        {
            final PathNode bnode = (PathNode)this.openNodes.elementAt(minIndex);
            this.openNodes.removeElementAt(minIndex);
            // Only the cheapest node moves to the front and the rest keep their order; findPath
            // reads only the first element.
            this.openNodes.insertElementAt(bnode, 0);
        }
    }

    public byte[] findPath()
    {
        if (this.openNodes == null)
        {
            return null;
        }
        
        boolean found = false;
        int attempts = 0;
        PathNode target = null;
        
        while (this.openNodes.size() != 0)
        {
            target = (PathNode)this.openNodes.firstElement();
            
            if (target.x == this.targetX && target.y == this.targetY)
            {
                found = true;
                break;
            }
            
            this.openNodes.removeElement(target);
            this.closedNodes.addElement(target);
            this.expandNeighbors(target);
            this.sortOpenNodes();
            
            // maxSteps of 0 or less means no limit. Otherwise the loop stops after maxSteps + 1
            // expansions, so maxSteps 3 allows four.
            if (this.maxSteps <= 0)
            {
                continue;
            }

            ++attempts;

            if (attempts > this.maxSteps)
            {
                break;
            }
        }
        
        byte[] steps = null;
        
        if (found)
        {
            // One code is stored per level of the target's depth. They are filled from the end by
            // walking parent links, so the array reads from start to target.
            steps = new byte[PathNode.depthOf(target)];
            steps[steps.length - 1] = target.direction;
            
            for (int k = steps.length - 2; k >= 0; --k)
            {
                target = target.parent;
                steps[k] = target.direction;
            }
        }
        
        // With both lists dropped, a later findPath call returns null.
        this.openNodes = null;
        this.closedNodes = null;
        return steps;
    }

    static byte getTargetX(final PathFinder finder)
    {
        return finder.targetX;
    }

    static byte getTargetY(final PathFinder finder)
    {
        return finder.targetY;
    }
}
