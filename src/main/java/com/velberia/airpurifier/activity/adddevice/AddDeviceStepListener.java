/*
 * Unlike AddDeviceStepHandler, this adds a failure path and has no resume callback.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/** The add-device host's side of a step: go on, go back, or the step failed. */
public interface AddDeviceStepListener {
    void onNext(Bundle data);

    void onBack(Bundle data);

    void onFail(Bundle data);
}
