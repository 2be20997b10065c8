package com.velberia.airpurifier;

import android.app.Application;

import com.galbemex.app.AppManager;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class AirPurifierApp extends Application {
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    /** The app's in-memory cache, kept while the process lives. */
    public static Object getCache(String key) {
        synchronized (CACHE) {
            return CACHE.get(key);
        }
    }

    public static void putCache(String key, Object value) {
        synchronized (CACHE) {
            CACHE.put(key, value);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager manager = AppManager.getInstance();
        manager.app = this;
        manager.context = this;
        AppPrefs.init(this);
        PreferencesManager.instance = new PreferencesManager(this);
        manager.deviceManager = DeviceManager.getInstance();
    }
}
