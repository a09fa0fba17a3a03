/*
 * Writes four small binary files with DataOutputStream and checks that Level parses each value
 * into the matching field. Every list in the files starts with a short count followed by that many
 * fixed-size records of shorts, and the door file adds a UTF string to each record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class LevelTest {

    private static DataOutputStream create(String name) throws Exception {
        // The files go into the root of the location the test class was loaded from, the same
        // place the "/"-prefixed names passed to Level point at.
        File root = new File(LevelTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new DataOutputStream(new FileOutputStream(new File(root, name)));
    }

    @Test
    public void readsMapFilesInFieldOrder() throws Exception {
        DataOutputStream out = create("LevelTest_map.dat");
        // Map header: width 640, height 480, an int background colour, then tile set 4.
        out.writeShort(640); out.writeShort(480); out.writeInt(0x123456); out.writeShort(4);
        out.writeShort(30); out.writeShort(40);
        // The leading 1 is a record count, so props[0] holds only the four values after it: {2,
        // 10, 20, 1}.
        out.writeShort(1); out.writeShort(2); out.writeShort(10); out.writeShort(20); out.writeShort(1);
        // A count of 0 gives an empty scenery list but still has to be written so the foreground
        // count is read from the right place.
        out.writeShort(0);
        out.writeShort(1); out.writeShort(3); out.writeShort(50); out.writeShort(60); out.writeShort(3);
        // Each stream is closed before Level reads, so the bytes are on disk.
        out.close();
        out = create("LevelTest_rect.dat");
        out.writeShort(1); out.writeShort(1); out.writeShort(2); out.writeShort(3); out.writeShort(4);
        out.close();
        out = create("LevelTest_door.dat");
        // One door record: seven shorts 5 through 11 for triggers[0], then its message "locked".
        out.writeShort(1);
        for (int i = 0; i < 7; i++) {
            out.writeShort(i + 5);
        }
        out.writeUTF("locked");
        out.close();
        out = create("LevelTest_enemy.dat");
        // Enemy header counts: 1 monster, 0 bosses, 1 NPC and 2 objects, followed by two object
        // records of three shorts each; objects[1] is the second, {9, 300, 400}.
        out.writeShort(1); out.writeShort(0); out.writeShort(1); out.writeShort(2);
        out.writeShort(7); out.writeShort(100); out.writeShort(200);
        out.writeShort(9); out.writeShort(300); out.writeShort(400);
        out.close();

        Level level = new Level();
        level.loadMap("/LevelTest_map.dat");
        // Rects and doors are loaded in a single call, filling blockers, triggers and
        // exitMessages.
        level.loadRects("/LevelTest_rect.dat", "/LevelTest_door.dat");
        level.loadEnemies("/LevelTest_enemy.dat");

        assertEquals(640, level.width);
        assertEquals(480, level.height);
        assertEquals(0x123456, level.getBackground());
        assertEquals(4, level.getTileSetIndex());
        assertEquals(30, level.imageMarginX);
        assertEquals(40, level.imageMarginY);
        assertArrayEquals(new int[] {2, 10, 20, 1}, level.props[0]);
        assertEquals(0, level.scenery.length);
        assertArrayEquals(new int[] {3, 50, 60, 3}, level.foreground[0]);
        assertArrayEquals(new int[] {1, 2, 3, 4}, level.blockers[0]);
        assertArrayEquals(new int[] {5, 6, 7, 8, 9, 10, 11}, level.triggers[0]);
        assertEquals("locked", level.exitMessages[0]);
        assertEquals(1, level.monsterCount);
        assertEquals(0, level.bossCount);
        assertEquals(1, level.npcCount);
        assertEquals(2, level.objectCount);
        assertArrayEquals(new short[] {9, 300, 400}, level.objects[1]);
    }
}
