/**
 * An ordinary enemy (spawn category 1). Templates are built once per def with Monster(ItemDef) and
 * instances copy them with copyFrom. Game runs the behaviour (phase, counter, home point, wake-up
 * box) and the combat (hp, defence, damage range, drops); this class holds the values. A killed
 * monster waits in phase 4, reappears at home in phase 5 and takes its hp back from its template.
 *
 * The def gives: behaviour kind = duration (as PlayerUnit), level = minLevel, hit weight and
 * contact-attack chance = rate, step = speed, wake-up box = range, drops = the three
 * (dropItems, dropChances) pairs as (item id, chance per mille). hp and the damage range come from the
 * level tables of GameTables, the same tables the player's rolls read with level.
 */
public final class Monster extends Actor2 {
    /**
     * 0 idle, 1 chasing, 3 hurt jitter, 4 dead (counter runs from 100), 5 reappearing at home.
     */
    int phase;
    /** Behaviour variant (0 or 1): it picks the moves and the hurt animations. */
    int stage;
    /** Only sub 0 has behaviour. */
    int sub;
    int lifeTimer;
    int zone;
    int animIndex;
    /** False while the monster is in view but dead (phases 4 and 5) or out of view. */
    boolean moved;
    /** Ticks left in phases 4 and 5. */
    int counter;
    /** Home point, where a killed monster reappears. */
    int homeX;
    int homeY;
    /** Half sizes of the box around the monster that wakes it when the player enters. */
    int rangeX;
    int rangeY;
    /** Sprite sheet index in Game.spriteSheets. */
    int imageIndex;
    /** Index of the template (and def) this monster was copied from. */
    int spriteType;
    String name;
    int hp;
    /** The monster's level: the index into GameTables for hp, damage, exp and the player's rolls. */
    int level;
    int dmgLow;
    int dmgHigh;
    /** Chance out of ten of attacking on contact, and the weight of its hit roll against the player. */
    short attackRate;
    int critRate;
    /** Frame of the attack animation on which the hit is tested. */
    int attackFrame;
    /** Reach box of each attack variant, indexed by the variant. */
    byte[] attackTable;
    /**
     * Item ids, paired by index with dropProbabilities. The def's own array is kept here and
     * copyFrom shares it, so writing an entry changes the def and every copy.
     */
    short[] dropItems;
    /** Chance per mille of each entry in dropItems. */
    int[] dropProbabilities;
    private boolean alerted;

    public Monster() {
    }

    public Monster(ItemDef def) {
        super.setKind(def.duration);
        this.imageIndex = def.imageIndex;
        this.spriteType = def.kind;
        this.name = def.title;
        this.level = def.minLevel;
        // hp and the damage range are read once here from level; changing level afterwards does
        // not update them.
        this.hp = GameTables.getMonsterHp(this.level);
        this.dmgLow = GameTables.getMonsterMinDamage(this.level);
        this.dmgHigh = GameTables.getMonsterMaxDamage(this.level);
        this.attackRate = def.rate;
        // The def has no crit field; the player's fixed crit chance (PlayerUnit.recalcStats) is used.
        this.critRate = 5;
        this.speed = def.speed;
        // The def has a single range, so the wake-up box starts square until setWakeRange replaces
        // both halves.
        this.rangeX = def.range;
        this.rangeY = def.range;
        this.dropItems = def.dropItems;
        // The chances are copied one by one into an int array of the same length, so entry i goes
        // with dropItems[i].
        this.dropProbabilities = new int[def.dropChances.length];
        for (int i = 0; i < def.dropChances.length; ++i) {
            this.dropProbabilities[i] = def.dropChances[i];
        }
        // Objects placed from the level data are not shown or started by their loaders, so a
        // template starts shown and running, and copyFrom passes that on.
        this.visible = true;
        this.enabled = true;
        this.active = true;
    }

    /**
     * Copies the base state, the flags and everything a template holds. The arrays are shared
     * with the template.
     */
    public final void copyFrom(Monster src) {
        // Phase, stage, sub, counter, home point and the alert flag are not copied: a reused
        // instance keeps its own values, a new one has 0 and false.
        super.copyBase(src);
        this.visible = src.visible;
        this.enabled = src.enabled;
        this.active = src.active;
        this.imageIndex = src.imageIndex;
        this.spriteType = src.spriteType;
        this.name = src.name;
        this.level = src.level;
        this.hp = src.hp;
        this.dmgLow = src.dmgLow;
        this.dmgHigh = src.dmgHigh;
        this.attackRate = src.attackRate;
        this.critRate = src.critRate;
        this.rangeX = src.rangeX;
        this.rangeY = src.rangeY;
        this.attackFrame = src.attackFrame;
        this.attackTable = src.attackTable;
        this.dropItems = src.dropItems;
        this.dropProbabilities = src.dropProbabilities;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Dead from the kill until it has reappeared; the renderer shows no damage number then.
     */
    public final boolean isDead() {
        return this.phase == 4 || this.phase == 5;
    }

    public final void setHome(int x, int y) {
        this.homeX = x;
        this.homeY = y;
    }

    /**
     * A spawn area's width and height become the wake-up box, in place of the def's range.
     */
    public final void setWakeRange(short width, short height) {
        this.rangeX = width;
        this.rangeY = height;
    }

    /**
     * The alert flag is set when the player's attack misses and makes the behaviour turn the
     * monster; it is not Actor2's enabled flag, which lets the monster be hit.
     */
    public final boolean isAlerted() {
        return this.alerted;
    }

    public final void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    /**
     * The ticks one play of the current animation lasts: the behaviour waits this long after it
     * picks a move, so an attack animation reaches its hit frame (attackFrame) before the next pick.
     */
    public final int getAnimationTicks() {
        int ticks = 0;
        for (int f = 0; f < getFrameCount(); ++f) {
            // A frame delay of 0 still counts as one tick, so delays 2, 0, 1 give 4 ticks, not 3.
            // frameDelays[action] must hold at least getFrameCount() entries.
            ticks += Math.max(1, this.frameDelays[this.action][f]);
        }
        return ticks;
    }

    /** Restarts the current animation at the given frame; the behaviour does it with each move. */
    public final void restartAnimationAt(int frame) {
        setFrame(frame);
    }
}
