/*
 * Shows and controls the current purifier from DeviceManager. onCreate binds the views, the two
 * popup menus and the listeners. onResume loads the device, the outdoor PM2.5 of the chosen city
 * and the auto-on setting, then refreshDeviceStatus redraws the cards from the device's getters.
 * Device signals reach onMessage, which redraws on a status signal for this device's MAC, caches
 * the filter trend list, and handles the delete and remote-control answers. Taps reach device
 * setters through onClick and onStopTrackingTouch; speed-mode taps go through changeSpeedMode,
 * which starts a ripple and posts modeHandler messages, while refreshDeviceStatus decides when
 * that ripple ends.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.report.FilterTrendRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.util.DeviceCache;
import com.velberia.airpurifier.util.WeatherCache;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.ui.ToastMaker;
import com.xxx.framework.util.DateFormatter;
import com.xxx.framework.util.DisplayUtils;
import com.cm.base.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for most views and its own seek bar listener, so onClick
 * picks its branch by view id.
 */
public class ActivityDeviceDetail_TCL extends AirpurifierBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /*device configuration*/
    /*back button,more button*/
    private TextView titleText;
    private LinearLayout backLayout;

    /*general contents*/
    private ImageView topMenuButton;
    /**
     * Package-private, like several fields below, so code in the same package can reach it; it is
     * shown under the top menu icon.
     */
    PopupWindow deviceMenuPopup;
    private ListView deviceMenuList;
    private LinearLayout todayInfoLayout;

    /**
     * Switched between the start, off and empty images by refreshDeviceStatus and by the humidify
     * button branch of onClick.
     */
    private ImageView humidifyIcon;

    //加湿
    private View humidifyLayout;
    private TextView humidifyTitleText;
    private TextView humidifyContentText;
    /**
     * Hidden when the device reports a water shortage; otherwise its label, text colour and
     * background follow the humidifier state.
     */
    private Button humidifyButton;

    private ImageView shareButton;
    /**
     * Built on the first share tap and reused by every later one.
     */
    private ShareDialog shareDialog;

    //-----Mode -Start-----
    private MyGridView gridView;
    /**
     * Backs the feature grid; refreshDeviceStatus calls notifyDataSetChanged on it on each mode-1
     * redraw.
     */
    private FeatureGridAdapter gridAdapter;
    private TextView smellText;

    /**
     * Holds the auto and manual buttons; it is shown only when getMode returns 1.
     */
    RelativeLayout speedModeLayout;
    ImageView autoModeButton;
    ImageView manualModeButton;
    private View devicePm25View;
    private View outdoorPm25View;
    private TextView devicePm25Text;
    private TextView outdoorPm25Text;
    private TextView compareText;
    private RippleBackground autoRipple;
    private RippleBackground manualRipple;
    /**
     * Ripple started by the last accepted speed tap, or null before any tap. It is stopped by the
     * next tap or by updateSpeedModeButtons.
     */
    RippleBackground currentRipple;


    /**
     * Fan level last drawn by updateSpeedModeButtons. It starts at -1, so the first mode-1 refresh
     * sees a change unless the device itself reports -1.
     */
    int currentSpeedMode = -1;

    // handler message ids: response timeout and end of the ripple animation
    private int msgRespTimeout = 1;
    private int msgAnimationEnd = 2;
    /**
     * Time in ms of the last speed tap that passed the 300 ms check. It starts at 0, so the first
     * tap always passes.
     */
    private long lastSpeedChangeTime;

    /**
     * Mode requested by the last tap, or -1 when none is waiting. While it is set, a refresh ends
     * the ripple only once the device reports that fan level.
     */
    int pendingSpeedMode = -1;
    /**
     * Receives the response-timeout and animation-end messages; ModeHandler is given this activity
     * when it is built.
     */
    private Handler modeHandler = new ModeHandler(this);
    //-----Mode -End-----

    //-----Mode BLE End----
    private SeekBar speedSeekBar;
    private SeekBarTextLayout speedSeekBarText;
    /**
     * Shown for fan level 10, hidden for 11, and otherwise left as it was, by
     * updateSpeedModeButtons.
     */
    View speedSeekBarCard;
    /**
     * Labels drawn along the seek bar, read from a string array resource in onCreate.
     */
    private String[] windSpeedModes;

    /*Filter*/
    RelativeLayout filterLayout;
    private ImageView filterMenuIcon;
    /**
     * Ring that draws filterPercent; tapping it only reports an analytics event.
     */
    private CircleProgressViewFilter filterCircleView;
    private TextView filterValueText;
    private TextView filterUnitText;
    private TextView filterNoticeText;
    /**
     * Popup with the filter card's menu items, opened from the filter menu icon.
     */
    PopupWindow filterMenuPopup;
    private ListView filterMenuList;

    //remaining filter life in percent
    private int filterPercent;

    /*child lock*/
    private ImageView childLockToggle;
    /*auto switch*/
    private ImageView autoOnToggle;
    private RelativeLayout autoSwitchLayout;
    /**
     * True when this device's MAC is in the ai_switch string set. It is read in onResume and
     * flipped by the auto-on toggle.
     */
    private boolean autoOn;

    /**
     * Taken from the pid intent extra; it is 0 when the extra is absent.
     */
    int productId;

    /*others*/
    private LinearLayout promptLayout;
    private ProgressBar progressBar;
    private TextView stateText;
    /**
     * Position to scroll to. onResume uses it once and then sets it back to 0, so a later resume
     * does not scroll again.
     */
    private int scrollTo;
    ScrollView scrollContainer;

    /**
     * Gives a 20 ms buzz on each speed tap that passes the 300 ms check.
     */
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_device_detail_tcl);

        productId = getIntent().getIntExtra("pid", 0);

        //获取应用程序管理类的实例对象
        AppManager appmanager = AppManager.getInstance();

        // The device list refreshes, as from the other device screens.
        appmanager.deviceManager.refreshStatus();

        //初始化Navigation Bar Top
        {
            View view = findViewById(R.id.FrameLayoutReturn);
            view.setOnClickListener(this);

            View navigationBar = findViewById(R.id.navigationBarTop);
            // The top bar colour is set here in code as RGB 96,168,255.
            navigationBar.setBackgroundColor(Color.rgb(96, 168, 255));
        }

        titleText = (TextView) ViewFinder.find(this, R.id.textViewNavigationTitle);
        backLayout = (LinearLayout) ViewFinder.find(this, R.id.FrameLayoutReturn);
        backLayout.setOnClickListener(this);
        topMenuButton = (ImageView) ViewFinder.find(this, R.id.top_menu);
        topMenuButton.setOnClickListener(this);

        todayInfoLayout = (LinearLayout) ViewFinder.find(this, R.id.lyt_today_info);

        //share layout
        shareButton = (ImageView) ViewFinder.find(this, R.id.card_share_ic);
        shareButton.setOnClickListener(this);

        //modes
        devicePm25View = (View) ViewFinder.find(this, R.id.today_device_pm25_view);
        outdoorPm25View = (View) ViewFinder.find(this, R.id.today_outdoor_pm25_view);
        devicePm25Text = (TextView) ViewFinder.find(this, R.id.chart_device_PM25);
        outdoorPm25Text = (TextView) ViewFinder.find(this, R.id.chart_outdoor_PM25);
        compareText = (TextView) ViewFinder.find(this, R.id.compare_text);
        gridView = (MyGridView) ViewFinder.find(this, R.id.gridview);
        smellText = (TextView) ViewFinder.find(this, R.id.smell_text);
        gridView.setFocusable(false);
        gridAdapter = new FeatureGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);

        speedModeLayout = (RelativeLayout) ViewFinder.find(this, R.id.speed_mode_layout);
        autoModeButton = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_auto);
        autoModeButton.setOnClickListener(this);
        manualModeButton = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_manual);
        manualModeButton.setOnClickListener(this);
        //===BLE==
        speedSeekBarCard = ViewFinder.find(this, R.id.card_speed_seekbar);
        speedSeekBar = (SeekBar) ViewFinder.find(this, R.id.dev_seekbar);
        // Only onStopTrackingTouch acts for this listener; drag and touch start do nothing.
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBarText = (SeekBarTextLayout) ViewFinder.find(this, R.id.dev_seekbar_text);
        windSpeedModes = getResources().getStringArray(R.array.array_wind_speed_mode);
        speedSeekBarText.setTexts(windSpeedModes);
        // A range of 0 to 30 gives four stops, 0, 10, 20 and 30. These match work modes 1 to 4 in
        // refreshDeviceStatus and onStopTrackingTouch.
        speedSeekBar.setMax(30);
        //===BLE end===

        //filter layout
        filterLayout = (RelativeLayout) ViewFinder.find(this, R.id.filter_layout);

        filterMenuIcon = (ImageView) ViewFinder.find(this, R.id.card_filter_menu_ic);
        filterMenuIcon.setOnClickListener(this);
        filterCircleView = (CircleProgressViewFilter) ViewFinder.find(this, R.id.circle_view);
        filterCircleView.setOnClickListener(this);
        filterValueText = (TextView) ViewFinder.find(this, R.id.progress_value);
        filterUnitText = (TextView) ViewFinder.find(this, R.id.progress_value_unit);
        filterNoticeText = (TextView) ViewFinder.find(this, R.id.filter_notic);

        //child lock
        childLockToggle = (ImageView) ViewFinder.find(this, R.id.child_lock_toggle_image);
        childLockToggle.setOnClickListener(this);
        //auto switch
        autoOnToggle = (ImageView) ViewFinder.find(this, R.id.auto_on_toggle_image);
        autoOnToggle.setOnClickListener(this);
        autoSwitchLayout = (RelativeLayout) (ViewFinder.find(this, R.id.auto_swicth_lyt));
        autoSwitchLayout.setOnClickListener(this);

        //others
        promptLayout = (LinearLayout) ViewFinder.find(this, R.id.prompt_layout);
        progressBar = (ProgressBar) ViewFinder.find(this, R.id.progress);
        stateText = (TextView) ViewFinder.find(this, R.id.txt_state);

        //humidity
        humidifyLayout = (View) ViewFinder.find(this, R.id.humidify_layout);
        humidifyTitleText = (TextView) ViewFinder.find(this, R.id.humidify_card_title);
        humidifyContentText = (TextView) ViewFinder.find(this, R.id.humidify_content);

        humidifyButton = (Button) ViewFinder.find(this, R.id.humidify_btn);
        humidifyButton.setOnClickListener(this);

        humidifyIcon = (ImageView) ViewFinder.find(this, R.id.humidify_icon);
        autoRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_auto);
        manualRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_manual);

        //for the pop menu of filter card
        View menuView = View.inflate(this, R.layout.menu_popup, null);
        // Sized to its content. With a background drawable, outside touch and focus all set, a tap
        // outside the popup or the back key closes it.
        filterMenuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterMenuPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
        filterMenuPopup.setOutsideTouchable(true);
        filterMenuPopup.setFocusable(true);
        filterMenuPopup.setTouchable(true);
        filterMenuList = (ListView) menuView.findViewById(R.id.lvMenu);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_view_filter_tcl));
        filterMenuList.setDivider(null);
        filterMenuList.setAdapter(arrayAdapter);
        // Item taps go to FilterMenuItemClickListener, which is given this activity; the device
        // menu below uses DeviceMenuItemClickListener the same way.
        filterMenuList.setOnItemClickListener(new FilterMenuItemClickListener(this));
        //for the pop menu of device
        View deviceMenuView = View.inflate(this, R.layout.menu_popup, null);
        deviceMenuPopup = new PopupWindow(deviceMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceMenuPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mune_bg));
        deviceMenuPopup.setOutsideTouchable(true);
        deviceMenuPopup.setFocusable(true);
        deviceMenuPopup.setTouchable(true);
        deviceMenuList = (ListView) deviceMenuView.findViewById(R.id.lvMenu);
        ArrayAdapter<String> deviceMenuAdapter = new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_device_detail));
        deviceMenuList.setDivider(null);
        deviceMenuList.setAdapter(deviceMenuAdapter);
        deviceMenuList.setOnItemClickListener(new DeviceMenuItemClickListener(this));

        scrollContainer = (ScrollView) findViewById(R.id.container);

        //get current scroll config
        if (null == savedInstanceState) {
            // Only a fresh start reads the extra. When the activity is recreated from saved state,
            // scrollTo keeps its default of 0.
            scrollTo = getIntent().getIntExtra("scroll_to", 0);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance replaces the scroll target, and the onResume that
        // follows uses it.
        scrollTo = intent.getIntExtra("scroll_to", 0);
    }
    @Override
    protected void onResume() {
        super.onResume();

        //当前设备
        this.device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        // With no current device, an error toast is shown and the method returns before any step
        // that reads device.
        if(device==null) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_init_err), 0).show();
            return;
        }else {
            ((TextView)ViewFinder.find(this,R.id.textViewNavigationTitle)).setText(
                    StringUtils.truncate(device.deviceInfo.name,15));
        }

        if (device == null) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_init_err), 0).show();
        } else {
            // Names longer than 15 characters are cut by StringUtils.truncate.
            titleText.setText(StringUtils.truncate(device.deviceInfo.name, 15));

            // This draw runs before outdoorPm25 is read in this pass, so its comparison uses the
            // previous value, which is 0 on the first resume. The second call after this block
            // redraws with the new value.
            refreshDeviceStatus();

            // City order: the selected city, then the first saved city code, then null when
            // neither exists.
            String cityCode = DeviceCache.AppSettings.getSelectedCity();
            if (TextUtils.isEmpty(cityCode)) {
                List<String> cityCodes = DeviceCache.AppSettings.getCityCodes();
                if (cityCodes.size() > 0) {
                    cityCode = cityCodes.get(0);
                } else {
                    cityCode = null;
                }
            }
            int pm25 = 0;
            // If the weather lookup or the integer parse throws, pm25 stays 0. For example, a pm25
            // string of abc raises NumberFormatException.
            try {
                pm25 = Integer.valueOf(WeatherCache.get(cityCode).pm25);
            } catch (Exception e) {
                e.printStackTrace();
            }
            outdoorPm25 = pm25;

            //自动开机
            Set<String> autoSet = AppPrefs.getInstance().getStringSet("ai_switch");
            // The toggle image and autoOn both come from whether the MAC is in the ai_switch set,
            // so they start out matching.
            autoOnToggle.setImageResource(autoSet.contains(device.getMac()) ? R.drawable.card_switch_blue : R.drawable.card_switch_gray);
            autoOn = autoSet.contains(device.getMac());
        }

        refreshDeviceStatus();

				/*get filter trend*/
        ArrayList filterTrendInfos = (ArrayList) AirPurifierApp.getCache("7DAYTRPORT_" + device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd"));
        // The trend list is cached per MAC and per day, under 7DAYTRPORT_ plus the MAC plus the
        // date as yyyy-MM-dd. A miss sends FilterTrendRequest. onMessage stores a 10007 list under
        // the same key, so later resumes that day skip the request.
        if (null == filterTrendInfos) {
            AirPurifierService.sendRequest(new FilterTrendRequest(this, AccountInfo.getUserId(), device.getMac(), AccountInfo.getToken()));
        }

        if (scrollTo > 0) {
            final int scrollPosition = scrollTo;
            Runnable mScrollToItemTask = new ScrollToPositionTask(this, scrollPosition);
            // ScrollToPositionTask is given this activity and the target, and it runs 100 ms later
            // from the scroll container's message queue.
            scrollContainer.postDelayed(mScrollToItemTask, 100);

        }
        // Cleared so each intent's scroll target is used only once.
        scrollTo = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /***********************Refresh*************************/
    private int outdoorPm25;
    private ArrayList trendList;
    /**
     * Current device, set in each onResume. The refresh, click, seek bar and message code all read
     * it.
     */
    AirDeviceImpl device;

    /**
     * getMode picks the layout. 0 shows only the filter card and updates it; 1 shows and fills
     * every card; any other value shows only the filter card without updating it.
     */
    private void refreshDeviceStatus() {
        Logger.debug("TCL-DEBUG", "refreshDeviceStatus");
        // The child-lock image follows isAutoMode, the same flag the child-lock tap flips.
        childLockToggle.setImageResource(device.isAutoMode() ? R.drawable.card_switch_blue : R.drawable.card_switch_gray);

        // filter life is 2160 hours
        int runHours = this.device.getRunHours();
        // Example: 540 run hours gives (2160 - 540) * 100 / 2160 = 75 percent. 0 hours gives 100,
        // and anything over 2160 gives 0.
        filterPercent = (runHours > 2160) ? 0 : Math.round((2160 - runHours) * 100.0F / 2160.0F);

        int mode = this.device.getMode();
        switch (mode) {
            case 0:

                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                humidifyLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);
                updateFilterView(this.filterPercent);

                break;
            case 1: {
                todayInfoLayout.setVisibility(View.VISIBLE);
                speedModeLayout.setVisibility(View.VISIBLE);
                humidifyLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);

                //update grid view
                gridView.setExpanded(true);

                // The raw reading is shown before clamping, so a device value of 620 displays as
                // 620 while its bar is drawn for 500.
                devicePm25Text.setText(String.valueOf(device.getPm25Value()));

                int DevicePm25 = device.getPm25Value();
                if (DevicePm25 > 500) {
                    DevicePm25 = 500;
                }
                if (DevicePm25 < 0) {
                    DevicePm25 = 0;
                }
                // Local copy, clamped for display and bar heights while the field keeps the raw
                // weather value.
                int outdoorPm25 = this.outdoorPm25;

                if (outdoorPm25 > 500) {
                    outdoorPm25 = 500;
                }
                if (outdoorPm25 < 0) {
                    outdoorPm25 = 0;
                }
                outdoorPm25Text.setText(String.valueOf(outdoorPm25));

                // update the two views' heights. height in pixel.
                int sampleHeight = 80;
                // The bar scale is 150 dp for a reading of 500 when both values are at most 200,
                // and 80 dp otherwise. Example: indoor 100 and outdoor 200 give 0.3 dp per unit,
                // so the bars are 30 and 60 dp. Indoor 100 and outdoor 300 give 0.16, so the bars
                // are 16 and 48 dp, and dpToPx turns these into pixels.
                if ((outdoorPm25 <= 200)
                        && (DevicePm25 <= 200)) {
                    sampleHeight = 150;
                }
                float unitHeightRate = sampleHeight / 500.0F;
                devicePm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, DevicePm25 * unitHeightRate);
                outdoorPm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, unitHeightRate * outdoorPm25);
                // The height is changed on the existing params object, so each view must ask for a
                // new layout before the change shows.
                devicePm25View.requestLayout();
                outdoorPm25View.requestLayout();

                // update the percentage
                int diffPercent = 0;
                // Share of outdoor PM2.5 removed indoors, truncated to an int. Outdoor 200 and
                // indoor 50 give (150 / 200) * 100 = 75. Outdoor 0 skips the division and leaves
                // 0, and indoor above outdoor is floored to 0.
                if (outdoorPm25 != 0) {
                    diffPercent = (int) ((outdoorPm25 - DevicePm25) / (float) outdoorPm25 * 100);
                }
                if (diffPercent < 0) {
                    diffPercent = 0;
                }
                // Fills the compare format with the percent text, for example 75%.
                compareText.setText(String.format(getString(R.string.msg_compare_result), diffPercent + "%"));

                gridAdapter.notifyDataSetChanged();


                Log.d("TCLDEBUG", "pm: " + device.getPm25Value() + ", humidity: "+device.getHumidity()+ ", wind mode: "
                        + device.getFanLevel() + ", filter time: " + device.getRunHours()+ " ,WHAT_STATE_TEMPERATURE"+device.getDisplayValue(1));

                Log.d("TCLDEBUG","Hydropenia: "+device.getWaterShortage()+ ", Humidification: "+device.getHumidifierState());

                //update speed mode animation
                int deviceSpeedMode = device.getFanLevel();

                // The ripple is ended only when the reported fan level differs from the one drawn,
                // and either no tap is waiting or the device has reached the requested level. Any
                // queued animation-end message is removed first, so only one is ever pending.
                if (currentSpeedMode != deviceSpeedMode
                        && (pendingSpeedMode == -1 || device.getFanLevel() == pendingSpeedMode)) {

                    //如果正在播放动画，那么就将播放动画的消息删除掉，然后将动画播放结束的消息推迟1S发送。
                    modeHandler.removeMessages(msgAnimationEnd);
                    long watiTime = 0;

                    if (currentRipple != null) {

                        //获取一下可延迟的时间

                        long excedTime = currentRipple.getRippleExcedTime();

                        // A running ripple that has been going for between 0 and 1000 ms gets the
                        // rest of a full second. If getRippleExcedTime returns 300, the wait is
                        // 700 ms; in every other case the end message is posted with no delay.
                        if (currentRipple.running && excedTime < 1000 && excedTime > 0) {
                            //设置超时时间
                            watiTime = 1000 - excedTime;
                        }
                    }
                    modeHandler.sendEmptyMessageDelayed(msgAnimationEnd, watiTime);
                }

                //humidity
                if (device.getWaterShortage()==1) {
                    // A water shortage value of 1 shows the empty look and hides the button,
                    // whatever the humidifier state.
                    humidifyIcon.setImageResource(R.drawable.tcl_humidify_empty);
                    humidifyButton.setVisibility(View.GONE);
                    humidifyContentText.setText(getString(R.string.tcl_humidify_content_invalid));
                } else {
                    humidifyButton.setVisibility(View.VISIBLE);
                    // State 51 draws the running look with a close button; any other state draws
                    // the off look with an open button.
                    if (device.getHumidifierState()==51) {
                        humidifyIcon.setImageResource(R.drawable.tcl_humidify_start);
                        humidifyButton.setText(getString(R.string.fast_mode_btn_close));
                        humidifyButton.setTextColor(getResources().getColor(R.color.color_blue));
                        humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
                        humidifyContentText.setText(getString(R.string.tcl_humidify_content_on));
                    } else {
                        humidifyIcon.setImageResource(R.drawable.tcl_humidify_off);
                        humidifyButton.setText(getString(R.string.fast_mode_btn));
                        humidifyButton.setTextColor(getResources().getColor(R.color.color_white));
                        humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);
                        humidifyContentText.setText(getString(R.string.tcl_humidify_content_off));
                    }
                }
                int workMode = device.getWorkMode();

                // Work modes 1 to 4 put the thumb at 0, 10, 20 and 30; any other value leaves it
                // where it was.
                if (workMode == 1) {
                    speedSeekBar.setProgress(0);
                } else if (workMode == 2) {
                    speedSeekBar.setProgress(10);
                } else if (workMode == 3) {
                    speedSeekBar.setProgress(20);
                } else if (workMode == 4) {
                    speedSeekBar.setProgress(30);
                }

                // The filter card is redrawn last, the same as in mode 0.
                updateFilterView(filterPercent);

                break;
            }
            default: {
                // updateFilterView is not called here, so the filter card keeps whatever it last
                // showed.
                todayInfoLayout.setVisibility(View.GONE);
                speedModeLayout.setVisibility(View.GONE);
                humidifyLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.VISIBLE);

                break;
            }

        }
    }

    /**
     * There are three bands. Above 9 shows the run-hours notice in the normal colour. 1 to 9 shows
     * the almost-dead text and colour. 0 or less swaps the number for the dead status text and
     * hides the unit. Example: 75 is normal, 5 is almost dead, and 0 is dead.
     */
    private void updateFilterView(int filterProgress) {

        filterCircleView.setProgress(filterProgress);

        // Keeps filterPercent equal to the value this card now shows.
        this.filterPercent = filterProgress;
        // Written before the band check; the dead band then overwrites it with the status string.
        filterValueText.setText(String.valueOf(filterProgress));
        if (filterProgress > 9) {
            filterUnitText.setVisibility(View.VISIBLE);
            // The notice reads the run hours from device again, so device must be set before this
            // is called.
            filterNoticeText.setText(String.format(getString(R.string.msg_filter_time), Integer.toString(device.getRunHours())));
            filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_normal));
            filterCircleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            filterValueText.setTextColor(getResources().getColor(R.color.card_filter_normal));
        }else if (filterProgress > 0) {
            filterUnitText.setVisibility(View.VISIBLE);
            filterNoticeText.setText(getString(R.string.filter_almost_dead));
            filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            filterCircleView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
            filterValueText.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            filterNoticeText.setText(getResources().getString(R.string.filter_dead));
            filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterCircleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            filterValueText.setTextColor(getResources().getColor(R.color.card_filter_dead));
            filterValueText.setText(getString(R.string.filter_dead_status));
            filterUnitText.setVisibility(View.GONE);
        }
    }

    //==ble==mode==
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Touch start and drag send nothing; a mode is sent only when the finger lifts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Snaps the thumb to the nearest stop and sends that work mode: 0 to 4 sends 1, 5 to 14 sends
     * 2, 15 to 24 sends 3, and 25 to 30 sends 4. Example: releasing at 17 sends mode 3 and moves
     * the thumb to 20.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When offline, nothing is sent and the thumb stays where it was released.
        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
            return;
        }
        int progress = seekBar.getProgress();
        if (progress<5){
            device.setWorkMode(1);
            speedSeekBar.setProgress(0);
        }else if(progress<15){
            device.setWorkMode(2);
            speedSeekBar.setProgress(10);
        }else if(progress<25){
            device.setWorkMode(3);
            speedSeekBar.setProgress(20);
        }else {
            device.setWorkMode(4);
            speedSeekBar.setProgress(30);
        }
    }
    /***********************Events*************************/

    /*Events: Signals from server or device*/
    @Override
    public final void onMessage(ServiceMessage message) {
        // The base class gets each message first. Then message.what picks the branch: 3 for
        // status, 10007 for the trend list, 10008 for the delete result, and 10017 for the
        // remote-control check.
        super.onMessage(message);
        Logger.debug("TCL-DEBUG", "onMessage code: " + message.what);

        // Status signals are ignored when the did is empty or belongs to another device, or when
        // there is no current device.
        if (3 == message.what) {
            String status_did = message.data.getString("did");
            if (TextUtils.isEmpty(status_did)) {
                return;
            } else if (device != null && status_did.equals(device.getMac())) {
                Logger.info(getClass(), "------------ refreshDeviceStatus ----------------");

                refreshDeviceStatus();
            }
        } else if (10007 == message.what) {
            // The list is kept in trendList and cached under the same per-day key that onResume
            // checks, so the request is not sent again that day.
            trendList = message.data.getParcelableArrayList("list");
            String key = "7DAYTRPORT_" + device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd");
            AirPurifierApp.putCache(key, trendList);
        } else if (10008 == message.what) {
            int ret = message.data.getInt("ret");
            // ret 0 means the delete succeeded. The MAC leaves the ai_switch set, and the name
            // entry stored under the MAC and the encrypted password are removed. Then the device
            // is dropped and the screen closes. Any other ret shows a toast and keeps the device.
            if (ret == 0) {
                Set<String> localAutoSwitch = AppPrefs
                        .getInstance().getStringSet(
                                "ai_switch");
                // The set from getStringSet is edited here and written back with putStringSet a
                // few steps later.
                localAutoSwitch.remove(device.getMac());

                //因为删除的是本地设备的configure
                AppPrefs.getInstance()
                        .remove(
                                device.getMac());
                AppPrefs.getInstance()
                        .putStringSet(
                                "ai_switch",
                                localAutoSwitch);
                //因删除所以需要将对于的密码也进行清除
                AppPrefs.getInstance()
                        .removeEncryptedPassword(
                                device.getMac());

                // A LAN device gets state 1 and connect type 2 and is disconnected while it is still
                // registered, before it is removed.
                if (device.isLocal()) {
                    device.setState(1);
                    device.setConnectType(AirDevice.CONNECT_SERVER);
                    device.onDisconnected();
                }


                DeviceManager.removeDevice(device);

                // finish only schedules the close, so the refresh call after it still runs.
                this.finish();

                DeviceManager.getInstance().refreshStatus();
            } else {
                ToastMaker.instance.makeText(this, getString(R.string.dev_detail_delete_err),
                        Toast.LENGTH_LONG).show();
            }

        } else if (10015 == message.what) {
            message.data.getInt("ret");
        }
        //请求设备是否有远程控制权
        else if (10017 == message.what) {
            String resultDid = message.data.getString("did");
            // Only answers whose did matches this device's MAC are handled. A ret other than 0
            // carries msg.error and msg.code.
            if (!TextUtils.isEmpty(resultDid) && resultDid.equals(device.getMac())) {
                String data = message.data.getString("response");
                // A response that is not valid JSON, or that lacks these fields, throws
                // JSONException, which is printed and otherwise ignored.
                try {
                    JSONObject json = new JSONObject(data);
                    int ret = json.getInt("ret");
                    if (ret != 0) {
                        JSONObject msg = json.getJSONObject("msg");
                        String errMsg = msg.getString("error");
                        int errCode = msg.getInt("code");
                        if (errCode == 2) { //2代表无远程控制权
                            // The device stays current and is marked unauthorized before the
                            // add-device screen opens to ask for its password.
                            DeviceManager.setCurrentDevice(device);
                            device.setUnauthorized(true);
                            startAddDeviceUnauth();
                        } else {
                            ToastMaker.instance.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens ActivityAddDevice with AddDeviceUnAuth and setPasswd both true. This activity is not
     * finished and stays under it.
     */
    private void startAddDeviceUnauth() {
        Intent intent = new Intent(ActivityDeviceDetail_TCL.this, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }

    /*Events when touching views*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                break;
            // The image flips at once and the toggle is disabled. BlinkSwitchTask gets the toggle
            // and runs 500 ms later on the new Timer's own thread.
            case R.id.auto_on_toggle_image: {
                boolean OldAutoOn = autoOn;
                autoOnToggle.setImageResource(!OldAutoOn ? R.drawable.card_switch_blue : R.drawable.card_switch_gray);
                autoOnToggle.setClickable(false);
                Timer timer = new Timer();
                BlinkSwitchTask task = new BlinkSwitchTask(this, autoOnToggle);
                timer.schedule(task, 500);

                //update configuration


                Set<String> autoSet = AppPrefs
                        .getInstance().getStringSet(
                                "ai_switch");
                // Turning on adds the MAC and, if the device has a password, saves it encrypted.
                // Turning off removes the MAC and the saved password.
                if (!OldAutoOn) {
                    autoSet.add(device.getMac());

                    //密码加密
                    if (device.hasPassword()) {
                        AppPrefs.getInstance()
                                .saveEncryptedPassword(
                                        device.getMac(),
                                        device.deviceInfo.password);
                    }
                } else {
                    autoSet.remove(device.getMac());
                    //移除加密后的密码
                    AppPrefs.getInstance()
                            .removeEncryptedPassword(
                                    device.getMac());

                }
                autoOn = !OldAutoOn;
                //event
                Analytics.report(device.isLocal() ? 1 : 0, OldAutoOn ? 30 : 31, device.getMac(), device.getProductId());
                AppPrefs.getInstance().putStringSet(
                        "ai_switch", autoSet);
                // Saves the device name under its MAC key; this is the entry the delete branch of
                // onMessage removes.
                AppPrefs.getInstance().putString(device.getMac(), device.deviceInfo.name);

            }
            break;
            case R.id.auto_swicth_lyt: {

                // Offline, the settings screen is not opened.
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }

                Intent intent = new Intent(ActivityDeviceDetail_TCL.this, ActivitySetDeviceAutoSwitch.class);
                startActivity(intent);
            }
            break;

            case R.id.child_lock_toggle_image:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                // As the speed modes: a LAN purifier must have answered and taken the password.
                if (device.isLocal() && !device.isConnected()) {
                    ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), Toast.LENGTH_LONG).show();
                } else if (device.isLocal() && device.isConnected() && !device.isAuthorized()) {
                    startAddDeviceUnauth();
                } else {
                    // The new value is read back from the device to draw the toggle.
                    device.setAutoMode(!device.isAutoMode());
                    childLockToggle.setImageResource(device.isAutoMode() ? R.drawable.card_switch_blue : R.drawable.card_switch_gray);
                }
                break;
            case R.id.circle_view:
                Analytics.report(73);
                break;
            case R.id.card_filter_menu_ic:
                // Opens the popup 64 dp to the left of the icon and up by half the icon's height.
                filterMenuPopup.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64), -(v.getHeight() / 2));
                Analytics.report(70);
                break;
            case R.id.top_menu:
                // Opens the device menu 64 dp to the left of and 40 dp above the top menu icon.
                deviceMenuPopup.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64), -DisplayUtils.dpToPx(this, 40));
                Analytics.report(60);
                break;

            case R.id.card_share_ic:
                shareMessage(v);
                break;

            case R.id.card_speed_mode_auto:
                // The auto button requests level 11 and the manual button requests 10.
                changeSpeedMode(11);
                break;

            // The sleep id maps to the same request as the manual button.
            case R.id.card_speed_mode_sleep:
                changeSpeedMode(10);
                break;
            case R.id.card_speed_mode_manual:
                changeSpeedMode(10);
                break;

            case R.id.humidify_btn:

                final AirDeviceImpl deviceHumi=this.device;
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                } else {
                    // State 51 sends property 20 as 50 and draws the off look. State 50 sends 51
                    // and draws the running look. Any other state sends nothing and shows the
                    // empty look. The card changes at once, without waiting for a status signal.
                    if (deviceHumi.getHumidifierState() == 51) {
                        deviceHumi.setProperty(20, (byte) 50);
                        humidifyIcon.setImageResource(R.drawable.tcl_humidify_off);
                        humidifyButton.setText(getString(R.string.fast_mode_btn));
                        humidifyButton.setTextColor(getResources().getColor(R.color.color_white));
                        humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);
                        humidifyContentText.setText(getString(R.string.tcl_humidify_content_off));

                        // Event 112 is reported when turning the humidifier off and 111 when
                        // turning it on, with 1 for a LAN device and 0 otherwise.
                        Analytics.report(device.isLocal() ? 1 : 0, 112, device.getMac(), device.getProductId());

                    } else if ((deviceHumi.getHumidifierState() == 50)) {
                        deviceHumi.setProperty(20, (byte) 51);
                        humidifyIcon.setImageResource(R.drawable.tcl_humidify_start);
                        humidifyButton.setText(getString(R.string.fast_mode_btn_close));
                        humidifyButton.setTextColor(getResources().getColor(R.color.color_blue));
                        humidifyButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
                        humidifyContentText.setText(getString(R.string.tcl_humidify_content_on));

                        Analytics.report(device.isLocal() ? 1 : 0, 111, device.getMac(), device.getProductId());

                    } else {
                        humidifyIcon.setImageResource(R.drawable.tcl_humidify_empty);
                        humidifyContentText.setText(getString(R.string.tcl_humidify_content_invalid));
                    }
                }
            // The humidify case has no break and falls through to here, which only breaks.
            default:
                break;
        }

    }


    /**
     * Checks run in this order: the 300 ms repeat check, the vibration, the network, then LAN
     * connection and authorization. A request is sent only when the mode differs from
     * currentSpeedMode.
     */
    private void changeSpeedMode(int speedMode) {
        // Example: a tap 200 ms after an accepted one is dropped without vibrating.
        if (System.currentTimeMillis() - lastSpeedChangeTime < 300) {
            Logger.debug(getClass(), "change speed mode too fast");

            return;
        }

        vibrator.cancel();
        vibrator.vibrate(20);
        // Stamped before the network check, so an offline tap also starts a new 300 ms window.
        lastSpeedChangeTime = System.currentTimeMillis();

        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
            return;
        }
        // A LAN device that has not connected only gets a wait toast. One that is connected but
        // not authorized opens the password screen.
        if (this.device.isLocal() && !device.isConnected()) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting),
                    Toast.LENGTH_LONG).show();
        }else if (this.device.isLocal() && this.device.isConnected() && !this.device.isAuthorized()) {
            startAddDeviceUnauth();
        } else {
            if (currentRipple != null) {
                currentRipple.stopRipple();
            }
            // Each accepted tap on a ready device stops the old ripple and clears both pending
            // messages, even when the mode is unchanged. Tapping the current mode therefore just
            // stops the animation.
            modeHandler.removeMessages(msgRespTimeout);
            modeHandler.removeMessages(msgAnimationEnd);

            if (currentSpeedMode != speedMode) {
                if (currentRipple != null) {
                    currentRipple.stopRipple();
                }
                // Stored before sending, so a refresh can tell when the device has reached this
                // level.
                pendingSpeedMode = speedMode;

                if (speedMode == 11) {
                    autoRipple.startRipple();
                    currentRipple = autoRipple;
                    // Auto is sent as fan level 11, while manual is sent as work mode 2 instead of
                    // a fan level.
                    device.setFanLevel(speedMode);

                } else if (speedMode == 10) {
                    manualRipple.startRipple();
                    currentRipple = manualRipple;
                    device.setWorkMode(2);
                }

                Message message = modeHandler.obtainMessage(msgRespTimeout);
                // Unless the next tap removes it first, msgRespTimeout reaches ModeHandler 3 s
                // later; a matching refresh removes only the animation-end message.
                modeHandler.sendMessageDelayed(message, 3000);
            }
        }
    }

    /**
     * Offline, a toast is shown. Otherwise the dialog, built once, shows the device's current
     * PM2.5 reading.
     */
    public void shareMessage(View view) {

        if (!NetWorkHelper.getInstance().isConnected()) {
            ToastMaker.instance.makeTextRes(this, R.string.no_network_connected).show();
            return;
        }
        int pm25 = device.getPm25Value();

        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.showReading(pm25);
    }

    // asks the user to confirm deleting the device
    void showDeleteDeviceDialog() {
        // Maps button labels to listeners that get this activity; the confirm button uses the
        // dialog title string as its label.
        ButtonMap buttons = new ButtonMap();
        buttons.put(getString(R.string.btn_cancel), new DeleteCancelListener(this));
        buttons.put(getString(R.string.dlg_title_promote_del_device), new DeleteConfirmListener(this));
        new ConfirmDialog(this, getString(R.string.dlg_title_promote_del_device),
                getString(R.string.dlg_msg_delete_user_device), buttons).dialog.show();
    }

    /**
     * Puts pendingSpeedMode back to -1. After that, any change in the reported fan level ends the
     * ripple on the next refresh.
     */
    int resetPendingSpeedMode() {
        pendingSpeedMode = -1;
        return -1;
    }

    // shows the speed mode the device reports and stops the running ripple
    void updateSpeedModeButtons() {
        // currentSpeedMode takes the reported level, so later refreshes act only on a further
        // change.
        int fanLevel = device.getFanLevel();
        currentSpeedMode = fanLevel;
        if (fanLevel == 11) {
            autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_sel);
            manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_nor);
            speedSeekBarCard.setVisibility(View.GONE);
        } else if (fanLevel == 10) {
            autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_nor);
            manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_sel);
            speedSeekBarCard.setVisibility(View.VISIBLE);
        } else {
            // Levels other than 10 and 11 select the manual image but leave the seek bar card's
            // visibility as it was.
            autoModeButton.setImageResource(R.drawable.tcl_card_auto_btn_nor);
            manualModeButton.setImageResource(R.drawable.tcl_card_manual_btn_sel);
        }
        if (currentRipple != null) {
            currentRipple.stopRipple();
        }
    }

    /**
     * Returns the default display's density in dots per inch, for example 480 on an xxhdpi screen.
     */
    int getDensityDpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }
}
