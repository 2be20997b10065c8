/*
 * Callbacks from NetWorkHelper on each connectivity broadcast. The Wi-Fi ones fire only when the
 * Wi-Fi state flips.
 */
package com.xxx.framework.network;

public interface NetworkStateListener {
    /** networkType: a ConnectivityManager.TYPE_* value, or -1 when there is no network. */
    void onNetworkChanged(int networkType);

    void onWifiConnected();

    void onWifiDisconnected();
}
