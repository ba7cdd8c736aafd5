package com.bluetooth.util.convert;

/** Stand-in for the byte conversion library. */
public class ByteConverter {

    /** Reads length bytes from offset as an unsigned big-endian number, or little-endian if reverse. */
    public static int toInt(byte[] data, int offset, int length, boolean reverse) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[reverse ? offset + length - 1 - i : offset + i] & 0xFF);
        }
        return value;
    }
}
