/*
 * Declares an empty class with no members.
 */
package game;

public class Placeholder {
}
