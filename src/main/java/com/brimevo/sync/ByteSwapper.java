package com.brimevo.sync;

/**
 * Gives an int as the 4 bytes of network (big-endian) order, the uint32 that Nigori's stream
 * writes before each value it holds.
 */
public class ByteSwapper {

    public static byte[] swap(int value) {
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
