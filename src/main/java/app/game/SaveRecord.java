/*
 * Holds one save entry's id, title, detail text and slot as public fields.
 */
package app.game;

public class SaveRecord
{
    public int id;
    public String title;
    public String detail;
    public byte slot;
}
