/*
 * Checks InetChecksum.checksum on a byte array and length. Bytes pair up low byte first into
 * 16-bit words, a lone last byte counts as a low byte, carries fold back in, and the complement
 * comes back as a short.
 */
package com.b.checksum;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InetChecksumTest {
    @Test
    public void sumsLittleEndianWordsAndATrailingByte() {
        // 0x0201 + 0x0403 = 0x0604, complemented
        assertEquals((short) 0xF9FB, InetChecksum.checksum(new byte[] {1, 2, 3, 4}, 4));
        // 0x0201 + 0x03 = 0x0204, complemented
        assertEquals((short) 0xFDFB, InetChecksum.checksum(new byte[] {1, 2, 3}, 3));
        // 0xFFFF + 0x0001 carries into the low word: 0x0001, complemented
        assertEquals((short) 0xFFFE, InetChecksum.checksum(new byte[] {(byte) 0xFF, (byte) 0xFF, 1, 0}, 4));
    }
}
