/*
 * Ignores the tapped position: any row closes the Mfresh filter popup and starts
 * FilterChangeActivity with the device's MAC as did, which that activity uses to find the device
 * again through DeviceManager.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The Mfresh filter menu: its one item, change filter, opens the filter change wizard for the
 * device's filter type.
 */
final class FilterMenuClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_Mfresh activity;

    FilterMenuClickListener(ActivityDeviceDetail_Mfresh activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.filterMenuPopup.dismiss();
        activity.startActivity(new Intent(activity, FilterChangeActivity.class).putExtra("did", activity.device.getMac()));
    }
}
