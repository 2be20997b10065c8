package com.galbemex.device;

import com.galbemex.device.AirDevice;

public interface DeviceListener {
    /**
     * ScanResultCallback calls this once per scanned device before it reports the scan finished.
     */
    void onDeviceFound(AirDevice device);
}
