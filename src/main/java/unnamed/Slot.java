package unnamed;

/**
 * An entry of DebugLog's log buffer.
 */
public class Slot {
    public Slot() {
    }
}
