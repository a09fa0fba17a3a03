/*
 * Checks each binary record reader against one record written by hand. Each test writes into this
 * instance's buffer with DataOutputStream, mostly as runs of consecutive shorts from shorts(), so
 * any field read from the wrong position comes out as a wrong number. It then parses a
 * DataInputStream over the written bytes, compares every field and asserts available() is 0, which
 * shows the reader consumed exactly the bytes written, no more and no less. The skipped values are
 * written with numbers that no field expects, so reading one into a field would fail.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Each reader is fed one record written field by field, each field with its own value, and must
 * read every field back in place and consume the record exactly.
 */
public class RecordReadersTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Takes a copy of the bytes written so far, so it must be called only after the whole record
     * is written.
     */
    private DataInputStream input() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** Writes the shorts first, first + 1, ... first + count - 1. */
    private void shorts(int first, int count) throws IOException {
        // Consecutive values make a read shifted by one field show up as an off-by-one value.
        for (int i = 0; i < count; i++) {
            out.writeShort(first + i);
        }
    }

    @Test
    public void itemDefReadsFieldsInOrder() throws IOException {
        out.writeShort(80);
        out.writeUTF("Chest");
        out.writeUTF("A chest");
        shorts(1, 5);              // category, rows, cost, duration, power
        // The six shorts are three interleaved pairs: positions 0, 2 and 4 (10, 12, 14) become
        // dropItems and positions 1, 3 and 5 (11, 13, 15) become dropChances.
        shorts(10, 6);             // x0 y0 x1 y1 x2 y2
        shorts(20, 6);             // minLevel .. cooldown
        for (int i = 0; i < 4; i++) {
            out.writeUTF("line" + i);
        }
        // Only flags equal to 1 become menu options, each as its 1-based position: 2, 4 and 7; the
        // 2 at position 5 shows that other nonzero values are left out.
        short[] flags = {0, 1, 0, 1, 2, 0, 1};
        for (int i = 0; i < flags.length; i++) {
            out.writeShort(flags[i]);
        }
        // The last short of the record lands in shopCategory.
        out.writeShort(99);
        DataInputStream in = input();
        ItemDef def = new ItemDef(in);

        assertEquals(80, def.kind);
        assertEquals("Chest", def.title);
        assertEquals("A chest", def.description);
        assertEquals(1, def.category);
        assertEquals(2, def.rows);
        assertEquals(3 + 50, def.imageIndex); // kinds 77..88 add 50
        assertEquals(4, def.duration);
        assertEquals(5, def.headIndex);
        assertArrayEquals(new short[] {10, 12, 14}, def.dropItems);
        assertArrayEquals(new short[] {11, 13, 15}, def.dropChances);
        assertArrayEquals(new short[] {20, 21, 22, 23, 24, 25},
                new short[] {def.minLevel, def.maxLevel, def.rate, def.speed, def.range, def.cooldown});
        assertArrayEquals(new String[] {"line0", "line1", "line2", "line3"}, def.dialogLines);
        assertArrayEquals(new short[] {2, 4, 7}, def.menuOptions);
        assertEquals(99, def.shopCategory);
        // Zero bytes left means the reader stopped exactly at the record's end.
        assertEquals(0, in.available());
    }

    @Test
    public void itemDataReadsFieldsInOrder() throws IOException {
        out.writeShort(7);
        out.writeUTF("Potion");
        out.writeUTF("Heals");
        out.writeBoolean(true);    // skipped
        shorts(1, 3);              // level, type, buyPrice
        out.writeShort(-5);        // skipped
        shorts(10, 9);             // attack .. category
        shorts(30, 4);             // stat table rows 0 and 1
        DataInputStream in = input();
        ItemData item = new ItemData(in);

        assertEquals(7, item.id);
        assertEquals("Potion", item.name);
        assertEquals("Heals", item.description);
        assertArrayEquals(new short[] {1, 2, 3}, new short[] {item.level, item.type, item.buyPrice});
        assertArrayEquals(new short[] {10, 11, 12, 13, 14, 15, 16, 17, 18},
                new short[] {item.hpRestore, item.mpRestore, item.minDamageBonus, item.maxDamageBonus, item.accuracyBonus,
                        item.attackBonus, item.defenseBonus, item.magicBonus, item.speedBonus});
        // The first two table shorts form row 0, so (0,0) is 30 and (0,1) is 31; 32 and 33 form
        // row 1, which is read but not checked.
        assertEquals(30, item.getRecipeValue(0, 0));
        assertEquals(31, item.getRecipeValue(0, 1));
        assertEquals(0, in.available());
    }

    @Test
    public void animationDataReadsFieldsInOrder() throws IOException {
        out.writeShort(3);         // skipped
        out.writeUTF("Fire");
        out.writeShort(0);         // skipped
        shorts(1, 5);              // passive, requiredSkill, requiredSkillRank, hitY, cooldown
        out.writeUTF("Burns");
        out.writeShort(6);
        out.writeBoolean(false);   // skipped
        out.writeShort(0);         // skipped
        shorts(10, 16);            // base and step of the tables x y z w u h s t
        DataInputStream in = input();
        AnimationData anim = new AnimationData(in);

        assertEquals("Fire", anim.name);
        assertArrayEquals(new short[] {1, 2, 3, 4, 5},
                new short[] {anim.passive, anim.requiredSkill, anim.requiredSkillRank, anim.hitY, anim.cooldown});
        assertEquals("Burns", anim.description);
        assertEquals(6, anim.mpCost);
        // Each table is a base/step pair of shorts, and at rank 1 a frame getter returns its
        // table's base, the first short of its pair. So x, y, z and w give 10, 12, 14 and 16, and
        // h, the sixth pair after u (18, 19), gives 20.
        assertEquals(10, anim.frameX(1));
        assertEquals(12, anim.frameY(1));
        assertEquals(14, anim.frameZ(1));
        assertEquals(16, anim.frameW(1));
        assertEquals(20, anim.frameH(1));
        assertEquals(0, in.available());
    }

    @Test
    public void animationFrameIsBasePlusStepPerRankAboveOne() throws IOException {
        // Filler in the same layout as the record above. The six shorts 0..5 cover the skipped
        // short and the five fields, so the tables start where the reader expects them; only the
        // frames are checked.
        out.writeShort(0);
        out.writeUTF("");
        shorts(0, 6);
        out.writeUTF("");
        out.writeShort(0);
        out.writeBoolean(false);
        out.writeShort(0);
        // Pairs are base then step: x is (10, 16), z is (5, -2) and h is (100, 30000); the other
        // tables are zero.
        short[] tables = {10, 16, 0, 0, 5, -2, 0, 0, 0, 0, 100, 30000, 0, 0, 0, 0};
        for (int i = 0; i < tables.length; i++) {
            out.writeShort(tables[i]);
        }
        AnimationData anim = new AnimationData(input());

        assertEquals(10, anim.frameX(1));
        // A frame is base + step × (rank − 1): x at rank 3 is 10 + 16 × 2 = 42.
        assertEquals(42, anim.frameX(3));
        // A negative step counts down: z at rank 6 is 5 + (−2) × 5 = −5.
        assertEquals(-5, anim.frameZ(6));
        // 100 + 60000 = 60100 exceeds a short, so the result is stored as 60100 − 65536 = −5436.
        assertEquals((short) (100 + 30000 * 2), anim.frameH(3)); // wraps to short
    }

    @Test
    public void spawnDataReadsFieldsInOrder() throws IOException {
        out.writeShort(4);
        out.writeBoolean(true);
        shorts(1, 4);              // x, y, width, height
        out.writeShort(-9);        // skipped
        shorts(5, 2);              // facing, slotIndex
        out.writeShort(-9);        // skipped
        DataInputStream in = input();
        SpawnData spawn = new SpawnData(in);

        assertEquals(4, spawn.kind);
        assertTrue(spawn.active);
        assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6}, new short[] {spawn.x, spawn.y,
                spawn.width, spawn.height, spawn.facing, spawn.slotIndex});
        // The trailing skipped short counts here: a reader that stopped after slotIndex would
        // leave two bytes unread.
        assertEquals(0, in.available());
    }

    @Test
    public void cardDataReadsFieldsInOrder() throws IOException {
        out.writeShort(12);
        out.writeUTF("Wolves");
        out.writeUTF("Hunt the wolves");
        shorts(1, 4);              // kind, giverIndex, receiverIndex, requiredLevel
        // The boolean between requiredLevel and requiredBonus is read into hidden.
        out.writeBoolean(true);
        shorts(5, 4);              // requiredBonus, targetType, itemId, requiredCount
        out.writeUTF("Please help");
        out.writeUTF("Thank you");
        shorts(20, 9);             // exp, gold, three item pairs, reward
        DataInputStream in = input();
        CardData card = new CardData(in);

        assertEquals(12, card.id);
        assertEquals("Wolves", card.name);
        assertEquals("Hunt the wolves", card.description);
        assertArrayEquals(new short[] {1, 2, 3, 4},
                new short[] {card.kind, card.giverIndex, card.receiverIndex, card.requiredLevel});
        assertTrue(card.hidden);
        assertArrayEquals(new short[] {5, 6, 7, 8},
                new short[] {card.requiredBonus, card.targetType, card.itemId, card.requiredCount});
        assertEquals("Please help", card.startDialog);
        assertEquals("Thank you", card.endDialog);
        assertArrayEquals(new short[] {20, 21, 22, 23, 24, 25, 26, 27, 28},
                new short[] {card.exp, card.gold, card.itemId1, card.itemCount1, card.itemId2,
                        card.itemCount2, card.itemId3, card.itemCount3, card.reward});
        assertEquals(0, in.available());
    }

    @Test
    public void animeDataReadsFieldsInOrder() throws IOException {
        shorts(1, 4);              // kind, target, requiredBonus, levelId
        out.writeBoolean(true);
        shorts(5, 2);              // startX, startY
        DataInputStream in = input();
        AnimeData anime = new AnimeData(in);

        assertArrayEquals(new short[] {1, 2, 3, 4},
                new short[] {anime.kind, anime.target, anime.requiredBonus, anime.levelId});
        assertTrue(anime.followPlayer);
        assertEquals(5, anime.startX);
        assertEquals(6, anime.startY);
        assertEquals(0, in.available());
    }

    @Test
    public void effectFrameReadsFieldsInOrder() throws IOException {
        // Numbering runs 1..34 across the boolean and the two strings, so a reader misaligned at
        // any of those boundaries shifts a whole group off by one.
        shorts(1, 14);             // type .. facing
        out.writeBoolean(true);
        shorts(15, 6);             // action .. bulletType
        out.writeUTF("Hello");
        shorts(21, 7);             // speakerIndex .. menuId
        out.writeUTF("Got it");
        shorts(28, 7);             // sceneChange .. eventId
        DataInputStream in = input();
        EffectFrame f = new EffectFrame(in);

        assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
                new short[] {f.type, f.effectKind, f.duration, f.cameraMode, f.cameraTarget,
                        f.panX, f.panY, f.panSpeed, f.actorCount, f.objectIndex, f.moveKind,
                        f.posX, f.posY, f.facing});
        assertTrue(f.visible);
        assertArrayEquals(new short[] {15, 16, 17, 18, 19, 20},
                new short[] {f.action, f.motionKind, f.motionValue, f.targetX, f.targetY,
                        f.bulletType});
        assertEquals("Hello", f.text);
        assertArrayEquals(new short[] {21, 22, 23, 24, 25, 26, 27},
                new short[] {f.speakerIndex, f.portraitSide, f.portraitAction, f.rewardKind,
                        f.rewardIndex, f.menuKind, f.menuId});
        assertEquals("Got it", f.messageText);
        assertArrayEquals(new short[] {28, 29, 30, 31, 32, 33, 34},
                new short[] {f.sceneChange, f.bonusValue, f.exitIndex, f.level, f.startAction,
                        f.startDirection, f.eventId});
        // With 34 shorts, two strings and a boolean in one record, this confirms that none is left
        // unread.
        assertEquals(0, in.available());
    }
}
