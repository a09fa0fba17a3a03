/*
 * Checks that findFreeSlot yields the lowest unused or reset slot, else the pool length, and that
 * addSlot fills that slot with its own index.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlotPoolTest {

    @Test
    public void findsFirstDisabledSlotOrLength() {
        SlotPool pool = new SlotPool(3);
        assertEquals(0, pool.findFreeSlot());

        pool.addSlot((short) 5, (short) 1, (short) -1);
        pool.addSlot((short) 6, (short) 2, (short) -1);
        assertEquals(2, pool.findFreeSlot());

        pool.slots[0].reset();
        assertEquals(0, pool.findFreeSlot());

        // Refills slots 0 then 2; with all three used the search returns the length, 3.
        pool.addSlot((short) 7, (short) 1, (short) -1);
        pool.addSlot((short) 8, (short) 1, (short) -1);
        assertEquals(3, pool.findFreeSlot());
    }

    @Test
    public void addSlotFillsFirstFreeSlotWithItsOwnIndex() {
        SlotPool pool = new SlotPool(3);
        // Occupies slot 0 directly so the next addSlot must land in slot 1.
        pool.setSlot(0, (short) 0, (short) 9, (short) 1, (short) -1);
        pool.addSlot((short) 5, (short) 4, (short) -1);

        assertEquals(1, pool.slots[1].index);
        assertEquals(5, pool.slots[1].itemId);
        assertEquals(4, pool.slots[1].count);
        assertEquals(-1, pool.slots[1].addOnId);
    }
}
