/*
 * Runs one game through GameHarness. The setup plays from the title into play, then the tests run
 * in name order on that same game, so each starts from where the previous one left off. The menu,
 * pause and save tests press keys and read game fields by reflection. head() and state() flatten
 * the player's saved fields into one string, so a whole save can be compared with a single
 * assertEquals. The record test writes slot 2's RecordStore byte by byte, loads it through
 * GameStorage, checks every field, saves again and compares the bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The system menu in play, save and continue, pause and resume; then the
 * record that GameStorage writes and reads, and a slot with no save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        assertTrue("title", waitFor("phase2", 3, 20000));
        press(KEY_5);
        assertTrue("main menu", waitFor("phase2", 4, 5000));
        press(FIRE);
        assertTrue("intro", waitFor("phase2", 6, 5000));
        // Presses KEY_5 only while the game shows phase 6 or 10, and waits otherwise; 120 steps of
        // 100 ms give it about 12 seconds to reach play.
        for (int n = 0; n < 120 && num("phase2") != 8; n++) {
            if (num("phase2") == 6 || num("phase2") == 10) {
                press(KEY_5);
            }
            Thread.sleep(100);
        }
        assertEquals("play", 8, num("phase2"));
    }

    private static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    /** The player's saved state but the slots, as one string. */
    private static String head() throws Exception {
        String s = get("currentLevel") + " " + get("storyProgress");
        for (String f : new String[] {"level", "exp", "funds", "hp", "mp", "maxMp", "nextExp",
                "attack", "defense", "magic", "speed", "statPoints", "skillPoints"}) {
            Object v = get("player." + f);
            // Fields held as short[] add only their element 1 to the string.
            s += " " + (v instanceof short[] ? ((short[]) v)[1] : v);
        }
        return s + " " + Arrays.toString((short[]) get("player.quickSlots"))
                + Arrays.toString((short[]) get("player.counts"))
                + Arrays.deepToString((short[][]) get("player.cooldowns"))
                + Arrays.deepToString((short[][]) get("player.questLog"));
    }

    private static Object[] slots(String pool) throws Exception {
        return (Object[]) get("player." + pool + ".slots");
    }

    private static String slot(Object b) throws Exception {
        String s = "" + value(b, "enabled");
        for (String f : new String[] {"index", "itemId", "count", "addOnId"}) {
            s += " " + value(b, f);
        }
        return s;
    }

    /** The player's saved state, as one string. */
    private static String state() throws Exception {
        String s = head();
        for (String pool : new String[] {"inventory", "equipment"}) {
            for (Object b : slots(pool)) {
                s += "|" + slot(b);
            }
        }
        return s;
    }

    private static Object value(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    /**
     * Loading GameStorage through the game's class loader makes its static methods act on the
     * class the game itself uses; new Byte boxes the slot for the byte parameter.
     */
    private static Object storage(String method, int slot) throws Exception {
        return game.getClass().getClassLoader().loadClass("GameStorage")
                .getMethod(method, byte.class).invoke(null, new Byte((byte) slot));
    }

    private static byte[] record(int slot) throws Exception {
        // Each slot has its own store, named by the prefix plus the slot number, and the save sits
        // in record 1. getRecord gives null for a record with no data.
        RecordStore store = RecordStore.openRecordStore("HPXY1GameDate" + slot, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void a_systemMenuOpensAndResumes() throws Exception {
        press(SOFT_LEFT);
        assertTrue("menu", (Boolean) get("gameMenuOpen"));
        // cameraFollow drops to false while the menu is open.
        assertFalse("world stopped", (Boolean) get("cameraFollow"));
        assertEquals("Resume, Save, Sound, Help, About, Return to title", "[7, 8, 3, 4, 5, 9]",
                Arrays.toString((short[]) get("menuItems")));
        press(FIRE);
        assertFalse((Boolean) get("gameMenuOpen"));
        assertTrue("play goes on", (Boolean) get("cameraFollow"));
        // A rising playFrame shows the world runs again after the menu closes.
        int frame = num("playFrame");
        Thread.sleep(300);
        assertTrue(num("playFrame") > frame);
    }

    @Test
    public void b_pauseShowsThePromptAndAKeyResumes() throws Exception {
        // Pauses and restarts the MIDlet through the emulator, as the platform would.
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        Thread.sleep(300);
        assertTrue("press any key", (Boolean) get("awaitingResume"));
        assertEquals("music stopped", Player.PREFETCHED, ((Player) get("bgmPlayer")).getState());
        int frame = num("playFrame");
        host.startApp();
        Thread.sleep(300);
        // After startApp the frame count must not move until a key is pressed.
        assertEquals("waits for a key", frame, num("playFrame"));
        press(KEY_5);
        assertFalse((Boolean) get("awaitingResume"));
        assertEquals("music plays", Player.STARTED, ((Player) get("bgmPlayer")).getState());
        Thread.sleep(300);
        assertTrue(num("playFrame") > frame);
    }

    @Test
    public void c_saveThenContinueGivesBackThePlayer() throws Exception {
        Object player = get("player");
        // Values that differ from a new game's show the continue restored them from the save
        // rather than by a reset.
        field(player, "funds").set(player, new Integer(123));
        field(player, "exp").set(player, new Integer(7));
        ((short[]) get("player.counts"))[2] = 3;
        ((short[][]) get("player.questLog"))[0][1] = 4;
        // Opens the menu, moves down from Resume to Save, confirms, then confirms slot 0.
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertTrue("slot 0 saved", ((boolean[]) get("archiveExists"))[0]);
        String saved = state();
        press(SOFT_RIGHT);
        press(UP);
        press(UP);
        press(FIRE);
        press(SOFT_LEFT);
        assertTrue("title", waitFor("phase2", 3, 10000));
        press(KEY_5);
        assertTrue(waitFor("phase2", 4, 5000));
        // From the main menu, moves to the slot list; slot 1 has no save, so choosing it leaves
        // the game in phase 4.
        press(DOWN);
        press(FIRE);
        assertEquals("slot list", 2, num("menuAction"));
        press(DOWN);
        press(FIRE);
        assertEquals("an empty slot is not loaded", 4, num("phase2"));
        press(UP);
        press(FIRE);
        assertTrue("play", waitFor("phase2", 8, 10000));
        assertEquals(saved, state());
        assertTrue("the hero shows", (Boolean) get("player.visible"));
    }

    @Test
    public void d_recordIsReadBackFieldForField() throws Exception {
        press(SOFT_LEFT); // the world stands still while the menu is open
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The expected head string shows the order of these ints: 1 and 3 are level and story
        // progress, 2 becomes the hero's level, 321 funds, 20 maxMp and 45 nextExp.
        int[] ints = {1, 3, 20, 45, 2, 321, 30, 50, 12};
        for (int v : ints) {
            out.writeInt(v);
        }
        // 54 shorts: 10..21 fill the six stats and the six quick slots, then k % 5 for k from 12
        // fills counts (2, 3, 4, 0, …) and the 14×2 cooldowns.
        for (int k = 0; k < 6 + 6 + 14 + 28; k++) {
            out.writeShort(k < 12 ? 10 + k : k % 5);
        }
        // 224 inventory slots then 6 equipment slots, each a boolean and four shorts; only overall
        // slots 0 and 229 are enabled and filled, and 229 is equipment slot 5.
        for (int k = 0; k < 224 + 6; k++) {
            out.writeBoolean(k == 0 || k == 229);
            for (int f = 0; f < 4; f++) {
                out.writeShort(k == 0 || k == 229 ? k + f : -1);
            }
        }
        for (int k = 0; k < 15; k++) {
            out.writeShort(k);
        }
        byte[] data = bytes.toByteArray();
        // 9 ints × 4 + 54 shorts × 2 + 230 slots × 9 + 15 shorts × 2 = 36 + 108 + 2070 + 30 = 2244
        // bytes.
        assertEquals(2244, data.length);
        RecordStore store = RecordStore.openRecordStore("HPXY1GameDate2", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
        storage("loadGameData", 2);
        assertEquals("1 3 2 30 321 50 12 20 45 10 11 12 13 14 15 [16, 17, 18, 19, 20, 21]"
                + "[2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0][[1, 2], [3, 4], [0, 1], [2, 3], [4, 0], [1, 2],"
                + " [3, 4], [0, 1], [2, 3], [4, 0], [1, 2], [3, 4], [0, 1], [2, 3]]"
                + "[[0, 1, 2], [3, 4, 5], [6, 7, 8], [9, 10, 11], [12, 13, 14]]", head());
        assertEquals("true 0 1 2 3", slot(slots("inventory")[0]));
        assertEquals("false -1 -1 -1 -1", slot(slots("inventory")[1]));
        assertEquals("true 229 230 231 232", slot(slots("equipment")[5]));
        storage("saveGameData", 2);
        // Saving right after loading must reproduce the record byte for byte, which checks the
        // writer against the reader.
        assertArrayEquals("written back as read", data, record(2));
    }

    @Test
    public void e_aSlotWithNoSaveChangesNothing() throws Exception {
        String before = state();
        storage("loadGameData", 1);
        // Loading an empty slot leaves a record with no data, and a second load must not change
        // the player either.
        assertNull("an empty record", record(1));
        storage("loadGameData", 1);
        assertEquals(before, state());
    }
}
