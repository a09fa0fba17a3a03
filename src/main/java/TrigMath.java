/*
 * Integer math helpers in fixed point, where 256 stands for 1. They provide table-based sine and
 * cosine for whole degrees, an absolute value, random numbers from one shared generator, and a
 * unit step between two points.
 */
import java.util.Random;

public final class TrigMath {

    /**
     * The generator is shared by both random methods and seeded from the clock, so sequences
     * differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());

    // Sine of 0..90 degrees, scaled by 256
    private static final short[] sineTable = {
        0x0000, 0x0004, 0x0008, 0x000D,
        0x0011, 0x0016, 0x001A, 0x001F,
        0x0023, 0x0028, 0x002C, 0x0030,
        0x0035, 0x0039, 0x003D, 0x0042,
        0x0046, 0x004A, 0x004F, 0x0053,
        0x0057, 0x005B, 0x005F, 0x0064,
        0x0068, 0x006C, 0x0070, 0x0074,
        0x0078, 0x007C, 0x007F, 0x0083,
        0x0087, 0x008B, 0x008F, 0x0092,
        0x0096, 0x009A, 0x009D, 0x00A1,
        0x00A4, 0x00A7, 0x00AB, 0x00AE,
        0x00B1, 0x00B5, 0x00B8, 0x00BB,
        0x00BE, 0x00C1, 0x00C4, 0x00C6,
        0x00C9, 0x00CC, 0x00CF, 0x00D1,
        0x00D4, 0x00D6, 0x00D9, 0x00DB,
        0x00DD, 0x00DF, 0x00E2, 0x00E4,
        0x00E6, 0x00E8, 0x00E9, 0x00EB,
        0x00ED, 0x00EE, 0x00F0, 0x00F2,
        0x00F3, 0x00F4, 0x00F6, 0x00F7,
        0x00F8, 0x00F9, 0x00FA, 0x00FB,
        0x00FC, 0x00FC, 0x00FD, 0x00FE,
        0x00FE, 0x00FF, 0x00FF, 0x00FF,
        0x00FF, 0x00FF, 0x0100 };

    public static final int sine( int angle ) {

        int sign = angle < 0 ? -1 : 1;
        int degrees;
        // The magnitude is folded into 0..359 and the sign is restored afterwards, using sin(-x) =
        // -sin(x). For example, -210 gives sign -1 and 210 degrees, which returns -sineTable[30] *
        // -1, a positive value.
        if( ( degrees = Math.abs( angle % 360 ) ) <= 90 )
            return sineTable[ degrees ] * sign;
        else if( degrees <= 180 )
            return sineTable[ 180 - degrees ] * sign;
        else if( degrees <= 270 )
            return -sineTable[ degrees - 180 ] * sign;
        else
            return -sineTable[ 360 - degrees ] * sign;
    }

    public static final int cosine( int angle ) {
        // Cosine is sine shifted by 90 degrees, so cosine(0) returns sineTable[90].
        return sine( angle + 90 );
    }

    public static int abs( int value ) {
        if( value < 0 )
            return -value;
        else
            return value;
    }

    public static int randomInRange( int min , int max ) {

        // Both bounds are inclusive and reversed bounds are swapped, so randomInRange(5, 3) takes
        // a value modulo 3 and adds 3, giving 3..5.
        if( min > max ) {
            int swap = min;
            min = max;
            max = swap;
        }
        return Math.abs( random.nextInt() ) % ( max - min + 1 ) + min;
    }

    public static int nextPositive() {
        // The unsigned shift clears the sign bit, giving 0..Integer.MAX_VALUE.
        return random.nextInt() >>> 1;
    }

    // Step from (x1, y1) towards (x2, y2), scaled so the longer axis moves 256
    public static int[] stepDirection( int x1 , int y1 , int x2 , int y2 ) {

        int stepX = 0;
        int stepY = 0;
        int dx = Math.abs( x1 - x2 );
        int dy = Math.abs( y1 - y2 );
        // The longer axis moves 256 and the other scales by the ratio, so (0,0) to (10,5) gives
        // (256, 128). Equal distances, including identical points, move 256 on both axes.
        if( dx > dy ) {
            stepX = x1 > x2 ? -256 : 256;
            stepY = y1 > y2 ? -( dy << 8 ) / dx : ( dy << 8 ) / dx;
        }
        else if( dx < dy ) {
            stepX = x1 > x2 ? -( dx << 8 ) / dy : ( dx << 8 ) / dy;
            stepY = y1 > y2 ? -256 : 256;
        }
        else {
            stepX = x1 > x2 ? -256 : 256;
            stepY = y1 > y2 ? -256 : 256;
        }
        int[] result = new int[2];
        result[ 0 ] = stepX;
        result[ 1 ] = stepY;
        return result;
    }

}
