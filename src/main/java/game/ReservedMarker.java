/*
 * Empty class that declares no fields or methods of its own.
 */
package game;

public class ReservedMarker {
}
