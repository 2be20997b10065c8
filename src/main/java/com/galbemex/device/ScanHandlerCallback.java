/*
 * Handles messages for the scanner's handler. Code 0 is consumed with no action. Code 1 must carry
 * a Boolean in obj, which goes to the scanner's callback, if set, as the all-finished flag. Other
 * codes return false so the handler may deal with them.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;

final class ScanHandlerCallback implements Handler.Callback {

    final LocalDeviceScanner scanner;

    ScanHandlerCallback(LocalDeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                return true;
            case 1:
                boolean allFinished = ((Boolean) msg.obj).booleanValue();
                if (scanner.callback != null) {
                    scanner.callback.onScanFinish(scanner, allFinished);
                }
                return true;
            default:
                return false;
        }
    }
}
