package com.galbemex.protocol.packetb;

import com.galbemex.protocol.LayoutPacket;

/**
 * Product 1000000003. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), speed mode (7: 1 auto, 2 sleep, 3 manual), child lock (9), manual speed (11: 1-3),
 * anion (13), PM2.5 (0x10001, 2 bytes), odour level (0x10002, 2 bytes), filter run hours (0x10005, 2 bytes),
 * filter life % (0x10006).
 */
public final class PacketB extends LayoutPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {13, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};

    @Override
    protected int[][] layout() {
        return LAYOUT;
    }

    @Override
    protected int levelBase() {
        return 0;
    }
}
