/**
 * A boss or strong enemy (spawn category 2). Templates are built once per def with
 * Projectile(ItemDef), the bosses 31 to 34 then get their tier with setKind, and instances copy
 * them with copyFrom. Game runs the behaviour per typeIndex and phase; this class holds its state.
 *
 * The behaviour moves a boss with its own velocity velX, velY in 1/256 pixel per tick (it sets
 * them from TrigMath.stepDirection steps, 256 a pixel, times getSpeed()) and tick(); Actor2's
 * whole-pixel speeds stay for the cut scenes.
 *
 * The def gives: hit weight = rate, step = speed, dash distance = range, drops = the three
 * (dropItems, dropChances) pairs as (item id, chance per mille). The tier (0 to 3) indexes the
 * four-entry boss tables of GameTables for hp and both damage ranges, as the player's rolls do
 * with tier.
 */
public final class Projectile extends Actor2 {
    /** Index of the template (and def) this being was copied from; the bosses are 31 to 34. */
    int typeIndex;
    /** Step of the behaviour; 100 is the hurt jitter and 101 dead. */
    int phase;
    /** Row of tierTableA/B (or attack choice) and position in it. */
    int zone;
    int step;
    /** Set while the boss cannot be hit. */
    boolean invulnerable;
    /** Ticks left after death before the exit opens. */
    int deathTimer;
    /** Ticks left in the hurt jitter, after which phase, animation and timer are restored. */
    int blinkCount;
    byte nextPhase;
    int resetAction;
    int resetTimer;
    /** Sprite sheet index in Game.spriteSheets. */
    int imageIndex;
    String name;
    int hp;
    /** The tier: the index into the boss tables of GameTables. */
    int tier;
    int minDmg;
    int maxDmg;
    int minDmg2;
    int maxDmg2;
    short attackRate;
    int critRate;
    /** Per attack: the frame on which it hits and its reach box. */
    byte[] attackFrames;
    byte[][] attackBoxes;
    short[] dropItems;
    /** Chance per mille of each entry in dropItems. */
    int[] chances;
    private int distance;
    private int counter;
    private int stepCount;
    private boolean alerted;
    /** Velocity of the behaviour's walks and dashes, in 1/256 pixel per tick. */
    int velX;
    int velY;
    /**
     * Sub-pixel remainder of each axis, always 0 to 255 after tick().
     */
    private int fractionX;
    private int fractionY;

    public Projectile() {
    }

    /**
     * tier, hp and both damage ranges stay 0 here; setKind fills them for the bosses.
     */
    public Projectile(ItemDef def) {
        this.imageIndex = def.imageIndex;
        this.typeIndex = def.kind;
        this.name = def.title;
        this.attackRate = def.rate;
        // The def has no crit field; the player's fixed crit chance (PlayerUnit.recalcStats) is used.
        this.critRate = 5;
        this.speed = def.speed;
        this.distance = def.range;
        this.dropItems = def.dropItems;
        this.chances = new int[def.dropChances.length];
        for (int i = 0; i < def.dropChances.length; ++i) {
            this.chances[i] = def.dropChances[i];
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
    public final void copyFrom(Projectile src) {
        // Behaviour state is not copied: phase, zone, step, the timers, velocity, remainders,
        // counter, stepCount and the alert flag.
        super.copyBase(src);
        this.visible = src.visible;
        this.enabled = src.enabled;
        this.active = src.active;
        this.typeIndex = src.typeIndex;
        this.invulnerable = src.invulnerable;
        this.imageIndex = src.imageIndex;
        this.name = src.name;
        this.tier = src.tier;
        this.hp = src.hp;
        this.minDmg = src.minDmg;
        this.maxDmg = src.maxDmg;
        this.minDmg2 = src.minDmg2;
        this.maxDmg2 = src.maxDmg2;
        this.attackRate = src.attackRate;
        this.critRate = src.critRate;
        this.attackFrames = src.attackFrames;
        this.attackBoxes = src.attackBoxes;
        this.dropItems = src.dropItems;
        this.chances = src.chances;
        this.distance = src.distance;
    }

    /**
     * The kind of a boss is its tier, and the tier sets its hp and damage ranges. Only tier 1
     * (boss 32) has a second attack range, 100 to 150; the others get 0.
     */
    public final void setKind(int tier) {
        // hp is reset to the table's full value, so calling this on a hurt boss heals it. copyFrom
        // copies hp and the ranges without reading the tables.
        super.setKind(tier);
        this.tier = tier;
        this.hp = GameTables.getBossHp(tier);
        this.minDmg = GameTables.getBossMinDamage(tier);
        this.maxDmg = GameTables.getBossMaxDamage(tier);
        this.minDmg2 = GameTables.getBossSecondMinDamage(tier);
        this.maxDmg2 = GameTables.getBossSecondMaxDamage(tier);
    }

    /**
     * Dead from the kill on; the renderer shows no damage number then.
     */
    public final boolean isDead() {
        return this.phase == 101;
    }

    /**
     * One tick of the behaviour's motion at velX, velY; the fraction is kept for the next tick.
     */
    public final void tick() {
        this.fractionX += this.velX;
        this.fractionY += this.velY;
        // An arithmetic shift floors, so negative sums move whole pixels left as well. With velX
        // -384 (1.5 px left) from 0, the first tick gives -2 px and remainder 128; the next gives
        // 128 - 384 = -256, so -1 px and remainder 0: 3 px in two ticks.
        this.posX += this.fractionX >> 8;
        this.posY += this.fractionY >> 8;
        // The mask keeps what the floor left over, in 0 to 255 for negative sums too.
        this.fractionX &= 0xFF;
        this.fractionY &= 0xFF;
    }

    /**
     * The horizontal velocity: above 0 walking right, below 0 walking left.
     */
    public final int getVelX() {
        return this.velX;
    }

    public final void stopMoving() {
        this.velX = 0;
        // The remainders are kept, so up to 255/256 of a pixel carries into the next walk or dash.
        this.velY = 0;
    }

    /**
     * Walks right at speed pixels per tick.
     */
    public final void walkRight(int speed) {
        // speed 2 gives velX 512, exactly 2 pixels a tick; a negative speed walks the other way.
        this.velX = speed << 8;
        this.velY = 0;
    }

    /**
     * Walks left at speed pixels per tick.
     */
    public final void walkLeft(int speed) {
        this.velX = -(speed << 8);
        this.velY = 0;
    }

    /**
     * The alert flag, cleared when a skill hits; it is not Actor2's enabled flag, which lets the
     * being be hit.
     */
    public final void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    public final int getCounter() {
        return this.counter;
    }

    public final void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * How far past the level's edge a dash aims.
     */
    public final int getDistance() {
        return this.distance;
    }

    public final void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Passes with a chance of stepCount in range + 1 per call, so a boss with a larger stepCount
     * leaves its wait sooner.
     */
    public final boolean rollChance(int range) {
        return TrigMath.randomInRange(0, range) < this.stepCount;
    }
}
