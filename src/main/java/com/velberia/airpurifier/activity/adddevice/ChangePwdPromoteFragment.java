/*
 * Shows a prompt page in the add-device flow with a title, a next button and a return area, and
 * leaves navigation to listener. The next button calls onNext(null) and the return area calls
 * onBack(null); with no listener set, both taps do nothing.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;

/**
 * 装置修改密码提示信息页
 */
public final class ChangePwdPromoteFragment extends BaseFragment implements
        View.OnClickListener {
    
    public AddDeviceStepListener listener;
    
    /**
     * A string resource id read only in onCreateView, so it must be set before the view is
     * created; later changes do not update the shown title.
     */
    public int titleResId;
    
    private TextView titleView;
    
    private Button btnNext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View root = inflater.inflate(
                R.layout.fragment_add_device_change_pwd_prmote, container,
                false);
        
        this.titleView = (TextView) root
                .findViewById(R.id.textViewNavigationTitle);
        this.titleView.setText(this.titleResId);
        
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        
        this.btnNext = (Button) root.findViewById(R.id.btn2Setup);
        this.btnNext.setOnClickListener(this);
        
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn2Setup) {
            if(this.listener != null) {
                this.listener.onNext(null);
            }
        }
        
        if(v.getId() == R.id.FrameLayoutReturn) {
            if(this.listener != null) {
                this.listener.onBack(null);
            }
        }
    }
}
