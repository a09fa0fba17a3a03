import java.io.DataInputStream;
import java.io.IOException;

public final class ItemDef {

    short kind;
    String title;
    String description;
    short category;
    short rows;
    short cost;
    short duration;
    short power;
    private short slotCount = 3;
    short[] xOffsets = new short[ slotCount ];
    short[] yOffsets = new short[ slotCount ];
    short minLevel;
    short maxLevel;
    short rate;
    short speed;
    short range;
    short cooldown;
    String[] names = new String[ 4 ];
    short[] activeSlots;
    short trailer;

    public ItemDef( DataInputStream stream )
            throws IOException {

        kind = stream.readShort();
        title = stream.readUTF();
        description = stream.readUTF();
        category = stream.readShort();
        rows = stream.readShort();
        cost = stream.readShort();
        // Cost is raised for kinds 77..88 and 89..94 after reading, so the stored value differs
        // from the stream.
        if( ( kind >= 77 ) && ( kind <= 88 ) )
            cost += 50;
        if( ( kind >= 89 ) && ( kind <= 94 ) )
            cost += 67;
        duration = stream.readShort();
        power = stream.readShort();
        // Each slot reads an x then a y, interleaved; field order must match the stream exactly.
        for( int i = 0; i < xOffsets.length; i++ ) {
            xOffsets[ i ] = stream.readShort();
            yOffsets[ i ] = stream.readShort();
        }
        minLevel = stream.readShort();
        maxLevel = stream.readShort();
        rate = stream.readShort();
        speed = stream.readShort();
        range = stream.readShort();
        cooldown = stream.readShort();
        for( int i = 0; i < names.length; i++ )
            names[ i ] = stream.readUTF();
        // Only a flag equal to exactly 1 marks a slot active; any other value counts as inactive.
        short[] slotFlags = new short[ 7 ];
        for( int i = 0; i < slotFlags.length; i++ ) {
            slotFlags[ i ] = stream.readShort();
        }
        int activeCount = 0;
        for( int i = 0; i < slotFlags.length; i++ ) {
            if( slotFlags[ i ] == 1 )
                activeCount++;
        }
        // Store the 1-based numbers of the flagged slots
        activeSlots = new short[ activeCount ];
        // The scan resumes past the last match, so slots stay ascending; for example flags 0,1,0,1
        // give {2, 4}.
        int nextIndex = 0;
        for( int i = 0; i < activeSlots.length; i++ )
            for( int j = nextIndex; j < slotFlags.length; j++ ) {
                if( slotFlags[ j ] == 1 ) {
                    activeSlots[ i ] = ( short ) ( j + 1 );
                    nextIndex = j + 1;
                    break;
                }
            }
        // The trailing short is read last and must stay the final read to keep the stream aligned.
        trailer = stream.readShort();
    }
}
