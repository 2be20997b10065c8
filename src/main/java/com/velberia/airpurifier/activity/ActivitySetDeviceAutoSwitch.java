/*
 * Hosts the timer list fragment and the timer form fragment in R.id.fragmentContents. onCreate
 * adds the list as the base fragment, with no back stack entry. openTimerEditor replaces it with
 * the form and records that swap on the back stack, so popping the stack returns to the list. Each
 * fragment gets its own AutoSwitchFragmentListener bound to this activity, and a successful
 * service message 10023 updates deviceCount.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchAddFragment;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListFragment;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.xxx.framework.message.ServiceMessage;

public class ActivitySetDeviceAutoSwitch extends AirpurifierBaseActivity implements View.OnClickListener {
    android.support.v4.app.FragmentManager fragmentManager;
    TextView navigationTitle;
    ImageButton addButton;
    /**
     * Stays 0 until a 10023 message with ret 0 arrives.
     */
    int deviceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_set_device_auto_switch);
        fragmentManager = getSupportFragmentManager();

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        navigationTitle = (TextView) findViewById(R.id.textViewNavigationTitle);
        addButton = (ImageButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(new AddButtonClickListener(this));

        AutoSwitchListFragment autoSwitchListFragment = new AutoSwitchListFragment();
        autoSwitchListFragment.listener = new AutoSwitchFragmentListener(this);
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContents, autoSwitchListFragment);
        transaction.commit();
    }

    /**
     * Opens the timer form over the list, for a new timer (null) or to edit one; the form leaves by
     * popping the back stack.
     */
    public void openTimerEditor(AutoSwitchItem item) {
        AutoSwitchAddFragment form = new AutoSwitchAddFragment();
        if (item != null) {
            Bundle args = new Bundle();
            // The item reaches the form as its toString text under the key item; with a null item
            // the form gets no arguments.
            args.putString("item", item.toString());
            form.setArguments(args);
        }
        form.listener = new AutoSwitchFragmentListener(this);
        // replace removes the list rather than hiding it, and addToBackStack(null) brings the list
        // back when this entry is popped.
        fragmentManager.beginTransaction().replace(R.id.fragmentContents, form).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMessage(ServiceMessage msg) {
        // The base class handles every message first; only 10023 gets extra handling here.
        super.onMessage(msg);
        switch (msg.what) {
            case 10023:
                Bundle bundle = msg.data;
                int ret = bundle.getInt("ret");
                if (ret == 0) {
                    // The data array is read only when ret is 0; any other ret leaves deviceCount
                    // as it was.
                    String[] deviceList = bundle.getStringArray("data");
                    deviceCount = deviceList.length;
                }
                break;

            default:
                break;
        }
    }
}
