/*
 * Drives the detail card for one air purifier. It shows outdoor and indoor PM2.5 as bars with a
 * reduction percentage, an odor level, four fan-speed buttons, a filter-life ring, and two
 * switches. onCreate binds the views and builds two popup menus. Each onResume takes the current
 * device from DeviceManager, reads the outdoor PM2.5 from the weather cache, redraws through
 * refreshView, and requests the seven-day trend if today's copy is not cached. Service messages
 * arrive through onMessage, and speed clicks queue work on uiHandler. The click path, refreshView
 * and updateSpeedModeIcons share lastMode, pendingMode and activeRipple, so a pending fan-level
 * change is tracked until the device reports it.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.collections.ButtonMap;
import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.galbemex.utils.StringUtils;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.net.api.report.FilterTrendRequest;
import com.velberia.airpurifier.util.DeviceCache;
import com.velberia.airpurifier.util.WeatherCache;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.ui.ToastMaker;
import com.xxx.framework.util.DateFormatter;
import com.xxx.framework.util.DisplayUtils;
import com.cm.base.log.Logger;
import com.xxx.framework.network.NetWorkHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceDetail_3M extends AirpurifierBaseActivity implements View.OnClickListener {

    private int defaultMode = 1;
    /**
     * Assigned on every onResume from DeviceManager.getCurrentDevice(), so it is null until the
     * first resume. The click, refresh and message paths read it from then on.
     */
    AirDeviceImpl device;
    /**
     * Taken from the "pid" extra in onCreate and defaults to 0 when the extra is absent.
     */
    int productId;
    ScrollView scrollContainer;

    private TextView titleText;
    private ImageView cardShareIcon;
    private ImageView topMenuIcon;
    private LinearLayout backLayout;
    private LinearLayout todayInfoLayout;
    private View todayOutdoorPm25View;
    private View todayDevicePm25View;
    private TextView chartDevicePm25;
    private TextView chartOutdoorPm25;
    private TextView compareText;
    private MyGridView gridView;
    private TextView smellText;
    private ImageView autoOnToggle;
    private ImageView childLockToggle;
	ImageView fastModeIcon;
    ImageView standardModeIcon;
    ImageView autoModeIcon;
    ImageView nightModeIcon;
    private RippleBackground autoRipple;
    private RippleBackground standardRipple;
    private RippleBackground fastRipple;
    private RippleBackground nightRipple;

    RelativeLayout speedModeLayout;
    RelativeLayout filterLayout;
    private ImageView filterMenuIcon;
    private CircleProgressViewFilter circleView;
    private TextView progressValue;
    private TextView progressUnit;
    private TextView filterNotice;
    private TextView filterNoticeContent;
    private RelativeLayout autoSwitchLayout;
    private RelativeLayout childLockLayout;
    PopupWindow filterMenuPopup;
    private ListView filterMenuList;
    PopupWindow topMenuPopup;
    private ListView topMenuList;

    private ShareDialog shareDialog;
    /**
     * Time of the last speed click that passed the 300 ms debounce in onClick.
     */
    private long lastClickTime;
    /**
     * Built with this activity. onClick posts what=1 to it three seconds after a fan-level change,
     * and refreshView posts what=2 when the device reports a new level.
     */
    private Handler uiHandler = new MessageHandler(this);
    private Vibrator vibrator;

    /**
     * Outdoor reading set in onResume. A value of 0 stands for no reading, and refreshView then
     * shows the detecting text instead of a number.
     */
    private int outdoorPm25;
    /**
     * Written first from device.getFilterLife() in refreshView, then overwritten by refreshFilter
     * with the percentage computed from run hours.
     */
    private int filterPercent;
    /**
     * Trend list delivered by service message 10007 and also stored in the app cache under the
     * daily key.
     */
    private ArrayList trendList;
    /**
     * Mirrors whether this device's MAC is in the "ai_switch" string set in AppPrefs. onResume and
     * refreshView re-read it, and the toggle click flips it.
     */
    private boolean aiSwitchOn;

    int defaultLevel = 2;
    /**
     * Fan level last drawn by updateSpeedModeIcons. Starting at -1 makes the first level reported
     * by the device count as a change in refreshView.
     */
    int lastMode = -1;
    /**
     * Section to scroll to, from the "scroll_to" extra. onResume consumes it and resets it to 0,
     * so the scroll happens once per delivered intent.
     */
    private int scrollTarget;

    /**
     * The did is this purifier's and ctype is fixed here. Only the entrance type varies by caller.
     */
    void openColatoriumChange(int entranceType) {
        Intent intent = new Intent(this, ColatoriumChangeActivity.class);
        intent.putExtra("did", device.getMac());
        intent.putExtra("ctype", 1);
        intent.putExtra("entrance_type", entranceType);
        startActivity(intent);
    }

    /**
     * The dialog's title string also serves as the confirm button label. Each listener receives
     * this activity so it can act on the device shown here.
     */
    void showDeleteDialog() {
        ButtonMap buttons = new ButtonMap();
        buttons.put(getString(R.string.btn_cancel), new CancelDeleteListener(this));
        buttons.put(getString(R.string.dlg_title_promote_del_device), new ConfirmDeleteListener(this));
        new ConfirmDialog(this, getString(R.string.dlg_title_promote_del_device),
                getString(R.string.dlg_msg_delete_user_device), buttons).dialog.show();
    }

    /**
     * Setting pendingMode back to -1 lets the next refreshView redraw for whatever level the
     * device reports, not only the level last requested. The method returns the new value.
     */
    int clearPendingMode() {
        pendingMode = -1;
        return -1;
    }

    // 按设备当前风速档位刷新四个模式按钮
    void updateSpeedModeIcons() {
        // Level codes match the click mapping in onClick: 1 is auto, 4 is standard, 3 is fast and
        // 2 is night. Any other value leaves all four buttons unselected. Storing lastMode here is
        // what refreshView compares against to decide whether a redraw is needed.
        int mode = device.getFanLevel();
        lastMode = mode;
        if (mode == 1) {
            autoModeIcon.setImageResource(R.drawable.mmm_card_auto_btn_sel);
            standardModeIcon.setImageResource(R.drawable.mmm_card_standard_btn_nor);
            fastModeIcon.setImageResource(R.drawable.mmm_card_fast_btn_nor);
            nightModeIcon.setImageResource(R.drawable.mmm_card_night_btn_nor);
        } else if (mode == 4) {
            autoModeIcon.setImageResource(R.drawable.mmm_card_auto_btn_nor);
            standardModeIcon.setImageResource(R.drawable.mmm_card_standard_btn_sel);
            fastModeIcon.setImageResource(R.drawable.mmm_card_fast_btn_nor);
            nightModeIcon.setImageResource(R.drawable.mmm_card_night_btn_nor);
        } else if (mode == 3) {
            autoModeIcon.setImageResource(R.drawable.mmm_card_auto_btn_nor);
            standardModeIcon.setImageResource(R.drawable.mmm_card_standard_btn_nor);
            fastModeIcon.setImageResource(R.drawable.mmm_card_fast_btn_sel);
            nightModeIcon.setImageResource(R.drawable.mmm_card_night_btn_nor);
        } else if (mode == 2) {
            autoModeIcon.setImageResource(R.drawable.mmm_card_auto_btn_nor);
            standardModeIcon.setImageResource(R.drawable.mmm_card_standard_btn_nor);
            fastModeIcon.setImageResource(R.drawable.mmm_card_fast_btn_nor);
            nightModeIcon.setImageResource(R.drawable.mmm_card_night_btn_sel);
        } else {
            autoModeIcon.setImageResource(R.drawable.mmm_card_auto_btn_nor);
            standardModeIcon.setImageResource(R.drawable.mmm_card_standard_btn_nor);
            fastModeIcon.setImageResource(R.drawable.mmm_card_fast_btn_nor);
            nightModeIcon.setImageResource(R.drawable.mmm_card_night_btn_nor);
        }
        // Once the icons show the device's actual level, the click feedback ripple is no longer
        // needed.
        if (activeRipple != null) {
            activeRipple.stopRipple();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_device_detail_3m);

        productId = getIntent().getIntExtra("pid", 0);
		// Asks the device manager to refresh device status. Updates come back later as service
		// message 3.
		AppManager.getInstance().deviceManager.refreshStatus();

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        titleText = (TextView) ViewFinder.find(this, R.id.textViewNavigationTitle);

        backLayout = (LinearLayout) ViewFinder.find(this, R.id.FrameLayoutReturn);
        backLayout.setOnClickListener(this);
        topMenuIcon = (ImageView) ViewFinder.find(this, R.id.top_menu);
        topMenuIcon.setOnClickListener(this);

        todayInfoLayout = (LinearLayout) ViewFinder.find(this, R.id.lyt_today_info);
        cardShareIcon = (ImageView) ViewFinder.find(this, R.id.card_share_ic);
        cardShareIcon.setOnClickListener(this);

        todayDevicePm25View = ViewFinder.find(this, R.id.today_device_pm25_view);
        todayOutdoorPm25View = ViewFinder.find(this, R.id.today_outdoor_pm25_view);
        chartDevicePm25 = (TextView) ViewFinder.find(this, R.id.chart_device_PM25);
        chartOutdoorPm25 = (TextView) ViewFinder.find(this, R.id.chart_outdoor_PM25);
        compareText = (TextView) ViewFinder.find(this, R.id.compare_text);

        gridView = (MyGridView) ViewFinder.find(this, R.id.gridview);
        smellText = (TextView) ViewFinder.find(this, R.id.smell_text);
        // Keeps the grid from taking focus inside the scroll view.
        gridView.setFocusable(false);

        autoModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_image1);
        autoModeIcon.setOnClickListener(this);
        standardModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_image2);
        standardModeIcon.setOnClickListener(this);
        fastModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_image3);
        fastModeIcon.setOnClickListener(this);
        nightModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_image4);
        nightModeIcon.setOnClickListener(this);


        speedModeLayout = (RelativeLayout) ViewFinder.find(this, R.id.speed_mode_layout);
        filterLayout = (RelativeLayout) ViewFinder.find(this, R.id.filter_layout);
        filterMenuIcon = (ImageView) ViewFinder.find(this, R.id.card_filter_menu_ic);
        filterMenuIcon.setOnClickListener(this);
        circleView = (CircleProgressViewFilter) ViewFinder.find(this, R.id.circle_view);
        progressValue = (TextView) ViewFinder.find(this, R.id.progress_value);
        progressUnit = (TextView) ViewFinder.find(this, R.id.progress_value_unit);
        filterNotice = (TextView) ViewFinder.find(this, R.id.filter_notic);
        filterNoticeContent = (TextView) ViewFinder.find(this, R.id.filter_notic_content);
        childLockToggle = (ImageView) ViewFinder.find(this, R.id.child_lock_toggle_image);
        childLockToggle.setOnClickListener(this);

        autoOnToggle = (ImageView) ViewFinder.find(this, R.id.auto_on_toggle_image);
        autoOnToggle.setOnClickListener(this);
        autoSwitchLayout = (RelativeLayout) ViewFinder.find(this, R.id.auto_swicth_lyt);
        autoSwitchLayout.setOnClickListener(this);
        childLockLayout = (RelativeLayout) ViewFinder.find(this, R.id.child_lock_lyt);
        scrollContainer = (ScrollView) findViewById(R.id.container);

        autoRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_1);
        standardRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_2);
        fastRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_3);
        nightRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_4);
        // Popup for the filter card's menu. Items come from a string array and are handled by
        // FilterMenuItemListener. With a background drawable set plus outside-touchable and
        // focusable, a touch outside or the back key closes it.
        View popup_view = View.inflate(this, R.layout.menu_popup, null);
        filterMenuPopup = new PopupWindow(popup_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        filterMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        filterMenuPopup.setOutsideTouchable(true);
        filterMenuPopup.setFocusable(true);
        filterMenuPopup.setTouchable(true);
        filterMenuList = (ListView) popup_view.findViewById(R.id.lvMenu);
        String[] array = this.getResources().getStringArray(
                R.array.array_menu_items_of_view_filter_activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.menu_item, R.id.txtMenuItem, array);
        filterMenuList.setDivider(null);
        filterMenuList.setAdapter(adapter);
        FilterMenuItemListener listener = new FilterMenuItemListener(this);
        filterMenuList.setOnItemClickListener(listener);

        // A second popup reuses the same menu layout for the top-bar menu, with the device-detail
        // item array and DeviceMenuItemListener.
        View top_menu = View.inflate(this, R.layout.menu_popup, null);
        topMenuPopup = new PopupWindow(top_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        topMenuPopup.setOutsideTouchable(true);
        topMenuPopup.setFocusable(true);
        topMenuPopup.setTouchable(true);
        topMenuList = (ListView) top_menu.findViewById(R.id.lvMenu);
        String[] topArray = this.getResources().getStringArray(
                R.array.array_menu_items_of_device_detail);
        ArrayAdapter<String> topAdapter = new ArrayAdapter<String>(this,
                R.layout.menu_item, R.id.txtMenuItem, topArray);
        topMenuList.setDivider(null);
        topMenuList.setAdapter(topAdapter);
        topMenuList.setOnItemClickListener(new DeviceMenuItemListener(this));

        // The scroll target is read from the launch intent only on a fresh create. After the
        // activity is recreated it keeps its default of 0.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            scrollTarget = intent.getIntExtra("scroll_to", 0);
        }

        // Used for the short haptic pulse on speed-mode clicks.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an already running instance is brought forward, the new target is used by the
        // onResume that follows.
        this.scrollTarget = intent.getIntExtra("scroll_to", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current device is fetched again on every resume, so a device switched elsewhere in
        // the app is picked up here. If it is null, only the toast runs and nothing else below
        // executes.
        device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        if (device == null) {
            ToastMaker.instance.makeText(this, "设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT).show();
        } else {
            if (device == null) {
                ToastMaker.instance.makeText(this, "设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT).show();
            } else {
                // Names longer than 15 characters are truncated by StringUtils.truncate for the
                // title bar.
                titleText.setText(StringUtils.truncate(device.deviceInfo.name, 15));
                refreshView();
                //获取室外PM2.5
                int pm25;
                // The outdoor reading comes from the selected city, or from the first saved one
                // when none is selected. No city, a missing entry or a non-numeric value all
                // fall through to 0.
                String cityCode = DeviceCache.AppSettings.getSelectedCity();
                if (TextUtils.isEmpty(cityCode)) {
                    List<String> cityCodes = DeviceCache.AppSettings.getCityCodes();
                    if (cityCodes.size() > 0) {
                        cityCode = cityCodes.get(0);
                    } else {
                        cityCode = null;
                    }
                }
                try {
                    // Any failure is caught here and turns into 0, including a null city code, a
                    // missing cache entry or a non-numeric pm25 string.
                    pm25 = Integer.valueOf(WeatherCache.get(cityCode).pm25);
                } catch (Exception e) {
                    e.printStackTrace();
                    pm25 = 0;
                }
                outdoorPm25 = pm25;

                // The child-lock switch image is driven by device.isAutoMode(), the same flag the
                // child-lock click toggles.
                setSwitchImage(childLockToggle, device.isAutoMode());
                Set<String> stringSet = AppPrefs.getInstance().getStringSet("ai_switch");
                setSwitchImage(autoOnToggle, stringSet.contains(device.getMac()));
                aiSwitchOn = stringSet.contains(device.getMac());
            }
            // Runs again after outdoorPm25 and the switch state have been updated, so the bar
            // chart and comparison text use the fresh outdoor reading.
            refreshView();

            //当日七日报告未缓存时发起请求
            ArrayList list = (ArrayList) AirPurifierApp
                    .getCache("7DAYTRPORT_" + device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd"));
            if (list == null) {
                AirPurifierService.sendRequest(
                        new FilterTrendRequest(this, AccountInfo.getUserId(), device.getMac(),
                                AccountInfo.getToken()));
            }
            // The scroll is posted on the scroll view with a 100 ms delay rather than run directly
            // in onResume.
            if (scrollTarget > 0) {
                int target = this.scrollTarget;
                ScrollToRunnable scrollRunnable = new ScrollToRunnable(this, target);
                scrollContainer.postDelayed(scrollRunnable, 100L);
            }
            // Cleared even when no scroll was requested, so a later resume without a new intent
            // does not scroll.
            this.scrollTarget = 0;
        }
    }

    /**
     * Blue means on and gray means off. Every switch image in this screen is drawn through this
     * method or through disableSwitchBriefly.
     */
    private static void setSwitchImage(ImageView switchImage, boolean isAutoSwitch) {
        if (isAutoSwitch) {
            switchImage.setImageResource(R.drawable.card_switch_blue);
        } else {
            switchImage.setImageResource(R.drawable.card_switch_gray);
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override public final void onMessage(ServiceMessage msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 3:
                // Status updates are applied only when they name this device. An empty did, or a
                // screen resumed without a current device, ignores them.
                String did = msg.data.getString("did");
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                if (device != null && did.equals(device.getMac())) {
                    Logger.info(getClass(), "------------ refreshDeviceStatus ----------------");
                    refreshView();
                }
                break;
            case 10007:
                // Stored under the same daily key that onResume checks, which stops further trend
                // requests for this device today.
                trendList = msg.data.getParcelableArrayList("list");
                AirPurifierApp.putCache("7DAYTRPORT_" + device.getMac() + DateFormatter.format(new Date(),
                        "yyyy-MM-dd"), trendList);
                break;
            case 10008: {
                // A ret of 0 means the delete succeeded. The code removes the MAC from the
                // "ai_switch" set, drops the name stored under the MAC, and deletes the saved
                // password. A local device is switched to the server connect type and
                // disconnected, then taken out of DeviceManager before the screen closes. Any
                // other ret shows a failure toast and keeps the screen open.
                int deleteResult = msg.data.getInt("ret");
                if (deleteResult == 0) {
                    Set<String> stringSet =
                            AppPrefs.getInstance().getStringSet("ai_switch");
                    stringSet.remove(device.getMac());
                    AppPrefs.getInstance().remove(device.getMac());
                    AppPrefs.getInstance().putStringSet("ai_switch", stringSet);
                    AppPrefs.getInstance().removeEncryptedPassword(device.getMac());
                    if (device.isLocal()){
                        device.setState(1);
                        device.setConnectType(AirDevice.CONNECT_SERVER);
                        device.onDisconnected();
                    }
                    DeviceManager.removeDevice(device);
                    finish();
                    DeviceManager.getInstance().refreshStatus();
                } else {
                    ToastMaker.instance.makeText(this, "删除失败！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 10015: {
                int setFilterResult = msg.data.getInt("ret");
                break;
            }
            case 10017:
                // Reply to a control command for this device. The response JSON carries ret, and a
                // non-zero ret comes with a msg object holding error and code. Code 2 marks the
                // device unauthorized and opens the add-device flow to enter a password. Any other
                // code shows the error text. A malformed response is only printed.
                did = msg.data.getString("did");
                if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
                    String control = msg.data.getString("response");
                    try {
                        JSONObject jsonObject = new JSONObject(control);
                        int ret = jsonObject.getInt("ret");
                        if(ret != 0) {
                            JSONObject msgObject = jsonObject.getJSONObject("msg");
                            String errStr = msgObject.getString("error");
                            int errCode = msgObject.getInt("code");
                            if (errCode == 2) {
                                DeviceManager.setCurrentDevice(device);
                                device.setUnauthorized(true);
                                openAddDevice();
                            } else {
                                ToastMaker.instance.makeText(this, errStr, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override public void onClick(View v) {
        Logger.debug(getClass(), v.getId() + "  -- clicked!");
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                break;
            case R.id.card_share_ic:
                shareMessage(v);
                break;
            case R.id.top_menu:
                // Offsets the drop-down 64 dp to the left and 40 dp up from the menu icon.
                topMenuPopup.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64),
                        -DisplayUtils.dpToPx(this, 40));
                Analytics.report(60);
                break;
            case R.id.auto_swicth_lyt:
                // Opening the auto-switch settings needs a network connection. Without one, only
                // the network error is shown.
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                } else {
                    Intent intent = new Intent(this, ActivitySetDeviceAutoSwitch.class);
                    startActivity(intent);
                }
                break;
            case R.id.auto_on_toggle_image: {
                // The switch is drawn in its new state at once and made unclickable for 500 ms.
                // This toggle needs no network because it only edits local preferences. Turning it
                // on adds the MAC to "ai_switch" and saves the encrypted password if the device
                // has one. Turning it off removes both. The analytics call sends 0 for remote and
                // 1 for local devices, with event 30 when switching off and 31 when switching on.
                disableSwitchBriefly(autoOnToggle, aiSwitchOn);

                boolean lastSwitchOn = aiSwitchOn;
                Set<String> aiSwitch = AppPrefs.getInstance().getStringSet("ai_switch");
                if (!aiSwitchOn) {
                    aiSwitch.add(device.getMac());
                    if (device.hasPassword()) {
                        AppPrefs.getInstance()
                                .saveEncryptedPassword(device.getMac(), device.deviceInfo.password);
                    }
                } else {
                    aiSwitch.remove(device.getMac());
                    AppPrefs.getInstance().removeEncryptedPassword(device.getMac());
                }
                aiSwitchOn = !aiSwitchOn;
                Analytics.report(!device.isLocal() ? 0 : 1, lastSwitchOn ? 30 : 31,
                        device.getMac(), device.getProductId());

                AppPrefs.getInstance().putStringSet("ai_switch", aiSwitch);
                // The device name is stored under its MAC on every toggle, whichever direction the
                // switch moves.
                AppPrefs.getInstance().putString(device.getMac(), device.deviceInfo.name);
                
                break;
            }
            case R.id.child_lock_toggle_image: {
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }

                // The image is flipped right away, before any of the checks below. The device
                // state is only changed in the last branch.
                disableSwitchBriefly(childLockToggle, device.isAutoMode());

                boolean isAutoMode = device.isAutoMode();
                // A local device that has not connected yet only gets a waiting toast. A local,
                // connected but unauthorized device opens the password flow. A remote device, or a
                // local one that is connected and authorized, has its auto-mode flag flipped.
                if (device.isLocal() && !device.isConnected()) {
                    ToastMaker.instance.makeText(ActivityDeviceDetail_3M.this,
                            getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
                } else if (device.isLocal() && device.isConnected() && !device.isAuthorized()) {
                    DeviceManager.setCurrentDevice(device);
                    openAddDevice();
                } else {
                    device.setAutoMode(!isAutoMode);
                }
                break;
            }
            case R.id.circle_view:
            case R.id.filter_layout:
                Analytics.report(73);
                break;
            case R.id.card_speed_mode_image1:
            case R.id.card_speed_mode_image2:
            case R.id.card_speed_mode_image3:
            case R.id.card_speed_mode_image4:
                // Checks run in this order: network, 300 ms debounce, haptic pulse, then the local
                // connection and authorization checks. For example, a click 200 ms after the last
                // accepted one is ignored. The timestamp is updated before the local checks, so a
                // click stopped there still restarts the debounce window.
                int targetMode = -1;
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 300L) {
                    Logger.debug(getClass(), "change speed mode too fast");
                    return;
                }

                vibrator.cancel();
                vibrator.vibrate(20);

                lastClickTime = System.currentTimeMillis();
                if (device.isLocal() && !device.isConnected()) {
                    ToastMaker.instance.makeText(ActivityDeviceDetail_3M.this,
                            getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
                    return;
                }
                if (device.isLocal() && device.isConnected() && !device.isAuthorized()) {
                    openAddDevice();
                    return;
                }
                // Button positions map to device levels as 1, 4, 3, 2 for images 1 to 4, the same
                // codes updateSpeedModeIcons reads back.
                switch (v.getId()) {
                    case R.id.card_speed_mode_image1:
                        targetMode = 1;
                        break;
                    case R.id.card_speed_mode_image3:
                        targetMode = 3;
                        break;
                    case R.id.card_speed_mode_image2:
                        targetMode = 4;
                        break;
                    case R.id.card_speed_mode_image4:
                        targetMode = 2;
                        break;
                }
                if (activeRipple != null) {
                    activeRipple.stopRipple();
                }
                // Cancels the timeout and redraw queued by an earlier click, so only this click's
                // messages stay pending.
                uiHandler.removeMessages(1);
                uiHandler.removeMessages(2);
                // Clicking the level already shown sends nothing. Otherwise the requested level is
                // remembered in pendingMode, its button starts rippling, the level is sent to the
                // device, and what=1 is queued for three seconds later.
                if (lastMode != targetMode) {
                    pendingMode = targetMode;
                    if (activeRipple != null) {
                        activeRipple.stopRipple();
                    }
                    switch (targetMode) {
                        case 4:
                            standardRipple.startRipple();
                            activeRipple = standardRipple;
                            break;
                        case 3:
                            fastRipple.startRipple();
                            activeRipple = fastRipple;
                            break;
                        case 2:
                            nightRipple.startRipple();
                            activeRipple = nightRipple;
                            break;
                        case 1:
                            autoRipple.startRipple();
                            activeRipple = autoRipple;
                            break;
                    }
                    device.setFanLevel(targetMode);
                    Message message = uiHandler.obtainMessage(1);
                    uiHandler.sendMessageDelayed(message, 1000 * 3);
                }
                break;
            case R.id.card_filter_menu_ic:
                filterMenuPopup
						.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64),
								-(v.getHeight() / 2));
				Analytics.report(70);
				break;
            default:
                break;
        }
    }

    /**
     * Ripple of the button last clicked. It is stopped by the next click and by
     * updateSpeedModeIcons, and refreshView uses it to time the redraw.
     */
    RippleBackground activeRipple;
    /**
     * Level requested by the last speed click, or -1 when none is pending. While set, refreshView
     * redraws only when the device reports this exact level.
     */
    int pendingMode = -1;

    /**
     * Draws the opposite of the current state, so the switch looks toggled immediately, and blocks
     * further clicks. SwitchReenableTask is scheduled on a new Timer 500 ms later, and a Timer
     * task runs on the Timer's own thread, not the UI thread.
     */
    private void disableSwitchBriefly(ImageView switchImage, boolean autoSwitchOn) {
        if (autoSwitchOn) {
            switchImage.setImageResource(R.drawable.card_switch_gray);
        } else {
            switchImage.setImageResource(R.drawable.card_switch_blue);
        }
        switchImage.setClickable(false);
        Timer timer = new Timer();
        timer.schedule(new SwitchReenableTask(this, switchImage), 500);
    }

    /**
     * Sharing needs a network connection. One ShareDialog is created on first use and reused
     * afterwards, each time showing the device's current PM2.5.
     */
    public void shareMessage(View view) {
        if (!NetWorkHelper.getInstance().isConnected()) {
            ToastMaker.instance.makeTextRes(this, R.string.no_network_connected).show();
            return;
        } else {
            int pm25 = device.getPm25Value();
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
            }
            shareDialog.showReading(pm25);
        }
    }

    /**
     * Opens the add-device screen with both extras set to true. Callers that need it set the
     * current device first.
     */
    private void openAddDevice() {
        Intent intent = new Intent(this, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }

    /**
     * Device mode decides which cards show. Mode 0 shows only the filter card and refreshes it.
     * Mode 1 shows every card and redraws all of them. Any other mode shows only the filter card
     * and leaves it as last drawn.
     */
    private void refreshView() {
        filterPercent = device.getFilterLife();
        switch (device.getMode()) {
            case 0:
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
                refreshFilter();
                childLockLayout.setVisibility(View.GONE);
                break;
            case 1:
                todayInfoLayout.setVisibility(View.VISIBLE);
                speedModeLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                childLockLayout.setVisibility(View.VISIBLE);

                int formaldehyde = device.getFormaldehyde();
                // Levels 1 to 4 map to fixed texts. Level 1 is blue and levels 2 to 4 are red. Any
                // other value shows the detecting text in blue.
                if (formaldehyde == 1) {
                    smellText.setText("室内无异味");
                    smellText.setTextColor(getResources().getColor(R.color.color_blue));
                } else if (formaldehyde == 2) {
                    smellText.setText("少量");
                    smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (formaldehyde == 3) {
                    smellText.setText("较多");
                    smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (formaldehyde == 4) {
                    smellText.setText("强烈");
                    smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else {
                    smellText.setText(getString(R.string.detecting));
                    smellText.setTextColor(getResources().getColor(R.color.color_blue));
                }

                gridView.setExpanded(true);
                chartDevicePm25.setText(device.getDisplayValue(3));

                int value = device.getPm25Value();
                int devicePm25 = value;
                // Both readings are clamped to 0..500, the range the bar scale below assumes.
                if (devicePm25 > 500) {
                    devicePm25 = 500;
                }
                if (devicePm25 < 0) {
                    devicePm25 = 0;
                }

                int outdoorPm25 = this.outdoorPm25;
                if (outdoorPm25 > 500) {
                    outdoorPm25 = 500;
                }
                if (outdoorPm25 < 0) {
                    outdoorPm25 = 0;
                }

                String outdoorPm25Str = String.valueOf(outdoorPm25);
                if (outdoorPm25 == 0) {
                    outdoorPm25Str = getString(R.string.detecting);
                }
                chartOutdoorPm25.setText(outdoorPm25Str);

                // Bars use height/500 dp per unit, so 500 fills 150 dp. If either reading is above
                // 200, the maximum drops to 80 dp. For example, device 100 and outdoor 250 give a
                // scale of 0.16, so the bars are 16 dp and 40 dp. Device 50 and outdoor 150 give
                // 0.3, so the bars are 15 dp and 45 dp.
                int height = 150;
                if (outdoorPm25 > 200 || devicePm25 > 200) {
                    height = 80;
                }
                float scale = height / 500.0f;
                todayDevicePm25View.getLayoutParams().height =
                        DisplayUtils.dpToPx(this, devicePm25 * scale);
                todayOutdoorPm25View.getLayoutParams().height =
                        DisplayUtils.dpToPx(this, outdoorPm25 * scale);
                todayDevicePm25View.requestLayout();
                todayOutdoorPm25View.requestLayout();

                // The reduction is (outdoor - device) / outdoor * 100, truncated. For example,
                // outdoor 150 and device 50 give 66. An indoor reading above the outdoor one, or
                // an outdoor reading of 0, shows 0. The number goes into the string resource with
                // a "%" appended.
                int percent = 0;
                if (outdoorPm25 != 0)
                    percent = (int) (1.0f * (outdoorPm25 - devicePm25) / outdoorPm25 * 100);
                if (percent < 0)
                    percent = 0;
                String percentStr = String.format(getString(R.string.msg_compare_result), percent + "%");
                compareText.setText(percentStr);

                int mode = device.getFanLevel();
                // A redraw is queued only when the reported level differs from the one drawn, and
                // either no click is pending or the device has reached the requested level. Levels
                // reported before the device gets there are skipped. Any earlier queued redraw is
                // removed first, so only one what=2 message is waiting at a time.
                if (lastMode != mode && (pendingMode == -1 || device.getFanLevel() == pendingMode)) {
                    uiHandler.removeMessages(2);
                    long timeout = 0;
                    if (activeRipple != null) {
                        long rippleExcedTime = activeRipple.getRippleExcedTime();
                        // When activeRipple.running is set and getRippleExcedTime is between 1 and 999
                        // ms, the redraw waits for the rest of one second. For example, 400 ms
                        // elapsed gives a 600 ms delay. Otherwise it is sent at once.
                        if (activeRipple.running && rippleExcedTime < 1000 && rippleExcedTime > 0) {
                            timeout = 1000 - rippleExcedTime;
                        }
                    }
                    uiHandler.sendEmptyMessageDelayed(2, timeout);
                }

                refreshFilter();

                setSwitchImage(childLockToggle, device.isAutoMode());

                // The auto-on switch is re-read from preferences on every status redraw, so
                // changes made elsewhere show up here.
                Set<String> stringSet = AppPrefs.getInstance().getStringSet("ai_switch");
                setSwitchImage(autoOnToggle, stringSet.contains(device.getMac()));
                aiSwitchOn = stringSet.contains(device.getMac());
                break;
            default:
                childLockLayout.setVisibility(View.GONE);
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshFilter() {
        // 按 2000 计算滤芯剩余百分比
        int runHours = device.getRunHours();
        // Filter life is measured against 2000 run hours. The product (2000 - runHours) * 100 is
        // integer, then divided as a float and rounded. For example, 500 hours gives 75, 1820
        // hours gives 9, 1990 gives 1 and 1991 gives 0. Anything above 2000 is forced to 0.
        int percent;
        if (runHours > 2000) {
            percent = 0;
        } else {
            percent = Math.round((2000 - runHours) * 100 / 2000.0f);
        }

        int realRunHours = device.getRunHours();
        int min;
        if (device.getFilterLife() == -1) {
            Random min_fliter_time = new Random();
            min = min_fliter_time.nextInt(10);
        }

        // The ring, the stored filterPercent and the number text all take the same computed
        // percentage.
        circleView.setProgress(percent);
        filterPercent = percent;
        progressValue.setText(String.valueOf(percent));
        // Above 9 percent the filter is normal and the text shows the hours left, for example 2000
        // - 500 = 1500. From 1 to 9 percent it is almost dead. At 0 it is dead and the number is
        // replaced by a status string. Each branch hides only what it leaves empty.
        progressUnit.setVisibility(View.VISIBLE);
        filterNotice.setVisibility(View.VISIBLE);
        filterNoticeContent.setVisibility(View.VISIBLE);
        // Boundary checks: 1810 hours rounds 9.5 up to 10, which takes the normal branch. 1820
        // gives exactly 9, which takes the almost-dead branch. The hours-left text calls
        // getRunHours again and is not clamped here.
        if (percent > 9) {
            filterNotice.setVisibility(View.GONE);
            filterNoticeContent.setText(
                    String.format(getString(R.string.filter_total_content_3m), 2000 - device.getRunHours()));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_normal));
            circleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_normal));
        } else if (percent > 0) {
            filterNotice.setText(getString(R.string.filter_almost_dead));
            filterNoticeContent.setText(getString(R.string.filter_almost_dead_content));
            filterNotice.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            circleView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            filterNotice.setText(getResources().getString(R.string.filter_dead));
            filterNoticeContent.setVisibility(View.GONE);
            filterNotice.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_dead));
            circleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setTextColor(getResources().getColor(R.color.card_filter_dead));
            progressValue.setText(getString(R.string.filter_dead_status));
            progressUnit.setVisibility(View.GONE);
        }
    }

}
