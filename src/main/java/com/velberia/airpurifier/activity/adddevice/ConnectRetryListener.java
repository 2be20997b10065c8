/*
 * On retry, posts to the Wi-Fi check fragment's handler a pass over the phone's saved networks.
 * For each network whose normalized SSID equals the task's, it shows progress, marks the task
 * switching, schedules the same timeout task again and asks WifiManager to enable that network and
 * reconnect.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velberia.airpurifier.view.DialogButtonListener;
import com.xxx.framework.network.NetWorkHelper;

/**
 * Tries the failed switch again. It starts once the failure dialog has closed, since closing it
 * ends the switch that failed.
 */
final class ConnectRetryListener implements DialogButtonListener {
    final ConnectTimeoutTask task;

    ConnectRetryListener(ConnectTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void onClick() {
        final CheckWifiFragment fragment = task.checkWifiFragment;
        // Posting defers the work until after this click returns.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                WifiManager wifi = NetWorkHelper.getInstance().wifiManager;
                for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
                    if (NetWorkHelper.getInstance().normalizeSsid(network.SSID).equals(task.ssid)) {
                        fragment.showProcessDialog();
                        task.switching = true;
                        // The timeout is armed before the switch starts, so a switch that never
                        // completes still reaches the task after timeoutMillis.
                        fragment.handler.postDelayed(task, task.timeoutMillis);
                        // Passing true for disableOthers turns the other saved networks off, so
                        // the phone joins this one.
                        wifi.enableNetwork(network.networkId, true);
                        wifi.reconnect();
                    }
                }
            }
        });
    }
}
