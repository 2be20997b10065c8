package com.galbemex.device;

import android.os.Message;

/**
 * Ends a TCL scan that has not answered within TIMEOUT_MS, as a failed scan, so that the rescan
 * still finishes.
 */
final class TclScanRunnable implements Runnable {
    static final long TIMEOUT_MS = 10000L;
    final LocalDeviceScanner scanner;

    TclScanRunnable(LocalDeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(TIMEOUT_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (!scanner.scanFinished) {
            scanner.scanFinished = true;
            Message message = scanner.handler.obtainMessage(1, Boolean.FALSE);
            scanner.handler.sendMessage(message);
        }
    }
}
