/*
 * Holds a label, a count and a kind byte together with the Item2 that owns the entry, and has no
 * behavior.
 */
package unnamed;

public class MenuItem {
    int count;
    String label;
    byte kind;
    private final Item2 owner;

    public MenuItem(Item2 owner, String label, int count, byte kind) {
        this.owner = owner;
        this.count = count;
        this.label = label;
        this.kind = kind;
    }
}
