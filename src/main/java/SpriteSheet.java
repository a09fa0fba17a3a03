import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: the frame table of a ".g330" file and the ".png" image the frames are cut from.
 * A frame is drawn relative to an anchor point (usually an actor's foot point).
 *
 * <p>".g330" format (DataInputStream, big-endian):
 * <pre>
 * short frameCount
 * frameCount times:
 *     short x, short y          source rectangle's top-left in the png
 *     short width, short height source rectangle's size
 *     short offsetX, offsetY    frame's top-left relative to the anchor point (unflipped)
 * </pre>
 */
public final class SpriteSheet {

    private static final int X = 0, Y = 1, WIDTH = 2, HEIGHT = 3, OFFSET_X = 4, OFFSET_Y = 5;

    private Image image;
    /** One row per frame: x, y, width, height, offsetX, offsetY, as in the file. */
    private short[][] frames;

    public SpriteSheet(String tablePath, String imagePath) {
        frames = readTable(tablePath);
        try {
            image = Image.createImage(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the frame table of a ".g330" resource (format in the class comment). */
    static short[][] readTable(String path) {
        short[][] table = null;
        try {
            DataInputStream in = new DataInputStream(SpriteSheet.class.getResourceAsStream(path));
            // The count sizes the table. Each frame is six shorts, 12 bytes, so 3 frames take 2 +
            // 36 = 38 bytes.
            table = new short[in.readShort()][6];
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < 6; j++) {
                    table[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            // A failure before the count returns null; a file cut short returns the table with its
            // unread rows left 0.
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Draws a frame anchored at (x, y). The transform is a MIDP Sprite transform; the flips
     * (0 none, 2 TRANS_MIRROR, 1 TRANS_MIRROR_ROT180, 3 TRANS_ROT180) mirror the frame's offset
     * about the anchor too, so a mirrored actor stays on its foot point.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
        short[] f = frames[frame];
        int left = x + f[OFFSET_X];
        int top = y + f[OFFSET_Y];
        // Bit 2 is set in TRANS_MIRROR and TRANS_ROT180, the left-right flips. Example: anchor
        // 100, offsetX -3 and width 10 span 97 to 107 unflipped and 93 to 103 flipped, which is
        // their mirror about 100.
        if ((transform & 2) != 0) {
            left = x - f[OFFSET_X] - f[WIDTH];
        }
        // Bit 1 is set in TRANS_MIRROR_ROT180 and TRANS_ROT180, the top-bottom flips, mirrored
        // about y in the same way.
        if ((transform & 1) != 0) {
            top = y - f[OFFSET_Y] - f[HEIGHT];
        }
        g.drawRegion(image, f[X], f[Y], f[WIDTH], f[HEIGHT], transform, left, top,
                Graphics.TOP | Graphics.LEFT);
    }

    /** Left edge of the unflipped frame anchored at x. */
    public final int getFrameLeft(int frame, int x) {
        return x + frames[frame][OFFSET_X];
    }

    /** Top edge of the unflipped frame anchored at y. */
    public final int getFrameTop(int frame, int y) {
        return y + frames[frame][OFFSET_Y];
    }

    /** Width of the frame; it does not depend on the anchor x the callers pass. */
    public final int getFrameWidth(int frame, int x) {
        return frames[frame][WIDTH];
    }

    /** Height of the frame; it does not depend on the anchor y the callers pass. */
    public final int getFrameHeight(int frame, int y) {
        return frames[frame][HEIGHT];
    }
}
