public final class Bounds {

    boolean enabled;
    short left;
    short top;
    short right;
    short bottom;

    // Starts disabled; the given coordinates are not used
    public Bounds( short left , short top , short right , short bottom ) {
        boolean _enabled = false;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.left = -1;
        bounds.top = -1;
        bounds.right = -1;
        bounds.bottom = -1;
    }

    /**
     * Enables the bounds and stores the coordinates as given, with no ordering check between left
     * and right or top and bottom.
     */
    public final void set( short left , short top , short right , short bottom ) {
        boolean _enabled = true;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }

    /**
     * Unlike the constructor, left is not reset to -1 here and keeps its last value.
     */
    public final void reset() {
        boolean _enabled = false;
        Bounds bounds = this;
        bounds.enabled = _enabled;
        bounds.top = -1;
        bounds.right = -1;
        bounds.bottom = -1;
    }
}
