/*
 * Holds one outgoing message for a bridge whose connection was just created. When that connection
 * reports success, it verifies the device's password and then sends the message, only if the
 * bridge still has a connection. On failure the message is dropped.
 */
package com.galbemex.device;

import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceStateListener;

final class BridgeConnectCallback implements DeviceStateListener {
BridgeConnectCallback(DeviceCommunicateBridge bridge, byte[] message) {
   this.bridge = bridge;
   this.data = message;
}

@Override
public final void onConnectFailed(AirDevice airDevice) {}

@Override
public final void onConnectSuccess(AirDevice airDevice) {
    if(this.bridge.connection != null) {
        this.bridge.connection.verifyPassword(this.bridge.device.getPassword());
        this.bridge.connection.send(data);
    }
}

final DeviceCommunicateBridge bridge;
final byte[] data;

}
