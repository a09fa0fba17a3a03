/*
 * Drives the main menu of one running MIDlet with key presses and checks its state by reading
 * fields. The tests run in name order because the cursor position and menuAction carry over from
 * one test to the next. Exit destroys the MIDlet, so the last test boots a new one with openMenu.
 * A host message listener registered before boot records the text of the platform request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The main menu (phase 4, updateMenu) and its entries Sound, Help, About,
 * Exit and More games. The two last shut the MIDlet down, so they run last, More games on a
 * MIDlet started again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameHarness {
    /**
     * ITU-T key codes of the digit keys; the menu accepts 2/8 and 4/6 as well as the arrow keys.
     */
    private static final int KEY_2 = 50, KEY_4 = 52, KEY_6 = 54, KEY_8 = 56;
    /**
     * Filled by the listener on the host's message thread and read once at the end of the last
     * test.
     */
    private static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void startGame() throws Exception {
        // The host's platformRequest shows its answer as a message: the test reads it there.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        openMenu();
    }

    /**
     * Waits for the title (phase 3) and leaves on KEY_5 for the main menu (phase 4).
     */
    private static void openMenu() throws Exception {
        start();
        assertTrue("title", waitFor("phase2", 3, 20000));
        press(KEY_5);
        assertTrue("main menu", waitFor("phase2", 4, 5000));
    }

    /** Moves the cursor down to the row and opens its entry. */
    private static void open(int row, int key) throws Exception {
        // Only moves down, so it relies on the cursor reaching the row by going down, wrapping if
        // needed.
        while (((Number) get("cursorRow")).intValue() != row) {
            press(DOWN);
        }
        press(key);
    }

    @Test
    public void a_cursorMovesAndWraps() throws Exception {
        // DOWN and KEY_8 each move one row: 0, 1, 2.
        press(DOWN);
        press(KEY_8);
        assertEquals(2, ((Number) get("cursorRow")).intValue());
        press(UP);
        // Going up from 2: 1, 0, then past the top to row 6.
        press(KEY_2);
        press(UP);
        assertEquals("wraps to Exit", 6, ((Number) get("cursorRow")).intValue());
    }

    @Test
    public void b_soundTurnsTheMusicOffAndOn() throws Exception {
        open(2, FIRE);
        assertEquals(3, ((Number) get("menuAction")).intValue());
        // RIGHT switches the displayed value to 1; KEY_5 applies it, stopping the music (bgmPlayer
        // null) and closing the entry.
        press(RIGHT);
        assertEquals("the setting shown", 1, ((Number) get("toggleValue")).intValue());
        press(KEY_5);
        assertEquals("silent", 1, ((Number) get("musicSetting")).intValue());
        assertNull(get("bgmPlayer"));
        assertEquals(0, ((Number) get("menuAction")).intValue());
        // With the cursor still on Sound, SOFT_LEFT reopens it, LEFT switches back and SOFT_LEFT
        // applies, so both confirm keys are covered.
        press(SOFT_LEFT);
        press(LEFT);
        press(SOFT_LEFT);
        assertEquals("plays", 0, ((Number) get("musicSetting")).intValue());
    }

    @Test
    public void c_helpPagesTurnWithTheirSprite() throws Exception {
        open(3, FIRE);
        assertEquals(4, ((Number) get("menuAction")).intValue());
        // RIGHT and KEY_6 each turn one page, 0 to 2; going back three from 2 gives 1, 0, then
        // wraps to 7, the last.
        press(RIGHT);
        press(KEY_6);
        assertEquals(2, ((Number) get("helpPage")).intValue());
        assertEquals("page 2's pose", 21, ((Number) get("playerTemplate.action")).intValue());
        press(LEFT);
        press(KEY_4);
        press(LEFT);
        assertEquals("wraps to the last page", 7, ((Number) get("helpPage")).intValue());
        press(SOFT_RIGHT);
        assertEquals(0, ((Number) get("menuAction")).intValue());
    }

    @Test
    public void d_aboutScrollsTheCredits() throws Exception {
        open(4, KEY_5);
        assertEquals(5, ((Number) get("menuAction")).intValue());
        press(DOWN);
        assertEquals(1, ((Number) get("creditsTopLine")).intValue());
        press(UP);
        press(UP);
        int last = ((Number) get("endLine")).intValue() - ((Number) get("creditsVisibleLines")).intValue();
        assertTrue(last > 0);
        assertEquals("wraps to the last page", last, ((Number) get("creditsTopLine")).intValue());
        press(SOFT_RIGHT);
        assertEquals(0, ((Number) get("menuAction")).intValue());
    }

    @Test
    public void e_exitConfirmsShowsTheEndAndShutsDown() throws Exception {
        open(6, FIRE);
        // SOFT_RIGHT answers no, closing the question; FIRE reopens it on the same row and
        // SOFT_LEFT answers yes.
        press(SOFT_RIGHT);
        assertEquals("no: back to the menu", 0, ((Number) get("menuAction")).intValue());
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals("the end screen", 11, ((Number) get("menuAction")).intValue());
        // Leaving the end screen destroys the MIDlet: the bridge has no context for it and the
        // game's active flag is false.
        press(SOFT_RIGHT);
        assertNull("destroyed", MIDletBridge.getMIDletContext(midlet));
        assertEquals(false, get("active"));
    }

    @Test
    public void f_moreGamesRequestsTheSiteAndShutsDown() throws Exception {
        openMenu();
        // From row 0, two UPs wrap to 6 and then reach 5, the More games row.
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(10, ((Number) get("menuAction")).intValue());
        press(SOFT_LEFT);
        // Leaves time for the request to be answered and for its message to reach the listener.
        Thread.sleep(500);
        assertTrue(messages.toString(), messages.toString().contains("http://portal.example/gamecms/go/jpgd"));
        assertNull("destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
