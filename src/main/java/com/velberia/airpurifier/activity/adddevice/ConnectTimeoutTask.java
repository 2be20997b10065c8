/*
 * Runnable that, if run while a Wi-Fi switch is still pending, closes the fragment's progress
 * dialog and shows a connection-failed dialog with retry and cancel actions.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.mmm.R;
import com.cm.base.log.Logger;

/**
 * While switching is true a network switch is in progress, and updateWifiState ignores network
 * events.
 */
final class ConnectTimeoutTask implements Runnable {
    final CheckWifiFragment checkWifiFragment;
    final long timeoutMillis;
    /**
     * Cleared by updateWifiState once the target SSID is joined, and by onDestroyView; either one
     * turns run into a no-op.
     */
    boolean switching;
    final String ssid;
    public ConnectTimeoutTask(CheckWifiFragment checkWifiFragment, String ssid) {
        this.checkWifiFragment = checkWifiFragment;
        timeoutMillis = 5000L;
        this.ssid = ssid;
    }
    @Override
    public final void run() {
        // Reads the fragment's fields directly, with the same dismiss guard as onDestroyView; the
        // retry and cancel listeners both receive this task.
        if (switching) {
            Logger.debug(checkWifiFragment.getClass(), "dev closeProcessDialog");
            if (checkWifiFragment.processDialog != null && checkWifiFragment.processDialog.isShowing()
                    && checkWifiFragment.activity != null && !checkWifiFragment.activity.isFinishing()) {
                try {
                    checkWifiFragment.processDialog.dismiss();
                } catch (Exception ex) {
                    checkWifiFragment.processDialog = null;
                }
            }
            String title = checkWifiFragment.getString(R.string.dialog_connect_failed_title);
            String message = checkWifiFragment.getString(R.string.dialog_connect_failed_content);
            String positive = checkWifiFragment.getString(R.string.dialog_connect_failed_btn);
            checkWifiFragment.showDialog(title, message, positive, new ConnectRetryListener(this), new ConnectCancelListener(this));
        }
    }
}
