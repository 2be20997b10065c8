/*
 * Runnable that turns decoding back on if the fragment still has its scanner, and does nothing if
 * it has none.
 */
package com.velberia.airpurifier.activity.adddevice;

/** Lets the QR scanner decode again after a rejected code. */
final class RestartScannerTask implements Runnable {
    final MatchDeviceQrFragment fragment;

    RestartScannerTask(MatchDeviceQrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.scanner != null) {
            fragment.scanner.setScanEnabled(true);
        }
    }
}
