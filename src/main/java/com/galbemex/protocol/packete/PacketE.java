package com.galbemex.protocol.packete;

import com.galbemex.device.AirDevice;
import com.galbemex.protocol.CommandPacket;

/**
 * Product 2000001000. Status bytes, in this order, one byte each unless noted, big-endian:
 * power (6), fan level (7: 10 manual, 11 auto), child lock (9), manual speed (11: 1-4),
 * humidifier (20: 50 off, 51 on), PM2.5 (0x10001, 2 bytes), filter run hours (0x10005, 2 bytes),
 * temperature (0x10008, 2 bytes, so a Short here), humidity % (0x10009), water tank empty (0x10016: 1).
 */
public final class PacketE extends CommandPacket {
    private static final int[][] LAYOUT = {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {20, 1}, {0x10001, 2}, {0x10005, 2}, {0x10008, 2}, {0x10009, 1}, {0x10016, 1}};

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
        return 40 + (level - 10);
    }

    /** Analytics action for a work mode. */
    @Override
    public int commandCode(int mode) {
        return 60 + mode;
    }
}
