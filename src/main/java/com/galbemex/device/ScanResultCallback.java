/*
 * Receives a list of scan results, builds a locally connected device for each entry whose e is not
 * null, and hands each one to the scanner's listener before reporting that the scan finished.
 * Every device gets product ID 2000001000, an empty key and type "00".
 */
package com.galbemex.device;

import android.os.SystemClock;
import android.util.Log;

import com.galbemex.history.DeviceHistory;

import java.util.ArrayList;

final class ScanResultCallback implements com.tcl.c.a.b {
    final LocalDeviceScanner scanner;

    ScanResultCallback(LocalDeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void a(ArrayList list) {
        // The flag is set before any entry is processed, even for an empty list.
        scanner.scanFinished = true;
        Log.d("TCLLocalScanBridge", "deviceNum:" + list.size());

        for (com.tcl.c.a.a_2 info : (ArrayList<com.tcl.c.a.a_2>) list) {
            final AirDeviceImpl device;
            if (info.e == null) {
                // An entry without a MAC is skipped; the rest are still listed.
                continue;
            }
            String mac = info.e.replace(":", "");
            final String name;
            // When e has at least 17 characters, the name gets an underscore and the last four
            // characters of e with its colons removed; shorter values use g unchanged.
            if (info.e.length() >= 17) {
                name = info.g + ("_" + mac.substring(mac.length() - 4, mac.length()));
                device = new AirDeviceImpl(name, info.i, info.e, new byte[0], "00", 0L, 0L, 2000001000);
            } else {
                name = info.g;
                device = new AirDeviceImpl(name, info.i, info.e, new byte[0], "00", 0L, 0l, 2000001000);
            }
            // Bridges are created and the type set to local before the listener sees the device.
            device.initHandlers();
            device.setConnectType(AirDevice.CONNECT_LOCAL);
            device.history = new DeviceHistory();

            // Forces the device online with a fresh timestamp, overriding the constructor's check.
            device.isOffline = false;
            device.lastUpdateTime = SystemClock.elapsedRealtime();
            scanner.listener.addDevice(device);
        }
        // The finish callback reports true here, after every entry has been handed on.
        if (scanner.callback != null) {
            scanner.callback.onScanFinish(scanner, true);
        }
    }
}
