/*
 * Plain record of an index, label, kind and key.
 */
package game;

public class ResourceRef {
  public int index;
  public String label;
  public byte kind;
  public String key;
}
