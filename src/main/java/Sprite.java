/**
 * A pick-up lying in the level (item, money). Position, speeds, size and the active flag come from
 * Actor2; its size is that of box 0 of the loaded layout.
 */
public final class Sprite
extends Actor2 {
    short typeId;
    short subId;
    /** 0 free, 1 lying in the level, 2 picked up. */
    byte flags;
    /** Index of the SpriteSheet in Game.spriteSheets that draws this sprite. */
    byte state;
    int depth;
    int level;
    int tick;

    /**
     * Copies the layout and size (copyBase), the identity fields and the sheet. Position, speeds, range, subId
     * and active are not copied.
     */
    public final void copyFrom(Sprite other) {
        super.copyBase(other);
        this.level = other.level;
        this.typeId = other.typeId;
        this.facing = other.facing;
        this.flags = other.flags;
        this.state = other.state;
        this.depth = other.depth;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }
}
