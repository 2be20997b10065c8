/*
 * Each call to getInstance builds a new helper around the app context. The helper reads the active
 * network from the connectivity service and Wi-Fi details from the Wi-Fi service. Listeners and
 * the last known Wi-Fi state are static, so every helper shares them. The first addListener for a
 * context registers a receiver for connectivity broadcasts. Each broadcast then builds a fresh
 * helper, which tells every listener the network type and whether Wi-Fi has just come up or gone
 * down.
 */
package com.xxx.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galbemex.app.AppManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers what network the phone is on, from the system's connectivity and Wi-Fi services, and
 * tells its listeners when that changes.
 */
public final class NetWorkHelper {
    private final Context context;
    public final WifiManager wifiManager;
    /**
     * Static, so a listener added through one helper is notified by the helper that the receiver
     * creates later.
     */
    private static final List<NetworkStateListener> LISTENERS = new CopyOnWriteArrayList<NetworkStateListener>();
    /**
     * The context a receiver has been registered on. It is compared by identity, so each context
     * registers one receiver.
     */
    private static Context watched;
    /**
     * Wi-Fi state at the last notification, used to report only changes. Example: if it is false
     * and a broadcast finds Wi-Fi up, onWifiConnected fires once; a later broadcast still on Wi-Fi
     * fires neither Wi-Fi callback.
     */
    private static boolean wifiWasConnected;

    private NetWorkHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The helper of the running app. */
    public static NetWorkHelper getInstance() {
        return new NetWorkHelper(AppManager.getInstance().context);
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service or an active network is missing. The is* checks treat null as not
        // connected.
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiOrEthernet() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The SSID without its quotes, or null when not on Wi-Fi. */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // The platform's unknown-SSID placeholder is turned into null here, like the other
        // not-on-Wi-Fi cases.
        if (!isWifiConnected() || info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        return normalizeSsid(info.getSSID());
    }

    public String normalizeSsid(String ssid) {
        // Strips one pair of surrounding double quotes, so "\"ab\"" becomes ab. Null, a lone quote
        // character, or a value without both quotes comes back unchanged.
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The scan result of the network the phone is connected to, or null. */
    public ScanResult getCurrentScanResult() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (!isWifiConnected() || info == null) {
            return null;
        }
        String ssid = getCurrentSsid();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Matches by BSSID, ignoring case, when the connection has one. Otherwise it matches
            // by the unquoted SSID. The first match in the scan list wins.
            if (info.getBSSID() != null && info.getBSSID().equalsIgnoreCase(result.BSSID)
                    || info.getBSSID() == null && result.SSID.equals(ssid)) {
                return result;
            }
        }
        return null;
    }

    /** The listener hears of each connectivity change of the app's context from now on. */
    public void addListener(NetworkStateListener listener) {
        // Added on every call, so a listener added twice is notified twice.
        LISTENERS.add(listener);
        // Locked on the class because watched and wifiWasConnected are static and helpers are
        // created freely.
        synchronized (NetWorkHelper.class) {
            if (watched != context) {
                watched = context;
                // Seeds the change tracking at registration, so the first broadcast compares
                // against the state at this moment.
                wifiWasConnected = isWifiConnected();
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        getInstance().notifyListeners();
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void removeListener(NetworkStateListener listener) {
        LISTENERS.remove(listener);
    }

    private void notifyListeners() {
        NetworkInfo info = activeNetwork();
        boolean wifi = isWifiConnected();
        for (NetworkStateListener listener : LISTENERS) {
            // -1 when nothing is connected, as NetworkStateListener documents.
            listener.onNetworkChanged(info != null && info.isConnected() ? info.getType() : -1);
            if (wifi && !wifiWasConnected) {
                listener.onWifiConnected();
            } else if (!wifi && wifiWasConnected) {
                listener.onWifiDisconnected();
            }
        }
        // Updated only after the loop, so every listener sees the same change.
        wifiWasConnected = wifi;
    }
}
