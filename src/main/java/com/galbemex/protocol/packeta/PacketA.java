package com.galbemex.protocol.packeta;

import com.galbemex.protocol.LayoutPacket;

/**
 * Product 1000000001. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7: 1 auto, 2 night, 3 fast, 4 standard), child lock (9), PM2.5 (0x10001, 2 bytes),
 * odour level (0x10002, 2 bytes), filter run hours (0x10005, 2 bytes), filter life % (0x10006).
 */
public final class PacketA extends LayoutPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {9, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};

    @Override
    protected int[][] layout() {
        return LAYOUT;
    }

    @Override
    protected int levelBase() {
        return 0;
    }
}
