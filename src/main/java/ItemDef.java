/*
 * Reads one item definition from a binary stream in a fixed order of shorts and UTF strings, all
 * inside the constructor. The fields are read in sequence: three interleaved drop item and chance
 * pairs, four dialog lines, then seven flags that become a list of 1-based option numbers, and
 * finally a shop category. Changing the read order or any array length shifts every later field in
 * the stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemDef {

    short kind;
    String title;
    String description;
    short category;
    short rows;
    short imageIndex;
    short duration;
    short headIndex;
    /**
     * Field initializers run in declaration order, so this value is already 3 when both drop
     * arrays are sized from it.
     */
    private short slotCount = 3;
    short[] dropItems = new short[ slotCount ];
    short[] dropChances = new short[ slotCount ];
    short minLevel;
    short maxLevel;
    short rate;
    short speed;
    short range;
    short cooldown;
    String[] dialogLines = new String[ 4 ];
    short[] menuOptions;
    short shopCategory;

    public ItemDef( DataInputStream stream )
            throws IOException {

        kind = stream.readShort();
        title = stream.readUTF();
        description = stream.readUTF();
        category = stream.readShort();
        rows = stream.readShort();
        imageIndex = stream.readShort();
        // The kind ranges shift the stored image index, so kind 80 with a stored index of 10 gives
        // 60, and kind 90 with 10 gives 77.
        if( ( kind >= 77 ) && ( kind <= 88 ) )
            imageIndex += 50;
        if( ( kind >= 89 ) && ( kind <= 94 ) )
            imageIndex += 67;
        duration = stream.readShort();
        headIndex = stream.readShort();
        // Each pair is read as an item and then its chance, so the two arrays stay index-aligned.
        for( int i = 0; i < dropItems.length; i++ ) {
            dropItems[ i ] = stream.readShort();
            dropChances[ i ] = stream.readShort();
        }
        minLevel = stream.readShort();
        maxLevel = stream.readShort();
        rate = stream.readShort();
        speed = stream.readShort();
        range = stream.readShort();
        cooldown = stream.readShort();
        for( int i = 0; i < dialogLines.length; i++ )
            dialogLines[ i ] = stream.readUTF();
        short[] slotFlags = new short[ 7 ];
        for( int i = 0; i < slotFlags.length; i++ ) {
            slotFlags[ i ] = stream.readShort();
        }
        int activeCount = 0;
        for( int i = 0; i < slotFlags.length; i++ ) {
            // Only the value 1 counts, so any other flag value leaves that option out.
            if( slotFlags[ i ] == 1 )
                activeCount++;
        }
        // Store the 1-based numbers of the flagged slots
        menuOptions = new short[ activeCount ];
        int nextIndex = 0;
        // The search resumes after the last match so no flag is used twice; flags 0,1,0,0,1,0,0
        // give a count of 2 and options {2, 5}.
        for( int i = 0; i < menuOptions.length; i++ )
            for( int j = nextIndex; j < slotFlags.length; j++ ) {
                if( slotFlags[ j ] == 1 ) {
                    menuOptions[ i ] = ( short ) ( j + 1 );
                    nextIndex = j + 1;
                    break;
                }
            }
        shopCategory = stream.readShort();
    }
}
