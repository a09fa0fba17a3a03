/*
 * Writes a frame table of big-endian shorts to a file, then checks that readTable, given that
 * file's name, returns one six-short row per frame in written order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class SpriteSheetTest {

    @Test
    public void readsFrameTableInFieldOrder() throws Exception {
        // Directory the test classes are loaded from; the file is written here and named to
        // readTable relative to this root.
        File root = new File(SpriteSheetTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(root, "SpriteSheetTest.g330")));
        // Frame count of 2, followed by six shorts per frame, negatives included.
        out.writeShort(2);
        out.writeShort(1); out.writeShort(2); out.writeShort(3); out.writeShort(4); out.writeShort(-5); out.writeShort(-6);
        out.writeShort(7); out.writeShort(8); out.writeShort(9); out.writeShort(10); out.writeShort(11); out.writeShort(12);
        out.close();

        short[][] table = SpriteSheet.readTable("/SpriteSheetTest.g330");

        assertEquals(2, table.length);
        assertArrayEquals(new short[] {1, 2, 3, 4, -5, -6}, table[0]);
        assertArrayEquals(new short[] {7, 8, 9, 10, 11, 12}, table[1]);
    }
}
