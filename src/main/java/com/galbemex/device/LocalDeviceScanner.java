/*
 * Registers itself with the shared cloud model when constructed, and keeps the listener that
 * receives found devices; ScanResultCallback and ScanHandlerCallback use its package fields to
 * report results and scan completion.
 */
package com.galbemex.device;

import android.os.Handler;

import com.galbemex.device.DeviceScanner;
import com.galbemex.device.ScanCallback;

import java.util.Observable;
import java.util.Observer;

public final class LocalDeviceScanner implements DeviceScanner, Observer {
    DeviceListener listener = null;
    ScanCallback callback = null;
    volatile boolean scanFinished = false;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the scanner must be built on
     * a thread that has one.
     */
    final Handler handler = new Handler(new ScanHandlerCallback(this));

    public LocalDeviceScanner(DeviceListener l) {
        this.listener = l;
        CloudDeviceModel.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
