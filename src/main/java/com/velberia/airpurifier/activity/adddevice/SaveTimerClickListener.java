/*
 * Handles the save tap on AutoSwitchAddFragment and reads its on/off buttons, hour picker and day
 * views directly. It stops with a toast when no type or no day is picked, or when a cached timer
 * at the same hour shares a day with the new one. Otherwise it shows the fragment's progress
 * dialog and sends an add request, or an update request when editingItem is set; the fragment's
 * onMessage handles the reply. Clashes are checked only against the list AutoSwitchListFragment
 * cached under "currentAutoSwitchSetup", and no check is made when that cache is absent or empty.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.view.View;

import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.net.api.request.AddAutoSwitchRequest;
import com.velberia.airpurifier.net.api.request.UpdateAutoSwitchRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.ui.ToastMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class SaveTimerClickListener implements View.OnClickListener {
    
    final AutoSwitchAddFragment      fragment;
    
    SaveTimerClickListener(AutoSwitchAddFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        AutoSwitchAddFragment instance = this.fragment;
        
        // The current device's MAC is sent as the did of the request.
        String did = DeviceManager.getCurrentDevice().getMac();
        @SuppressWarnings("unchecked")
        List<AutoSwitchItem> items = (ArrayList<AutoSwitchItem>) AirPurifierApp
                .getCache("currentAutoSwitchSetup");
        
        // Get switch type
        String type = "";
        // btnOff is tested second, so it decides the type if both report checked.
        if (instance.btnOn.isChecked()) {
            type = "1";
        }
        if (instance.btnOff.isChecked()) {
            type = "2";
        }
        if ("".equals(type)) {
            ToastMaker.instance.makeText(instance.activity, instance.getString(R.string.timer_choose_type),
                    1).show();
            return;
        }
        
        // Get target hour
        String hour = "" + instance.hourPicker.getValue();
        
        // Get target days
        boolean daySelected = false;
        String days = "";
        // Each selected view adds its index and a comma, so views 1 and 3 give "1,3,", which is
        // then cut to "1,3". With none selected, days stays "" and the toast below fires.
        for (int i = 0; i < instance.weekViews.length; i++) {
            if (instance.weekViews[i].getIsSelected()) {
                daySelected = true;
                days += i + ",";
            }
        }
        if (daySelected) {
            days = days.substring(0, days.length() - 1);
        }
        if ("".equals(days)) {
            ToastMaker.instance.makeText(instance.activity, instance.getString(R.string.timer_choose_days),
                    1).show();
            return;
        }
        
        // Check timer box interfere detecting
        if (items != null && items.size() > 0) {
            // interfereType ends up as the status of the last clashing item. Hours are compared as
            // text, and interfereDays keeps each clashing day once, keyed by day number, so the
            // TreeMap holds the days in order.
            String interfereType = null;
            TreeMap<String, String> interfereDays = new TreeMap<String, String>();
            for (AutoSwitchItem item : items) {
                // Filter self
                if (instance.editingItem != null && instance.editingItem.id == item.id) {
                    continue;
                }
                
                // Check if hour equals
                if (item.hour.equals(hour)) {
                    // Check if days equals
                    for (String day : item.weekdays.split(",")) {
                        // indexOf tests whether the text contains the day, which matches whole
                        // days because each day number is one digit, e.g. "3" is found in "1,3".
                        if (days.indexOf(day) != -1) {
                            interfereType = item.status;
                            interfereDays.put(day, instance.weekNames[Integer.parseInt(day)]);
                        }
                    }
                }
            }
            
            if (interfereDays.size() > 0) {
                // The default text is the map's values in brackets, e.g. "[name1, name3]". All
                // seven days, exactly days 1 to 5, or exactly days 0 and 6 are replaced by a
                // single resource string each.
                String msg = interfereDays.values().toString();
                if (interfereDays.size() == 7) {
                    msg = instance.getString(R.string.timer_work_everyday);
                }
                if (interfereDays.size() == 5 && interfereDays.get("1") != null
                        && interfereDays.get("2") != null && interfereDays.get("3") != null
                        && interfereDays.get("4") != null && interfereDays.get("5") != null) {
                    msg = instance.getString(R.string.timer_work_workday);
                }
                if (interfereDays.size() == 2 && interfereDays.get("0") != null
                        && interfereDays.get("6") != null) {
                    msg = instance.getString(R.string.timer_work_weekday);
                }
                
                String interfereTypeName = "";
                if (interfereType.equals("1")) {
                    interfereTypeName = instance.getString(R.string.timer_turn_on);
                }
                if (interfereType.equals("2")) {
                    interfereTypeName = instance
                            .getString(R.string.timer_turn_off);
                }
                
                // The format takes the day text first and the on/off name second; a status other
                // than "1" or "2" leaves that name empty.
                String message = String.format(
                        instance.getString(R.string.timer_setting_success), msg,
                        interfereTypeName);
                ToastMaker.instance.makeText(instance.activity,
                        message, 1).show();
                return;
            }
        }
        
        // Send add/change request if no interference detected
        if (instance.progressDialog == null) {
            instance.progressDialog = ProgressDialog.show(instance.activity, "",
                    instance.activity.getResources().getString(R.string.msg_progress_dialog),
                    true, true);
            instance.progressDialog.setCanceledOnTouchOutside(false);
        } else {
            instance.progressDialog.show();
        }
        
        // If no item is being edited, do add or else change
        if (instance.editingItem == null) {
            AirPurifierService.sendRequest(new AddAutoSwitchRequest(instance.activity, did, type, hour,
                    days));
        } else {
            AirPurifierService.sendRequest(new UpdateAutoSwitchRequest(instance.activity,
                    instance.editingItem.id, did, type, hour, days));
        }
    }
}
