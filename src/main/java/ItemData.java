import java.io.DataInputStream;
import java.io.IOException;

public final class ItemData
{
    short id, maxHp, level, maxMp, attack, defense, agility, luck, price,
        weight, rarity, ranking, category;
    String name, description;
    private short[][] statTable = new short[2][2];

    /**
     * Fields are read in file order; the skipped boolean and short must stay so that later fields
     * line up.
     */
    public ItemData(DataInputStream dis)
        throws IOException
    {
        this.id = dis.readShort();
        this.name = dis.readUTF();
        this.description = dis.readUTF();
        dis.readBoolean();
        this.level = dis.readShort();
        this.maxHp = dis.readShort();
        this.maxMp = dis.readShort();
        dis.readShort();
        this.attack = dis.readShort();
        this.defense = dis.readShort();
        this.agility = dis.readShort();
        this.luck = dis.readShort();
        this.price = dis.readShort();
        this.weight = dis.readShort();
        this.rarity = dis.readShort();
        this.ranking = dis.readShort();
        this.category = dis.readShort();

        // Two pairs of shorts follow the scalar fields, four reads in all.
        for (int index = 0; index < this.statTable.length; index++)
        {
            this.statTable[index][0] = dis.readShort();
            this.statTable[index][1] = dis.readShort();
        }

    }

    /**
     * The first index is ignored; row 0 is always read.
     */
    public final short getStatTableValue(int a, int b)
    {
        return this.statTable[0][b];
    }
}
