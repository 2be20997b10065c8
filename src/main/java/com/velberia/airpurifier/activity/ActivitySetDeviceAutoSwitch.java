package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListFragment;
import com.xxx.framework.service.ServiceMessage;

/**
 * Hosts AutoSwitchListFragment in fragmentContents and keeps a device count from service message
 * 10023.
 */
public class ActivitySetDeviceAutoSwitch extends AirpurifierBaseActivity implements View.OnClickListener {
    android.support.v4.app.o fragmentManager;
    TextView navigationTitle;
    ImageButton addButton;
    int deviceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_set_device_auto_switch);
        fragmentManager = supportFragmentManager;

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        navigationTitle = (TextView) findViewById(R.id.textViewNavigationTitle);
        addButton = (ImageButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(new AddButtonClickListener(this));

        AutoSwitchListFragment autoSwitchListFragment = new AutoSwitchListFragment();
        autoSwitchListFragment.listener = new AutoSwitchFragmentListener(this);
        android.support.v4.app.y ft0 = fragmentManager.a();
        ft0.a(R.id.fragmentContents, autoSwitchListFragment);
        ft0.a();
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
    public final void onServiceMessage(ServiceMessage msg) {
        // The base class handles every message first.
        super.onServiceMessage(msg);
        switch (msg.what) {
            case 10023:
                Bundle bundle = msg.data;
                int ret = bundle.getInt("ret");
                // deviceCount changes only when ret is 0; other results keep the previous count. A
                // null "data" array on success throws NullPointerException.
                if (ret == 0) {
                    String[] deviceList = bundle.getStringArray("data");
                    deviceCount = deviceList.length;
                }
                break;

            default:
                break;
        }
    }
}
