/*
 * Told whether connecting to a device worked.
 */
package com.galbemex.device;

public interface DeviceStateListener {
    void onConnectSuccess(AirDevice device);

    void onConnectFailed(AirDevice device);
}
