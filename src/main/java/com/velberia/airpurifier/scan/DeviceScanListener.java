package com.velberia.airpurifier.scan;

import com.galbemex.history.ScanDevice;

/** What a setup scan reports, on the main thread. */
public interface DeviceScanListener {
    void onDeviceFound(ScanDevice device);

    void onScanError(int errorCode);

    void onScanTimeout();

    /** 1: the purifier took the Wi-Fi credentials and is joining the network. */
    void onProgress(int progress);
}
