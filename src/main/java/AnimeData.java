import java.io.DataInputStream;
import java.io.IOException;

/**
 * One story trigger of /XY_Anime.dat. The file is an int count followed by the records; each
 * record is, in this order: short kind, short target, short requiredBonus, short levelId, boolean
 * followPlayer, short startX, short startY. The index of the record that fires is also the number of
 * the role_NN.ini and scene_NN.ini files of its cutscene.
 */
public final class AnimeData {

    /** 0 talk to an NPC, 1 enter a map, 2 use an exit. */
    short kind;
    /** The sprite def id of the NPC, the map id or the exit id, depending on kind. */
    short target;
    /** Story progress the trigger waits for. */
    short requiredBonus;
    /** Map the cutscene is played on. */
    short levelId;
    /** True: the camera follows the player; false: it starts at startX, startY. */
    boolean followPlayer;
    /**
     * Read even when followPlayer is true, so every record keeps the same size.
     */
    short startX;
    short startY;

    public AnimeData( DataInputStream stream )
            throws IOException {

        kind = stream.readShort();
        target = stream.readShort();
        requiredBonus = stream.readShort();
        levelId = stream.readShort();
        // One byte, any nonzero value meaning true; a record is 13 bytes in all, six shorts and
        // this byte.
        followPlayer = stream.readBoolean();
        startX = stream.readShort();
        startY = stream.readShort();
    }
}
