package com.galbemex.device;

import com.galbemex.device.AirDevice;

public interface DeviceListener {
    void onDeviceFound(AirDevice device);

    /**
     * The scanners hand each device they find to this, to enter the registry.
     */
    void addDevice(AirDevice device);
}
