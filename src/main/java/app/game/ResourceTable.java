/*
 * A fixed table of string triples; the third value files each entry under ui or ingame.
 */
package app.game;

public interface ResourceTable
{
 public static final String[][] resources =
 {
	{ "frame", "frame", "ui" },
	{ "bagfont", "bagfont", "ui" },
	{ "tab", "tab", "ui" },
	{ "tortoise", "tortoise", "ingame" },
	{ "309", "309", "ui" },
	{ "money", "money", "ui" }
 };
}
