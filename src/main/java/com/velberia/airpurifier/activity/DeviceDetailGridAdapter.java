/*
 * Hands ReadingGridAdapter the reading keys 3, 4 and 5 with the label at the same index. device()
 * reads the screen's device field on every call, so a replaced device is seen.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.mmm.R;

/** The Healthlead readings: PM2.5, filter hours, formaldehyde. */
final class DeviceDetailGridAdapter extends ReadingGridAdapter {
    private final ActivityDeviceDetail_Healthlead activity;

    DeviceDetailGridAdapter(Context context, ActivityDeviceDetail_Healthlead activity) {
        super(context, new int[] {3, 4, 5}, new int[] {R.string.reading_pm25, R.string.reading_run_hours, R.string.reading_formaldehyde});
        this.activity = activity;
    }

    @Override
    AirDeviceImpl device() {
        return activity.device;
    }
}
