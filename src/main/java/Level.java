import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One map, read from its five files "/ARPG_n_map.dat", "_mov.dat", "_rect.dat", "_door.dat" and
 * "_enemy.dat" plus its tile images. All files are read with DataInputStream; every number is a
 * short unless marked otherwise.
 *
 * <pre>
 * _map.dat    width, height (pixels), int background (0xRRGGBB), tileSetIndex,
 *             imageMarginX, imageMarginY, then three layers in the order props (behind
 *             everything), scenery (depth-sorted with the actors), foreground (in front):
 *             count, then count times {imageIndex, x, y, transform}
 *             (top-left corner; transform 0 none, 1 mirror, 2 vertical flip, 3 both)
 * _mov.dat    count, then count times {sheet, x, y, animation}: animated map actors. Sheet n
 *             (below the sheet limit passed to loadMoves) is "/mov{n}.l330", ".g330" and ".png"
 * _rect.dat   count, then count times {x, y, width, height}: blockers
 * _door.dat   count, then count times {x, y, width, height, targetMap, direction (0..23),
 *             requiredProgress, UTF message}: exits; the message shows while the story progress
 *             is below requiredProgress
 * _enemy.dat  monsterCount, bossCount, npcCount, count, then count times
 *             {spriteDefId, x, y}: the placed monsters (category 1), bosses (2) and NPCs (3)
 * tiles       "{dir}tile{tileSetIndex}_{i}.png" for i below the count passed to loadTiles
 * </pre>
 */
public final class Level {

    int width;
    int height;
    private int background;
    private int tileSetIndex;
    int imageMarginX;
    int imageMarginY;
    Image[] images;
    /** Image placements {imageIndex, x, y, transform}, drawn behind everything. */
    int[][] props;
    /** Image placements depth-sorted with the actors by their bottom edge. */
    int[][] scenery;
    /** Image placements drawn in front of everything. */
    int[][] foreground;

    SpriteSheet[] sheets;
    /** Animated map actors; each one's state is its index in sheets. */
    Actor[] actors;

    /** Collision rectangles {x, y, width, height}. */
    int[][] blockers;
    /** Exits {x, y, width, height, targetMap, direction, requiredProgress}. */
    int[][] triggers;
    String[] exitMessages;

    /** Placed creatures {spriteDefId, x, y}. */
    short[][] objects;
    int objectCount;
    int monsterCount;
    int bossCount;
    int npcCount;

    public final int getBackground() {
        return background;
    }

    public final int getTileSetIndex() {
        return tileSetIndex;
    }

    public final void loadMap(String path) {
        try {
            DataInputStream in = open(path);
            width = in.readShort();
            height = in.readShort();
            // The only four-byte field of the map files: readInt, unlike the shorts around it.
            background = in.readInt();
            tileSetIndex = in.readShort();
            imageMarginX = in.readShort();
            imageMarginY = in.readShort();
            props = readPlacements(in);
            scenery = readPlacements(in);
            foreground = readPlacements(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int[][] readPlacements(DataInputStream in) throws IOException {
        // The count is a signed short; a value above 32767 reads as negative and the array cannot
        // be made.
        int[][] placements = new int[in.readShort()][4];
        for (int i = 0; i < placements.length; i++) {
            for (int j = 0; j < 4; j++) {
                placements[i][j] = in.readShort();
            }
        }
        return placements;
    }

    /**
     * Reads the animated map actors. Each sheet number below sheetLimit is loaded once and shared
     * by every actor that uses it.
     */
    public final void loadMoves(String path, int sheetLimit) {
        // Every sheet number in the file must be below sheetLimit, or sheets[sheet] is out of
        // bounds, and the actor's layout is already loaded by then.
        sheets = new SpriteSheet[sheetLimit];
        try {
            DataInputStream in = open(path);
            actors = new Actor[in.readShort()];
            for (int i = 0; i < actors.length; i++) {
                int sheet = in.readShort();
                actors[i] = new Actor();
                actors[i].load("/mov" + sheet + ".l330");
                // Cast to byte: sheet 130 would be stored as -126, while the index into sheets
                // uses the int.
                actors[i].state = (byte) sheet;
                // Java evaluates arguments left to right, so x is read before y, the file's order.
                actors[i].setPosition(in.readShort(), in.readShort());
                // After load, which starts animation 0, so the file's animation replaces it.
                actors[i].setAction(in.readShort());
                // Only the first actor of a sheet creates its SpriteSheet; later actors of that
                // sheet share it.
                if (sheets[sheet] == null) {
                    sheets[sheet] = new SpriteSheet("/mov" + sheet + ".g330", "/mov" + sheet + ".png");
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadRects(String rectPath, String doorPath) {
        try {
            DataInputStream in = open(rectPath);
            // Both files sit in one try: if the rect file fails, the door file is not read and
            // triggers stays as it was.
            blockers = new int[in.readShort()][4];
            for (int i = 0; i < blockers.length; i++) {
                for (int j = 0; j < 4; j++) {
                    blockers[i][j] = in.readShort();
                }
            }
            in.close();

            in = open(doorPath);
            triggers = new int[in.readShort()][7];
            exitMessages = new String[triggers.length];
            for (int i = 0; i < triggers.length; i++) {
                for (int j = 0; j < 7; j++) {
                    triggers[i][j] = in.readShort();
                }
                // The message follows the seven numbers of its own door, not the whole table.
                exitMessages[i] = in.readUTF();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadEnemies(String path) {
        try {
            DataInputStream in = open(path);
            monsterCount = in.readShort();
            bossCount = in.readShort();
            npcCount = in.readShort();
            objectCount = in.readShort();
            objects = new short[objectCount][3];
            for (int i = 0; i < objectCount; i++) {
                objects[i][0] = in.readShort();
                objects[i][1] = in.readShort();
                objects[i][2] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Loads the first count images of this map's tile set from the folder dir. */
    public final void loadTiles(String dir, int count) {
        images = new Image[count];
        try {
            for (int i = 0; i < count; i++) {
                // Example: dir "/", tile set 2, i 5 gives "/tile2_5.png". A failing image ends the
                // loop and leaves it and the later slots null.
                images[i] = Image.createImage(dir + "tile" + tileSetIndex + "_" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Drops the images, sheets and actors so they can be collected. */
    public final void release() {
        // Only the image, sheet and actor tables are dropped; placements, blockers, exits and
        // objects stay, so loadTiles and loadMoves must run again before the map is drawn.
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;
        }
        if (sheets != null) {
            for (int i = 0; i < sheets.length; i++) {
                sheets[i] = null;
            }
            sheets = null;
        }
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
            actors = null;
        }
    }

    private DataInputStream open(String path) {
        return new DataInputStream(getClass().getResourceAsStream(path));
    }
}
