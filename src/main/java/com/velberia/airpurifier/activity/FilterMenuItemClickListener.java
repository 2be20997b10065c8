/*
 * Each constructor stores the screen together with that screen's filter popup, read once at
 * construction, so the popup must already exist when the listener is made. onItemClick ignores the
 * position and dismisses the stored popup. It then picks the action from the activity's runtime
 * type: a Healthlead screen opens the filter change with the menu entry type, and any other screen
 * opens the buy page.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velberia.airpurifier.util.AppConfigLoader;

/**
 * The filter menu of the Healthlead screen (change filter, which opens the filter change) and of
 * the TCL screen (buy a filter, which opens the shop).
 */
final class FilterMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final PopupWindow popup;

    FilterMenuItemClickListener(ActivityDeviceDetail_Healthlead activity) {
        this.activity = activity;
        this.popup = activity.menuPopup;
    }

    FilterMenuItemClickListener(ActivityDeviceDetail_TCL activity) {
        this.activity = activity;
        this.popup = activity.filterMenuPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        if (activity instanceof ActivityDeviceDetail_Healthlead) {
            ActivityDeviceDetail_Healthlead.openColatoriumChange((ActivityDeviceDetail_Healthlead) activity,
                    ColatoriumChangeActivity.ENTRY_MENU);
        } else {
            AppConfigLoader.openBuyPage(activity);
        }
    }
}
