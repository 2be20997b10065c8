/*
 * Hands ReadingGridAdapter the reading keys 1, 2 and 3 with the label at the same index, so key 3
 * is PM2.5 here as well. The device is read from the screen on each call.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.mmm.R;

/** The TCL readings: temperature, humidity, PM2.5. */
final class FeatureGridAdapter extends ReadingGridAdapter {
    private final ActivityDeviceDetail_TCL activity;

    FeatureGridAdapter(Context context, ActivityDeviceDetail_TCL activity) {
        super(context, new int[] {1, 2, 3}, new int[] {R.string.reading_temperature, R.string.reading_humidity, R.string.reading_pm25});
        this.activity = activity;
    }

    @Override
    AirDeviceImpl device() {
        return activity.device;
    }
}
