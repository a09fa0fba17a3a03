import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, the intro and the first map's script, then play on map 1 (its three
 * slimes): a move, a kill, a level-up and the game over, in this order on one game. A slime is
 * placed in reach before an attack, since the slimes wander.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {

    /**
     * All tests run on this one game in name order, and each picks up where the last left off.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    private static int num(Object o, String name) throws Exception {
        return ((Number) field(o, name).get(o)).intValue();
    }

    private static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    /**
     * Any field that is not int is written as a short, so values above 32767 wrap.
     */
    private static void put(Object o, String name, int value) throws Exception {
        Field f = field(o, name);
        if (f.getType() == int.class) {
            f.setInt(o, value);
        } else {
            f.setShort(o, (short) value);
        }
    }

    private static Object slime(int i) throws Exception {
        return ((Object[]) get("activeEnemies"))[i];
    }

    /** Where a monster stands, its behaviour's phase and its animation. */
    private static String state(Object monster) throws Exception {
        return Arrays.asList(num(monster, "posX"), num(monster, "posY"), num(monster, "phase"),
                num(monster, "action")).toString();
    }

    /**
     * The 100 ms after release lets the game see the key go up before the next step.
     */
    private static void hold(int keyCode, long millis) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(millis);
        key("keyReleased", keyCode);
        Thread.sleep(100);
    }

    /**
     * FIRE until slime i is down (phase 4), the slime put in reach above the player each time and
     * the player kept at full HP, so that the slimes' own hits do not end the game first.
     */
    private static void kill(int i) throws Exception {
        // The loop is capped at 30 tries, so a slime that never falls fails the assert instead of
        // hanging the run.
        for (int n = 0; n < 30 && num(slime(i), "phase") != 4; n++) {
            put(get("player"), "hp", num("player.maxHp"));
            put(slime(i), "posX", num("player.posX"));
            put(slime(i), "posY", num("player.posY") - 30);
            press(FIRE);
        }
        assertEquals("slime down", 4, num(slime(i), "phase"));
    }

    @Test
    public void a_introReachesTheFirstMapsScriptThenPlay() throws Exception {
        // Waits for the title (phase2 3). Up to 20 s is allowed because this includes start-up.
        assertTrue(waitFor("phase2", 3, 20000));
        press(KEY_5);
        assertTrue(waitFor("phase2", 4, 5000));
        press(FIRE);
        assertTrue("story pages", waitFor("phase2", 6, 10000));
        // KEY_5 turns story pages until phase2 leaves 6, with at most 40 presses.
        for (int n = 0; n < 40 && num("phase2") == 6; n++) {
            press(KEY_5);
        }
        assertTrue("first map's script", waitFor("phase2", 10, 10000));
        assertEquals(1, num("currentLevel"));
        for (int n = 0; n < 80 && num("phase2") == 10; n++) {
            press(KEY_5);
        }
        assertEquals("play", 8, num("phase2"));
    }

    @Test
    public void b_arrowsMoveThePlayerUntilTheMapsEdge() throws Exception {
        int x = num("player.posX");
        hold(RIGHT, 300);
        assertTrue(num("player.posX") > x);
        // Three seconds of LEFT is long enough to reach the edge, where posX is clamped.
        hold(LEFT, 3000);
        assertEquals("half the 24 wide hero inside the map", 12, num("player.posX"));
    }

    @Test
    public void c_aKillGivesExpAndGold() throws Exception {
        hold(RIGHT, 300);
        hold(UP, 100);
        // The gold drop comes when the frame count ends in 4 to 9 at the kill: pin it there.
        Thread pin = new Thread() {
            public void run() {
                try {
                    // Writing 5 every millisecond keeps playFrame in the 4 to 9 window, however
                    // the game loop advances it. The interrupt ends the sleep by exception, and
                    // that stops the thread.
                    while (!isInterrupted()) {
                        put(game, "playFrame", 5);
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    // stopped
                }
            }
        };
        pin.start();
        // Read before the first hit, this is the hp a respawn has to restore.
        int fullHp = num(slime(0), "hp");
        kill(0);
        pin.interrupt();
        assertEquals("exp of a level 1 slime", 10, num("player.exp"));
        Object[] pickups = (Object[]) get("pickups");
        for (int i = 0; i < pickups.length; i++) {
            // Flags 1 with typeId 7 is the gold drop. Funds must reach exactly subId because no
            // gold was held before.
            if (num(pickups[i], "flags") == 1 && num(pickups[i], "typeId") == 7) {
                put(get("player"), "posX", num(pickups[i], "posX"));
                put(get("player"), "posY", num(pickups[i], "posY") + 5);
                assertTrue("gold collected", waitFor("player.funds", num(pickups[i], "subId"), 2000));
            }
        }
        assertTrue(num("player.funds") > 0);
        // The killed slime comes back where the map's cast (role_00.ini: the player, the elder,
        // then the slimes by slot) placed it, with its full hp.
        Object placed = ((Object[]) get("objects"))[2];
        // Phase 5 is the return. The position is checked while it lasts and the hp after it ends,
        // each with a capped wait.
        for (int n = 0; n < 300 && num(slime(0), "phase") != 5; n++) {
            Thread.sleep(50);
        }
        assertEquals("back at its place", num(placed, "x"), num(slime(0), "posX"));
        assertEquals(num(placed, "y"), num(slime(0), "posY"));
        for (int n = 0; n < 40 && num(slime(0), "phase") == 5; n++) {
            Thread.sleep(50);
        }
        assertEquals("full hp", fullHp, num(slime(0), "hp"));
    }

    @Test
    public void d_key1CastsTheAssignedSkillThatHitsASlimeInReach() throws Exception {
        Object p = get("player");
        // A skill point lets trainSkill(1) succeed. assignSlot puts skill 1 on the first quick
        // slot, which key code 49 (the 1 key) fires.
        put(p, "skillPoints", 1);
        p.getClass().getMethod("trainSkill", int.class).invoke(p, 1);
        p.getClass().getMethod("assignSlot", int.class, int.class, short.class).invoke(p, 0, 0, (short) 1);
        int hp = num(slime(1), "hp");
        // At 1000 hp the shots show as a drop but cannot kill slime 1, which later tests still
        // need.
        put(slime(1), "hp", 1000);
        for (int n = 0; n < 10 && num(slime(1), "hp") == 1000; n++) {
            // MP is refilled before each cast so its cost never blocks a retry.
            put(p, "mp", num("player.maxMp"));
            put(slime(1), "posX", num("player.posX") + 40);
            put(slime(1), "posY", num("player.posY"));
            press(49);
            Thread.sleep(600);
        }
        assertTrue("skill 1's shots hit", num(slime(1), "hp") < 1000);
        // Shots still in flight land first, so they do not cut into the restored hp.
        Thread.sleep(1000);
        put(slime(1), "hp", hp);
    }

    @Test
    public void e_aSlimeThatLivesThroughAHitGoesOn() throws Exception {
        int hp = num(slime(1), "hp");
        put(slime(1), "hp", 1000);
        for (int n = 0; n < 10 && num(slime(1), "hp") == 1000; n++) {
            put(slime(1), "posX", num("player.posX"));
            put(slime(1), "posY", num("player.posY") - 30);
            press(FIRE);
        }
        assertTrue("hit", num(slime(1), "hp") < 1000);
        // It moves, or its behaviour turns it to another phase or animation (chase, attack).
        String was = state(slime(1));
        // Polls for up to 3 s for any change of position, phase or animation.
        for (int n = 0; n < 60 && was.equals(state(slime(1))); n++) {
            Thread.sleep(50);
        }
        assertTrue("goes on", !was.equals(state(slime(1))));
        put(slime(1), "hp", hp);
    }

    @Test
    public void f_enoughExpLevelsUp() throws Exception {
        // One exp short of nextExp, so slime 1's kill crosses it.
        put(get("player"), "exp", num("player.nextExp") - 1);
        kill(1);
        assertEquals(2, num("player.level"));
        assertEquals("exp restarts", 0, num("player.exp"));
        assertEquals(4, num("player.statPoints"));
        assertEquals(1, num("player.skillPoints"));
        assertTrue("level-up effect", waitFor("backgroundHidden", Boolean.TRUE, 1000));
        assertTrue("back to play", waitFor("backgroundHidden", Boolean.FALSE, 3000));
        assertEquals(0, num("player.heroState"));
    }

    @Test
    public void g_hpAtZeroEndsTheGameAndReturnsToTheTitle() throws Exception {
        // At 1 hp a single slime hit ends the hero. Slime 2 is held in reach every half second for
        // up to 30 s.
        put(get("player"), "hp", 1);
        for (int n = 0; n < 60 && num("player.heroState") != 7; n++) {
            put(slime(2), "posX", num("player.posX"));
            put(slime(2), "posY", num("player.posY") - 20);
            Thread.sleep(500);
        }
        assertEquals("hero down", 7, num("player.heroState"));
        assertTrue("the message", waitFor("menuLocked", Boolean.TRUE, 5000));
        // KEY_5 dismisses the game-over message, with at most 5 presses while play lasts.
        for (int n = 0; n < 5 && num("phase2") == 8; n++) {
            press(KEY_5);
        }
        assertTrue("title", waitFor("phase2", 3, 20000));
    }
}
