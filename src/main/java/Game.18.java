import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game
        extends Canvas
        implements Runnable {
    private static GameMIDlet midlet;
    private static boolean active;
    private boolean active2 = true;
    private static boolean soundOn;
    private boolean needsRedraw = false;
    private static int scrollX2;
    private static int scrollY;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Graphics bufferGraphics;
    private static long frameDelayMs;
    private boolean loaded;
    private byte state;
    private static int score;
    private static int battleCount;
    private static int battleStep2;
    private static boolean firstFrame;
    private int offsetX;
    private boolean dirty = false;
    private static final int[] eastZone;
    private static final int[] barRange;
    private static final int[] thresholds;
    private static final int[] centerZone;
    private byte bonusChance;
    private static short bonusB;
    private short[] buttonStates;
    private static final short[] comboLevels;
    private int[] colorFrom;
    private int barHeight;
    private Level level;
    public static PlayerUnit player;
    private Monster[] baseSprites;
    private Monster[] activeEnemies;
    private Projectile[] actorList;
    private Projectile[] beingInstances;
    private Tile[] bulletTemplates;
    private Tile[] bullets2;
    private int activeSlot;
    private Actor[] actors2;
    private Actor[] activeUnits;
    private Sprite cursor;
    private Sprite[] cursors;
    private static int menuRightX;
    private static int animFrame3;
    public static ItemDef[] spriteDefs;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    public static AnimationData[] animations;
    public static boolean gameOver;
    private LevelRenderer collider;
    private int animFrame4;
    private static int hitPower;

    /**
     * Handles a being whose hp reached zero: marks it, spawns the death bullet, grants experience,
     * advances party kill counts, drops at most one item and may show a damage number.
     */
    private void stepEnemy(int index) {
        beingInstances[index].resetSpeed();
        Projectile projectile = this.beingInstances[index];
        // Kind 101 differs from 100, the kind the hit loops skip; kind and state are set before
        // the effects below run.
        byte byte0 = 101;
        projectile.kind = byte0;

        int i = 10;
        this.beingInstances[index].state = i;

        spawnBullet((byte) 0, (byte) 0, this.beingInstances[index].getX(),
                this.beingInstances[index].getY(), 0, 0, 0, 0, (byte) 0, 0, 0);

        this.player.addExpGain(true, this.beingInstances[index].expValue, hitPower);

        // Checked once per kill, so a single kill grants at most one levelUp even if the
        // experience passes more than one threshold.
        if (this.player.getExp() >= this.player.getNextExp()) {
            this.player.levelUp();

            onLevelUp((byte) 8, (byte) 18, (byte) 28);
            this.player.setStatus(15);
            this.gameOver = true;
            this.player.setElement((byte) 5);
        }

        // Party cell 0 == 0 marks a slot still counting kills, cell 1 indexes dialogs for its
        // target kind, and cell 2 holds the running count.
        for (i = 0; i < this.player.getPartySlots().length; i++) {
            if (this.player.getPartyCell(i, 0) == 0) {
                CardData card = dialogs[this.player.getPartyCell(i, 1)];

                if (card.kind == this.beingInstances[index].typeId) {
                    player.setPartyCell(i, 2, (short) (player.getPartyCell(i, 2) + 1));

                    // Equality, not >=, closes the slot: the count rises by one per kill and cell
                    // 0 flips to 1 as soon as it reaches maxCount, so it stops counting after
                    // that.
                    if (this.player.getPartyCell(i, 2) == dialogs[this.player.getPartyCell(i, 1)].maxCount) {
                        this.player.setPartyCell(i, 0, (short) 1);
                    }
                }
            }
        }
        Projectile enemy = beingInstances[index];
        // Sized for at most nine drop slots, so enemy.targets.length above 9 throws
        // ArrayIndexOutOfBoundsException; slots past targets.length stay false and are never read
        // from targets below.
        boolean[] result = new boolean[9];
        for (int slot = 0; slot < enemy.targets.length; ++slot) {
            // Each drop slot rolls on its own against chances[slot] on a 0 to 1000 scale, so
            // several slots can succeed in one kill even though only one item is spawned.
            if (TrigMath.randomInRange(0, 1000) < enemy.chances[slot]) {
                result[slot] = true;
            } else {
                result[slot] = false;
            }
        }
        boolean[] status = result;

        // only the first item that rolled successfully is dropped
        for (i = 0; i < status.length; i++) {
            if (status[i]) {
                // The dropped item lands within 20 pixels of the being on each axis.
                spawnEffect((short) 0, this.beingInstances[index].targets[i],
                        this.beingInstances[index].getX() + TrigMath.randomInRange(-20, 20),
                        this.beingInstances[index].getY() + TrigMath.randomInRange(-20, 20),
                        200);
                break;
            }
        }

        // The damage number shows only when animFrame4 % 10 is 4 through 9, six of every ten
        // values; for example, 17 gives 7 and shows it, while 13 gives 3 and skips it.
        if (this.animFrame4 % 10 >= 4) {
            if (this.beingInstances[index].damage != 0) {
                spawnEffect((short) 1, this.beingInstances[index].damage,
                        this.beingInstances[index].getX(),
                        this.beingInstances[index].getY() + 20,
                        200);
            }
        }
    }

    /**
     * Puts a hit enemy that survived into state 3 with frame 4, then updates status from its
     * current hp against the base hp of its template in baseSprites.
     */
    private void stepHero(int index) {
        this.activeEnemies[index].resetSpeed();
        this.activeEnemies[index].state = 3;
        this.activeEnemies[index].setFrame(4);

        applyStatusFrom(this.activeEnemies[index].nameIndex, this.activeEnemies[index].tier,
                this.activeEnemies[index].hp, this.baseSprites[this.activeEnemies[index].id].hp);
    }

    private void activateHero(int index) {
        this.activeEnemies[index].setEnabled(true);
    }

    private void handleDirectionKeys(byte speed0, byte speed1, byte speed2) {
        // The four directions are tested in separate ifs, so several can fire in one frame; the
        // last match in the order up, right, down, left decides battleCount. Each direction
        // accepts either of two key masks or a 30x30 touch zone.
        if (isHeld(8192) || isHeld(256) || isInButtonOne(barRange[0], barRange[1], 30, 30)) {
            battleCount = 8192;
            this.player.setUpIndex(this.player.selectedIndex());
            this.player.setSpeedAt((short) 8, speed0);
            this.collider.setLevel(0);
            this.collider.setDirection((byte) 0, (byte) 1);
        }

        if (isHeld(4096) || isHeld(4) || isInButtonOne(eastZone[0], eastZone[1], 30, 30)) {
            battleCount = 4096;
            this.player.setRightIndex(this.player.selectedIndex());
            this.player.setSpeedAt((short) 2, speed1);
            this.collider.setLevel(0);
            this.collider.setPosition(0, 1);
        }

        if (isHeld(32768) || isHeld(64) || isInButtonOne(centerZone[0], centerZone[1], 30, 30)) {
            battleCount = 32768;
            this.player.setDownIndex(this.player.selectedIndex());
            this.player.setSpeedAt((short) 6, speed2);
            this.collider.setLevel(0);
            this.collider.setOffset((byte) 0, (byte) 1);
        }

        if (isHeld(16384) || isHeld(16) || isInButtonOne(thresholds[0], thresholds[1], 30, 30)) {
            battleCount = 16384;
            this.player.setLeftIndex(this.player.selectedIndex());
            // Down and left both take speed2.
            this.player.setSpeedAt((short) 4, speed2);
            this.collider.setLevel(0);
            this.collider.setRange((byte) 0, (byte) 1);
        }
    }

    private void fireTrigger(int index) {
        // Both the MP check and the cooldown check must pass; MP is spent and the cooldown set
        // before the effect runs, so index 6 uses both with no further effect.
        if (this.player.hasMp(animations[index].flags) &&
                this.player.getCooldownRemaining(index) <= 0) {
            this.player.spendMp(animations[index].flags);
            this.player.setCooldown((short) index, animations[index].hitWidth);

            switch (index) {
                case 0:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 1:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 2:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 3:
                    applyStatus(false, (byte) 9, (byte) 19, (byte) 29, 25, 0);
                    break;
                case 4:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 5:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 6:
                    break;
                case 7:
                    applyStatus(false, (byte) 5, (byte) 15, (byte) 25, 5, 0);
                    break;
                case 8:
                    this.player.setMagic((int) spriteDefs[0].duration);
                    applyStatus(false, (byte) 30, (byte) 30, (byte) 30, 100, 0);
                    break;
                case 9:
                    applyStatus(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 10:
                    applyStatus(false, (byte) 5, (byte) 15, (byte) 25, 0, 0);
                    break;
                case 11:
                    applyStatus(false, (byte) 5, (byte) 15, (byte) 25, 0, 0);
                    break;
                case 12:
                    applyStatus(false, (byte) 9, (byte) 19, (byte) 29, 18, 0);
                    break;
            }
        }
    }

    private void applyStatus(boolean paramBoolean, byte paramByte1, byte paramByte2, byte paramByte3, int paramInt1, int paramInt2) {
        // The body state picks which damage byte applies: 8 takes the first, 2 the second, 4 and 6
        // the third, and any other state takes no damage.
        switch (this.player.bodyState) {
            case 2:
                this.player.applyDamage((int) paramByte2);
                break;
            case 4:
                this.player.applyDamage((int) paramByte3);
                break;
            case 6:
                this.player.applyDamage((int) paramByte3);
                break;
            case 8:
                this.player.applyDamage((int) paramByte1);
                break;
            default:
                break;
        }

        Actor actor1 = this.actors2[this.activeSlot];

        this.player.spendMp(0);

        this.player.setBaseDefense(paramInt1);

        this.player.setElement((byte) 3);
    }

    private void spawnBullet(byte bulletType, byte direction, int x, int y, int param5, int param6, int param7, int param8, byte bodyState, int param10, int param11) {
        // Slots below level.startIndex are never used for new bullets; the first slot with active
        // == 0 gets a fresh Tile copied from the template, and if no slot is free nothing spawns.
        for (int i = this.level.startIndex; i < this.bullets2.length; i++) {
            if (this.bullets2[i].active == 0) {
                this.bullets2[i] = new Tile();
                this.bullets2[i].copyFrom(this.bulletTemplates[bulletType]);
                this.bullets2[i].kind = (byte) this.bulletTemplates[bulletType].kind;
                this.bullets2[i].flagsA = this.bulletTemplates[bulletType].flagsA;
                this.bullets2[i].flagsB = this.bulletTemplates[bulletType].flagsB;
                this.bullets2[i].setDirection((int) direction);
                this.bullets2[i].active = 1;
                this.bullets2[i].enabled = true;
                this.bullets2[i].setPosition(x, y, param5);
                this.bullets2[i].setSpeedX(0);
                this.bullets2[i].setSpeedY(0);
                this.bullets2[i].setRange(0);
                this.bullets2[i].setForward(0);
                this.bullets2[i].setBackward(0);
                this.bullets2[i].state = 0;
                break;
            }
        }
    }

    private void turretScan(boolean paramBoolean, byte paramByte1, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        for (int i = 0; i < this.activeEnemies.length; i++) {
            // Disabled enemies and those in state 4 or 5 are never hit.
            if ((this.activeEnemies[i].enabled) && (this.activeEnemies[i].state != 4)
                    && (this.activeEnemies[i].state != 5)) {
                if (this.activeUnits[paramInt1].collidesWith(this.activeEnemies[i], this.activeEnemies[i].getX(),
                        this.activeEnemies[i].getY(), 0, this.activeUnits[paramInt1].getX(), this.activeUnits[paramInt1].getY(),
                        this.actors2[paramInt2].colors[paramInt3], 1)) {
                    this.activeEnemies[i].flags = 8;
                    // The target is disabled right after the hit, so the same pass cannot hit it a
                    // second time.
                    this.activeEnemies[i].setEnabled(false);

                    this.activeEnemies[i].hitDamage = this.player.rollHeal(paramInt4);
                    this.activeEnemies[i].hp -= this.activeEnemies[i].hitDamage;
                    updateBars();
                    // Centres the hit marker vertically on the target; for example, a target 40
                    // high with a marker 10 high gives y - 20 + 5 = y - 15.
                    spawnBullet((byte) 2, (byte) TrigMath.randomInRange(0, 1), this.activeEnemies[i].getX(), this.activeEnemies[i].getY() - (this.activeEnemies[i].getHeight() >> 1) + (this.bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, (byte) 0, 0, 0);
                    if (this.activeEnemies[i].hp <= 0) {
                        killEnemy(i);
                    } else {
                        this.activeEnemies[i].setState((short) 2, 3);
                        stepHero(i);
                    }
                    // The turret's status effect is applied once for every target hit in this
                    // pass, not once per scan.
                    if (paramBoolean) {
                        this.activeUnits[paramInt1].group = 2;
                        this.activeUnits[paramInt1].applyStatusEffect((int) paramByte1);
                    }
                }
            }
        }
    }

    private void turretHitsEnemies(boolean paramBoolean, byte paramByte1, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        for (int i = 0; i < this.beingInstances.length; i++) {
            if ((this.beingInstances[i].enabled) && (!this.beingInstances[i].dead)
                    && (this.beingInstances[i].kind != 100)) {
                if (this.activeUnits[paramInt1].collidesWith(this.beingInstances[i], this.beingInstances[i].getX(),
                        this.beingInstances[i].getY(), 2, this.activeUnits[paramInt1].getX(), this.activeUnits[paramInt1].getY(),
                        this.actors2[paramInt2].colors[paramInt3], 1)) {
                    this.beingInstances[i].flags = 8;
                    this.beingInstances[i].setEnabled(false);

                    this.beingInstances[i].hitDamage = this.player.rollHeal(paramInt4);
                    this.beingInstances[i].hp -= this.beingInstances[i].hitDamage;
                    updateBars();
                    spawnBullet((byte) 2, (byte) TrigMath.randomInRange(0, 1), this.beingInstances[i].getX(), this.beingInstances[i].getY() - (this.beingInstances[i].getHeight() >> 1) + (this.bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, (byte) 0, 0, 0);
                    if (this.beingInstances[i].hp <= 0) {
                        stepEnemy(i);
                    } else {
                        setupEnemy(i);
                    }
                    if (paramBoolean) {
                        this.activeUnits[paramInt1].group = 2;
                        this.activeUnits[paramInt1].applyStatusEffect((int) paramByte1);
                    }
                }
            }
        }
    }

    private void setupEnemy(int index) {
        // Kind and dir are saved before kind is overwritten with 100, so they can be restored
        // later; while kind is 100 the being is skipped by hitEnemies and turretHitsEnemies.
        this.beingInstances[index].prevState = this.beingInstances[index].kind;
        this.beingInstances[index].prevFlag = ((byte) this.beingInstances[index].dir);

        // Only type ids 31 to 34 change speed here; any other type keeps its current speed.
        switch (this.beingInstances[index].typeId) {
            case 31:
                this.beingInstances[index].setSpeedAt(4);
                break;
            case 32:
                this.beingInstances[index].setSpeedAt(6);
                break;
            case 33:
                this.beingInstances[index].setSpeedAt(5);
                break;
            case 34:
                this.beingInstances[index].setSpeedAt(9);
                break;
        }

        this.beingInstances[index].prevX = ((GameObject) this.beingInstances[index]).power;
        this.beingInstances[index].kind = 100;
        this.beingInstances[index].mode = 2;
        applyStatusFrom(this.beingInstances[index].colorsIdx, this.beingInstances[index].rank, this.beingInstances[index].hp, this.actorList[this.beingInstances[index].typeId].hp);
    }

    private void turretHitsHeroes(boolean paramBoolean, byte paramByte1, int paramInt1, int paramInt2) {
        for (int i = 0; i < this.level.spawnPoints.length; i++) {
            // Each spawnPoints entry must hold at least four ints, and every rectangle that
            // overlaps applies the status effect again.
            if ((this.activeUnits[paramInt1].overlapsRect(this.activeUnits[paramInt1].getX(), this.activeUnits[paramInt1].getY(), this.level.spawnPoints[i][0], this.level.spawnPoints[i][1], this.level.spawnPoints[i][2], this.level.spawnPoints[i][3], paramInt2, 1))) {
                this.activeUnits[paramInt1].group = 2;
                this.activeUnits[paramInt1].applyStatusEffect((int) paramByte1);
            }
        }
    }

    private void hitHeroes(int i, int j, int k, int l) {
        for (int i1 = 0; i1 < this.activeEnemies.length; i1++) {
            if (this.activeEnemies[i1].enabled && this.activeEnemies[i1].state != 4 && this.activeEnemies[i1].state != 5
                    && this.activeUnits[i].collidesWith(this.activeEnemies[i1], this.activeEnemies[i1].getX(), this.activeEnemies[i1].getY(),
                    0, this.activeUnits[i].getX(), this.activeUnits[i].getY(), this.actors2[j].colors[k], 1)) {
                this.activeEnemies[i1].flags = 8;
                damageEnemy(i1, l);
                if (this.activeEnemies[i1].hp <= 0) {
                    killEnemy(i1);
                } else {
                    this.activeEnemies[i1].setState((short) 2, 3);
                    stepHero(i1);
                }
            }
        }
    }

    private void hitEnemies(int i, int j, int k, int l) {
        for (int i1 = 0; i1 < this.beingInstances.length; i1++) {
            if (this.beingInstances[i1].enabled && !this.beingInstances[i1].dead && this.beingInstances[i1].kind != 100
                    && this.activeUnits[i].collidesWith(this.beingInstances[i1], this.beingInstances[i1].getX(), this.beingInstances[i1].getY(),
                    2, this.activeUnits[i].getX(), this.activeUnits[i].getY(), this.actors2[j].colors[k], 1)) {
                this.beingInstances[i1].flags = 8;
                damageEnemyBeing(i1, l);
                if (this.beingInstances[i1].hp <= 0) {
                    stepEnemy(i1);
                } else {
                    setupEnemy(i1);
                }
            }
        }
    }

    private void spawnEffect(short flags, short paramShort2, int x, int y, int paramInt3) {
        // Scans from the last slot down, the opposite order to spawnBullet; returns after filling
        // one free slot, and spawns nothing if all are in use.
        for (int i = this.cursors.length - 1; i >= 0; i--) {
            if (this.cursors[i].inUse == 0) {
                this.cursors[i] = new Sprite();
                this.cursors[i].copyFrom(this.cursor);
                this.cursors[i].subId = paramShort2;

                switch (flags) {
                    case 0:
                        // Only maxHp values 0 to 6 set typeId and advance the sprite; any other
                        // value keeps the template's typeId and frame.
                        switch (itemDefs[paramShort2].maxHp) {
                            case 5:
                            case 6:
                            case 0:
                                this.cursors[i].typeId = itemDefs[paramShort2].maxHp;
                                this.cursors[i].advance(2);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.cursors[i].typeId = itemDefs[paramShort2].maxHp;
                                this.cursors[i].advance(0);
                                break;
                        }
                        break;
                    case 1:
                        this.cursors[i].typeId = 7;
                        this.cursors[i].advance(1);
                        break;
                }

                this.cursors[i].inUse = 1;
                this.cursors[i].enabled = true;
                this.cursors[i].setPosition(x, y, 0);
                this.cursors[i].setAnimation(0);
                this.cursors[i].tick = 200;

                return;
            }
        }
    }

    static {
        active = true;
        soundOn = true;
        frameDelayMs = 60L;
        score = 0;
        battleCount = 0;
        battleStep2 = 0;
        firstFrame = true;

        // Each of the four zone arrays holds the x, y pair passed to isInButtonOne with a 30x30
        // size.
        eastZone = new int[]{40, 160};
        barRange = new int[]{40, 240};
        thresholds = new int[]{0, 200};
        centerZone = new int[]{80, 200};

        comboLevels = new short[]{1, 2, 3, 4, 5, 10, 6};

        menuRightX = 0;
        animFrame3 = 0;

        gameOver = false;
        // Passed to addExpGain on every kill.
        hitPower = 1;
    }
}
