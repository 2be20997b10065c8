/*
 * Looks up the device named by the did extra, gives it the normal filter type when none is set,
 * and picks the first step from that type. A copy of the intent extras becomes the first
 * fragment's arguments. The later steps are fragments created once per activity and held in
 * fields. backPressed is static, so every instance shares it.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterType;
import com.galbemex.mmm.R;

/**
 * The filter change wizard for the device named by the "did" extra: a washable filter starts at
 * its wash notice (or the notice that its 16 washes are used up), other filters at the choice of
 * type; the steps then follow each other through the fragments held here.
 */
public class FilterChangeActivity extends AirpurifierBaseActivity {
    /**
     * A washable device whose level is below 16 gets the wash notice, and one at 16 or more gets
     * the used-up notice: level 15 still washes, level 16 does not.
     */
    static final int WASH_LIMIT = 16;
    static boolean backPressed;
    AirDeviceImpl device;
    final Fragment firstStepFragment = new FilterChangeStepOneFragment();
    final Fragment stepTwoFragment = new FilterChangeStepTwoFragment();
    final Fragment washStepThreeFragment = new WashFilterStepThreeFragment();
    final Fragment stepThreeFragment = new FilterChangeStepThreeFragment();
    final Fragment resetFragment = new FilterStepFourFragment();
    final Fragment finalStepFragment = new FilterCompleteFragment();
    final Fragment changeOtherFilterFragment = new FilterTypeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_change);
        // A copy, so the arguments handed to the fragment are a bundle of their own rather than
        // the intent's extras.
        Bundle args = new Bundle(getIntent().getExtras());
        device = (AirDeviceImpl) DeviceManager.findDevice(args.getString("did"));
        // Only the cloud tells a filter type; LAN and TCL devices have the usual one.
        if (device.filterType == null) {
            // The default is written onto the device itself, so later steps that read filterType
            // also see NORMAL.
            device.filterType = FilterType.NORMAL;
        }
        Fragment first;
        if (device.filterType == FilterType.WASHABLE) {
            first = device.level < WASH_LIMIT ? new WashFilterNoticeFragment() : new WashFilterNoticeFixedFragment();
        } else {
            first = new FilterTypeFragment();
        }
        first.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, first).commit();
    }
}
