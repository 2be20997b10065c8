/*
 * Scans the local network for devices through a Connection from ConnectionFactory, whose results
 * arrive as messages on this scanner's Handler. LocalScannerHandlerCallback passes found devices
 * to the DeviceListener and the finish to the ScanCallback. Off Wi-Fi or Ethernet, no scan starts
 * and the finish is reported at once as failed.
 */
package com.galbemex.device;

import android.os.Handler;

import com.cm.base.log.Logger;
import com.galbemex.device.DeviceScanner;
import com.galbemex.device.ScanCallback;
import com.galbemex.history.Connection;
import com.galbemex.history.factory.ConnectionFactory;
import com.xxx.framework.network.NetWorkHelper;

public class LocalScanner implements DeviceScanner {
    private static final String tag = LocalScanner.class.getSimpleName();
    public Connection connection = null;
   DeviceListener deviceListener = null;
    ScanCallback scanListener = null;
    private final Handler handler;

    public LocalScanner(DeviceListener listener) {
      this.handler = new Handler(new LocalScannerHandlerCallback(this));
      this.deviceListener = listener;
   }

   public void startScan() {
      if(NetWorkHelper.getInstance().isWifiOrEthernet()) {
          // Any previous connection is closed before a new one replaces it.
          if (connection != null) {
              this.connection.close();
          }
          this.connection = ConnectionFactory.create(this.handler);
          connection.start();
          return;
      }
      // notifyFinish runs synchronously, before the log line, so the scan listener sees the
      // failure within this call.
      notifyFinish(false);
      Logger.info(tag, "not wifi or ethernet network, ignore scan");
   }

    final void notifyFinish(boolean result) {
      if(this.scanListener != null) {
          this.scanListener.onScanFinish(this, result);
      }
   }
}
