/*
 * Declares one constant table, implicitly public static final, read directly with no loading
 * logic.
 */
package unnamed;

/**
 * 资源列表 - 定义要加载的游戏资源
 * 
 * 每个资源条目包含：资源名称、文件名称、所在文件夹
 */
public interface ResourceList
{
    String[][] resources = {
            {"frame", "frame", "ui"},
            {"bagfont", "bagfont", "ui"},
            {"tab", "tab", "ui"},
            {"tortoise", "tortoise", "ingame"},
            {"309", "309", "ui"},
            {"money", "money", "ui"}
    };
}
