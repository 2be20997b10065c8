/*
 * ReadingGridAdapter for the Mfresh screen; it reads the device through the activity each time, so
 * the grid follows whatever device the screen holds now.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.mmm.R;

/** The Mfresh readings: PM2.5, formaldehyde, filter hours. */
final class SmellGridAdapter extends ReadingGridAdapter {
    private final ActivityDeviceDetail_Mfresh activity;

    SmellGridAdapter(Context context, ActivityDeviceDetail_Mfresh activity) {
        // Slot 3 pairs with the PM2.5 label, 5 with formaldehyde and 4 with run hours, and the
        // cells show in that order.
        super(context, new int[] {3, 5, 4}, new int[] {R.string.reading_pm25, R.string.reading_formaldehyde, R.string.reading_run_hours});
        this.activity = activity;
    }

    @Override
    AirDeviceImpl device() {
        return activity.device;
    }
}
