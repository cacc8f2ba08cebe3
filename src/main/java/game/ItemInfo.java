/*
 * Bundles an item's name, value, rarity, required level, bonuses, buy price and description lines
 * with its owning GameScreen2; the b_2 argument is ignored.
 */
package game;

import unnamed.b_2;

public class ItemInfo
  {
    String name;
    int value;
    byte rarity;
    short requiredLevel;
    int attackBonus;
    int defenseBonus;
    int buyPrice;
    String[] descriptionLines;
     private final GameScreen2 owner;
    private ItemInfo(GameScreen2 screen) {
        this.owner = screen;
    }
    ItemInfo(GameScreen2 screen, b_2 marker) {
        this(screen);
    }
}
