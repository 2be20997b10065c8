/*
 * Click listener that reports failure to the host with a null Bundle; with no listener set, the
 * tap does nothing.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

/** "Can't scan?": the add-device host goes on without a code, the way a failed code does. */
final class ScanFailedClickListener implements View.OnClickListener {
    final MatchDeviceQrFragment fragment;

    ScanFailedClickListener(MatchDeviceQrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onFail(null);
        }
    }
}
