/*
 * Gets each device as it is found, then one end-of-scan call per source.
 */
package com.galbemex.device;

public interface ScanCallback {
    void onDeviceFound(AirDevice device);

    void onScanFinish(DeviceScanner scanner, boolean success);
}
