/*
 * Record pairing a name, code and type with its owning ScriptBlock.
 */
package game;

public class ScriptEntry
{
    private final ScriptBlock owner;
    int code;
    String name;
    byte type;

    public ScriptEntry(ScriptBlock block, String name, int code, byte type)
    {
        this.owner = block;
        this.code = code;
        this.name = name;
        this.type = type;
    }
}
