/*
 * Constant table of resource rows, three strings each; the third is ui or ingame.
 */
package game;

public interface ResourceList {
    String[][] resources = new String[][]{
        {"frame", "frame", "ui"},
        {"bagfont", "bagfont", "ui"},
        {"tab", "tab", "ui"},
        {"tortoise", "tortoise", "ingame"},
        {"309", "309", "ui"},
        {"money", "money", "ui"}
    };
}
