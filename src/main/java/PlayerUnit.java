/**
 * Tracks one player character's level, experience, hp and mp, funds, skill ranks, skill cooldowns,
 * quick slots, inventory, equipped gear and a five-row quest table. recalcStats recomputes every
 * derived stat from base values, equipped items, add-ons and skill-rank percentage modifiers.
 * trainSkill, equip, equipToSlot and setFlag call recalcStats after they change its inputs.
 * recalcStatsWithSwap runs the same arithmetic into the separate *Buff arrays, so a gear change
 * can be previewed without touching the real stats. One of the two reset methods must run before
 * any inventory, equipment, quest or stat call, because they create the slot pools and the quest
 * table that those calls dereference. The combat rolls read the finished totals together with
 * GameTables and TrigMath.
 */
public final class PlayerUnit extends Actor2 {
    private boolean enabled;
    private int rank;
    private int castCounter;
    private short imageIndex;
    private byte heroState;
    /**
     * hp and mp are pulled down to maxHp and maxMp by recalcStats, and levelUp refills both; setHp
     * and setMp store any value without clamping.
     */
    private int hp;
    private int maxHp;
    private int mp;
    private int maxMp;
    /**
     * exp goes back to 0 on every levelUp, and nextExp is looked up from levelThresholds by
     * updateNextExp.
     */
    private int exp;
    private int nextExp;
    /**
     * Starts at 1; levelUp stops raising it at 40, but setLevel stores any value.
     */
    private int level = 1;
    // Stat arrays: [0] total, [1] base, [2] top equipment, [3] bottom equipment, [4] percentage modifier
    private short[] attack = new short[5];
    private short[] defense = new short[5];
    private short[] magic = new short[5];
    private short[] speed = new short[5];
    private short[] accuracy = new short[5];
    /**
     * Damage and dodge layers are int, while their *Buff counterparts are short and are cut to 16
     * bits by the casts in recalcStatsWithSwap.
     */
    private int[] dmgMin = new int[5];
    private int[] dmgMax = new int[5];
    private int[] dodge = new int[5];
    /**
     * Percentage that recalcStats applies to maxMp only while flags[0] is set; it stays 100
     * otherwise.
     */
    private int rate = 100;
    /**
     * Derived from the defense total in recalcStats; rollHit uses it as the attacker's side of the
     * hit chance.
     */
    private int hitRating;
    private int evadeRating;
    /**
     * recalcStats sets this to 5, so rollDamage and rollSkillDamage double their result when the
     * 0..100 roll is 5 or less.
     */
    private int critRate;
    /**
     * levelUp grants 4 of these and 1 skillPoint per level; trainSkill spends skillPoints one at a
     * time.
     */
    private short statPoints;
    private short skillPoints;
    /**
     * The *Buff arrays use the same five-slot layout as the stat arrays, but only
     * recalcStatsWithSwap fills them; getBuff and the get*Buff getters read their [0] totals.
     */
    private short[] attackBuff = new short[5];
    private short[] defenseBuff = new short[5];
    private short[] magicBuff = new short[5];
    private short[] speedBuff = new short[5];
    private short[] accuracyBuff = new short[5];
    private short[] dmgMinBuff = new short[5];
    private short[] dmgMaxBuff = new short[5];
    private short[] dodgeBuff = new short[5];
    private int funds;
    /**
     * getHitCount reads its length, so setHitFrames must run first or that call throws
     * NullPointerException.
     */
    private byte[] hitFrames;
    private byte[][] attackBoxes;
    /**
     * Indexed by level - 1 with 39 entries: level 1 gives 25 and level 39 gives the last entry,
     * and updateNextExp clamps level 40 to that last entry too.
     */
    private static final int[] levelThresholds = new int[]{25, 45, 70, 115, 185,
        300, 485, 785, 1000, 1331,
        1728, 2197, 2744, 3375, 4096,
        4913, 5832, 6859, 8000, 9261,
        10648, 12167, 13824, 15625, 17576,
        19683, 21952, 24389, 27000, 29791,
        39304, 50653, 64000, 79507, 97336,
        117649, 140608, 166375, 195112};
    private boolean inParty;
    /**
     * flags[0] turns on the rate modifier from skill 2 for maxMp, and flags[1] turns on the
     * accuracy modifier from skill 9; setFlag recalculates right away.
     */
    private boolean[] flags = new boolean[2];
    /**
     * Created with 224 slots by initEquipment; the shift loops in the removal methods keep enabled
     * slots packed from index 0.
     */
    private SlotPool inventory;
    /**
     * Six slots are created, but the stat code and allSlotsFilled read only slots 0-3; equip maps
     * item types 1-4 onto them.
     */
    private SlotPool equipment;
    /**
     * -1 marks an empty entry; entries 0-3 hold skill ids and entries 4-5 hold consumable item ids
     * used by useQuickItem.
     */
    private short[] quickSlots = new short[6];
    /**
     * Rank per skill id 0-13, raised only by trainSkill up to 5; ranks 2, 6, 9 and 13 feed
     * percentage modifiers in recalcStats.
     */
    private short[] counts = new short[14];
    /**
     * Column 0 keeps the full duration last set and column 1 the remaining ticks, so a caller can
     * read both the progress and the total.
     */
    private short[][] cooldowns = new short[14][2];
    /**
     * Stays null until initQuestLog runs, so every quest method throws NullPointerException on an
     * instance that was never reset.
     */
    private short[][] questLog;

    private void resetQuickSlots() {
        for (int i = 0; i < this.quickSlots.length; ++i) {
            this.quickSlots[i] = -1;
        }
    }

    /**
     * Zeroes the arrays in place, so arrays installed through setCounts or setCooldowns are
     * cleared too, whatever their length.
     */
    private void resetCounts() {
        for (int i = 0; i < this.counts.length; ++i) {
            this.counts[i] = 0;
        }
        for (int i = 0; i < this.cooldowns.length; ++i) {
            for (int j = 0; j < this.cooldowns[i].length; ++j) {
                this.cooldowns[i][j] = 0;
            }
        }
    }

    /**
     * Returns the live array, so writes through it change the quick slots directly; the setters
     * below likewise store the caller's array itself.
     */
    public final short[] getQuickSlots() {
        return this.quickSlots;
    }

    public final void setQuickSlots(short[] quickSlots) {
        this.quickSlots = quickSlots;
    }

    public final short[] getCounts() {
        return this.counts;
    }

    public final void setCounts(short[] counts) {
        this.counts = counts;
    }

    public final short[][] getCooldowns() {
        return this.cooldowns;
    }

    public final short[] getCooldownRow(int index) {
        return this.cooldowns[index];
    }

    public final void setCooldowns(short[][] cooldowns) {
        this.cooldowns = cooldowns;
    }

    public final short getCount(int index) {
        return this.counts[index];
    }

    /**
     * Lowers each nonzero remaining count by one per call and stops at zero; column 0 is left
     * alone. For example, setCooldown(3, 30) followed by 30 ticks leaves row 3 at {30, 0}.
     */
    public final void tickCooldowns() {
        for (int i = 0; i < this.cooldowns.length; ++i) {
            if (this.cooldowns[i][1] <= 0) continue;
            short[] row = this.cooldowns[i];
            row[1] = (short) (row[1] - 1);
        }
    }

    /**
     * Writes both columns, so a running cooldown restarts at its full length.
     */
    public final void setCooldown(short index, short amount) {
        this.cooldowns[index][0] = amount;
        this.cooldowns[index][1] = amount;
    }

    public final int getCooldownRemaining(int index) {
        return this.cooldowns[index][1];
    }

    public final int getCooldownTotal(int index) {
        return this.cooldowns[index][0];
    }

    public final short getQuickSlot(int slot) {
        return this.quickSlots[slot];
    }

    /**
     * slotType 0 writes quickSlots[0..3] and requires at least one rank in skill value; an animation
     * with passive 1 is refused with code 1. slotType 1 writes quickSlots[4..5] without checks.
     * Returns 2 on success and -1 for any other type.
     */
    public final int assignSlot(int slotType, int slotIndex, short value) {
        switch (slotType) {
            case 0: {
                // value is used as an index into counts and Game.animations, so slot type 0 cannot
                // clear a slot with -1; that call throws ArrayIndexOutOfBoundsException instead.
                if (this.counts[value] < (short) 1) {
                    return 0;
                }
                AnimationData data = Game.animations[value];
                if (data.passive == 1) {
                    return 1;
                }
                this.quickSlots[slotIndex] = value;
                return 2;
            }
            case 1: {
                // slotIndex is relative to entry 4, so 0 writes quickSlots[4] and 1 writes
                // quickSlots[5]; useQuickItem passes its own index minus 4 to land on the same
                // slot.
                this.quickSlots[slotIndex + 4] = value;
                return 2;
            }
        }
        return -1;
    }

    /**
     * Result codes: 0 means the level is below the skill's hitY. 1 means no action points are
     * left. 2 means the prerequisite skill at requiredSkill has fewer ranks than requiredSkillRank. 3 means the skill
     * is already at 5 ranks. 4 means hitY is 21 or more and Game.extraUnlocked is not set. 5 means
     * one rank was added and one point was spent.
     */
    public final int trainSkill(int id) {
        AnimationData data = Game.animations[id];
        // The checks run in order and the first failure decides the code, so a skill above the
        // character's level reports 0 even when no points are left.
        if (data.hitY > this.level) {
            return 0;
        }
        if (this.skillPoints <= (short) 0) {
            return 1;
        }
        data = Game.animations[id];
        AnimationData data2 = Game.animations[id];
        // The prerequisite is the rank stored at data.requiredSkill; a requiredSkillRank of 0
        // passes for any rank that is not negative.
        if (this.counts[data2.requiredSkill] < data.requiredSkillRank) {
            return 2;
        }
        if (this.counts[id] >= (short) 5) {
            return 3;
        }
        data = Game.animations[id];
        if (data.hitY >= 21 && !Game.extraUnlocked) {
            return 4;
        }
        short[] row = this.counts;
        row[id] = (short) (row[id] + 1);
        this.skillPoints = (short) (this.skillPoints - 1);
        // Ranks of skills 2, 6, 9 and 13 change percentage modifiers, so the totals must be
        // rebuilt after every rank gain.
        this.recalcStats();
        return 5;
    }

    public final short[][] getQuestLog() {
        return this.questLog;
    }

    public final short[] getQuestRow(int i) {
        return this.questLog[i];
    }

    public final short getQuestCell(int row, int col) {
        return this.questLog[row][col];
    }

    public final void setQuestLog(short[][] slots) {
        this.questLog = slots;
    }

    public final void setQuestCell(int row, int col, short value) {
        this.questLog[row][col] = value;
    }

    /**
     * questLog is 5 rows of {kind, card, slot}. Kind -1 marks an empty row; 0 and 1 are the two
     * kinds set by the complete argument. Row 0 is the leader and rows 1-4 are members. An
     * existing table survives resets.
     */
    private void initQuestLog() {
        if (this.questLog == null) {
            this.questLog = new short[5][3];
            for (int i = 0; i < this.questLog.length; ++i) {
                for (int j = 0; j < this.questLog[i].length; ++j) {
                    this.questLog[i][j] = -1;
                }
            }
        }
    }

    /**
     * Searches member rows 1-4 only, and the duplicate test runs first. With questId 7 already in
     * row 2 and row 4 free, the result is 2, not 1; with no match and no row at kind -1, the
     * result is 3.
     */
    public final int checkQuestSpace(int questId) {
        for (int i = 1; i < this.questLog.length; ++i) {
            if (this.questLog[i][0] == -1 || this.questLog[i][1] != questId) continue;
            return 2;
        }
        for (int i = 1; i < this.questLog.length; ++i) {
            if (this.questLog[i][0] != -1) continue;
            return 1;
        }
        return 3;
    }

    /**
     * The result holds {code, quest id, row}, and code 0 means no match. The loop does not stop at
     * a hit, so a later matching row overwrites an earlier one. Rows at kind -1 fail every test
     * before Game.quests is indexed, so empty rows never index with -1.
     */
    public final short[] findQuestDialog(int npcId) {
        short[] result = new short[3];
        for (int i = 0; i < this.questLog.length; ++i) {
            if (this.questLog[i][0] == 0 && Game.quests[this.questLog[i][1]].giverIndex == npcId) {
                result[0] = (short) 1;
                result[1] = this.questLog[i][1];
                result[2] = (short) i;
                continue;
            }
            if (this.questLog[i][0] == 1 && Game.quests[this.questLog[i][1]].receiverIndex == npcId) {
                result[0] = (short) 2;
                result[1] = this.questLog[i][1];
                result[2] = (short) i;
                continue;
            }
            // A kind-1 row whose quest is given by this npc reports code 1, the same as a kind-0
            // giver match.
            if (this.questLog[i][0] != 1 || Game.quests[this.questLog[i][1]].giverIndex != npcId) continue;
            result[0] = (short) 1;
            result[1] = this.questLog[i][1];
            result[2] = (short) i;
        }
        return result;
    }

    /**
     * Checks are ordered by priority and the first hit returns: leader matches, then a shown
     * quest of this giver available at the current story progress, then member matches, then any
     * hidden quest of the giver. Returns 0 when nothing applies.
     */
    public final int getQuestMarker(int npcId) {
        // Each test checks the row kind before it reads the quest id, so an empty leader row is
        // never used as a quest index.
        if (this.questLog[0][0] == 1 && Game.quests[this.questLog[0][1]].receiverIndex == npcId) {
            return 1;
        }
        if (this.questLog[0][0] == 0 && Game.quests[this.questLog[0][1]].giverIndex == npcId) {
            return 2;
        }
        if (this.questLog[0][0] == 1) {
            if (Game.quests[this.questLog[0][1]].giverIndex == npcId) {
                if (Game.quests[this.questLog[0][1]].kind == 0) {
                    return 2;
                }
            }
        }
        for (int i = 0; i < Game.quests.length; ++i) {
            if (Game.quests[i].giverIndex != npcId) continue;
            if (Game.quests[i].hidden) continue;
            // The story check is strict equality, so a quest whose requiredBonus is lower than
            // Game.storyProgress no longer gives marker 3.
            if (Game.quests[i].requiredBonus != Game.storyProgress) continue;
            return 3;
        }
        for (int i = 1; i < this.questLog.length; ++i) {
            if (this.questLog[i][0] == 1 && Game.quests[this.questLog[i][1]].receiverIndex == npcId) {
                return 4;
            }
            // Kind 1 rows that only match as giver are skipped here, unlike in findQuestDialog.
            if (this.questLog[i][0] != 0 || Game.quests[this.questLog[i][1]].giverIndex != npcId) continue;
            return 5;
        }
        for (int i = 0; i < Game.quests.length; ++i) {
            if (Game.quests[i].giverIndex != npcId) continue;
            if (!Game.quests[i].hidden) continue;
            return 6;
        }
        return 0;
    }

    /**
     * Overwrites row 0 without checking what it held; isTarget true stores kind 1 and false stores
     * kind 0.
     */
    public final void setPartyLeader(boolean isTarget, short owner, short slot) {
        if (isTarget) {
            this.questLog[0][0] = 1;
        } else {
            this.questLog[0][0] = 0;
        }
        this.questLog[0][1] = owner;
        this.questLog[0][2] = slot;
    }

    /**
     * Fills the first member row at kind -1. If all four are taken the call returns without
     * storing anything and without any signal, so a checkQuestSpace result of 1 is the way to know
     * the quest will be stored.
     */
    public final void addQuest(boolean complete, short questId, short progress) {
        for (int i = 1; i < this.questLog.length; ++i) {
            if (this.questLog[i][0] != -1) continue;
            if (complete) {
                this.questLog[i][0] = 1;
            } else {
                this.questLog[i][0] = 0;
            }
            this.questLog[i][1] = questId;
            this.questLog[i][2] = progress;
            return;
        }
    }

    /**
     * Sets all three cells to -1, which marks the row empty for addQuest and checkQuestSpace; row
     * 0 can be cleared this way as well.
     */
    public final void clearQuestRow(int i) {
        for (int j = 0; j < this.questLog[i].length; ++j) {
            this.questLog[i][j] = -1;
        }
    }

    /**
     * Leaves inventory, equipment and questLog null until resetForNewGame or resetForHardGame
     * runs.
     */
    public PlayerUnit() {
    }

    public PlayerUnit(ItemDef unitDef) {
        // The unit kind comes from the definition's duration field, cut to a byte.
        super.setKind((byte) unitDef.duration);
        this.imageIndex = unitDef.imageIndex;
    }

    public final void loadLayout(String path) {
        super.load(path);
    }

    public final void copyFrom(PlayerUnit other) {
        super.copyBase(other);
    }

    /**
     * initEquipment has to run before recalcStats, which reads equipment.slots. With no gear and
     * no ranks, the base values give attack 10 and magic 15, so maxHp is 60, maxMp 15, min and max
     * damage 20, accuracy 15, dodge 15, hitRating 10 and evadeRating 5. recalcStats replaces the
     * accuracy and damage bases set here with values derived from the magic and attack totals.
     */
    public final void resetForNewGame() {
        this.level = 1;
        this.attack[1] = 10;
        this.defense[1] = 5;
        this.magic[1] = 15;
        this.speed[1] = 15;
        this.accuracy[1] = 0;
        this.accuracy[4] = 100;
        this.dmgMin[4] = 100;
        this.dmgMax[4] = 100;
        this.initEquipment();
        this.initQuestLog();
        this.resetQuickSlots();
        this.resetCounts();
        this.recalcStats();
        // Each setFlag call also runs recalcStats, so both flags are off before hp and mp are
        // filled to their maximums.
        this.setFlag(0, false);
        this.setFlag(1, false);
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.exp = 0;
        this.updateNextExp(this.level);
        this.statPoints = 0;
        this.skillPoints = 0;
    }

    /**
     * Unlike resetForNewGame this does not clear flags, so recalcStats here uses whatever flag
     * values were already set. Level 40 clamps nextExp to the last threshold, and magic 1500 gives
     * maxHp 6000.
     */
    public final void resetForHardGame() {
        this.level = 40;
        this.attack[1] = 1000;
        this.defense[1] = 500;
        this.magic[1] = 1500;
        this.speed[1] = 1500;
        this.accuracy[1] = 0;
        this.accuracy[4] = 100;
        this.dmgMin[4] = 100;
        this.dmgMax[4] = 100;
        this.initEquipment();
        this.initQuestLog();
        this.resetQuickSlots();
        this.resetCounts();
        this.recalcStats();
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.exp = 0;
        this.updateNextExp(this.level);
        this.statPoints = 0;
        this.skillPoints = 0;
    }

    /**
     * Equipment slots 4 and 5 are not checked.
     */
    public final boolean allSlotsFilled() {
        Bounds bounds = this.equipment.slots[0];
        Bounds bounds2 = this.equipment.slots[2];
        Bounds bounds3 = this.equipment.slots[1];
        Bounds bounds4 = this.equipment.slots[3];
        if (bounds.enabled && bounds2.enabled && bounds3.enabled && bounds4.enabled) {
            return true;
        }
        return false;
    }

    /**
     * Checks only quickSlots[0..3]; the slots at 4 and 5 are ignored.
     */
    public final boolean allSkillSlotsFilled() {
        if (this.quickSlots[0] != -1 && this.quickSlots[1] != -1 && this.quickSlots[2] != -1 && this.quickSlots[3] != -1) {
            return true;
        }
        return false;
    }

    /**
     * Any exp above the threshold is dropped because exp goes back to 0. hp and mp refill to the
     * current maximums, which a level gain does not change here. At level 40 the call changes
     * nothing at all.
     */
    public final void levelUp() {
        if (this.level < 40) {
            ++this.level;
            this.statPoints = (short) (this.statPoints + 4);
            this.skillPoints = (short) (this.skillPoints + 1);
            this.hp = this.maxHp;
            this.mp = this.maxMp;
            this.exp = 0;
            this.updateNextExp(this.level);
        }
    }

    /**
     * Rebuilds layer [2] from the main item of each enabled slot 0-3 and layer [3] from each
     * add-on id. It then sets the [4] percentage modifiers from skill ranks, sums layers 1-3 into
     * [0] and derives maxHp, maxMp and the defense ratings. Every layer is zeroed before it is
     * summed, so repeated calls never accumulate.
     */
    public final void recalcStats() {
        this.attack[2] = 0;
        this.defense[2] = 0;
        this.magic[2] = 0;
        this.speed[2] = 0;
        this.accuracy[2] = 0;
        this.dmgMin[2] = 0;
        this.dmgMax[2] = 0;
        this.dodge[2] = 0;
        for (int i = 0; i <= 3; ++i) {
            Bounds bounds = this.equipment.slots[i];
            Bounds ex = this.equipment.slots[i];
            if (!ex.enabled) continue;
            ItemData iD = Game.itemDefs[bounds.itemId];
            short[] stat = this.attack;
            stat[2] = (short) (stat[2] + iD.attackBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.defense;
            stat[2] = (short) (stat[2] + iD.defenseBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.magic;
            stat[2] = (short) (stat[2] + iD.magicBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.speed;
            stat[2] = (short) (stat[2] + iD.speedBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.accuracy;
            stat[2] = (short) (stat[2] + iD.accuracyBonus);
            iD = Game.itemDefs[bounds.itemId];
            int[] intStat = this.dmgMin;
            intStat[2] = intStat[2] + iD.minDamageBonus;
            iD = Game.itemDefs[bounds.itemId];
            intStat = this.dmgMax;
            intStat[2] = intStat[2] + iD.maxDamageBonus;
        }
        this.accuracy[3] = 0;
        this.attack[3] = 0;
        this.defense[3] = 0;
        this.magic[3] = 0;
        this.speed[3] = 0;
        this.dmgMin[3] = 0;
        this.dmgMax[3] = 0;
        this.dodge[3] = 0;
        // Bottom layer: counts whenever addOnId holds an item id, i.e. is not -1.
        for (int i = 0; i <= 3; ++i) {
            Bounds bounds = this.equipment.slots[i];
            Bounds ex = this.equipment.slots[i];
            // Add-ons are counted even on a slot that is not enabled, because only addOnId is
            // tested.
            if (ex.addOnId == -1) continue;
            ItemData iD = Game.itemDefs[bounds.addOnId];
            short[] stat = this.attack;
            stat[3] = (short) (stat[3] + iD.attackBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.defense;
            stat[3] = (short) (stat[3] + iD.defenseBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.magic;
            stat[3] = (short) (stat[3] + iD.magicBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.speed;
            stat[3] = (short) (stat[3] + iD.speedBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.accuracy;
            stat[3] = (short) (stat[3] + iD.accuracyBonus);
            iD = Game.itemDefs[bounds.addOnId];
            int[] intStat = this.dmgMin;
            intStat[3] = intStat[3] + iD.minDamageBonus;
            iD = Game.itemDefs[bounds.addOnId];
            intStat = this.dmgMax;
            intStat[3] = intStat[3] + iD.maxDamageBonus;
        }
        if (this.flags[0]) {
            // rate only matters further down, where it scales maxMp.
            this.rate = Game.animations[2].frameH(this.counts[2]);
        } else {
            this.rate = 100;
        }
        if (this.flags[1]) {
            this.accuracy[4] = Game.animations[9].frameZ(this.counts[9]);
        } else {
            this.accuracy[4] = 100;
        }
        // Skill 6 sets the dodge modifier and skill 13 the damage modifiers, but only once ranked;
        // an unranked skill leaves the modifier at 100, which means no change.
        if (this.counts[6] > 0) {
            this.dodge[4] = Game.animations[6].frameW(this.counts[6]);
        } else {
            this.dodge[4] = 100;
        }
        if (this.counts[13] > 0) {
            this.dmgMin[4] = Game.animations[13].frameX(this.counts[13]);
            this.dmgMax[4] = Game.animations[13].frameY(this.counts[13]);
        } else {
            this.dmgMin[4] = 100;
            this.dmgMax[4] = 100;
        }
        this.attack[0] = 0;
        this.defense[0] = 0;
        this.magic[0] = 0;
        this.speed[0] = 0;
        this.accuracy[0] = 0;
        this.dmgMin[0] = 0;
        this.dmgMax[0] = 0;
        this.dodge[0] = 0;
        // Attack, defense, magic and speed must be totalled first, because the bases of accuracy,
        // damage and dodge are derived from those totals just below.
        for (int i = 1; i <= 3; ++i) {
            short[] stat = this.attack;
            stat[0] = (short) (stat[0] + this.attack[i]);
            stat = this.defense;
            stat[0] = (short) (stat[0] + this.defense[i]);
            stat = this.magic;
            stat[0] = (short) (stat[0] + this.magic[i]);
            stat = this.speed;
            stat[0] = (short) (stat[0] + this.speed[i]);
        }
        // These bases are overwritten on every call, so values written into accuracy[1],
        // dmgMin[1], dmgMax[1] or dodge[1] elsewhere do not last. Attack total 15 gives damage
        // base 30, and dodge items contribute nothing since dodge layers 2 and 3 stay 0.
        this.accuracy[1] = this.magic[0];
        this.dmgMin[1] = this.dmgMax[1] = this.attack[0] << 1;
        this.dodge[1] = this.speed[0];
        for (int i = 1; i <= 3; ++i) {
            short[] stat = this.accuracy;
            stat[0] = (short) (stat[0] + this.accuracy[i]);
            int[] intStat = this.dmgMin;
            intStat[0] = intStat[0] + this.dmgMin[i];
            intStat = this.dmgMax;
            intStat[0] = intStat[0] + this.dmgMax[i];
            intStat = this.dodge;
            intStat[0] = intStat[0] + this.dodge[i];
        }
        // Accuracy is scaled only while flags[1] is set, while damage and dodge are always scaled.
        // Integer division truncates, so a damage total of 25 at modifier 150 gives 37.
        if (this.flags[1]) {
            this.accuracy[0] = (short) (this.accuracy[0] * this.accuracy[4] / 100);
        }
        this.dmgMin[0] = this.dmgMin[0] * this.dmgMin[4] / 100;
        this.dmgMax[0] = this.dmgMax[0] * this.dmgMax[4] / 100;
        this.dodge[0] = this.dodge[0] * this.dodge[4] / 100;
        // maxHp is four times the magic total and maxMp equals the speed total. hp is then clamped
        // to the new maximum.
        this.maxHp = this.magic[0] << 2;
        this.hp = this.hp < this.maxHp ? this.hp : this.maxHp;
        this.maxMp = this.speed[0];
        this.mp = this.mp < this.maxMp ? this.mp : this.maxMp;
        if (this.flags[0]) {
            this.maxMp = this.maxMp * this.rate / 100;
        }
        // mp is clamped again after the rate scaling, so a rate below 100 also lowers current mp.
        // A rate above 100 raises only the cap, not mp itself.
        this.mp = this.mp < this.maxMp ? this.mp : this.maxMp;
        // hitRating is twice the defense total and evadeRating equals it. For example, defense 5 gives
        // hitRating 10 and evadeRating 5.
        this.hitRating = this.defense[0] << 1;
        this.evadeRating = this.defense[0];
        this.critRate = 5;
    }

    /**
     * Preview of slot currentEquipType: its main-item layer uses oldItemId and its add-on layer
     * uses newItemId, while the other slots use what is really equipped. Results land only in the
     * *Buff arrays, and real stats, hp and mp are untouched. Bases for attack, defense, magic,
     * speed and accuracy are copied from the real [1] layers first.
     */
    public final void recalcStatsWithSwap(short currentEquipType, short oldItemId, short newItemId) {
        this.attackBuff[1] = this.attack[1];
        this.defenseBuff[1] = this.defense[1];
        this.magicBuff[1] = this.magic[1];
        this.speedBuff[1] = this.speed[1];
        this.accuracyBuff[1] = this.accuracy[1];
        this.attackBuff[2] = 0;
        this.defenseBuff[2] = 0;
        this.magicBuff[2] = 0;
        this.speedBuff[2] = 0;
        this.accuracyBuff[2] = 0;
        this.dmgMinBuff[2] = 0;
        this.dmgMaxBuff[2] = 0;
        this.dodgeBuff[2] = 0;
        for (int i = 0; i <= 3; ++i) {
            Bounds bounds;
            ItemData iD;
            short[] stat;
            if (i == currentEquipType) {
                iD = Game.itemDefs[oldItemId];
                stat = this.attackBuff;
                stat[2] = (short) (stat[2] + iD.attackBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.defenseBuff;
                stat[2] = (short) (stat[2] + iD.defenseBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.magicBuff;
                stat[2] = (short) (stat[2] + iD.magicBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.speedBuff;
                stat[2] = (short) (stat[2] + iD.speedBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.accuracyBuff;
                stat[2] = (short) (stat[2] + iD.accuracyBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.dmgMinBuff;
                stat[2] = (short) (stat[2] + iD.minDamageBonus);
                iD = Game.itemDefs[oldItemId];
                stat = this.dmgMaxBuff;
                stat[2] = (short) (stat[2] + iD.maxDamageBonus);
                continue;
            }
            bounds = this.equipment.slots[i];
            Bounds bounds2 = this.equipment.slots[i];
            if (!bounds2.enabled) continue;
            iD = Game.itemDefs[bounds.itemId];
            stat = this.attackBuff;
            stat[2] = (short) (stat[2] + iD.attackBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.defenseBuff;
            stat[2] = (short) (stat[2] + iD.defenseBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.magicBuff;
            stat[2] = (short) (stat[2] + iD.magicBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.speedBuff;
            stat[2] = (short) (stat[2] + iD.speedBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.accuracyBuff;
            stat[2] = (short) (stat[2] + iD.accuracyBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.dmgMinBuff;
            stat[2] = (short) (stat[2] + iD.minDamageBonus);
            iD = Game.itemDefs[bounds.itemId];
            stat = this.dmgMaxBuff;
            stat[2] = (short) (stat[2] + iD.maxDamageBonus);
        }
        this.accuracyBuff[3] = 0;
        this.attackBuff[3] = 0;
        this.defenseBuff[3] = 0;
        this.magicBuff[3] = 0;
        this.speedBuff[3] = 0;
        this.dmgMinBuff[3] = 0;
        this.dmgMaxBuff[3] = 0;
        this.dodgeBuff[3] = 0;
        for (int i = 0; i <= 3; ++i) {
            ItemData iD;
            short[] stat;
            Bounds bounds = this.equipment.slots[i];
            if (i == currentEquipType) {
                // newItemId -1 means the previewed slot contributes no add-on bonus.
                if (newItemId == -1) continue;
                iD = Game.itemDefs[newItemId];
                stat = this.attackBuff;
                stat[3] = (short) (stat[3] + iD.attackBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.defenseBuff;
                stat[3] = (short) (stat[3] + iD.defenseBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.magicBuff;
                stat[3] = (short) (stat[3] + iD.magicBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.speedBuff;
                stat[3] = (short) (stat[3] + iD.speedBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.accuracyBuff;
                stat[3] = (short) (stat[3] + iD.accuracyBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.dmgMinBuff;
                stat[3] = (short) (stat[3] + iD.minDamageBonus);
                iD = Game.itemDefs[newItemId];
                stat = this.dmgMaxBuff;
                stat[3] = (short) (stat[3] + iD.maxDamageBonus);
                continue;
            }
            Bounds bounds2 = this.equipment.slots[i];
            if (bounds2.addOnId == -1) continue;
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.attackBuff;
            stat[3] = (short) (stat[3] + iD.attackBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.defenseBuff;
            stat[3] = (short) (stat[3] + iD.defenseBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.magicBuff;
            stat[3] = (short) (stat[3] + iD.magicBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.speedBuff;
            stat[3] = (short) (stat[3] + iD.speedBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.accuracyBuff;
            stat[3] = (short) (stat[3] + iD.accuracyBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.dmgMinBuff;
            stat[3] = (short) (stat[3] + iD.minDamageBonus);
            iD = Game.itemDefs[bounds.addOnId];
            stat = this.dmgMaxBuff;
            stat[3] = (short) (stat[3] + iD.maxDamageBonus);
        }
        if (this.flags[0]) {
            Game.animations[2].frameH(this.counts[2]);
        }
        if (this.flags[1]) {
            this.accuracyBuff[4] = Game.animations[9].frameZ(this.counts[9]);
        } else {
            this.accuracyBuff[4] = 100;
        }
        if (this.counts[6] > 0) {
            this.dodgeBuff[4] = Game.animations[6].frameW(this.counts[6]);
        } else {
            this.dodgeBuff[4] = 100;
        }
        if (this.counts[13] > 0) {
            this.dmgMinBuff[4] = Game.animations[13].frameX(this.counts[13]);
            this.dmgMaxBuff[4] = Game.animations[13].frameY(this.counts[13]);
        } else {
            this.dmgMinBuff[4] = 100;
            this.dmgMaxBuff[4] = 100;
        }
        this.attackBuff[0] = 0;
        this.defenseBuff[0] = 0;
        this.magicBuff[0] = 0;
        this.speedBuff[0] = 0;
        this.accuracyBuff[0] = 0;
        this.dmgMinBuff[0] = 0;
        this.dmgMaxBuff[0] = 0;
        this.dodgeBuff[0] = 0;
        for (int i = 1; i <= 3; ++i) {
            short[] stat = this.attackBuff;
            stat[0] = (short) (stat[0] + this.attackBuff[i]);
            stat = this.defenseBuff;
            stat[0] = (short) (stat[0] + this.defenseBuff[i]);
            stat = this.magicBuff;
            stat[0] = (short) (stat[0] + this.magicBuff[i]);
            stat = this.speedBuff;
            stat[0] = (short) (stat[0] + this.speedBuff[i]);
        }
        this.accuracyBuff[1] = this.magicBuff[0];
        // The short cast truncates the doubled attack, so a total above 16383 wraps here although
        // the int version in recalcStats does not.
        this.dmgMinBuff[1] = this.dmgMaxBuff[1] = (short) (this.attackBuff[0] << 1);
        this.dodgeBuff[1] = this.speedBuff[0];
        for (int i = 1; i <= 3; ++i) {
            short[] stat = this.accuracyBuff;
            stat[0] = (short) (stat[0] + this.accuracyBuff[i]);
            stat = this.dmgMinBuff;
            stat[0] = (short) (stat[0] + this.dmgMinBuff[i]);
            stat = this.dmgMaxBuff;
            stat[0] = (short) (stat[0] + this.dmgMaxBuff[i]);
            stat = this.dodgeBuff;
            stat[0] = (short) (stat[0] + this.dodgeBuff[i]);
        }
        if (this.flags[1]) {
            this.accuracyBuff[0] = (short) (this.accuracyBuff[0] * this.accuracyBuff[4] / 100);
        }
        // Each scaled value is cast back to short, so results beyond the short range wrap.
        this.dmgMinBuff[0] = (short) (this.dmgMinBuff[0] * this.dmgMinBuff[4] / 100);
        this.dmgMaxBuff[0] = (short) (this.dmgMaxBuff[0] * this.dmgMaxBuff[4] / 100);
        this.dodgeBuff[0] = (short) (this.dodgeBuff[0] * this.dodgeBuff[4] / 100);
    }

    /**
     * Builds new pools each time, so any items and gear from before a reset are dropped.
     */
    private void initEquipment() {
        this.inventory = new SlotPool(224);
        this.equipment = new SlotPool(6);
    }

    /**
     * Adds without bounds; a negative amount subtracts.
     */
    public final void addFunds(int amount) {
        this.funds = this.funds + amount;
    }

    /**
     * Inventory slots use itemId as the item id, count as the count and addOnId as an extra value.
     * Enabled slots are kept packed from index 0, so the first disabled slot ends the search for a
     * stack. A full inventory with no matching stack adds nothing.
     */
    public final void addToInventory(short objNum, short count, short addOnId) {
        ItemData iD = Game.itemDefs[objNum];
        // Only item types 0, 5 and 6 stack in one slot
        if (iD.type != (short) 0 && iD.type != (short) 5 && Game.itemDefs[objNum].type != (short) 6) {
            // A non-stacking item takes a new slot with count 1 and addOnId -1.
            this.inventory.addSlot(objNum, (short) 1, (short) -1);
            return;
        }
        SlotPool inv = this.inventory;
        int slotVar;
        for (slotVar = 0; slotVar < inv.slots.length; ++slotVar) {
            if (!inv.slots[slotVar].enabled) {
                inv.addSlot(objNum, (short) 1, (short) -1);
                return;
            }
            if (inv.slots[slotVar].itemId != objNum) continue;
            // A stackable item grows the first matching stack by one.
            inv.slots[slotVar].count = (short) (inv.slots[slotVar].count + 1);
            return;
        }
    }

    public final int getInventoryCount() {
        // Returns whatever the pool's findFreeSlot reports; countItem and hasItemAtLeast use the
        // same value as the end of their scans.
        return this.inventory.findFreeSlot();
    }

    public final int getInventoryCapacity() {
        return this.inventory.slots.length;
    }

    public final Bounds getInventorySlot(int index) {
        return this.inventory.slots[index];
    }

    /**
     * Returns the count of the first matching slot only. Stackable items keep one stack, so this
     * is their total, but non-stacking items report 1 however many slots they fill.
     */
    public final short countItem(int itemId) {
        for (int i = 0; i < this.inventory.findFreeSlot(); ++i) {
            if (this.inventory.slots[i].itemId != itemId) continue;
            return this.inventory.slots[i].count;
        }
        return 0;
    }

    public final int getEquipmentCapacity() {
        return this.equipment.slots.length;
    }

    public final Bounds getEquipmentSlot(int index) {
        return this.equipment.slots[index];
    }

    /**
     * Removing a slot shifts every later slot down by one, keeping enabled slots contiguous; the
     * last slot is then free, also in a full inventory.
     */
    public final void removeInventoryItem(short slot) {
        this.inventory.slots[slot].reset();
        // Each later slot is copied one place down with its new index, and the copying stops
        // feeding once a disabled slot is reached, since the rest are reset.
        for (int i = slot; i < this.inventory.slots.length - 1; ++i) {
            if (this.inventory.slots[i + 1].enabled) {
                this.inventory.slots[i].set((short) i, this.inventory.slots[i + 1].itemId, this.inventory.slots[i + 1].count, this.inventory.slots[i + 1].addOnId);
                continue;
            }
            this.inventory.slots[i].reset();
        }
        this.inventory.slots[this.inventory.slots.length - 1].reset();
    }

    public final void reduceInventoryItem(short itemId, short qty) {
        SlotPool inv = this.inventory;
        for (int i = 0; i < inv.slots.length; ++i) {
            if (!inv.slots[i].enabled) continue;
            if (inv.slots[i].itemId != itemId) continue;
            // A count above qty is reduced in place; otherwise the slot is removed and later slots
            // shift down. Count 3 with qty 2 leaves 1, while qty 3 removes the slot.
            if (inv.slots[i].count - qty > 0) {
                inv.slots[i].count = (short) (inv.slots[i].count - qty);
            } else {
                inv.slots[i].reset();
                for (int j = i; j < inv.slots.length - 1; ++j) {
                    if (inv.slots[j + 1].enabled) {
                        inv.slots[j].set((short) j, inv.slots[j + 1].itemId, inv.slots[j + 1].count, inv.slots[j + 1].addOnId);
                        continue;
                    }
                    inv.slots[j].reset();
                }
                inv.slots[inv.slots.length - 1].reset();
            }
        }
    }

    public final void sellItem(short slot) {
        // The whole stack is turned into funds at a quarter of the item value
        this.funds = this.funds + this.inventory.slots[slot].count * (Game.itemDefs[this.inventory.slots[slot].itemId].buyPrice >> 2);
        this.removeInventoryItem(slot);
    }

    /**
     * Returns 0 after paying and adding one unit, and 1 when funds are short; funds exactly equal
     * to the price are enough.
     */
    public final byte tryPay(short itemId) {
        ItemData iD = Game.itemDefs[itemId];
        if (this.funds >= iD.buyPrice) {
            iD = Game.itemDefs[itemId];
            this.funds -= iD.buyPrice;
            this.addToInventory(itemId, (short) 1, (short) -1);
            return 0;
        }
        return 1;
    }

    /**
     * Inverted result: 0 means some single slot holds at least qty, and 1 means none does. Counts
     * in separate slots are not added together.
     */
    public final byte hasItemAtLeast(short itemId, int qty) {
        for (int i = 0; i < this.inventory.findFreeSlot(); ++i) {
            if (this.inventory.slots[i].itemId != itemId || this.inventory.slots[i].count < qty) continue;
            return 0;
        }
        return 1;
    }

    public final int equip(short objNum, short invSlot, short count, short addOnId) {
        int slotIndex = -1;
        ItemData iD = Game.itemDefs[objNum];
        // Item types map to slots 1→1, 2→0, 3→2 and 4→3. Any other type leaves slotIndex -1, so
        // the slot lookup below throws ArrayIndexOutOfBoundsException once the level check passes.
        switch (iD.type) {
            case 1: {
                slotIndex = 1;
                break;
            }
            case 2: {
                slotIndex = 0;
                break;
            }
            case 3: {
                slotIndex = 2;
                break;
            }
            case 4: {
                slotIndex = 3;
            }
        }
        // An item whose level is above the character's level returns 1 and changes nothing.
        if (Game.itemDefs[objNum].level <= this.level) {
            if (!this.equipment.slots[slotIndex].enabled) {
                this.equipment.setSlot(slotIndex, invSlot, objNum, count, addOnId);
                this.removeInventoryItem(invSlot);
            } else {
                // For an occupied slot the chosen inventory slot is reset, the gear it replaces
                // goes back through addSlot, and then the new item is stored.
                this.inventory.slots[invSlot].reset();
                this.inventory.addSlot(this.equipment.slots[slotIndex].itemId, this.equipment.slots[slotIndex].count, this.equipment.slots[slotIndex].addOnId);
                this.equipment.slots[slotIndex].reset();
                this.equipment.setSlot(slotIndex, invSlot, objNum, count, addOnId);
            }
            this.recalcStats();
            return 0;
        }
        return 1;
    }

    /**
     * Attaches an add-on item to an already equipped slot. Codes are 1 for an empty target slot, 3
     * when the item's level is too high, 2 when an add-on is already present and 0 on success; the
     * checks run in that order.
     */
    public final int equipToSlot(int targetSlot, short itemId, short invSlot) {
        Bounds bounds = this.equipment.slots[targetSlot];
        if (!bounds.enabled) {
            return 1;
        }
        ItemData iD = Game.itemDefs[itemId];
        if (this.level < iD.level) {
            return 3;
        }
        bounds = this.equipment.slots[targetSlot];
        if (bounds.addOnId == -1) {
            SlotPool inv = this.inventory;
            int n = 1;
            // One unit is taken from the stack at invSlot. If the count reaches zero, the later
            // slots shift down over it, as in removeInventoryItem.
            inv.slots[invSlot].count = (short) (inv.slots[invSlot].count - n);
            if (inv.slots[invSlot].count <= 0) {
                for (n = invSlot; n < inv.slots.length - 1; ++n) {
                    if (inv.slots[n + 1].enabled) {
                        inv.slots[n].set((short) n, inv.slots[n + 1].itemId, inv.slots[n + 1].count, inv.slots[n + 1].addOnId);
                        continue;
                    }
                    inv.slots[n].reset();
                }
                inv.slots[inv.slots.length - 1].reset();
            }
            bounds = this.equipment.slots[targetSlot];
            bounds.addOnId = itemId;
            this.recalcStats();
            return 0;
        }
        return 2;
    }

    /**
     * Used for slotIndex 4 and 5. The item's attack field restores hp and its defense field restores
     * mp, each capped at the maximum. When the stack runs out, the first type-0 item with the
     * matching effect is assigned instead. Returns 0 when an item is still assigned, 1 when the
     * slot was cleared, and 2 when the slot had nothing.
     */
    public final int useQuickItem(int slotIndex) {
        if (this.quickSlots[slotIndex] != -1) {
            // An item no longer in the inventory clears the slot and returns 1 without any effect.
            if (this.countItem(this.quickSlots[slotIndex]) > 0) {
                ItemData iD;
                // For example, hp 50, maxHp 60 and hpRestore 30 give 80, which is capped at 60.
                if (Game.itemDefs[this.quickSlots[slotIndex]].hpRestore > 0) {
                    iD = Game.itemDefs[this.quickSlots[slotIndex]];
                    this.hp += iD.hpRestore;
                    this.hp = this.hp > this.maxHp ? this.maxHp : this.hp;
                }
                if (Game.itemDefs[this.quickSlots[slotIndex]].mpRestore > 0) {
                    iD = Game.itemDefs[this.quickSlots[slotIndex]];
                    this.mp += iD.mpRestore;
                    this.mp = this.mp > this.maxMp ? this.maxMp : this.mp;
                }
                this.reduceInventoryItem(this.quickSlots[slotIndex], (short) 1);
                // When the last unit is used, the search looks for the first type-0 item that
                // restores the same thing: hp for slot 4 and mp for slot 5.
                if (this.countItem(this.quickSlots[slotIndex]) == 0) {
                    int capacity = this.inventory.findFreeSlot();
                    for (int slotIdx = 0; slotIdx < capacity; ++slotIdx) {
                        iD = Game.itemDefs[this.inventory.slots[slotIdx].itemId];
                        if (iD.type != (short) 0) continue;
                        switch (slotIndex) {
                            case 4: {
                                iD = Game.itemDefs[this.inventory.slots[slotIdx].itemId];
                                if (!(iD.hpRestore > 0)) break;
                                this.assignSlot(1, slotIndex - 4, this.inventory.slots[slotIdx].itemId);
                                return 0;
                            }
                            case 5: {
                                iD = Game.itemDefs[this.inventory.slots[slotIdx].itemId];
                                if (!(iD.mpRestore > 0)) break;
                                this.assignSlot(1, slotIndex - 4, this.inventory.slots[slotIdx].itemId);
                                return 0;
                            }
                        }
                    }
                    this.assignSlot(1, slotIndex - 4, (short) -1);
                    return 1;
                }
                return 0;
            }
            this.assignSlot(1, slotIndex - 4, (short) -1);
            return 1;
        }
        return 2;
    }

    /**
     * The four getters and setters here read and write the base layer [1]; getBaseStat returns the
     * totals in [0].
     */
    public final short getAttack() {
        return this.attack[1];
    }

    public final void setAttack(short attack) {
        this.attack[1] = attack;
    }

    public final short getDefense() {
        return this.defense[1];
    }

    public final void setDefense(short defense) {
        this.defense[1] = defense;
    }

    public final short getMagic() {
        return this.magic[1];
    }

    public final void setMagic(short magic) {
        this.magic[1] = magic;
    }

    public final short getSpeed() {
        return this.speed[1];
    }

    public final void setSpeed(short speed) {
        this.speed[1] = speed;
    }

    public final int getEvadeRating() {
        return this.evadeRating;
    }

    public final int getDmgMin() {
        return this.dmgMin[0];
    }

    public final int getDmgMax() {
        return this.dmgMax[0];
    }

    public final int getDodge() {
        return this.dodge[0];
    }

    public final int getDmgMinBuff() {
        return this.dmgMinBuff[0];
    }

    public final int getDmgMaxBuff() {
        return this.dmgMaxBuff[0];
    }

    public final int getDodgeBuff() {
        return this.dodgeBuff[0];
    }

    /**
     * Level 40 gives index 39, which is past the last index 38, so the last threshold is used. A
     * level of 0 or less gives a negative index and throws ArrayIndexOutOfBoundsException.
     */
    public final void updateNextExp(int level) {
        if (level - 1 > levelThresholds.length - 1) {
            this.nextExp = PlayerUnit.levelThresholds[PlayerUnit.levelThresholds.length - 1];
            return;
        }
        this.nextExp = PlayerUnit.levelThresholds[level - 1];
    }

    public final boolean rollHit(boolean isBoss, int targetLevel) {
        int roll = TrigMath.randomInRange(0, 100);
        if (isBoss) {
            // The hit chance is hitRating * 100 / (hitRating + evasion) in integer percent:
            // hitRating 10 against evasion 10 gives 50, and the call hits when the roll is below
            // that. If both values are 0, the division throws ArithmeticException.
            if (roll < this.hitRating * 100 / (this.hitRating + GameTables.getBossEvasion(targetLevel))) {
                return true;
            }
        } else if (roll < this.hitRating * 100 / (this.hitRating + GameTables.getMonsterEvasion(targetLevel))) {
            return true;
        }
        return false;
    }

    public final int rollDamage(boolean isBoss, int targetLevel, int baseRatio) {
        int dmg;
        int roll = TrigMath.randomInRange(0, 100);
        if (isBoss) {
            // A value between the damage totals, minus the target's defence, scaled by baseRatio
            // percent. A pick of 30 against defence 10 at baseRatio 150 gives 20 * 150 / 100 = 30,
            // or 60 on a critical.
            dmg = (TrigMath.randomInRange(this.dmgMin[0], this.dmgMax[0]) - GameTables.getBossDefence(targetLevel)) * baseRatio / 100;
        } else {
            dmg = (TrigMath.randomInRange(this.dmgMin[0], this.dmgMax[0]) - GameTables.getMonsterDefence(targetLevel)) * baseRatio / 100;
        }
        // The floor of 1 is applied before the critical doubling, so a critical always deals at
        // least 2.
        if (dmg <= 0) {
            dmg = 1;
        }
        if (roll <= this.critRate) {
            return dmg << 1;
        }
        return dmg;
    }

    public final int rollSkillDamage(int baseRatio) {
        int roll = TrigMath.randomInRange(0, 100);
        // Based on the dodge total, not on damage, and ignores target defence. Dodge 15 with a
        // roll of 90 and baseRatio 200 gives 15 * 90 * 200 / 10000 = 2.
        int dmg = this.dodge[0] * TrigMath.randomInRange(80, 100) * baseRatio / 10000;
        if (dmg <= 0) {
            dmg = 1;
        }
        if (roll <= this.critRate) {
            return dmg << 1;
        }
        return dmg;
    }

    /**
     * Bosses give a flat reward. Otherwise a level more than 4 above targetLevel gives nothing, one
     * more than 4 below gives 120%, and anything between adds 5% per level of difference. For
     * example, growth 20, targetLevel 10, level 8 and multiplier 1 give 20 * 110 / 100 = 22.
     */
    public final void addExpGain(boolean isBoss, int targetLevel, int multiplier) {
        // Only adds exp; in this class the level changes only through levelUp, setLevel or the
        // resets.
        if (isBoss) {
            this.exp += GameTables.getReward(targetLevel);
            return;
        }
        if (this.level > targetLevel + 4) {
            this.exp = this.exp + 0 * multiplier;
            return;
        }
        if (this.level < targetLevel - 4) {
            // Integer division runs before the multiplier, so a base of 7 gives 8 per multiplier
            // step.
            this.exp += GameTables.getMonsterExp(targetLevel) * 120 / 100 * multiplier;
            return;
        }
        this.exp += GameTables.getMonsterExp(targetLevel) * (100 + (targetLevel - this.level) * 5) / 100 * multiplier;
    }

    public final void addExp(int amount) {
        this.exp += amount;
    }

    /**
     * mp equal to the cost is enough.
     */
    public final boolean hasMp(int cost) {
        return this.mp >= cost;
    }

    public final void spendMp(int cost) {
        // Clamps at zero, so a cost larger than mp leaves 0 and never a negative value.
        if (this.mp - cost <= 0) {
            this.mp = 0;
        } else {
            this.mp -= cost;
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void resetImageIndex(short value) {
        this.imageIndex = 0;
    }

    public final short getImageIndex() {
        return this.imageIndex;
    }

    public final void setHeroState(byte state) {
        this.heroState = state;
    }

    public final byte getHeroState() {
        return this.heroState;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getRank() {
        return this.rank;
    }

    public final void setCastCounter(int castCounter) {
        this.castCounter = castCounter;
    }

    public final int getCastCounter() {
        return this.castCounter;
    }

    /**
     * Stores hp without clamping; the next recalcStats pulls it down to maxHp.
     */
    public final void setHp(int hp) {
        this.hp = hp;
    }

    public final int getHp() {
        return this.hp;
    }

    public final void setMp(int mp) {
        this.mp = mp;
    }

    public final int getMp() {
        return this.mp;
    }

    public final void setExp(int exp) {
        this.exp = exp;
    }

    public final int getExp() {
        return this.exp;
    }

    public final int getNextExp() {
        return this.nextExp;
    }

    public final void setFunds(int funds) {
        this.funds = funds;
    }

    public final int getFunds() {
        return this.funds;
    }

    /**
     * Does not refresh nextExp; call updateNextExp afterwards so the threshold matches the new
     * level.
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    /** Restores both values from a save, where they are stored side by side. */
    public final void setMaxMpAndNextExp(int maxMp, int nextExp) {
        this.maxMp = maxMp;
        this.nextExp = nextExp;
    }

    public final int getMaxMp() {
        return this.maxMp;
    }

    public final boolean isInParty() {
        return this.inParty;
    }

    public final void setInParty(boolean inParty) {
        this.inParty = inParty;
    }

    public final int getHitCount() {
        return this.hitFrames.length;
    }

    public final void setHitFrames(byte[] hitFrames) {
        this.hitFrames = hitFrames;
    }

    public final byte getHitFrame(int index) {
        return this.hitFrames[index];
    }

    public final void setAttackBoxes(byte[][] attackBoxes) {
        this.attackBoxes = attackBoxes;
    }

    public final byte[][] getAttackBoxes() {
        return this.attackBoxes;
    }

    public final boolean isFlagSet(int index) {
        return this.flags[index];
    }

    /**
     * Every flag change triggers a full recalcStats, so maxMp and accuracy follow at once.
     */
    public final void setFlag(int index, boolean value) {
        this.flags[index] = value;
        this.recalcStats();
    }

    public final int getHitRating() {
        return this.hitRating;
    }

    public final int getAccuracy() {
        return this.accuracy[0];
    }

    public final int getAccuracyBuff() {
        return this.accuracyBuff[0];
    }

    public final void setSkillPoints(short points) {
        this.skillPoints = points;
    }

    public final short getSkillPoints() {
        return this.skillPoints;
    }

    public final void setStatPoints(short points) {
        this.statPoints = points;
    }

    public final short getStatPoints() {
        return this.statPoints;
    }

    /**
     * Index 0-3 returns the attack, defense, magic or speed total; any other index returns 0.
     */
    public final int getBaseStat(int index) {
        short stat = 0;
        switch (index) {
            case 0: {
                stat = this.attack[0];
                break;
            }
            case 1: {
                stat = this.defense[0];
                break;
            }
            case 2: {
                stat = this.magic[0];
                break;
            }
            case 3: {
                stat = this.speed[0];
            }
        }
        return stat;
    }

    /**
     * Same index mapping over the *Buff totals, which stay 0 until recalcStatsWithSwap has run.
     */
    public final int getBuff(int index) {
        short buff = 0;
        switch (index) {
            case 0: {
                buff = this.attackBuff[0];
                break;
            }
            case 1: {
                buff = this.defenseBuff[0];
                break;
            }
            case 2: {
                buff = this.magicBuff[0];
                break;
            }
            case 3: {
                buff = this.speedBuff[0];
            }
        }
        return buff;
    }
}
