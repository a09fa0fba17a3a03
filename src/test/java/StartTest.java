import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet starts, loads, shows the title and, after a key, the main menu. */
public class StartTest extends GameHarness {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void loadingReachesTitleAndAKeyOpensTheMainMenu() throws Exception {
        // Phase 3 is the title, and the long timeout covers loading.
        assertTrue("title", waitFor("phase2", 3, 20000));
        press(KEY_5);
        // Phase 4 is the main menu.
        assertTrue("main menu", waitFor("phase2", 4, 5000));
    }
}
