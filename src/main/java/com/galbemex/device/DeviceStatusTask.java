/*
 * Timer job, scheduled by DeviceManager after one second and then every five seconds. It marks a
 * device offline when its lastUpdateTime is too old and back online once it is fresh again. Each
 * change of the offline flag dispatches a type 3 message with the device MAC.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.SystemClock;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.util.Iterator;
import java.util.TimerTask;

final class DeviceStatusTask extends TimerTask {

   private static void sendStatusMessage(String deviceId) {
      Bundle localData = new Bundle();
      localData.putString("did", deviceId);
      ServiceMessage message = new ServiceMessage(3, "DMTimer", localData);
      MessageDispatcher.dispatch(AppManager.getInstance().context, message);
   }

   @Override
   public final void run() {
      // getDevices returns a new list, so the loop walks a snapshot without holding devicesLock.
      Iterator iterator = DeviceManager.getDevices().iterator();

      while(iterator.hasNext()) {
         AirDevice device = (AirDevice)iterator.next();
         if(device != null) {
            String mac = device.getMac();
            long lastUpdateTime = device.lastUpdateTime;
            // Product ids 2000000001 and 2000000002 get 1,500,000 ms; all others get 150,000 ms.
            // Example: a device last updated 200,000 ms ago goes offline for other products but
            // not for those two.
            long timeout = device.getProductId()!=2000000001 && device.getProductId()!=2000000002 ? 150000L : 1500000L;
            // lastUpdateTime must be on the elapsedRealtime clock for this difference to be
            // meaningful.
            if(SystemClock.elapsedRealtime() - lastUpdateTime > timeout) {
               Logger.info("DeviceManager", "[%s] status not changed for a long time, change status now...", mac);
               if(device.isLocal() && device.isRemote()) {
                  device.setState(1);
               }

               // The flag and the message change only on a transition, so a device that stays
               // stale produces no repeated messages.
               if(!device.isOffline()) {
                  device.setOffline(true);
                  sendStatusMessage(mac);
               }
            } else if(device.isOffline()) {
               device.setOffline(false);
               sendStatusMessage(mac);
            }
         }
      }
   }
}
