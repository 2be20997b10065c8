/*
 * Colors the two radio buttons by the checked id: the checked button gets 0xFF3D8BFF and the other
 * gets 0xFF979797. When neither id matches, as with the -1 a cleared group reports, both get
 * 0xFF979797.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.RadioGroup;

import com.galbemex.mmm.R;

final class SwitchTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    
    final AutoSwitchAddFragment      fragment;
    
    SwitchTypeCheckedListener(AutoSwitchAddFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Check for the `On` button.
        if (checkedId == R.id.btnOn) {
            this.fragment.btnOn.setTextColor(0xFF3D8BFF);
        } else {
            this.fragment.btnOn.setTextColor(0xFF979797);
        }
        
        // Check for the `Off` button.
        if (checkedId == R.id.btnOff) {
            this.fragment.btnOff.setTextColor(0xFF3D8BFF);
        } else {
            this.fragment.btnOff.setTextColor(0xFF979797);
        }
    }
}
