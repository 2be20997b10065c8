/*
 * Eager process-wide singleton holding shared references.
 */
package com.galbemex.app;

import android.content.Context;

import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.xxx.framework.message.MessageDispatcher;

/**
 * The app's shared objects; AirPurifierApp fills it in when the process starts.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * These fields are null until startup sets them. Code running before that point sees null.
     */
    public Context context;
    public AirPurifierApp app;
    public DeviceManager deviceManager;
    /**
     * Taken once when the class loads.
     */
    public final MessageDispatcher dispatcher = MessageDispatcher.getInstance();

    public static AppManager getInstance() {
        return INSTANCE;
    }
}
