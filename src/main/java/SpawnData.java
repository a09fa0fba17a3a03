import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnData {

    short kind;
    boolean active;
    short x;
    short y;
    short width;
    short height;
    short facing;
    short slotIndex;

    public SpawnData( DataInputStream stream )
            throws IOException {

        kind = stream.readShort();
        active = stream.readBoolean();
        x = stream.readShort();
        y = stream.readShort();
        width = stream.readShort();
        height = stream.readShort();
        // This short and the one after slotIndex are read only to keep the stream aligned, and are
        // discarded.
        stream.readShort();
        facing = stream.readShort();
        slotIndex = stream.readShort();
        stream.readShort();
    }
}
