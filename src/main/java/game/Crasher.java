/*
 * Holds an equals override that divides by zero before it can return.
 */
package game;

public class Crasher {
    // Always throws ArithmeticException.
    public boolean equals(Object obj) {
        System.out.println(1 / 0);
        return false;
    }
}
