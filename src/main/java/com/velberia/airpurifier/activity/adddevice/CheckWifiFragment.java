/*
 * Shows the add-device step that checks the phone's Wi-Fi link and warns when it is on a 5 GHz
 * network. Each Wi-Fi connect or disconnect event from NetWorkHelper re-runs updateWifiState,
 * which keeps the shown warning in state so the view and dialogs change only on a transition. On 5
 * GHz it searches the scan results for a non-5 GHz network with the same base name and, if that
 * network is saved on the phone, offers a ConfirmDialog to switch to it. A ConnectTimeoutTask
 * shares this fragment's handler, progress dialog and dialog; while its switching flag is set,
 * events only wait for its SSID to be joined, then the step moves on.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.collections.ButtonMap;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.DialogButtonListener;
import com.cm.base.log.Logger;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStateListener;

public final class CheckWifiFragment extends BaseFragment implements View.OnClickListener, NetworkStateListener {
    private TextView titleView;
    private ImageView wifiIcon;
    private TextView contentView;
    private Button setupWifiButton;
    /**
     * Receives onNext and onBack; while it is null, taps on the two buttons are ignored.
     */
    public AddDeviceStepListener callback;
    /**
     * Must name a string resource before onCreateView runs, because it is passed straight to
     * setText.
     */
    public int titleResId;
    /**
     * 当前状态
     */
    private int state;
    /**
     * Main-thread handler; onDestroyView clears every callback posted to it, including a queued
     * ConnectTimeoutTask.
     */
    final Handler handler = new Handler();
    /**
     * The ConfirmDialog currently on screen; showDialog dismisses it before building a new one.
     */
    private ConfirmDialog dialog;
    ProgressDialog processDialog;
    ConnectTimeoutTask timeoutTask;

    /**
     * Creates the cancelable progress dialog on the first call and reuses it afterwards; touches
     * outside it do not close it.
     */
    void showProcessDialog() {
        Logger.debug(getClass(), "dev showProcessDialog");
        if (processDialog == null) {
            processDialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.dialog_connecting), true, true);
            processDialog.setCanceledOnTouchOutside(false);
        }
        processDialog.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(getClass(), "dev onCreateView");
        View view = inflater.inflate(R.layout.fragment_add_device_check_wifi, container, false);
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleResId);
        contentView = (TextView) view.findViewById(R.id.check_wifi_content);
        wifiIcon = (ImageView) view.findViewById(R.id.wifi_icon);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        setupWifiButton = (Button) view.findViewById(R.id.btnSetupWifi);
        setupWifiButton.setOnClickListener(this);
        // Runs once before the listener is added, so the first screen reflects the current link
        // without waiting for an event.
        updateWifiState();
        NetWorkHelper.getInstance().addListener(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Logger.debug(getClass(), "dev onDestroyView");
        if (dialog != null) {
            dialog.dialog.dismiss();
        }
        // 取消正在执行的连接 WiFi 任务
        if (timeoutTask != null) {
            // Clearing switching turns the task's run into a no-op, and removeCallbacks drops a
            // copy that is still queued.
            ConnectTimeoutTask task = timeoutTask;
            task.switching = false;
            Logger.debug(task.checkWifiFragment.getClass(), "dev closeProcessDialog");
            if (task.checkWifiFragment.processDialog != null && task.checkWifiFragment.processDialog.isShowing()
                    && task.checkWifiFragment.activity != null && !task.checkWifiFragment.activity.isFinishing()) {
                try {
                    task.checkWifiFragment.processDialog.dismiss();
                } catch (Exception ex) {
                    // If dismiss throws, the reference is dropped so that showProcessDialog builds
                    // a fresh dialog next time.
                    task.checkWifiFragment.processDialog = null;
                }
            }
            task.checkWifiFragment.handler.removeCallbacks(task);
        }
        handler.removeCallbacksAndMessages(null);
        // Resetting state lets a new view start from NONE and show the first warning again.
        state = WifiState.NONE;
        NetWorkHelper.getInstance().removeListener(this);
    }

    private void updateWifiState() {
        // 正在执行切换到首选 WiFi，什么都不要干
        // Once the phone has joined that network, the switch is done and the setup goes on.
        if (timeoutTask != null && timeoutTask.switching) {
            // Only joining the task's SSID ends the switch; every other event is ignored until
            // then, and onNext fires once because switching is cleared first.
            String joined = NetWorkHelper.getInstance().getCurrentSsid();
            if (joined != null && joined.equals(timeoutTask.ssid)) {
                timeoutTask.switching = false;
                callback.onNext(null);
            }
            return;
        }

        // WiFi 已断开
        if (!NetWorkHelper.getInstance().isWifiConnected()) {
            // When state is already NONE the disconnect message is not redrawn; the first
            // disconnect after a warning dismisses the dialog and shows the error icon.
            if (state == WifiState.NONE) {
                return;
            }
            if (dialog != null) {
                dialog.dialog.dismiss();
            }
            wifiIcon.setImageResource(R.drawable.wifi_error);
            contentView.setText(getString(R.string.txt_wifi_disconnected));
            state = WifiState.NONE;
            return;
        }

        ScanResult scanResult = NetWorkHelper.getInstance().getCurrentScanResult();
        // A non-5 GHz link only resets state without touching the view; with no scan result the
        // code goes on as if the link were 5 GHz, but it stops before the search below.
        if (scanResult != null && !WifiSecurityUtils.is5GHz(scanResult)) {
            state = WifiState.NONE;
            return;
        }

        // 当前连接的是 5G WI-FI
        if (state != WifiState.UNSUPPORTED_5G) {
            // The warning and the network search run only on entering this state, so repeated
            // connect events while still on 5 GHz change nothing.
            state = WifiState.UNSUPPORTED_5G;
        } else {
            return;
        }
        contentView.setText(getString(R.string.txt_wifi_disconnected_5g));
        wifiIcon.setImageResource(R.drawable.wifi_warning);
        if (scanResult == null) {
            return;
        }

        String ssid = scanResult.SSID;
        /*
        默认认为假如现在连接的 Wifi 名字为 AAA_5G，那么附近有另外一个名字以 AAA 开头的 Wifi，
        则首选连接该 Wifi.
         */
        String strip5GSuffix = ssid.replaceAll("[_\\s-]*5[gG]$", "");
        ScanResult targetResult = null;
        // Keeps the strongest non-5 GHz result whose name starts with the prefix but is not the
        // current SSID; for example, Home at -60 and Home_2G at -45 both match, and Home_2G wins
        // because -45 > -60.
        for (ScanResult s : NetWorkHelper.getInstance().wifiManager.getScanResults()) {
            // 发现一个名字以指定的 "AAA" 开头的 WiFi
            if (s.SSID.startsWith(strip5GSuffix) // 以 strip5GSuffix 开头
                    && !s.SSID.equals(ssid)      // 没有正好等于 ssid
                    && !s.equals(targetResult)   // 和 targetResult 不一样
                    // 当前选择的 targetResult 是否已经比它好了
                    && (targetResult == null || s.level > targetResult.level)
                    && !WifiSecurityUtils.is5GHz(s)) {
                targetResult = s;
            }
        }
        // 如果目标 Wifi 不存在，那什么都做不了😓
        if (targetResult == null) {
            return;
        }
        // 如果所选择的 Wifi 之前连接过，直接显示连接弹出框
        for (WifiConfiguration w : NetWorkHelper.getInstance().wifiManager.getConfiguredNetworks()) {
            String SSID = NetWorkHelper.getInstance().normalizeSsid(w.SSID);
            if (SSID.equals(targetResult.SSID) && w.networkId != -1) {
                String title = getString(R.string.dialog_unsupported_5g_title);
                String message = getActivity().getString(R.string.dialog_unsupported_5g_content_changed, SSID);
                String positive = getString(R.string.dialog_unsupported_5g_btn_changed);
                int networkId = w.networkId;
                // The positive action receives the saved network id and the target's BSSID; the
                // first matching saved entry ends the loop.
                showDialog(title, message, positive, new Reconnect5gListener(this, networkId, targetResult.BSSID),
                        null);
                return;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Two separate checks, one for each view id; both pass null to the callback.
        if (v.getId() == R.id.btnSetupWifi && callback != null) {
            callback.onNext(null);
        }
        if (v.getId() == R.id.FrameLayoutReturn && callback != null) {
            callback.onBack(null);
        }
    }
    /**
     * Every dialog gets a fixed cancel button backed by CancelDialogListener plus the caller's
     * positive button; dismissListener may be null.
     */
    final void showDialog(String title, String message, String positive, DialogButtonListener
            listener, DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            dialog.dialog.dismiss();
        }
        ButtonMap buttonsMap = new ButtonMap();
        buttonsMap.put("取消", new CancelDialogListener(this));
        buttonsMap.put(positive, listener);
        dialog = new ConfirmDialog(activity, title, message, buttonsMap);
        dialog.dialog.setOnDismissListener(dismissListener);
        dialog.dialog.show();
    }

    /**
     * General network changes are ignored here; the Wi-Fi connect and disconnect callbacks below
     * re-check the state instead.
     */
    @Override
    public final void onNetworkChanged(int newState) {

    }

    @Override
    public final void onWifiConnected() {
        updateWifiState();
    }

    @Override
    public final void onWifiDisconnected() {
        updateWifiState();
    }
}
