package app.game;

/**
 * Any equals call on an instance, such as a collection lookup, aborts.
 */
public class EqualsTrap {
    // Always throws ArithmeticException before the return is reached.
    public boolean equals(Object o) {
        System.out.println(1 / 0);
        return false;
    }
}
