/*
 * Three host callbacks: two pass a Bundle for moving forward or back, and onStepResumed takes
 * none.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/** The add-device host's side of an instruction step, which also tells when it shows again. */
public interface AddDeviceStepHandler {
    void onStepNext(Bundle data);

    void onStepBack(Bundle data);

    void onStepResumed();
}
