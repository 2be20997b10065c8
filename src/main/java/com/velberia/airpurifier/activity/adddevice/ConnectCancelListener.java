/*
 * Dismiss listener that clears the timeout task's switching flag whenever the failure dialog
 * closes, whatever closed it.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.DialogInterface;

/** The failure dialog closed: the switch is over, so the check follows the network again. */
final class ConnectCancelListener implements DialogInterface.OnDismissListener {
    final ConnectTimeoutTask task;

    ConnectCancelListener(ConnectTimeoutTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.switching = false;
    }
}
