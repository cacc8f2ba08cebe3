/*
 * Plain holder for one item's title, description lines and numeric stats, bound to a GameScreen2.
 */
package app.game;

public class ItemData
{

    private final GameScreen2 owner; // outer reference
    String title;
    String[] lines;
    int value;
    int defense;
    int attack;
    short weight;
    byte level;
    int speed;

    private ItemData(GameScreen2 outer) {
        owner = outer;
    }

}
