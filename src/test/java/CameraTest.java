/*
 * Writes a map file beside the test classes and checks that Camera.readGrid fills nodeSize, grid,
 * names and labels from it in the order written.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class CameraTest {

    @Test
    public void readsGridInFieldOrder() throws Exception {
        File root = new File(CameraTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(root, "CameraTest.dat")));
        // A header of 1, 2 and 48 is expected to give grid[0] two cells and a node size of 48;
        // each cell then follows as a short and two UTF strings.
        out.writeShort(1); out.writeShort(2); out.writeShort(48);
        out.writeShort(0); out.writeUTF(""); out.writeUTF("");
        out.writeShort(7); out.writeUTF("town"); out.writeUTF("Lv 1");
        out.close();

        Camera map = new Camera(0, 0, 100, 100);
        map.readGrid("/CameraTest.dat");

        assertEquals(48, map.nodeSize);
        assertEquals(2, map.grid[0].length);
        assertEquals(7, map.grid[0][1]);
        assertEquals("town", map.names[0][1]);
        assertEquals("Lv 1", map.labels[0][1]);
    }
}
