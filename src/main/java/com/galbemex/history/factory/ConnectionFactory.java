package com.galbemex.history.factory;

import android.os.Handler;

import com.galbemex.device.AirDevice;
import com.galbemex.history.Connection;
import com.galbemex.history.local.LocalConnection;
import com.galbemex.history.local.LocalDiscovery;

public final class ConnectionFactory {
    /** A discovery of the purifiers on the LAN. */
    public static Connection create(Handler handler) {
        return new LocalDiscovery(handler);
    }

    /** The LAN link to one purifier. */
    public static Connection create(Handler handler, AirDevice device) {
        return new LocalConnection(handler, device);
    }
}
