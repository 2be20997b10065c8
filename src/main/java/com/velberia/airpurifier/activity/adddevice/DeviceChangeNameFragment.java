/*
 * Lets the user rename the current device. onCreateView takes the device from DeviceManager as an
 * AirDeviceImpl and fills the field with its current name, all selected so typing replaces it. On
 * save, an empty name is refused with a toast, and an unchanged name skips the network and goes to
 * the next step. Any other name shows the progress dialog and sends a rename request that carries
 * a ChangeNameCallback built from this fragment and the new name. dismissProgress is
 * package-private, so other code in the package can close the dialog.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.request.ModifyDeviceNameLocalRequest;
import com.velberia.airpurifier.net.api.request.ModifyDeviceNameRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.ui.ToastMaker;
import com.xxx.framework.util.KeyboardUtils;

public final class DeviceChangeNameFragment extends BaseFragment implements
        View.OnClickListener {
    
    private TextView titleView;
    
    Button btnAdd;
    
    private EditText nameEdit;
    
    public AddDeviceStepListener listener;
    
    protected ProgressDialog progressDialog;
    
    /**
     * Set in onCreateView; its deviceInfo gives the prefilled name and the owner id, and getMac
     * and getProductId give the other request fields.
     */
    AirDeviceImpl session;
    
    /**
     * Dismisses the progress dialog if it is still showing.
     */
    void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null
                && !this.activity.isFinishing()) {
            // If dismiss throws, the reference is dropped, so the next save creates a new dialog.
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                this.progressDialog = null;
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View root = inflater.inflate(
                R.layout.fragment_device_change_name, container,
                false);
        session = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        this.titleView = (TextView) root
                .findViewById(R.id.textViewNavigationTitle);
        this.titleView.setText(R.string.title_device_change_name);
        
        this.btnAdd = (Button) root.findViewById(R.id.btnAddUnauth);
        
        this.nameEdit = (EditText) root.findViewById(R.id.txtDevName);
        this.nameEdit.setText(this.session.deviceInfo.name);
        // Selecting the whole prefilled name lets the first keystroke replace it.
        this.nameEdit.selectAll();
        
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        this.btnAdd.setOnClickListener(this);
        
        return root;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddUnauth) {
            KeyboardUtils.hideSoftInput(this.activity, this.nameEdit);
            String name = this.nameEdit.getText().toString();
            // TextUtils.isEmpty checks only for null or zero length, so a name made of spaces is
            // accepted.
            if (TextUtils.isEmpty(name)) {
                ToastMaker.instance.makeText(this.activity, "请输入设备名称！",
                        1).show();
                return;
            }
            
            // The dialog is created once and kept; later taps reuse it, and the show call below
            // brings it back.
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(this.activity, "",
                        this.activity
                                .getResources()
                                .getString(
                                        R.string.msg_progress_dialog),
                        true, true);
                this.progressDialog
                        .setCanceledOnTouchOutside(false);
            }
            this.progressDialog.show();
            
            // 如果名字没修改，直接到完成
            if (name.equals(this.session.deviceInfo.name)) {
                // No request is sent in this case, so the progress closes here. The next step
                // receives null data, just as after a successful rename.
                this.progressDialog.dismiss();
                if (this.listener != null) {
                    this.listener.onNext(null);
                }
                return;
            }
            
            ChangeNameCallback callback = new ChangeNameCallback(this, name);
            
            // These two product ids use ModifyDeviceNameLocalRequest and all others use
            // ModifyDeviceNameRequest, each with the same arguments; the product id is passed as
            // decimal text.
            if (this.session.getProductId() == 2000000001
                    || this.session.getProductId() == 2000000002) {
                ModifyDeviceNameLocalRequest request = new ModifyDeviceNameLocalRequest(callback,
                        this.activity, AccountInfo
                                .getUserId(), this.session.getMac(),
                        AccountInfo.getToken(), this.session.deviceInfo.ownerId,
                        name, "", String.valueOf(this.session.getProductId()));
                
                AirPurifierService.sendRequest(request);
            } else {
                ModifyDeviceNameRequest request = new ModifyDeviceNameRequest(callback,
                        this.activity, AccountInfo
                                .getUserId(), this.session.getMac(),
                        AccountInfo.getToken(), this.session.deviceInfo.ownerId,
                        name, "", String.valueOf(this.session.getProductId()));
                
                AirPurifierService.sendRequest(request);
            }
            
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            if (this.listener != null) {
                this.listener.onBack(null);
            }
        }
    }
}
