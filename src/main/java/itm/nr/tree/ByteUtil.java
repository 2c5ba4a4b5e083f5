/*
 * Converts between int values and big-endian byte arrays, most significant byte first.
 */
package itm.nr.tree;

/**
 * Utility class to read/write a 4-byte integer value.
 */

public class ByteUtil {
    
    public static int readInt(byte[] b) {
        // Example: bytes {0, 0, 1, 2} give 1<<8 | 2 = 258.
        int n = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
        return n;
    }

    /**
     * Writes the low size bytes of n into b[0..size-1]; for n = 258 and size 2 this gives {1, 2}.
     */
    public static void writeIntTail(int n, byte[] b, int size) {
        for (int j = 0, i = 4 - size; i < 4; i++, j++)
            b[j] = (byte) (n << (i << 3) >> 24 & 0xFF);
    }
    
    public static void writeInt(int n, byte[] b) {
        for (int i = 0; i < 4; i++) b[i] = 0;
        // Zero and negative values leave all four bytes zero.
        if (n <= 0) return;
        b[0] = (byte) (n >> 24 & 0xFF); 
        b[1] = (byte) (n >> 16 & 0xFF); 
        b[2] = (byte) (n >> 8 & 0xFF); 
        b[3] = (byte) (n & 0xFF); 
    }

    // return the larger of two integers
    public static int max(int a, int b) {
        if (a > b) return a;
        return b;
    }
 
}
