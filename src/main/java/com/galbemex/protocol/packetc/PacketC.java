package com.galbemex.protocol.packetc;

import com.galbemex.protocol.LayoutPacket;

/**
 * Product 1000000002. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7), PM2.5 (0x10001, 2 bytes), filter run hours (0x10005, 2 bytes).
 */
public final class PacketC extends LayoutPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {0x10001, 2}, {0x10005, 2}};

    @Override
    protected int[][] layout() {
        return LAYOUT;
    }

    @Override
    protected int levelBase() {
        return 0;
    }
}
