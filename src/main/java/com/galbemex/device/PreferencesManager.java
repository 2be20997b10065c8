/*
 * Hands out one cached DevicePreferences per MAC, creating it on first request. getPreferences is
 * static and reads the instance field, which must be assigned before the call. An empty MAC gives
 * null.
 */
package com.galbemex.device;

import android.content.Context;
import android.text.TextUtils;

import com.cm.collections.ButtonMap;

public final class PreferencesManager {

   Context context;
   private final String devicePrefix = "DEVICE_";
   private ButtonMap preferencesCache = new ButtonMap();
   public static PreferencesManager instance;

   public PreferencesManager(Context context) {
      this.context = context;
   }

   public static DevicePreferences getPreferences(String mac) {
	   PreferencesManager manager = instance;
	   DevicePreferences preferences;
		  if(TextUtils.isEmpty(mac)) {
			   preferences = null;
		  } else if(!manager.preferencesCache.containsKey(mac)) {
			   preferences = new DevicePreferences(manager, mac);
			   // Later calls with the same MAC return this cached object.
			   manager.preferencesCache.put(mac, preferences);
		  } else {
			   preferences = (DevicePreferences)manager.preferencesCache.get(mac);
		  }
	   return preferences;
   }
}
