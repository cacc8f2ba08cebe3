/*
 * Searches the WorldMap grid for a four-direction route from a start cell to a goal cell and
 * returns it as direction codes. The constructor seeds the open list with the start node, and
 * findPath repeatedly moves the front open node to the closed list. It expands that node's
 * neighbours with expand, then brings the lowest-cost open node to the front. Both lists are
 * shared state used by one search only: findPath clears them, so each PathFinder answers once.
 */
package game;

import java.util.Vector;

public class PathFinder {
  /**
   * Despite the name, these hold the goal cell (the constructor's target arguments), and the
   * search stops when a node at this cell reaches the front.
   */
  private byte startX;
  private byte startY;
  private Vector openList;
  private Vector closedList;
  /**
   * A value of zero or below means no step limit.
   */
  private byte maxSteps;
  private byte mode;

  /**
   * The target is always checked with mode 1, whatever mode is passed. If the check fails, or
   * start equals target, the lists stay null and findPath returns null. The seed node gets
   * direction 2 and no parent.
   */
  public PathFinder(byte fromX, byte fromY, byte targetX, byte targetY, byte maxSteps, byte mode) {
    this.mode = mode;
    if (this.isWalkable((byte)1, targetX, targetY)) {
      if (fromX != targetX || fromY != targetY) {
        this.maxSteps = maxSteps;
        this.startX = targetX;
        this.startY = targetY;
        this.openList = new Vector(1, 1);
        this.closedList = new Vector(1, 1);
        PathNode first = new PathNode(this, null);
        PathNode.initNode(first, fromX, fromY, (byte)2, null);
        this.openList.addElement(first);
      }
    }
  }

  /**
   * Direction codes are 4 for +x, 3 for -x, 2 for +y and 1 for -y. The goal cell is accepted even
   * if isWalkable would reject it.
   */
  private void expand(PathNode current) {
    byte nextX = 0;
    byte nextY = 0;
    byte direction = 0;

    for(byte side = 0; side < 4; ++side) {
      byte isNew = 1;
      PathNode node = new PathNode(this, null);
      if (side == 0) {
        nextX = (byte)(current.x + 1);
        nextY = (byte)current.y;
        direction = 4;
      } else if (side == 1) {
        nextX = (byte)(current.x - 1);
        nextY = (byte)current.y;
        direction = 3;
      } else if (side == 2) {
        nextX = (byte)current.x;
        nextY = (byte)(current.y + 1);
        direction = 2;
      } else if (side == 3) {
        nextX = (byte)current.x;
        nextY = (byte)(current.y - 1);
        direction = 1;
      }

      if (this.startX == nextX && this.startY == nextY || this.isWalkable(this.mode, nextX, nextY)) {
        if (this.mode == 0 && (nextX != this.startX || nextY != this.startY)) {
          short tile = WorldMap.getInstance().passGrid[nextY][nextX];
          // tiles 101..200 carry the walker on to a linked cell
          if (tile > 0 && tile >= 101 && tile < 201) {
            // For example, tile 105 selects carryList row 4, whose columns 2 and 3 give the cell
            // the neighbour is replaced with. The entry cell is closed with this step's direction
            // and current as its parent.
            short carry = (short)(tile - 101);
            PathNode entry = new PathNode(this, null);
            PathNode.initNode(entry, nextX, nextY, direction, current);
            this.closedList.addElement(entry);
            nextX = WorldMap.getInstance().carryList[carry][2];
            nextY = WorldMap.getInstance().carryList[carry][3];
          }
        }

        // Cells already closed are skipped. A cell already open keeps its node, but it is
        // re-parented to current if the new route has a smaller depth.
        for(int i = 0; i < this.closedList.size(); ++i) {
          PathNode closed = (PathNode)this.closedList.elementAt(i);
          if (nextX == closed.x && nextY == closed.y) {
            isNew = 0;
            break;
          }
        }

        if (isNew == 1) {
          PathNode.initNode(node, nextX, nextY, direction, current);

          for(int i = 0; i < this.openList.size(); ++i) {
            PathNode open = (PathNode)this.openList.elementAt(i);
            if (nextX == open.x && nextY == open.y) {
              isNew = 0;
              if (PathNode.depthOf(open) > PathNode.depthOf(node)) {
                open.parent = current;
                open.direction = node.direction;
              }
              break;
            }
          }

          if (isNew == 1) {
            // Depth is cached on the node only when it is added to the open list.
            node.depth = PathNode.depthOf(node);
            this.openList.addElement(node);
          }
        }
      }
    }

  }

  private boolean isWalkable(byte mode, byte x, byte y) {
    switch(mode) {
      case 0:
        return WorldMap.getInstance().isPassable(x, y);
      case 1:
        return WorldMap.getInstance().isInside(x, y);
      default:
        return false;
    }
  }

  /**
   * Not a full sort: one pass finds the lowest totalCostOf and moves only that node to index 0,
   * which is where findPath reads. Scanning from the end with a strict comparison means a tie goes
   * to the later element.
   */
  private void sortOpenByCost() {
    int bestCost = 0;
    int bestIndex = -1;

    int i;
    PathNode node;
    int cost;
    for(i = this.openList.size() - 1; i >= 0; --i) {
      node = (PathNode)this.openList.elementAt(i);
      cost = PathNode.totalCostOf(node);
      if (cost < bestCost || bestCost == 0) {
        bestCost = cost;
        bestIndex = i;
      }
    }

    if (bestIndex != -1) {
      node = (PathNode)this.openList.elementAt(bestIndex);
      this.openList.removeElementAt(bestIndex);
      this.openList.insertElementAt(node, 0);
    }

  }

  /**
   * Returns null when the constructor skipped setup, when the open list runs empty, or when the
   * step limit stops the search.
   */
  public byte[] findPath() {
    if (this.openList == null) {
      return null;
    } else {
      byte found = 0;
      PathNode node = null;
      int steps = 0;

      while(this.openList.size() != 0) {
        node = (PathNode)this.openList.firstElement();
        // The goal is tested when a node reaches the front, not when it is generated.
        if (node.x == this.startX && node.y == this.startY) {
          found = 1;
          break;
        }

        this.openList.removeElement(node);
        this.closedList.addElement(node);
        this.expand(node);
        this.sortOpenByCost();
        // With maxSteps 10, the eleventh expansion pushes steps to 11 and ends the search unfound.
        if (this.maxSteps > 0) {
          ++steps;
          if (steps > this.maxSteps) {
            break;
          }
        }
      }

      byte[] path = null;
      if (found == 1) {
        // walk back from the reached node collecting directions
        path = new byte[PathNode.depthOf(node)];
        // Each entry is the direction used to enter a cell, filled from the end by following
        // parent links. For length 3, path[2] comes from the goal node, path[1] from its parent
        // and path[0] from the grandparent.
        path[path.length - 1] = node.direction;

        for(int i = path.length - 2; i >= 0; --i) {
          node = node.parent;
          path[i] = node.direction;
        }
      }

      // The lists are dropped, so a second call hits the null check and returns null.
      this.openList = null;
      this.closedList = null;
      return path;
    }
  }

  /**
   * Returns the stored goal X, which PathNode code can read through this static accessor.
   */
  static byte getStartX(PathFinder finder) {
    return finder.startX;
  }

  static byte getStartY(PathFinder finder) {
    return finder.startY;
  }
}
