/*
 * Dialog button listener that finds the SSID for the given BSSID in the latest scan results and
 * builds a fresh ConnectTimeoutTask for it on the fragment. It arms the task, then asks
 * WifiManager to enable the saved network id and reconnect.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.velberia.airpurifier.view.DialogButtonListener;
import com.xxx.framework.network.NetWorkHelper;

/**
 * Switches the phone to the 2.4 GHz network the check found, and gives the switch five seconds
 * before it counts as failed.
 */
final class Reconnect5gListener implements DialogButtonListener {
    final CheckWifiFragment fragment;
    final int networkId;
    final String bssid;

    Reconnect5gListener(CheckWifiFragment fragment, int networkId, String bssid) {
        this.fragment = fragment;
        this.networkId = networkId;
        this.bssid = bssid;
    }

    @Override
    public void onClick() {
        WifiManager wifi = NetWorkHelper.getInstance().wifiManager;
        String ssid = null;
        // The match ignores case; if several results share the BSSID the last one wins, and if
        // none does, ssid stays null.
        for (ScanResult result : wifi.getScanResults()) {
            if (result.BSSID != null && result.BSSID.equalsIgnoreCase(bssid)) {
                ssid = result.SSID;
            }
        }
        fragment.showProcessDialog();
        // The new task replaces any earlier one on the fragment, and its ssid is what
        // ConnectRetryListener later matches saved networks against.
        fragment.timeoutTask = new ConnectTimeoutTask(fragment, ssid);
        fragment.timeoutTask.switching = true;
        fragment.handler.postDelayed(fragment.timeoutTask, fragment.timeoutTask.timeoutMillis);
        wifi.enableNetwork(networkId, true);
        wifi.reconnect();
    }
}
