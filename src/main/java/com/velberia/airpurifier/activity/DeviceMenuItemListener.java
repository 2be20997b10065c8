/*
 * Ignores the tapped position: any row closes the 3M screen's top menu popup and then asks the
 * screen to show its delete dialog.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

/** The 3M device menu: its one item, delete, asks for confirmation. */
final class DeviceMenuItemListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_3M activity;

    DeviceMenuItemListener(ActivityDeviceDetail_3M activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.topMenuPopup.dismiss();
        activity.showDeleteDialog();
    }
}
