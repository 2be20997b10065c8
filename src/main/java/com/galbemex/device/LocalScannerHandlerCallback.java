/*
 * Handles the local scanner's connection messages. Code 0 carries one scanned device, and code 1
 * marks the scan finished with success; other codes are left unhandled.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;

import com.galbemex.history.ScanDevice;

final class LocalScannerHandlerCallback implements Handler.Callback {
   @Override
   public final boolean handleMessage(Message msg) {
      switch(msg.what) {
      case 0:
         ScanDevice dev = (ScanDevice)msg.obj;
         // A new AirDeviceImpl is built from the scan record with both timestamps 0. It is marked
         // as a local-connection device in state 1 and given the scanned data before any listener
         // sees it.
         AirDeviceImpl device = new AirDeviceImpl(dev.name, dev.address, dev.mac, dev.key, dev.version, 0L, 0L, dev.productId);
         device.initHandlers();
         device.setState(1);
         device.setConnectType(AirDevice.CONNECT_LOCAL);
         device.setNameAndSync(dev.name);
         device.onDataReceived(dev.data, false);
         // The device list is updated before the scan listener hears of the device, and each step
         // is skipped when its listener is null.
         if(scanner.deviceListener != null) {
            scanner.deviceListener.addDevice(device);
         }

         if(scanner.scanListener != null) {
            scanner.scanListener.onDeviceFound(device);
         }

         return true;
      case 1:
         scanner.notifyFinish(true);
         return true;
      default:
         return false;
      }


   }

   LocalScannerHandlerCallback(LocalScanner localScanner) {
      this.scanner = localScanner;
   }

   final LocalScanner scanner;
}
