/*
 * Logs, under the "DMForAutoStart" tag, whether a connection attempt to an auto-started device
 * succeeded or failed. It keeps the manager that created it and takes no other action on either
 * result.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceStateListener;

final class AutoStartConnectListener implements DeviceStateListener {
AutoStartConnectListener(AutoStartManager manager) {
   this.autoStartManager = manager;
}

@Override
public final void onConnectFailed(AirDevice device) {
   Logger.info("DMForAutoStart", device.getMac() + " Connect Failed, errorCode: " + 0);
}

@Override
public final void onConnectSuccess(AirDevice device) {
   Logger.info("DMForAutoStart", device.getMac() + " Connect Success!!!");
}


final AutoStartManager autoStartManager;
}
