import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The world map that key 0 opens: a grid of map cells drawn as nodes (icon, name and label) inside
 * a window, centred on the current map and panned freely. Not the level viewport, which is a Rect.
 *
 * <p>The caller fills the node tables from the grid after {@link #reset()}: one node per occupied
 * cell (value above 0), in row-major order, with its map id in mapIds, its icon kind (0..11) in
 * kinds, its texts in nameList/labelNames and the edge nodes (top, bottom, left, right) in edgeNodes.
 *
 * <p>"/worldmap.dat" format (DataInputStream):
 * <pre>
 * short rows, short cols, short nodeSize (cell pitch in pixels)
 * rows * cols cells, row-major:
 *     short mapId (0 = empty), UTF name, UTF label
 * </pre>
 * Node icons are "/mapIcon0.png" .. "/mapIcon11.png", one per kind.
 */
public final class Camera {

    int[][] grid;
    String[][] names;
    String[][] labels;
    Image[] nodeIcons;
    int nodeSize;
    /** Window on screen: left, right, top, bottom. */
    int[] viewBounds;

    int[] ids;
    int[] widths;
    int[] mapIds;
    int[] kinds;
    String[] nameList;
    String[] labelNames;
    int[] edgeNodes;
    /** Drawn node positions; panning moves them. */
    int[] nodeX;
    int[] nodeY;
    /** Node positions with the current map centred, set by loadMap. */
    int[] targetX;
    int[] targetY;

    public Camera(int left, int top, int width, int height) {
        // Stored as left, right, top, bottom, not x, y, width, height: (10, 20, 200, 100) gives
        // {10, 210, 20, 120}, centre (110, 70).
        viewBounds = new int[] {left, left + width, top, top + height};
    }

    /** Reads the world grid and the node icons. */
    public final void reset() {
        readGrid("/worldmap.dat");
        nodeIcons = new Image[12];
        // One try around the whole loop: the first icon that fails to load ends it, leaving that
        // icon and every later one null.
        try {
            for (int i = 0; i < nodeIcons.length; i++) {
                nodeIcons[i] = Image.createImage("/mapIcon" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the grid file (format in the class comment). */
    void readGrid(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int rows = in.readShort();
            int cols = in.readShort();
            nodeSize = in.readShort();
            grid = new int[rows][cols];
            names = new String[rows][cols];
            labels = new String[rows][cols];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    grid[row][col] = in.readShort();
                    names[row][col] = in.readUTF();
                    labels[row][col] = in.readUTF();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the nodes out one nodeSize apart, with the cell of map mapId at the window's centre.
     * The first argument is always 1 and is not used.
     */
    public final void loadMap(int unused, int mapId) {
        // If no cell holds mapId the centre stays at cell (0, 0); with duplicate ids the first in
        // row-major order wins.
        int centerRow = 0;
        int centerCol = 0;
        find:
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[0].length; col++) {
                if (grid[row][col] == mapId) {
                    centerRow = row;
                    centerCol = col;
                    break find;
                }
            }
        }
        int centerX = (viewBounds[0] + viewBounds[1]) >> 1;
        int centerY = (viewBounds[2] + viewBounds[3]) >> 1;
        // Sized from nodeX, so the caller must have made nodeX and nodeY with one slot per
        // occupied cell before this call; index follows the same row-major order as the node
        // tables.
        targetX = new int[nodeX.length];
        targetY = new int[nodeY.length];
        int index = 0;
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[0].length; col++) {
                if (grid[row][col] > 0) {
                    // Example: nodeSize 32, current map in column 3, a node in column 5 lands at
                    // centerX + 64.
                    targetX[index] = centerX + (col - centerCol) * nodeSize;
                    targetY[index] = centerY + (row - centerRow) * nodeSize;
                    // The drawn positions start equal to the targets, so any earlier panning is
                    // dropped.
                    nodeX[index] = targetX[index];
                    nodeY[index] = targetY[index];
                    index++;
                }
            }
        }
    }

    /** Moves the view up (the nodes down) until the top edge node reaches the window's centre. */
    public final void panUp(int step) {
        // Strict compare, so panning stops once the edge node is at the centre or past it; the
        // last step may pass the centre by up to step - 1 pixels, e.g. a node at 66 with centre 70
        // and step 8 ends at 74.
        if (nodeY[edgeNodes[0]] < (viewBounds[2] + viewBounds[3]) >> 1) {
            shift(0, step);
        }
    }

    /** Moves the view down until the bottom edge node reaches the window's centre. */
    public final void panDown(int step) {
        if (nodeY[edgeNodes[1]] > (viewBounds[2] + viewBounds[3]) >> 1) {
            shift(0, -step);
        }
    }

    /** Moves the view left until the left edge node reaches the window's centre. */
    public final void panLeft(int step) {
        if (nodeX[edgeNodes[2]] < (viewBounds[0] + viewBounds[1]) >> 1) {
            shift(step, 0);
        }
    }

    /** Moves the view right until the right edge node reaches the window's centre. */
    public final void panRight(int step) {
        if (nodeX[edgeNodes[3]] > (viewBounds[0] + viewBounds[1]) >> 1) {
            shift(-step, 0);
        }
    }

    private void shift(int dx, int dy) {
        // Only the drawn positions move; targetX and targetY keep the centred layout.
        for (int i = 0; i < nodeX.length; i++) {
            nodeX[i] += dx;
            nodeY[i] += dy;
        }
    }
}
