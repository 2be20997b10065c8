/*
 * Stand-in for the QR scanner SDK (com.cmcm.smart.sdk.qrcode): told of each code decoded, on the
 * main thread.
 */
package com.cmcm.smart.sdk.qrcode;

import com.scan.decode.core.result.ScanResult;

public interface ScanResultListener {
    void onScanResult(ScanResult result);
}
