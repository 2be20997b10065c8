/*
 * Builds the screen that adds a timed on/off rule for the current device, or edits one passed as
 * JSON under the "item" argument. onCreateView wires the hour picker, the seven day views and the
 * on/off buttons, and fills them from editingItem when there is one. SaveTimerClickListener reads
 * these package-private fields on save, checks the form, creates progressDialog and sends an add
 * or update request. The reply reaches onMessage through the dispatcher, which closes the dialog
 * and then either pops back or shows a toast.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.view.WeekSelectorView;
import com.galbemex.app.AppManager;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoSwitchAddFragment extends BaseFragment implements MessageListener {
    
    private Button btnAdd;
    
    private RadioGroup switchGroup;
    
    /**
     * On save, a checked btnOn sends type "1" and a checked btnOff sends "2"; with neither checked
     * the save stops with a toast.
     */
    RadioButton btnOn;
    
    RadioButton btnOff;
    
    NumberPicker hourPicker;
    
    /**
     * Indexed by day number 0..6; SaveTimerClickListener uses these names to list clashing days.
     */
    String[] weekNames;
    
    /**
     * Created by SaveTimerClickListener on the first save and reused on later saves;
     * dismissProgress closes it when a reply arrives.
     */
    Dialog progressDialog;
    
    /**
     * Index i here is day number i in the comma-separated weekdays text, both when filling the
     * form and when the days to send are built.
     */
    WeekSelectorView[] weekViews;
    
    /**
     * Null means the save adds a new timer; otherwise it updates the timer with this id, and the
     * clash check skips the cached item with the same id.
     */
    AutoSwitchItem editingItem;
    
    public AutoSwitchAddListener listener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_auto_switch_add, container, false);
        
        this.weekNames = this.activity.getResources().getStringArray(R.array.array_week_days);
        
        // Init hour picker
        this.hourPicker = (NumberPicker) contentView.findViewById(R.id.hourPicker);
        // The picked hour is sent as text with no minutes, e.g. 7 is sent as "7".
        this.hourPicker.setMaxValue(23);
        this.hourPicker.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes by scrolling rather than typing.
        this.hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.hourPicker.setOnTouchListener(new HourPickerTouchListener(this));
        this.hourPicker.setFormatter(new HourFormatter(this));
        
        this.weekViews = new WeekSelectorView[] {
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek0),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek1),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek2),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek3),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek4),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek5),
                (WeekSelectorView) contentView.findViewById(R.id.tvWeek6),
        };
        
        this.switchGroup = (RadioGroup) contentView.findViewById(R.id.radioGroupSwitch);
        this.btnOn = (RadioButton) contentView.findViewById(R.id.btnOn);
        this.btnOff = (RadioButton) contentView.findViewById(R.id.btnOff);
        this.switchGroup.setOnCheckedChangeListener(new SwitchTypeCheckedListener(this));
        
        this.btnAdd = (Button) contentView.findViewById(R.id.btnAddDeviceSwitch);
        this.btnAdd.setOnClickListener(new SaveTimerClickListener(this));
        
        // get the timer box that is expected to edit via the arguments
        String itemJson = null;
        Bundle args = this.getArguments();
        if (args != null) {
            itemJson = args.getString("item");
        }
        
        if (itemJson != null) {
            try {
                JSONObject json = new JSONObject(itemJson);
                // A parse failure leaves editingItem null, so the screen falls back to adding a
                // new timer.
                this.editingItem = new AutoSwitchItem(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (this.editingItem != null) {
            // Init switch type
            if (this.editingItem.status.equals("1")) {
                // Status "1" checks On and "2" checks Off; any other status leaves both buttons as
                // the layout set them.
                this.btnOn.setChecked(true);
                this.btnOff.setChecked(false);
            }
            
            if (this.editingItem.status.equals("2")) {
                this.btnOn.setChecked(false);
                this.btnOff.setChecked(true);
            }
            
            // Init time
            int hour = TextUtils.isDigitsOnly(this.editingItem.hour) ? Integer
                    .parseInt(this.editingItem.hour) : 0;
            // An hour that is not all digits shows as 0, e.g. "7" shows 7 but "7a" shows 0.
            this.hourPicker.setValue(hour);
            
            // Init week selector
            String[] days = this.editingItem.weekdays.split(",");
            if (days.length > 0) {
                // Each entry is trimmed, and each non-empty all-digit entry selects the view at
                // that index, so " 1, 3" selects views 1 and 3; the numbers are expected in 0..6
                // to match the seven views.
                for (String day : days) {
                    day = day.trim();
                    if (day.length() > 0 && TextUtils.isDigitsOnly(day)) {
                        this.weekViews[Integer.parseInt(day)].setIsSelected(true);
                    }
                }
            }
        }
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.refresh();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDestroy, so replies reach onMessage for the
        // fragment's whole life, not only while it is visible.
        AppManager.getInstance().dispatcher.register(this);
    }
    
    @Override
    public void onDestroy() {
        AppManager.getInstance().dispatcher.unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onMessage(ServiceMessage message) {
        // Response to the timer add request
        if (message.what == 10024) {
            this.dismissProgress();
            Bundle data = message.data;
            // ret 0 pops this screen to return to the previous one; any other value keeps the form
            // open with a failure toast so the save can be tried again.
            int ret = data.getInt("ret");
            if (ret != 0) {
                Toast.makeText(this.activity, R.string.timer_fault_add, Toast.LENGTH_LONG).show();
            } else {
                this.fragmentManager.popBackStack();
            }
        }
        
        // Response to the timer update request
        if (message.what == 10027) {
            this.dismissProgress();
            Bundle data = message.data;
            int ret = data.getInt("ret");
            if (ret != 0) {
                Toast.makeText(this.activity, R.string.timer_fault_change, Toast.LENGTH_LONG)
                        .show();
            } else {
                this.fragmentManager.popBackStack();
            }
        }
    }
    
    private void dismissProgress() {
        // Only a dialog that is showing is dismissed, and only while the activity is not
        // finishing; if dismiss throws, the reference is dropped, so the next save creates a new
        // dialog.
        if (this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null
                && !this.activity.isFinishing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                this.progressDialog = null;
            }
        }
    }
}
