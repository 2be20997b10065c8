/*
 * Ignores the tapped position: any row closes the 3M filter popup and opens the filter change with
 * ENTRY_MENU, the same entry type the Healthlead menu passes.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.AdapterView;

/** The 3M filter menu: its one item, change filter, opens the filter change. */
final class FilterMenuItemListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceDetail_3M activity;

    FilterMenuItemListener(ActivityDeviceDetail_3M activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.filterMenuPopup.dismiss();
        activity.openColatoriumChange(ColatoriumChangeActivity.ENTRY_MENU);
    }
}
