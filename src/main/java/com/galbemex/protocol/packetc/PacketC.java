package com.galbemex.protocol.packetc;

import com.galbemex.device.AirDevice;
import com.galbemex.protocol.CommandPacket;

/**
 * Product 1000000002. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7), PM2.5 (0x10001, 2 bytes), filter run hours (0x10005, 2 bytes).
 */
public final class PacketC extends CommandPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {0x10001, 2}, {0x10005, 2}};

    @Override
    public void initFields() {
        clearFields(ALL_FIELDS);
        clearFields(LAYOUT);
    }

    @Override
    public void setData(byte[] status) {
        super.setData(status);
        readFields(LAYOUT, status);
    }

    /** The device's mode: 0 standby, 1 working, 2 offline. */
    @Override
    public int encodeTo(AirDevice device) {
        return device.getMode();
    }

    /** Analytics action for a fan level. */
    @Override
    public int lengthOf(int level) {
        return 40 + (level);
    }

    /** Analytics action for a work mode. */
    @Override
    public int commandCode(int mode) {
        return 60 + mode;
    }
}
