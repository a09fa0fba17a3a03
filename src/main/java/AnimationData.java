/*
 * Reads one record from a binary stream and derives per-rank values from it. The constructor
 * consumes the fields in a fixed order, discarding some, and fills eight three-slot tables; the
 * frame accessors then evaluate a linear formula over a table's base and step for a given rank.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class AnimationData
{
    String name;
    short passive, requiredSkill, requiredSkillRank, hitY, cooldown;
    String description;
    short mpCost;
    /**
     * Each table holds one per-rank value: slot 1 is the base, slot 2 the increase per rank, and
     * slot 0 keeps the last result an accessor computed.
     */
    private short[] xTable = new short[3];
    private short[] yTable = new short[3];
    private short[] zTable = new short[3];
    private short[] wTable = new short[3];
    private short[] uTable = new short[3];
    private short[] hTable = new short[3];
    private short[] sTable = new short[3];
    private short[] tTable = new short[3];

    public AnimationData(DataInputStream dis)
        throws IOException
    {
        // Values that are dropped still have to be read, so every following field stays aligned
        // with the stream.
        dis.readShort();
        this.name = dis.readUTF();
        dis.readShort();
        this.passive = dis.readShort();
        this.requiredSkill = dis.readShort();
        this.requiredSkillRank = dis.readShort();
        this.hitY = dis.readShort();
        this.cooldown = dis.readShort();
        this.description = dis.readUTF();
        this.mpCost = dis.readShort();
        dis.readBoolean();
        dis.readShort();

        // Only slots 1 and 2 come from the stream, two shorts per table in the order x, y, z, w,
        // u, h, s, t; slot 0 stays 0 until an accessor runs.
        for (int i = 1; i < xTable.length; i++)
        {
            xTable[i] = dis.readShort();
        }

        for (int i = 1; i < yTable.length; i++)
        {
            yTable[i] = dis.readShort();
        }

        for (int i = 1; i < zTable.length; i++)
        {
            zTable[i] = dis.readShort();
        }

        for (int i = 1; i < wTable.length; i++)
        {
            wTable[i] = dis.readShort();
        }

        for (int i = 1; i < uTable.length; i++)
        {
            uTable[i] = dis.readShort();
        }

        for (int i = 1; i < hTable.length; i++)
        {
            hTable[i] = dis.readShort();
        }

        for (int i = 1; i < sTable.length; i++)
        {
            sTable[i] = dis.readShort();
        }

        for (int i = 1; i < tTable.length; i++)
        {
            tTable[i] = dis.readShort();
        }
    }

    public final short frameX(int rank)
    {
        // Rank 1 yields the base; for example base 10, step 3, rank 4 gives 10 + 3 * 3 = 19. The
        // sum is cast to short, so results past 32767 wrap.
        this.xTable[0] = (short) (this.xTable[1] + this.xTable[2] * (rank - 1));
        return this.xTable[0];
    }

    public final short frameW(int rank)
    {
        this.wTable[0] = (short) (this.wTable[1] + this.wTable[2] * (rank - 1));
        return this.wTable[0];
    }

    public final short frameH(int rank)
    {
        this.hTable[0] = (short) (this.hTable[1] + this.hTable[2] * (rank - 1));
        return this.hTable[0];
    }

    public final short frameY(int rank)
    {
        this.yTable[0] = (short) (this.yTable[1] + this.yTable[2] * (rank - 1));
        return this.yTable[0];
    }

    public final short frameZ(int rank)
    {
        this.zTable[0] = (short) (this.zTable[1] + this.zTable[2] * (rank - 1));
        return this.zTable[0];
    }

}
