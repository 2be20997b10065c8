package com.galbemex.protocol.packetd;

import com.galbemex.protocol.LayoutPacket;

/**
 * Product 2000000001 and 2000000002. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7: 80 sleep, 81-83 manual, 84 fast, 85 auto), child lock (9), anion (13),
 * PM2.5 (0x10001, 2 bytes), formaldehyde in hundredths (0x10002, 2 bytes), filter run hours (0x10005, 2 bytes),
 * filter life % (0x10006).
 */
public final class PacketD extends LayoutPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {9, 1}, {13, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};

    @Override
    protected int[][] layout() {
        return LAYOUT;
    }

    @Override
    protected int levelBase() {
        return 80;
    }
}
