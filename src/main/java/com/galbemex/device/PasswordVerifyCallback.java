/*
 * Verify callback that AutoStartManager attaches to an auto-started device. On success, it clears
 * the device's state listener and powers the device on unless it is a local device without a
 * password. It then formats a result message with the device name and disconnects the device.
 * Failure is only logged.
 */
package com.galbemex.device;

import android.content.res.Resources;

import com.galbemex.app.AppManager;
import com.cm.base.log.Logger;
import com.galbemex.device.VerifyCallback;
import com.galbemex.mmm.R;

final class PasswordVerifyCallback implements VerifyCallback {
   PasswordVerifyCallback(AutoStartManager manager, AirDeviceImpl device, String name) {
      this.manager = manager;
      this.device = device;
      this.name = name;
   }

   @Override
   public final void onVerifyFailed() {
      Logger.info("DMForAutoStart", "Verify local password failed!!");
   }

   @Override
   public final void onVerifySuccess() {
      this.device.setStateListener(null);
      int strId;
      if(this.device.isLocalDevice() && !this.device.hasPassword()) {
         strId = R.string.msg_wrong_device_password;
      } else {
         strId = R.string.msg_device_startup_success;
         this.device.setPower(1);
      }

      Resources res = AppManager.getInstance().context.getResources();
      String title = res.getString(R.string.app_name);
      String format = res.getString(strId);
      // The chosen string is a format with one slot, filled with the saved name or, when none was
      // saved, the MAC.
      String msg = String.format(format, this.name);
      this.device.onDisconnected();
   }

   final AutoStartManager manager;
   final AirDeviceImpl device;
   final String name;
}
