/**
 * Keeps a fixed array of Bounds slots, all created up front with -1 values; addSlot and
 * findFreeSlot both scan from index 0 for the first slot whose enabled flag is false.
 */
public final class SlotPool
{
    Bounds[] slots;

    public SlotPool(int n)
    {
        this.slots = new Bounds[n];

        for (int i = 0; i < this.slots.length; i++)
        {
            this.slots[i] = new Bounds((short) -1, (short) -1, (short) -1, (short) -1);
        }
    }

    /**
     * Does nothing when every slot is enabled; otherwise the chosen slot receives its own index as
     * the first value.
     */
    public final void addSlot(short itemId, short count, short addOnId)
    {
        for (int i = 0; i < this.slots.length; i++)
        {
            if (!this.slots[i].enabled)
            {
                this.slots[i].set((short) i, itemId, count, addOnId);
                return;
            }
        }
    }

    public final void setSlot(int slot, short index, short itemId, short count, short addOnId)
    {
        this.slots[slot].set(index, itemId, count, addOnId);
    }

    public final int findFreeSlot()
    {
        for (int a = 0; a < this.slots.length; a++)
        {
            if (!this.slots[a].enabled)
            {
                return a;
            }
        }

        // When no slot is free this returns slots.length, which is not a valid index.
        return this.slots.length;
    }
}
