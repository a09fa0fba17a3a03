public final class Actor
    extends Actor2
{

    int kind;
    private byte mode;
    byte state;
    byte direction;
    byte group;
    int hitPoints;
    int offsetX;
    int offsetY;
    int speed;
    int width;
    int height;
    int depth;
    int[] colors;

    public final void setLabel(String str)
    {
        super.setText(str);
    }

    /**
     * Copies the base state plus kind, mode, state and direction; hitPoints, sizes, offsets and
     * colors are not copied.
     */
    public final void copyFrom(Actor src)
    {
        super.copyBase(src);
        this.kind = src.kind;
        this.mode = src.mode;
        this.state = src.state;
        this.direction = src.direction;
        super.setProperty(src.getProperty());
    }

    /**
     * Allocates a new array on each call; the byte values are widened to int with their sign kept.
     */
    public final void setColors(byte body, byte a, byte b, byte c)
    {
        this.colors = new int[4];
        this.colors[0] = body;
        this.colors[1] = a;
        this.colors[2] = b;
        this.colors[3] = c;
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void setOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
