/*
 * Timeout guard for the TCL scan, meant to run on its own thread. It shares the scanner's
 * scanFinished flag and handler with the normal scan result path.
 */
package com.galbemex.device;

import android.os.Message;

/**
 * Ends a TCL scan that has not answered within TIMEOUT_MS, as a failed scan, so that the rescan
 * still finishes. It watches the scan that starts with it; a later rescan's watchdog takes over.
 */
final class TclScanRunnable implements Runnable {
    static final long TIMEOUT_MS = 10000L;
    private static volatile TclScanRunnable latest;
    final LocalDeviceScanner scanner;

    TclScanRunnable(LocalDeviceScanner scanner) {
        this.scanner = scanner;
        // Resets the flag and claims the latest slot before the thread starts. A newer watchdog
        // replaces this one, which then stays silent.
        scanner.scanFinished = false;
        latest = this;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(TIMEOUT_MS);
        } catch (InterruptedException e) {
            // An interrupt means the scan is no longer watched, so nothing is reported.
            return;
        }
        // The report is skipped if a newer scan started or the scan already finished. Setting the
        // flag first stops a second finish.
        if (latest == this && !scanner.scanFinished) {
            scanner.scanFinished = true;
            // what 1 with obj FALSE is the same message as a failed scan finish.
            Message message = scanner.handler.obtainMessage(1, Boolean.FALSE);
            scanner.handler.sendMessage(message);
        }
    }
}
