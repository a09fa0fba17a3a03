public final class Bounds {

    boolean enabled;
    short index;
    short itemId;
    short count;
    short addOnId;

    // Starts disabled; the given coordinates are not used
    public Bounds( short index , short itemId , short count , short addOnId ) {
        boolean _enabled = false;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.index = -1;
        bounds.itemId = -1;
        bounds.count = -1;
        bounds.addOnId = -1;
    }

    /**
     * Enables the bounds and stores the coordinates as given, with no ordering check between index
     * and count or itemId and addOnId.
     */
    public final void set( short index , short itemId , short count , short addOnId ) {
        boolean _enabled = true;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.index = index;
        bounds.itemId = itemId;
        bounds.count = count;
        bounds.addOnId = addOnId;
    }

    /**
     * Unlike the constructor, index is not reset to -1 here and keeps its last value.
     */
    public final void reset() {
        boolean _enabled = false;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.itemId = -1;
        bounds.count = -1;
        bounds.addOnId = -1;
    }
}
