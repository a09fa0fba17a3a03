/*
 * Reads one item record from a binary stream: id and text, then level, type, price and a run of
 * stat bonuses, then a two-row recipe table, all in the fixed order the constructor reads them.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemData
{
    short id, type, level, buyPrice, hpRestore, mpRestore, minDamageBonus, maxDamageBonus, accuracyBonus,
        attackBonus, defenseBonus, magicBonus, speedBonus;
    String name, description;
    private short[][] recipe = new short[2][2];

    public ItemData(DataInputStream dis)
        throws IOException
    {
        this.id = dis.readShort();
        this.name = dis.readUTF();
        this.description = dis.readUTF();
        // The boolean here and the short after buyPrice are read only to keep the stream aligned.
        dis.readBoolean();
        this.level = dis.readShort();
        this.type = dis.readShort();
        this.buyPrice = dis.readShort();
        dis.readShort();
        this.hpRestore = dis.readShort();
        this.mpRestore = dis.readShort();
        this.minDamageBonus = dis.readShort();
        this.maxDamageBonus = dis.readShort();
        this.accuracyBonus = dis.readShort();
        this.attackBonus = dis.readShort();
        this.defenseBonus = dis.readShort();
        this.magicBonus = dis.readShort();
        this.speedBonus = dis.readShort();

        // Each recipe row takes two shorts, so the record ends with four.
        for (int index = 0; index < this.recipe.length; index++)
        {
            this.recipe[index][0] = dis.readShort();
            this.recipe[index][1] = dis.readShort();
        }

    }

    public final short getRecipeValue(int row, int column)
    {
        return this.recipe[0][column];
    }
}
