/*
 * Item listener for the Healthlead top menu; it ignores which position was tapped.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

/** The Healthlead device menu: its one item, delete, asks for confirmation. */
final class TopMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_Healthlead activity;

    TopMenuItemClickListener(ActivityDeviceDetail_Healthlead activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is closed before the delete dialog opens, so the two are never on screen
        // together.
        activity.topMenuPopup.dismiss();
        ActivityDeviceDetail_Healthlead.showDeleteDeviceDialog(activity);
    }
}
