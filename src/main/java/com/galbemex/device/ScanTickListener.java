/*
 * Single-method callback that DeviceManager.refreshStatus invokes on each status refresh.
 */
package com.galbemex.device;

public interface ScanTickListener {
    void onTick();
}
