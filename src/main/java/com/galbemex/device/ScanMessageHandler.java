/*
 * Runs on the bridge's Handler thread and turns its two message kinds into callbacks. what 0
 * carries a ScanDevice, which becomes a server-connected AirDeviceImpl handed to the device
 * listener and the scan callback. what 1 carries a Boolean success flag, which is reported through
 * onScanFinish. Both cases read the bridge's listener fields when the message is delivered.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.history.ScanDevice;

final class ScanMessageHandler
        implements Handler.Callback {

    final ServerScanBridge bridge;

    ScanMessageHandler(ServerScanBridge servicebridge) {
        bridge = servicebridge;

    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            default:
                // Returning false lets the Handler's own handleMessage process any other code.
                return false;

            case 0:
                ScanDevice scandevice = (ScanDevice) message.obj;
                AirDeviceImpl airdeviceimpl = new AirDeviceImpl(scandevice.name, scandevice
                        .address, scandevice.deviceId, scandevice.key, scandevice.typeInfo,
                        scandevice.serverTime, scandevice.reportTime, scandevice.productId);


                airdeviceimpl.initHandlers();
                airdeviceimpl.setConnectType(AirDevice.CONNECT_SERVER);
                airdeviceimpl.history = scandevice.history;
                airdeviceimpl.setPassword(scandevice.password);
                airdeviceimpl.setProductId(scandevice.productId);
                // A zero last-on time is skipped, leaving whatever the constructor set.
                if (scandevice.lastOnTime != 0L)
                    airdeviceimpl.setLastOnTime(scandevice.lastOnTime);
                airdeviceimpl.mode = scandevice.mode;
                airdeviceimpl.filterType = scandevice.filterType;
                airdeviceimpl.level = scandevice.level;

                boolean isOffLine = false;

                // offline when the last report lags the server time by more than the product's threshold
                if ((airdeviceimpl.getProductId() == 2000000001 || airdeviceimpl.getProductId() == 2000000002)) {
                    // Example: serverTime 10000 and reportTime 9800 give a lag of 200, which is
                    // online for these two products but offline for the others; a reportTime of 0,
                    // which the bridge sets when online_flag is not 1, makes the lag equal to
                    // serverTime.
                    isOffLine = (scandevice.serverTime - scandevice.reportTime) > 1500L;
                } else {
                    isOffLine = (scandevice.serverTime - scandevice.reportTime) > 150L;
                }
                airdeviceimpl.isOffline=isOffLine;
                if (isOffLine) {
                    Logger.i("ServerScanBridge", "the device is offline(remote), serverTime: %s, reportTime: %s", scandevice.serverTime, scandevice.reportTime);
                    // The same status data is delivered either way, and only the flag differs.
                    airdeviceimpl.onDataReceived(scandevice.data, true);
                } else {
                    airdeviceimpl.onDataReceived(scandevice.data,false);
                }
                // The listener receives the device before the scan callback does, and either one
                // is skipped when null.
                if (bridge.deviceListener != null)
                    bridge.deviceListener.addDevice(airdeviceimpl);
                if (bridge.scanCallback != null)
                    bridge.scanCallback.onDeviceFound(airdeviceimpl);
                return true;

            case 1:
                boolean flag = ((Boolean) message.obj).booleanValue();
                if (bridge.scanCallback != null)
                    bridge.scanCallback.onScanFinish(bridge, flag);
                return true;
        }
    }
}
