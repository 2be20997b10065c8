/*
 * Item listener for the Mfresh top menu; it ignores which position was tapped.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

/** The Mfresh device menu: its one item, delete, asks for confirmation. */
final class TopMenuClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_Mfresh activity;

    TopMenuClickListener(ActivityDeviceDetail_Mfresh activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is closed before the delete dialog opens, so the two are never on screen
        // together.
        activity.topMenuPopup.dismiss();
        ActivityDeviceDetail_Mfresh.showDeleteDeviceDialog(activity);
    }
}
