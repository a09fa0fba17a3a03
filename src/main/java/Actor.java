public final class Actor
    extends Actor2
{

    /** Behaviour of a placed effect: 0 plays once, 1 loops while its timer runs. */
    byte mode;
    /** Index of the SpriteSheet in Game.spriteSheets that draws this actor. */
    byte state;
    /** Pool slot state; 0 marks a free slot. */
    byte slotState;
    int hitPoints;
    int offsetX;
    int offsetY;
    int countdown;
    /** The frame on which a skill or effect template's spawns hit. */
    int hitFrame;
    /** Box indexes (see Actor2) of the hit boxes, set with setHitBoxes. */
    int[] hitBoxes;
    /** Orbit of a circling skill unit: centre and angle in degrees. */
    int originX;
    int originY;
    int angle;
    /** 1 while a placed effect still plays (mode 0) or loops (mode 1). */
    int subState;
    boolean repeating;
    int flagsA;
    int flagsB;

    public Actor()
    {
    }

    /**
     * A prop template of the given sprite definition, as PlayerUnit(ItemDef): the definition's
     * duration is the kind and its cost the sheet index.
     */
    public Actor(ItemDef def)
    {
        super.setKind(def.duration);
        this.state = (byte) def.imageIndex;
    }

    public final void loadLayout(String path)
    {
        super.load(path);
    }

    /**
     * Copies the base state (layout, size, kind) plus mode, state and direction; hitPoints,
     * offsets and hitBoxes are not copied.
     */
    public final void copyFrom(Actor src)
    {
        super.copyBase(src);
        this.mode = src.mode;
        this.state = src.state;
        this.direction = src.direction;
    }

    /**
     * Allocates a new array on each call; the byte values are widened to int with their sign kept.
     */
    public final void setHitBoxes(byte body, byte a, byte b, byte c)
    {
        this.hitBoxes = new int[4];
        this.hitBoxes[0] = body;
        this.hitBoxes[1] = a;
        this.hitBoxes[2] = b;
        this.hitBoxes[3] = c;
    }

    public final void setOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
