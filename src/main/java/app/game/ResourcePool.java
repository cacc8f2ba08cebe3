/*
 * Tracks entries keyed by the pair of id and type, and keeps totalSize equal to the sum of their
 * sizes. Each entry is a four-element Vector holding id, type, size and a zero byte. Adding and
 * removing both require entries to exist and label to be non-empty.
 */
package app.game;

import java.util.Vector;

public class ResourcePool
{
 Vector entries;
 int totalSize;
 short[] usage;
 String label;
 private final EffectPlayer owner;

 public ResourcePool(EffectPlayer owner, short[] usage)
 {
    this.owner = owner;
	this.usage = usage;
	this.totalSize = 0;
	this.entries = new Vector(1);
	this.label = formatUsage(usage);
 }

 /**
  * A matching id and type pair replaces the stored size and shifts totalSize by the difference;
  * for example, resizing 30 to 50 adds 20. With no match, a new entry is appended.
  */
 public void addEntry(int id, byte type, int size)
 {
	if (entries == null)
	    return;
	if (label != null && !label.equals(""))
	{
	    if (entries.isEmpty())
	    {
	       Vector entry = new Vector(4);
		   entry.addElement(new Integer(id));
		   entry.addElement(new Byte(type));
		   entry.addElement(new Integer(size));
		   entry.addElement(new Byte((byte)0));
		   this.entries.addElement(entry);
		   this.totalSize += size;
	    }
	    else
	    {
		    for (int i = 0 ; i < entries.size() ; i ++)
		    {
			   Vector entry = (Vector) entries.elementAt(i);
			   int entityId = ((Integer) (Integer) entry.elementAt(0)).intValue();
			   byte entityType = ((Byte) (Byte) entry.elementAt(1)).byteValue();
			   int entitySize = ((Integer) (Integer) entry.elementAt(2)).intValue();
			   if (entityId == id && entityType == type)
			   {
			      totalSize -= entitySize;
				  totalSize += size;
				  entry.setElementAt(new Integer(size), 2);
				  return;
			   }
			   // Appending happens only after the final entry has been checked and did not match.
			   if (i == (entries.size() - 1))
			   {
			      Vector newEntry = new Vector(4);
				  newEntry.addElement(new Integer(id));
				  newEntry.addElement(new Byte(type));
				  newEntry.addElement(new Integer(size));
				  newEntry.addElement(new Byte((byte)0));
				  this.entries.addElement(newEntry);
				  this.totalSize += size;
				  return;
			   }
		    }
	    }
	}
 }

 /**
  * Removes the first matching entry and subtracts its size. It returns false both when nothing
  * matches and when the pool is not ready, but logs only in the second case.
  */
 public boolean removeEntry(int type, byte entityType)
 {
	if (entries != null && label != null && !label.equals(""))
	{
	   for (int j = 0 ; j < entries.size() ; j ++)
	   {
		  Vector entry = (Vector) entries.elementAt(j);
		  int entityId = ((Integer) (Integer) entry.elementAt(0)).intValue();
		  byte entityCategory = ((Byte) (Byte) entry.elementAt(1)).byteValue();
		  int entitySize = ((Integer) (Integer) entry.elementAt(2)).intValue();
		  if (entityId == type && entityCategory == entityType)
		  {
		     entries.removeElementAt(j);
			 totalSize -= entitySize;
			 return true;
		  }
	   }
	   return false;
	}
    DebugLog.getInstance().log("Error! 资源池尚未初始化!");
    return false;
 }

 public String formatUsage(short[] usage)
 {
    // The clamping writes into the caller's array itself, so {-3, 10} becomes {0, 10} and formats
    // as "0/10".
    if (usage[0] <= 0)
		usage[0] = 0;
    if (usage[1] <= 0)
		usage[1] = 0;
	return new String(new StringBuffer().append(usage[0]).append("/").append(usage[1]).toString());
 }
}
