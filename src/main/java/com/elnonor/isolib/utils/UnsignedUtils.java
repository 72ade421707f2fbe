package com.elnonor.isolib.utils;

public class UnsignedUtils {

    /**
     * The 16 bits of the short as two big-endian bytes, read back as an unsigned value
     * (0..65535): (short) 0x8001 gives {0x80, 0x01}.
     */
    public static byte[] shortToUnsigned(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
