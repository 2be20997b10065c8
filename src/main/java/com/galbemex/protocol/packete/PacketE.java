package com.galbemex.protocol.packete;

import com.galbemex.protocol.LayoutPacket;

/**
 * Product 2000001000. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7: 10 manual, 11 auto), child lock (9), manual speed (11: 1-4),
 * humidifier (20: 50 off, 51 on), PM2.5 (0x10001, 2 bytes), filter run hours (0x10005, 2 bytes),
 * temperature (0x10008, 2 bytes, so a Short here), humidity % (0x10009), water tank empty (0x10016: 1).
 */
public final class PacketE extends LayoutPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {20, 1}, {0x10001, 2}, {0x10005, 2}, {0x10008, 2}, {0x10009, 1}, {0x10016, 1}};

    @Override
    protected int[][] layout() {
        return LAYOUT;
    }

    @Override
    protected int levelBase() {
        return 10;
    }
}
