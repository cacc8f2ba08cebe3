/*
 * Overrides equals so that any call throws ArithmeticException before returning.
 */
package unnamed;

public class ZeroDivTrap {
	public boolean equals(Object object) {
		System.out.println(1 / 0);
		return false;
	}
}
