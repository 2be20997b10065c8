package com.velberia.airpurifier;

import android.app.Application;

import com.galbemex.app.AppManager;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.PreferencesManager;

public class AirPurifierApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppManager manager = AppManager.getInstance();
        manager.app = this;
        manager.context = this;
        AppPrefs.init(this);
        PreferencesManager.instance = new PreferencesManager(this);
    }
}
