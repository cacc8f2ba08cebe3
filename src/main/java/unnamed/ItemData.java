/*
 * Mutable record of item attributes in public fields; its package-private constructor stores the
 * given BattleScreen in a final field.
 */
package unnamed;

public class ItemData {
    public int value;
    public byte kind;
    public String label;
    public boolean enabled;
    public boolean visible;
    public byte level;
    public byte rank;
    public int count;
    public boolean locked;
    public byte grade;
    private final BattleScreen owner;
    
    ItemData(final BattleScreen sceneManager) {
        this.owner = sceneManager;
    }
}
