/*
 * Checks that an Item2 written by toBytes and parsed back through the byte-array constructor keeps
 * its fields, and that a null name makes toBytes return null instead of a record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Item2Test {
    @Test
    public void recordReadsBackWhatItWrote() {
        Item2 item = new Item2();
        item.code = 512;
        item.slot = 7;
        item.name = "Kiếm gỗ";
        item.price = 1200;
        item.statBonuses = new short[] {3, -4};
        Item2 copy = new Item2(item.toBytes());
        assertEquals(512, copy.code);
        assertEquals(7, copy.slot);
        assertEquals("Kiếm gỗ", copy.name);
        assertEquals(1200, copy.price);
        // Matching the two byte arrays also covers fields not asserted one by one, such as
        // statBonuses.
        assertArrayEquals(item.toBytes(), copy.toBytes());
    }

    @Test
    public void nullStringMakesNoRecord() {
        Item2 item = new Item2();
        item.name = null;
        assertNull(item.toBytes());
    }
}
