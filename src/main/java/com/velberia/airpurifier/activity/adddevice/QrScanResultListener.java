/*
 * Scan callback that forwards each result to the fragment, and drops it once the fragment has
 * detached and its activity is null.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.cmcm.smart.sdk.qrcode.ScanResultListener;
import com.scan.decode.core.result.ScanResult;

/** Hands each decoded code to the QR screen's check. */
final class QrScanResultListener implements ScanResultListener {
    final MatchDeviceQrFragment fragment;

    QrScanResultListener(MatchDeviceQrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScanResult(ScanResult result) {
        if (fragment.activity != null) {
            fragment.handleScanResult(result);
        }
    }
}
