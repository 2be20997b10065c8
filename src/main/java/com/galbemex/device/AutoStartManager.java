/*
 * Singleton that owns a LocalScanner and receives that scanner's callbacks. For each device found,
 * it reads the encrypted password stored under "EncryptPassword" plus the MAC and sets the
 * decrypted value on the device. Only when the MAC is in the "ai_switch" set does it attach a
 * connect-logging listener and a PasswordVerifyCallback, and a device in mode 0 is then told it is
 * connected. A finished scan is only logged.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceScanner;
import com.galbemex.device.ScanCallback;

public final class AutoStartManager implements ScanCallback {
   private static AutoStartManager instance = null;
   public LocalScanner localScanner = null;

   private AutoStartManager() {
      // A null device listener means found devices are not added to any device list; they reach
      // only onDeviceFound here.
      this.localScanner = new LocalScanner(null);
      this.localScanner.scanListener = this;
   }

   public static synchronized AutoStartManager getInstance() {
      if(instance == null) {
         instance = new AutoStartManager();
      }
      return instance;
   }

   @Override
   public final void onDeviceFound(AirDevice device) {
	   Logger.debug("DMForAutoStart", "find one device in local, deviceId: %s", device.getMac());
	   AirDeviceImpl d = (AirDeviceImpl)device;
	   AppPrefs pref = AppPrefs.getInstance();
	   String encryptPwd = pref.getString("EncryptPassword" + d.getMac(), null);
	   // A missing or empty stored string leaves the device with a null password instead of
	   // decrypting.
	   String pwd = encryptPwd != null && encryptPwd.length() != 0?AppPrefs.decrypt(encryptPwd):null;
	   d.setPassword(pwd);
	   if(!pref.getStringSet("ai_switch").contains(d.getMac())) {
		   Logger.debug("DMForAutoStart", "the device (%s) not in the auto start list", d.getMac());
	   } else {
		   Logger.debug("DMForAutoStart", "start to connect " + d.getMac());
		   // The name saved under the MAC, or the MAC itself, names the device in the message.
		   String name = pref.getString(d.getMac(), d.getMac());
		   d.setStateListener(new AutoStartConnectListener(this));
		   d.verifyCallback = new PasswordVerifyCallback(this, d, name);
		   // Only a device in mode 0 is told it is connected here; other devices get the listener
		   // and verify callback but no call.
		   if(d.getMode() == 0) {
			   d.onConnected();
		   }
	   }
   }

   @Override
   public final void onScanFinish(DeviceScanner deviceScanner, boolean status) {
      Logger.info("DMForAutoStart", "OnScanFinish, success: %s", status);
   }
}
