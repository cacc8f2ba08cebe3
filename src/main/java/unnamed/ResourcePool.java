/*
 * Keeps records keyed by the pair customerid and pType, each holding its latest amount, with total
 * kept equal to the sum of those amounts. updateAmount inserts or replaces a record, and
 * releaseAmount removes one. Both do nothing when label is null or empty. label is built once from
 * the values pair, which formatPair clamps in place to zero or more.
 */
package unnamed;

import java.util.Vector;

/**
 * 资源池 - 按编号和类型登记数值，并维护其总计
 *
 * 每条记录在 Vector 中对应一个子 Vector：
 *   [0] customerid -> Integer
 *   [1] pType      -> Byte
 *   [2] stylen     -> Integer
 *   [3] 固定为 0   -> Byte
 */
public class ResourcePool
{
    String label;
    short[] values;
    int total;      // 所有记录数值之和
    Vector entries;

    private final SceneEvent manager;

    public ResourcePool(SceneEvent manager, short[] values)
    {
        this.manager = manager;
        this.values = values;
        this.total = 0;
        this.entries = new Vector(1);
        // formatPair writes into the same array that values refers to, so negative entries become
        // 0 for the caller too.
        this.label = formatPair(values);
    }

    public void updateAmount(int customerid, byte pTyep, int stylen)
    {
        // The constructor always gives label a "/" in it, so this guard only trips if these
        // package-visible fields are changed later.
        if (this.entries == null || this.label == null || this.label.equals(""))
        {
            return;
        }
        // The loop below does not run on an empty list, so the first record is added here.
        if (this.entries.isEmpty())
        {
            Vector vData = new Vector(4);
            vData.addElement(new Integer(customerid));
            vData.addElement(new Byte(pTyep));
            vData.addElement(new Integer(stylen));
            vData.addElement(new Byte((byte) 0));
            this.entries.addElement(vData);
            this.total += stylen;
        }
        else
        {
            for (int i = 0; i < this.entries.size(); i++)
            {
                Vector vData = (Vector) this.entries.elementAt(i);
                int thisCustomerid = ((Integer) vData.elementAt(0)).intValue();
                byte thisPType = ((Byte) vData.elementAt(1)).byteValue();
                int oldStylen = ((Integer) vData.elementAt(2)).intValue();
                // For example, with record (7,1,50) and total 50, updateAmount(7,1,30) gives
                // 50-50+30 = 30.
                if (thisCustomerid == customerid && thisPType == pTyep)
                {
                    // Total is adjusted and the record's stored element 2 takes the new value.
                    this.total -= oldStylen;
                    this.total += stylen;
                    vData.setElementAt(new Integer(stylen), 2);
                    break;
                }
                // Reaching the last index with no match means the key is new; break stops the loop
                // from visiting the record just appended.
                if (i == this.entries.size() - 1)
                {
                    Vector newVData = new Vector(4);
                    newVData.addElement(new Integer(customerid));
                    newVData.addElement(new Byte(pTyep));
                    newVData.addElement(new Integer(stylen));
                    newVData.addElement(new Byte((byte) 0));
                    this.entries.addElement(newVData);
                    this.total += stylen;
                    break;
                }
            }
        }
    }

    public boolean releaseAmount(int customerid, byte pTyep)
    {
        if (this.entries == null || this.label == null || this.label.equals(""))
        {
            DebugLog.getInstance().log("Error! \u8d44\u6e90\u6c60\u5c1a\u672a\u521d\u59cb\u5316!");
            return false;
        }
        for (int i = 0; i < this.entries.size(); i++)
        {
            Vector vData = (Vector) this.entries.elementAt(i);
            int thisCustomerid = ((Integer) vData.elementAt(0)).intValue();
            byte thisPType = ((Byte) vData.elementAt(1)).byteValue();
            int stylen = ((Integer) vData.elementAt(2)).intValue();
            // Only the first matching record is removed, and the method returns at once, so the
            // shrinking list is not read again.
            if (thisCustomerid == customerid && thisPType == pTyep)
            {
                this.entries.removeElementAt(i);
                // total drops by the value stored in the record, which is the latest amount passed
                // to updateAmount.
                this.total -= stylen;
                return true;
            }
        }
        // With no match, total and entries are left unchanged.
        return false;
    }

    public String formatPair(short[] pair)
    {
        // For example, {-3,12} becomes {0,12} in place and gives "0/12".
        if (pair[0] <= 0)
        {
            pair[0] = 0;
        }
        if (pair[1] <= 0)
        {
            pair[1] = 0;
        }
        return new String(new StringBuffer().append(pair[0])
                .append("/").append(pair[1]).toString());
    }
}
