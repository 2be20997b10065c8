/*
 * Ignores the tapped position: any row closes the TCL screen's device menu popup and then asks the
 * screen to show its delete dialog.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

/** The TCL device menu: its one item, delete, asks for confirmation. */
final class DeviceMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_TCL activity;

    DeviceMenuItemClickListener(ActivityDeviceDetail_TCL activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.deviceMenuPopup.dismiss();
        activity.showDeleteDeviceDialog();
    }
}
