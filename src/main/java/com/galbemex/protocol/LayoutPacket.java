package com.galbemex.protocol;

import com.galbemex.device.AirDevice;

/**
 * A product's packet whose status bytes are the fields of layout(), in order, big-endian. The
 * analytics actions count fan levels from levelBase().
 */
public abstract class LayoutPacket extends CommandPacket {
    /** The status fields as {property id, size in bytes}. */
    protected abstract int[][] layout();

    /** The product's lowest fan level. */
    protected abstract int levelBase();

    @Override
    public final void initFields() {
        clearFields(ALL_FIELDS);
        clearFields(layout());
    }

    @Override
    public final void setData(byte[] status) {
        super.setData(status);
        readFields(layout(), status);
    }

    /** The device's mode: 0 standby, 1 working, 2 offline. */
    @Override
    public final int modeOf(AirDevice device) {
        return device.getMode();
    }

    /** Analytics action for a fan level. */
    @Override
    public final int fanLevelAction(int level) {
        return 40 + (level - levelBase());
    }

    /** Analytics action for a work mode. */
    @Override
    public final int workModeAction(int mode) {
        return 60 + mode;
    }
}
