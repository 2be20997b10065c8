package com.xxx.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbemex.app.AppManager;

/**
 * Answers what network the phone is on, from the system's connectivity service.
 */
public final class NetWorkHelper {
    private static final NetWorkHelper INSTANCE = new NetWorkHelper();

    public static NetWorkHelper getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppManager.getInstance().context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isWifiOrEthernet() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
