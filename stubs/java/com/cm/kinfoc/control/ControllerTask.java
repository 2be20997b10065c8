/*
 * Stand-in for the report SDK (com.cm.kinfoc.control): one availability check, run by the
 * executor of the controller it belongs to, which hands it that executor's listener.
 */
package com.cm.kinfoc.control;

public final class ControllerTask implements Runnable {
    final InfocController controller;
    final ControllerCallback callback;
    CheckListener listener;

    public ControllerTask(InfocController controller, ControllerCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        listener.onCheck(callback);
    }
}
