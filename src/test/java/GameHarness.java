import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no display, as the host starts it (in the host's own
 * MIDlet class loader), and drives the Game canvas that the MIDlet shows with key events. The
 * game's classes belong to that loader, so its state is read by field name.
 */
public abstract class GameHarness {
    /**
     * Digit keys are their ASCII codes (48 is '0', 53 is '5'); the negative ones are the device
     * codes for the arrows, fire and the soft keys.
     */
    protected static final int KEY_0 = 48, KEY_5 = 53, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Set by start() and shared by every test in the JVM; a second start() replaces both.
     */
    protected static MIDlet midlet;
    protected static Canvas game;

    protected static void start() throws Exception {
        // Runs with no display on a 240x320 screen; GameMIDlet is the class the emulator loads.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Polls up to 300 times at 100 ms, 30 s in all. If Game never shows, game ends up null or
        // the cast throws.
        for (int i = 0; i < 300 && !isGame(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(100);
        }
        game = (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    private static boolean isGame(Displayable d) {
        // Compared by name because the Game class in the MIDlet's loader can't be named here.
        return d != null && d.getClass().getName().equals("Game");
    }

    /** Presses and releases a key, leaving the game a few frames for each. */
    protected static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(200);
        key("keyReleased", keyCode);
        Thread.sleep(200);
    }

    protected static void key(String event, int keyCode) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so they are called by reflection, on
        // the test thread.
        Method m = Canvas.class.getDeclaredMethod(event, int.class);
        m.setAccessible(true);
        m.invoke(game, new Object[] {new Integer(keyCode)});
    }

    /** Touches the screen at x, y and lifts, leaving the game a few frames for each. */
    protected static void tap(int x, int y) throws Exception {
        for (String event : new String[] {"pointerPressed", "pointerReleased"}) {
            Method m = Canvas.class.getDeclaredMethod(event, int.class, int.class);
            m.setAccessible(true);
            m.invoke(game, new Object[] {new Integer(x), new Integer(y)});
            Thread.sleep(200);
        }
    }

    /** A field of the game, or of an object that a field holds, as "player" or "player.hp". */
    protected static Object get(String path) throws Exception {
        Object o = game;
        // Each dot steps one field deeper. A null on the way throws NullPointerException at the
        // next step.
        for (String name : path.split("\\.")) {
            o = field(o, name).get(o);
        }
        return o;
    }

    /** A field of the object's class or of one of its superclasses, made accessible. */
    protected static Field field(Object o, String name) throws NoSuchFieldException {
        // Walks up to Object, so inherited private fields are found; the class nearest the object
        // wins.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until the field holds the value (compared as numbers or by equals); false on time-out. */
    protected static boolean waitFor(String path, Object value, long millis) throws Exception {
        // Checks every 50 ms until the deadline, and returns at once when the value is already
        // there. With millis 0 or less, nothing is checked and false comes back. Numbers compare
        // by longValue, so a short or byte field matches an Integer.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Object v = get(path);
            if (v instanceof Number && value instanceof Number
                    ? ((Number) v).longValue() == ((Number) value).longValue() : value.equals(v)) {
                return true;
            }
        }
        return false;
    }
}
