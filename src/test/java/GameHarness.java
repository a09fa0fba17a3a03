import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no display, as the host starts it, and drives the Game
 * canvas that the MIDlet shows with key events; reads the game's state by field name.
 */
public abstract class GameHarness {
    protected static MIDlet midlet;
    protected static Game game;

    protected static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 300 && !(Display.getDisplay(midlet).getCurrent() instanceof Game); i++) {
            Thread.sleep(100);
        }
        game = (Game) Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key, leaving the game a few frames for each. */
    protected static void press(int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(200);
        game.keyReleased(keyCode);
        Thread.sleep(200);
    }

    protected static Object get(String name) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    /** Waits until the field holds the value (compared as numbers or by equals); false on time-out. */
    protected static boolean waitFor(String name, Object value, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Object v = get(name);
            if (v instanceof Number && value instanceof Number
                    ? ((Number) v).longValue() == ((Number) value).longValue() : value.equals(v)) {
                return true;
            }
        }
        return false;
    }
}
