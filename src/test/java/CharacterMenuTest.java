/*
 * The menu tests a_ to g_ drive one running game with key presses and a tap, and read its state
 * through dotted field paths. They build on one another: each starts from play where the previous
 * one closed the menu, and it keeps the items, points and slots that earlier tests left. Player
 * methods are reached by reflection through call, so each argument's boxed type must fit its
 * parameter. The other three tests use a fresh PlayerUnit each, on the item and magic tables, and
 * check return codes and stat sums directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character menu that the right soft key opens in play (openMenu, update,
 * paintScreen), one test an entry, in order on one game; then PlayerUnit's rules under it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterMenuTest extends GameHarness {
    /**
     * MIDP key code of the # key; in test c it uses what sits in quick slot 5.
     */
    private static final int KEY_POUND = 35;
    /**
     * Ids in the game's item table, and the tests count on their values: the armor adds 5 defence,
     * the sword 5 attack and 2 to 4 damage, and the ruby 3 attack.
     */
    private static final short POTION = 0, BLUE_POTION = 1, SWORD = 2, ARMOR = 3, RUBY = 6;

    @BeforeClass
    public static void reachPlay() throws Exception {
        start();
        // phase2 is 3 at the title and 4 at the main menu; either wait fails the setup if it runs
        // past its limit.
        assertTrue("title", waitFor("phase2", 3, 20000));
        press(KEY_5);
        assertTrue("main menu", waitFor("phase2", 4, 5000));
        press(FIRE);
        // Story pages, then the first map's script: each of its dialogs waits for a key.
        for (long end = System.currentTimeMillis() + 60000; num("phase2") != 8
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // && binds tighter than ||, so key 5 is pressed on every 50 ms poll in phase 6, and in
            // phase 10 only while dialogState is 3; the loop ends on phase 8 or after 60 seconds.
            if (num("phase2") == 6 || num("phase2") == 10 && num("dialogState") == 3) {
                press(KEY_5);
            }
        }
        assertEquals("play", 8, num("phase2"));
    }

    private static int num(String path) throws Exception {
        // Narrows any numeric field to int, so short and byte fields compare with int literals.
        return ((Number) get(path)).intValue();
    }

    private static Object call(String name, Object... args) throws Exception {
        Object player = get("player");
        for (Method m : player.getClass().getMethods()) {
            // Matches by name and argument count only and takes the first such method; invoke then
            // unboxes each argument, so an Integer cannot reach a short parameter, hence the
            // (short) casts in the callers.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(player, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void add(short item) throws Exception {
        call("addToInventory", item, (short) 1, (short) -1);
    }

    /** A field of slot i of the player's inventory or equipment. */
    private static int slot(String pool, int i, String name) throws Exception {
        Object b = ((Object[]) get("player." + pool + ".slots"))[i];
        // getDeclaredField looks only in the slot's own class, and setAccessible lets the test
        // read the field whatever its access.
        java.lang.reflect.Field f = b.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(b)).intValue();
    }

    /** Opens the menu from play and enters the entry in the given row. */
    private static void openEntry(int row) throws Exception {
        press(SOFT_RIGHT);
        assertTrue("menu open", (Boolean) get("menuActive"));
        // DOWN is pressed row times, counted from where the cursor stands when the menu opens.
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Right soft from each level back to play. */
    private static void closeMenu(int levels) throws Exception {
        // One right soft press per menu level entered; too few presses leave the menu open and the
        // asserts fail.
        for (int i = 0; i < levels; i++) {
            press(SOFT_RIGHT);
        }
        assertFalse("menu closed", (Boolean) get("menuActive"));
        assertTrue("play resumes", (Boolean) get("cameraFollow"));
    }

    @Test
    public void a_attributePointsRaiseTheStats() throws Exception {
        // levelUp leaves points to spend; each of the two FIRE presses below spends one, so
        // attack[1] at A and points at P become A + 2 and P - 2.
        call("levelUp");
        int attack = ((short[]) get("player.attack"))[1];
        int points = num("player.statPoints");
        openEntry(0);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals(attack + 2, ((short[]) get("player.attack"))[1]);
        assertEquals(points - 2, num("player.statPoints"));
        closeMenu(1);
    }

    @Test
    public void b_equipmentPutsAnItemOnAndTheStatsChange() throws Exception {
        add(ARMOR);
        int defense = ((short[]) get("player.defense"))[0];
        openEntry(1);
        // These three FIRE presses go three levels deep, which is why closeMenu backs out three.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(ARMOR, slot("equipment", 0, "itemId"));
        assertEquals(defense + 5, ((short[]) get("player.defense"))[0]);
        closeMenu(3);
    }

    @Test
    public void c_itemsGoToAQuickSlotAndAreDropped() throws Exception {
        add(POTION);
        add(POTION);
        add(BLUE_POTION);
        openEntry(2);
        // The red potion: assign it to # (the second quick slot).
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // quickSlots[5] is the slot the # key uses, as the press further down shows.
        assertEquals(POTION, ((short[]) get("player.quickSlots"))[5]);
        // The blue potion: drop it.
        press(RIGHT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // The drop removes the only blue potion, so its count falls from 1 to 0.
        assertEquals(0, ((Number) call("countItem", (int) BLUE_POTION)).intValue());
        closeMenu(2);
        call("setHp", 10);
        press(KEY_POUND);
        // The # press uses one red potion from quick slot 5: hp goes from 10 to 60, and the two
        // potions become one.
        assertEquals(60, num("player.hp"));
        assertEquals(1, ((Number) call("countItem", (int) POTION)).intValue());
    }

    @Test
    public void d_skillsAreTrainedWithAPointAndAssignedToAKey() throws Exception {
        call("setSkillPoints", (short) 1);
        openEntry(3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // With its single point, skill 0 reaches rank 1 and the points fall to 0.
        assertEquals(1, ((short[]) get("player.counts"))[0]);
        assertEquals(0, num("player.skillPoints"));
        // Assign it to key 3 (the second skill slot).
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // quickSlots[1] holds the skill id, 0 here, for key 3.
        assertEquals(0, ((short[]) get("player.quickSlots"))[1]);
        closeMenu(3);
    }

    @Test
    public void e_socketingPutsAGemIntoAnEquippedItem() throws Exception {
        add(SWORD);
        add(RUBY);
        // The sword is put on through PlayerUnit directly; the assert confirms it lands in
        // equipment slot 1, which the socket menu then picks.
        call("equip", SWORD, (short) 1, (short) 1, (short) -1);
        assertEquals("the sword in slot 1", SWORD, slot("equipment", 1, "itemId"));
        int attack = ((short[]) get("player.attack"))[0];
        openEntry(4);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(RUBY, slot("equipment", 1, "addOnId"));
        assertEquals(attack + 3, ((short[]) get("player.attack"))[0]);
        press(FIRE);
        closeMenu(2);
    }

    @Test
    public void f_questLogShowsAnAcceptedQuestAndItsProgress() throws Exception {
        call("addQuest", false, (short) 1, (short) 2);
        openEntry(5);
        press(DOWN);
        press(FIRE);
        String[] lines = (String[]) get("rowTexts");
        // The last row ends with the progress: the 2 passed to addQuest over a target of 3, which
        // addQuest was not given.
        assertTrue(lines[lines.length - 1].endsWith("2/3"));
        closeMenu(3);
    }

    @Test
    public void g_aTapBelowTheLastRowEntersNothing() throws Exception {
        press(SOFT_RIGHT);
        int rows = ((short[]) get("menuEntries")).length;
        int row = num("menuCursor");
        // Taps 10 pixels below the bottom of the list's last row.
        tap(num("centerX"), num("listTop") + rows * num("rowHeight") + 10);
        press(DOWN);
        // If the tap entered nothing and left the cursor alone, DOWN moves one row and wraps at
        // the end: with 6 rows and the cursor on 5, it lands on 0.
        assertEquals("the cursor moves on from its row", (row + 1) % rows, num("menuCursor"));
        closeMenu(1);
    }

    @Test
    public void recalcStatsCountsTheEquippedItemAndItsGem() throws Exception {
        PlayerUnit p = newPlayer();
        p.addToInventory(SWORD, (short) 1, (short) -1);
        // equip returns 0 when the item is put on.
        assertEquals(0, p.equip(SWORD, (short) 0, (short) 1, (short) -1));
        // attack 10 + 5; damage is twice the attack total plus the sword's 2..4
        assertEquals(15, p.getBaseStat(0));
        assertEquals(32, p.getDmgMin());
        assertEquals(34, p.getDmgMax());
        // Codes of equipToSlot here: 0 fitted, 1 nothing in the slot, 2 the slot already has a
        // gem.
        assertEquals("no top, no gem", 1, p.equipToSlot(0, RUBY, (short) 0));
        p.addToInventory(RUBY, (short) 1, (short) -1);
        p.addToInventory(RUBY, (short) 1, (short) -1);
        // The gem goes on the sword's slot: attack 15 + 3 = 18, and minimum damage 2 × 18 + 2 =
        // 38.
        assertEquals(0, p.equipToSlot(1, RUBY, (short) 0));
        assertEquals(18, p.getBaseStat(0));
        assertEquals(38, p.getDmgMin());
        assertEquals("one gem a slot", 2, p.equipToSlot(1, RUBY, (short) 0));
        assertEquals("one ruby taken", 1, p.countItem(RUBY));
    }

    @Test
    public void aFullInventoryTakesNothingMoreAndEquipSwapsInPlace() throws Exception {
        PlayerUnit p = newPlayer();
        for (int i = 0; i < p.getInventoryCapacity(); i++) {
            p.addToInventory(SWORD, (short) 1, (short) -1);
        }
        // With every slot holding a sword, these two are refused, so the count stays at capacity
        // and neither item is in the pack.
        p.addToInventory(ARMOR, (short) 1, (short) -1);
        p.addToInventory(POTION, (short) 1, (short) -1);
        assertEquals(p.getInventoryCapacity(), p.getInventoryCount());
        assertEquals(0, p.countItem(ARMOR) + p.countItem(POTION));
        p.equip(SWORD, (short) 5, (short) 1, (short) -1);
        // Putting on the sword from inventory slot 5 frees that slot.
        assertEquals(p.getInventoryCapacity() - 1, p.getInventoryCount());
        // The slot is taken: the worn sword goes back where the new one was.
        p.equip(SWORD, (short) 0, (short) 1, (short) -1);
        // Swapping keeps the count: the new sword leaves slot 0, and the worn one takes its place.
        assertEquals(p.getInventoryCapacity() - 1, p.getInventoryCount());
        assertEquals(SWORD, p.getInventorySlot(0).itemId);
        assertEquals(SWORD, p.getEquipmentSlot(1).itemId);
    }

    @Test
    public void trainingNeedsTheLevelAndAPointAndStopsAtFiveRanks() throws Exception {
        PlayerUnit p = newPlayer();
        // Return codes here: 1 no points, 0 level too low, 5 trained, 3 highest rank.
        assertEquals("no points", 1, p.trainSkill(0));
        p.setSkillPoints((short) 7);
        assertEquals("level 7 needed", 0, p.trainSkill(13));
        for (int i = 0; i < 5; i++) {
            assertEquals(5, p.trainSkill(0));
        }
        assertEquals("five ranks", 3, p.trainSkill(0));
        assertEquals(5, p.getCount(0));
        // Five ranks cost five of the seven points: 7 - 5 = 2.
        assertEquals(2, p.getSkillPoints());
    }

    // ---- PlayerUnit's rules, on the game's own item and skill tables

    private static PlayerUnit newPlayer() throws Exception {
        // The tables are read only while Game.itemDefs is still null; otherwise the ones already
        // loaded are used. Each file starts with an int record count.
        if (Game.itemDefs == null) {
            DataInputStream in = new DataInputStream(CharacterMenuTest.class.getResourceAsStream("/XY_Item.dat"));
            Game.itemDefs = new ItemData[in.readInt()];
            for (int i = 0; i < Game.itemDefs.length; i++) {
                Game.itemDefs[i] = new ItemData(in);
            }
            in = new DataInputStream(CharacterMenuTest.class.getResourceAsStream("/XY_Magic.dat"));
            Game.animations = new AnimationData[in.readInt()];
            for (int i = 0; i < Game.animations.length; i++) {
                Game.animations[i] = new AnimationData(in);
            }
        }
        PlayerUnit p = new PlayerUnit();
        // resetForNewGame gives the starting stats the asserts build on, such as attack 10.
        p.resetForNewGame();
        return p;
    }
}
