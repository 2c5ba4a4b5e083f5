package itm.nr.ctree;

public class CTUtilities {
    /**
     * Forms an integer from its four-byte big-endian representation.
     * @param buf the bytes array
     * @return the integer composed of the bytes
     */
    public static int get_link(byte buf[]) {
        // buf[0] is not masked, so its sign carries through. For example, bytes FF 00 00 01 give
        // -16777215.
        int val = 0;
        val = (buf[0] << 24) |
              ((buf[1] & 0xFF) << 16) |
              ((buf[2] & 0xFF) << 8) |
              (buf[3] & 0xFF);
        return (val);
    }

    /**
     * Writes an integer into four big-endian bytes; non-positive values give zeros.
     * @param val the integer to convert
     * @param buf the bytes array
     */
    public static void long_to_buf(int val, byte buf[]) {
        for (int i = 0; i < 4; i++) {
            buf[i] = 0;
        }
        // Negative values cannot be written and come out as zero.
        if (val <= 0) {
            return;
        }
        buf[0] = (byte)((val >> 24) & 0x000000FF);
        buf[1] = (byte)((val >> 16) & 0x000000FF);
        buf[2] = (byte)((val >> 8) & 0x000000FF);
        buf[3] = (byte)(val & 0x000000FF);
    }

    // maximum
    public static int max_int(int i, int j) {
        if (i > j) {
            return i;
        } else {
            return j;
        }
    }

    // Copies the low count bytes of long_int, big-endian, into buf.
    public static void intcpy(int long_int, byte buf[], int count) {
        // Each pass shifts byte i to the top and then down. With count 2, the value 0x1234 gives
        // 12 34. The arithmetic shift sign-extends, but the byte cast discards that.
        for (int i = 4 - count, j = 0; i < 4; i++, j++) {
            buf[j] = (byte)((long_int << (i << 3)) >> 24);
        }
    }
}
