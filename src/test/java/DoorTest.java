/*
 * Runs one shared game session through the door and world-map tests. play() boots the MIDlet once,
 * and the tests run in name order, so each starts from the map, position and phase that the
 * previous one left. Test c writes the static storyProgress by reflection to open the exit, and
 * test d walks back from where c placed the player on map 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Doors and the world map on the first map: its exit (top, to map 2) waits for story progress 2; the door
 * changes the map through phase 9; the first way back plays story trigger 2 on map 1; key 0 opens
 * the world map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DoorTest extends GameHarness {

    @BeforeClass
    public static void play() throws Exception {
        // Boot path: wait for phase 3, KEY_5 opens the main menu (phase 4), and FIRE picks its
        // first entry.
        start();
        assertTrue(waitFor("phase2", 3, 20000));
        press(KEY_5);
        assertTrue(waitFor("phase2", 4, 5000));
        press(FIRE);
        // Each waitFor gives up after 300 ms, so KEY_5 is pressed again until phase 10, the story
        // script, is up; the second loop keeps pressing through it until phase 8, play.
        while (!waitFor("phase2", 10, 300)) {
            press(KEY_5);
        }
        while (!waitFor("phase2", 8, 300)) {
            press(KEY_5);
        }
    }

    /**
     * Keeps the key down for the whole time instead of press's 200 ms, so the hero keeps walking
     * while it is held.
     */
    private static void hold(int keyCode, long millis) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(millis);
        key("keyReleased", keyCode);
    }

    private static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    @Test
    public void a_exitStaysShutBelowItsProgress() throws Exception {
        assertEquals(1, num("storyProgress"));
        // Three seconds of UP would carry the hero well past the exit, so posY 40 shows the exit
        // holding him back while storyProgress is 1.
        hold(UP, 3000);
        assertEquals("held at the exit", 40, num("player.posY"));
        assertEquals(8, num("phase2"));
        assertEquals(1, num("currentLevel"));
    }

    @Test
    public void b_worldMapOpensPansAndCloses() throws Exception {
        Thread.sleep(1500);
        press(KEY_0);
        assertEquals(true, get("mapOpen"));
        // Element 0 of the camera's nodeY is the baseline; UP raises it and a long DOWN must bring
        // it back to exactly this value, the southern limit.
        int y = ((int[]) get("camera.nodeY"))[0];
        hold(UP, 300);
        assertTrue("up shows the north", ((int[]) get("camera.nodeY"))[0] > y);
        hold(DOWN, 1000);
        assertEquals("down back to the south edge", y, ((int[]) get("camera.nodeY"))[0]);
        press(KEY_0);
        assertEquals(false, get("mapOpen"));
        // Reopens the map to check that SOFT_RIGHT closes it as well as KEY_0.
        press(KEY_0);
        press(SOFT_RIGHT);
        assertEquals(false, get("mapOpen"));
        assertEquals(8, num("phase2"));
    }

    @Test
    public void c_doorChangesTheMapAndPlacesThePlayer() throws Exception {
        // storyProgress is a static field, so it is written with a null target; raising it to 2 is
        // what lets the exit pass.
        game.getClass().getDeclaredField("storyProgress").setInt(null, 2);
        hold(UP, 300);
        assertTrue("phase 9", waitFor("phase2", 9, 3000));
        assertTrue(waitFor("phase2", 8, 10000));
        assertEquals(2, num("currentLevel"));
        assertEquals("at map 2's exit", 240, num("player.posX"));
        assertEquals(457, num("player.posY"));
    }

    @Test
    public void d_wayBackPlaysItsStoryOnTheFirstMap() throws Exception {
        Thread.sleep(1500);
        hold(DOWN, 300);
        // Holding DOWN on map 2 takes the way back, which lands on map 1 and starts cutscene 2;
        // finishing it leaves storyProgress at 3 and the hero at posY 70.
        assertTrue("the story", waitFor("phase2", 10, 10000));
        assertEquals(2, num("cutsceneIndex"));
        assertEquals(1, num("currentLevel"));
        while (!waitFor("phase2", 8, 300)) {
            press(KEY_5);
        }
        assertEquals(3, num("storyProgress"));
        assertEquals(70, num("player.posY"));
        // The hero plays on: FIRE attacks and ends, then an arrow moves the hero.
        press(FIRE);
        assertTrue("the attack ends", waitFor("player.heroState", 0, 3000));
        int x = num("player.posX");
        hold(LEFT, 300);
        assertTrue("moves", num("player.posX") < x);
    }
}
