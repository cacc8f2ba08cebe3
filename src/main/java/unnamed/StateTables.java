package unnamed;

/**
 * Tables indexed by Monster and GameScreen2. speedTable gives the pixels moved per tick for each
 * speed type; stateKeys and countKeys are the stat keys whose value pairs the state and count
 * tables carry, in stream order.
 */
public class StateTables {
    public static final int[] speedTable = {2, 4, 4, 8, 8};
    public static final int[] stateKeys = {0, 1, 2, 3};
    public static final int[] countKeys = {-1, 0, 1, 2};
}
