/*
 * Stand-in for the TCL device SDK (com.tcl.*): one scan. It runs on the caller's thread and hands
 * the devices found to the callback on the main thread, as the app's callback expects.
 */
package com.tcl.sdk.client;

import android.os.Handler;
import android.os.Looper;

import com.tcl.c.a.a_2;
import com.tcl.c.a.b;

import java.util.ArrayList;

public final class TclScanTask implements Runnable {
    private final TclClient client;
    private final String mode;
    private final b callback;

    public TclScanTask(TclClient client, String mode, b callback) {
        this.client = client;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ArrayList<a_2> devices = client.scan();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(devices);
            }
        });
    }
}
