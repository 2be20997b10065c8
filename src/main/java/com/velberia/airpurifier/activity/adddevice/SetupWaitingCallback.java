/*
 * Three outcome callbacks, plus onProgress, which takes a plain int rather than a Bundle.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/** How the wait for a device in setup ends; every Bundle holds "timeOffset" (ms). */
public interface SetupWaitingCallback {
    void onSuccess(Bundle data);

    void onFailure(Bundle data);

    void onCancel(Bundle data);

    void onProgress(int progress);
}
