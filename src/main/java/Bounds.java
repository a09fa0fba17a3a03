public final class Bounds {

    boolean enabled;
    short index;
    short itemId;
    short count;
    short addOnId;

    // Starts disabled; the given values are not used
    public Bounds( short index , short itemId , short count , short addOnId ) {
        this.enabled = false;
        this.index = -1;
        this.itemId = -1;
        this.count = -1;
        this.addOnId = -1;
    }

    /**
     * Enables the slot and stores the values as given, with no check between the index, the item
     * id, the count and the add-on.
     */
    public final void set( short index , short itemId , short count , short addOnId ) {
        this.enabled = true;
        this.index = index;
        this.itemId = itemId;
        this.count = count;
        this.addOnId = addOnId;
    }

    /**
     * Unlike the constructor, index is not reset to -1 here and keeps its last value.
     */
    public final void reset() {
        this.enabled = false;
        this.itemId = -1;
        this.count = -1;
        this.addOnId = -1;
    }
}
