/**
 * A non-player character (spawn category 3) that gives quests and talks. Templates are built once
 * per def with Trap(ItemDef) and instances copy them with copyFrom.
 */
public final class Trap extends Actor2 {
    /**
     * The def index of this character: it picks its def (dialog lines, shop, marker delay), its
     * story triggers and its quest cards.
     */
    short defIndex;
    /** Sprite sheet index in Game.spriteSheets. */
    int imageIndex;

    public Trap() {
    }

    public Trap(ItemDef def) {
        this.imageIndex = def.imageIndex;
        this.defIndex = def.kind;
        // Objects placed from the level data are not shown or started by their loaders, so a
        // template starts shown and running, and copyFrom passes that on.
        this.visible = true;
        this.active = true;
    }

    /**
     * Unlike the enemies, enabled is neither set by the constructor nor copied here, so it keeps
     * its own value.
     */
    public final void copyFrom(Trap src) {
        super.copyBase(src);
        this.visible = src.visible;
        this.active = src.active;
        this.defIndex = src.defIndex;
        this.imageIndex = src.imageIndex;
    }
}
