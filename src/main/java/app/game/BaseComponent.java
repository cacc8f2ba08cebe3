/*
 * Declares an empty abstract base class with no members.
 */
package app.game;

public abstract class BaseComponent {
}
