/*
 * Lists the current device's timed on/off rules and reloads them from the server. Each onResume
 * hides the empty view, shows the progress dialog and requests the list for the current user and
 * device MAC. onMessage receives the reply through the dispatcher, then parses, sorts and shows
 * the items, and stores them in the app cache under "currentAutoSwitchSetup", where
 * SaveTimerClickListener checks for clashes. A successful delete reply sends the same list request
 * again, so the dialog stays up until the fresh list arrives.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.adapter.AutoSwitchAdapter;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.request.GetAutoSwitchListRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.galbemex.app.AppManager;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.ui.ToastMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时开关设置的列表界面
 */
public final class AutoSwitchListFragment extends BaseFragment implements MessageListener {
    
    private ProgressDialog progressDialog;
    
    private View emptyView;
    
    private ListView listView;
    
    AutoSwitchAdapter adapter;
    
    /**
     * Gets onShow from onResume and onHide from onPause.
     */
    public AutoSwitchListener listener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View contentView = inflater.inflate(R.layout.fragment_auto_switch_list, container, false);
        this.listView = (ListView) contentView.findViewById(R.id.listAutoSwtichSetup);
        this.emptyView = contentView.findViewById(R.id.no_auto_switch);
        
        // The adapter starts empty; its list is replaced when a list reply arrives.
        ArrayList<AutoSwitchItem> tmpList = new ArrayList<AutoSwitchItem>();
        
        this.adapter = new AutoSwitchAdapter(this.activity, tmpList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AutoSwitchItemClickListener(this));
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.onShow();
        }
        
        this.emptyView.setVisibility(View.GONE);
        showProgress();
        AirPurifierService.sendRequest(new GetAutoSwitchListRequest(this.activity,
                AccountInfo.getUserId(), DeviceManager.getCurrentDevice().getMac()));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (this.listener != null) {
            this.listener.onHide();
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDestroy, so list and delete replies reach
        // onMessage for the fragment's whole life.
        AppManager.getInstance().dispatcher.register(this);
    }
    
    @Override
    public void onDestroy() {
        AppManager.getInstance().dispatcher.unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onMessage(ServiceMessage message) {
        // Response to the timer list request
        if (message.what == 10023) {
            Bundle data = message.data;
            int ret = data.getInt("ret");
            if (ret == 0) {
                String[] results = data.getStringArray("data");
                List<AutoSwitchItem> list = new ArrayList<AutoSwitchItem>();
                // Each entry is a JSON string with id, did, status, hour and weekday; an entry
                // that is not valid JSON or lacks a field is printed and skipped, so the list can
                // be shorter than the reply.
                for (int i = 0; i < results.length; ++i) {
                    // Parse the string into a item
                    try {
                        JSONObject json = new JSONObject(results[i]);
                        int id = json.getInt("id");
                        String did = json.getString("did");
                        String status = json.getString("status");
                        String hour = json.getString("hour");
                        String weekdays = json.getString("weekday");
                        AutoSwitchItem item = new AutoSwitchItem(id, did, status, hour, weekdays);
                        list.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // Sort the list ascending
                Collections.sort(list);
                
                // Update adapter
                this.adapter.items = list;
                // Redraws the rows from the list just assigned, which is already in
                // AutoSwitchItem's own sort order.
                this.adapter.notifyDataSetChanged();
                
                // Save to application
                AirPurifierApp.putCache("currentAutoSwitchSetup", list);
                
                // The cached copy is the list SaveTimerClickListener checks clashes against; the
                // empty view shows only when parsing left no items.
                if (list.isEmpty()) {
                    this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    this.emptyView.setVisibility(View.GONE);
                }
                
                dismissProgress();
            } else {
                // A failed reply shows the empty view and a toast, and the adapter keeps the items
                // it already held.
                this.emptyView.setVisibility(View.VISIBLE);
                dismissProgress();
                ToastMaker.instance.makeText(this.activity, "获取服务器定时开关信息失败", 1).show();
            }
        }
        
        if (message.what == 10026) {
            // Message 10026 only raises the progress dialog; it then stays up until the delete
            // reply leads to a list reply or to a failure.
            showProgress();
        }
        
        // Response to the timer delete request
        if (message.what == 10025) {
            Bundle data = message.data;
            int ret = data.getInt("ret");
            if (ret == 0) {
                // The reload reuses the dialog that is already showing; the 10023 reply dismisses
                // it.
                AirPurifierService.sendRequest(new GetAutoSwitchListRequest(this.activity,
                        AccountInfo.getUserId(), DeviceManager.getCurrentDevice().getMac()));
            } else {
                dismissProgress();
                ToastMaker.instance.makeText(this.activity, "删除失败", 1).show();
            }
        }
    }
    
    private void showProgress() {
        if (this.progressDialog == null) {
            // The fourth argument makes the dialog indeterminate and the fifth makes it
            // cancelable, so the back key can close it; the next line stops taps outside it from
            // closing it.
            this.progressDialog = ProgressDialog.show(this.activity, "",
                    this.activity.getResources().getString(R.string.msg_progress_dialog), true,
                    true);
            this.progressDialog.setCanceledOnTouchOutside(false);
        } else {
            this.progressDialog.show();
        }
    }
    
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null
                && !this.activity.isFinishing()) {
            // If dismiss throws, the reference is dropped and showProgress builds a new dialog
            // next time.
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                this.progressDialog = null;
            }
        }
    }
}
