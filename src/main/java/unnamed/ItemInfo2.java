package unnamed;

/**
 * Item data record. The constructor stores its owning GameScreen2.
 */
public class ItemInfo2 {
   String[] descriptionLines;
   String name;
   byte category;
   short iconId;
   int price;
   int baseValue;
   int sellValue;
   int durability;
   private final GameScreen2 ownerRef;

   ItemInfo2(GameScreen2 screen) {
      this.ownerRef = screen;
   }
}
