/*
 * Gets link-state changes for one device command.
 */
package com.galbemex.device;

/**
 * Told when a device's LAN link opens and closes.
 */
public interface DeviceCallback {
    void onConnected();

    void onDisconnected();
}
