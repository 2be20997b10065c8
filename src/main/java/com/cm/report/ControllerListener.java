/*
 * Adapter registered with the report SDK's checker. When a check is due, it passes the SDK's
 * callback on to the controller.
 */
package com.cm.report;

import com.cm.kinfoc.control.CheckListener;
import com.cm.kinfoc.control.ControllerCallback;

/**
 * Runs the report-availability check when the report SDK's executor asks for it.
 */
final class ControllerListener implements CheckListener {
    final InfocReportController controller;

    ControllerListener(InfocReportController controller) {
        this.controller = controller;
    }

    @Override
    public void onCheck(ControllerCallback callback) {
        // The static fetch gets the callback, so the availability answer goes straight back to the
        // SDK through it.
        InfocReportController.fetchReportAvailable(callback);
    }
}
