import java.io.DataInputStream;
import java.io.IOException;

/**
 * One quest of /XY_Mission.dat. The file is an int count followed by the records; each record is,
 * in this order: short id, UTF name, UTF description, short kind, short giverIndex, short
 * receiverIndex, short requiredLevel, boolean hidden, short requiredBonus, short targetType, short
 * itemId, short requiredCount, UTF startDialog, UTF endDialog, short exp, short gold, then three
 * pairs of short itemIdN, short itemCountN, and last short reward.
 */
public final class CardData {

    /** Own index in the quest table; the quest log stores it. */
    short id;
    String name;
    String description;
    /** 0 talk (done when accepted), 1 collect itemId, 2 kill targetType. */
    short kind;
    /** Sprite def of the NPC that offers the quest and lists it in its menu. */
    short giverIndex;
    /** Sprite def of the NPC the quest is handed in to. */
    short receiverIndex;
    short requiredLevel;
    /** A hidden quest is left out of its giver's list. */
    boolean hidden;
    /** Story progress at which the giver marks the quest as available. */
    short requiredBonus;
    /** Monster type counted by a kill quest, -1 for the other kinds. */
    short targetType;
    /** Item counted by a collect quest (taken away on hand-in), -1 for the other kinds. */
    short itemId;
    /** Kills or items needed. */
    short requiredCount;
    /** Dialog shown on accepting the quest and when talking to the giver again. */
    String startDialog;
    /** Dialog shown on handing the quest in. */
    String endDialog;
    /**
     * Signed shorts: rewards above 32767 cannot be stored.
     */
    short exp;
    short gold;
    /** Reward items, -1 for none, each with its count. */
    short itemId1;
    short itemCount1;
    short itemId2;
    short itemCount2;
    short itemId3;
    short itemCount3;
    /** Story progress set on completion when above 0. */
    short reward;

    /**
     * Fields are read in file order; one out of place shifts every later field and every later
     * record. Each UTF string is a two-byte length followed by modified UTF-8, so a text holds at
     * most 65535 bytes.
     */
    public CardData( DataInputStream stream )
            throws IOException {

        id = stream.readShort();
        name = stream.readUTF();
        description = stream.readUTF();
        kind = stream.readShort();
        giverIndex = stream.readShort();
        receiverIndex = stream.readShort();
        requiredLevel = stream.readShort();
        // One byte; any nonzero value reads as true.
        hidden = stream.readBoolean();
        requiredBonus = stream.readShort();
        targetType = stream.readShort();
        itemId = stream.readShort();
        requiredCount = stream.readShort();
        startDialog = stream.readUTF();
        endDialog = stream.readUTF();
        exp = stream.readShort();
        gold = stream.readShort();
        itemId1 = stream.readShort();
        itemCount1 = stream.readShort();
        itemId2 = stream.readShort();
        itemCount2 = stream.readShort();
        itemId3 = stream.readShort();
        itemCount3 = stream.readShort();
        reward = stream.readShort();
    }
}
