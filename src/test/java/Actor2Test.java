import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class Actor2Test {

    /**
     * Writes a layout of one animation (sheet frames 5, 6, 7 with delays 2, 1, 1 and flips 0, 2, 0)
     * and one 10x20 box next to the test classes, so that the "/name" resource path finds it.
     */
    @Test
    public void stepsFramesByTheirDelaysAndLoops() throws Exception {
        File root = new File(Actor2Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File file = new File(root, "actor2test.l330");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // Layout: animation count 1 and frame count 3, then for each frame a short sheet frame, a
        // byte delay and a byte flip.
        out.writeByte(1);
        out.writeByte(3);
        int[][] frames = {{5, 2, 0}, {6, 1, 2}, {7, 1, 0}};
        for (int[] f : frames) {
            out.writeShort(f[0]);
            out.writeByte(f[1]);
            out.writeByte(f[2]);
        }
        // One box: two shorts the test does not check, then width 10 and height 20.
        out.writeByte(1);
        out.writeShort(-5);
        out.writeShort(-20);
        out.writeShort(10);
        out.writeShort(20);
        out.close();
        file.deleteOnExit();

        Actor2 actor = new Actor2();
        actor.load("/actor2test.l330");
        assertEquals(3, actor.getFrameCount());
        assertEquals(10, actor.getWidth());
        assertEquals(20, actor.getHeight());

        int[] sheetFrames = new int[6];
        int[] flips = new int[6];
        // One loop is 2 + 1 + 1 = 4 ticks, so six samples cover it and the first two ticks of the
        // next loop.
        for (int i = 0; i < 6; i++) {
            sheetFrames[i] = actor.getFrame();
            flips[i] = actor.getFlip();
            actor.animate();
        }
        // Frame 5 holds two ticks; after frame 7 the animation starts over.
        assertEquals("[5, 5, 6, 7, 5, 5]", Arrays.toString(sheetFrames));
        assertEquals("[0, 0, 2, 0, 0, 0]", Arrays.toString(flips));
    }
}
