/*
 * Pairs a name, an index and a kind byte with their owning Container.
 */
package app.game;

public class NamedEntry {
	private final Container owner;
	int index;
	String name;
	byte kind;

	public NamedEntry(Container owner, String name, int index, byte kind) {
		this.owner = owner;
		this.index = index;
		this.name = name;
		this.kind = kind;
	}
}
