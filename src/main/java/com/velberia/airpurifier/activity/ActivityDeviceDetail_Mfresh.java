/*
 * Shows one air purifier and lets the user control it: filter life, indoor against outdoor PM2.5,
 * fan speed modes, fast mode, two toggles, and two popup menus. onCreate binds the views and
 * builds the menus. onResume loads the current device from DeviceManager, reads outdoor PM2.5 from
 * WeatherCache and requests the seven-day trend at most once per device per day. Status messages
 * for this device reach refreshDeviceStatus, which recomputes filter life and the PM2.5 bars and
 * queues handler message 2 through scheduleRefresh. Speed clicks go through changeSpeedMode, which
 * sends the fan level, records it as pending and starts a ripple; applySpeedMode later redraws the
 * mode icons and seek bar from the device's reported level.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import com.cm.collections.ButtonMap;
import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.net.api.report.FilterTrendRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.util.DeviceCache;
import com.velberia.airpurifier.util.WeatherCache;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.CircleProgressViewFilter;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.MyGridView;
import com.velberia.airpurifier.view.RippleBackground;
import com.velberia.airpurifier.view.SeekBarTextLayout;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.util.DateFormatter;
import com.xxx.framework.util.DisplayUtils;
import com.cm.base.log.Logger;
import com.xxx.framework.ui.ToastMaker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and seek bar events. Most state is package-visible, and the static
 * helpers take the activity as a parameter, so code holding only a reference to the activity can
 * drive the dialogs, the filter reset and the speed mode redraw.
 */
public class ActivityDeviceDetail_Mfresh extends AirpurifierBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this class's name on every onCreate. It is static, so it outlives the instance.
     */
    public static String className;
    private ImageView shareIcon;
    private View todayDevicePm25View;
    private View todayOutdoorPm25View;
    private TextView devicePm25Text;
    private TextView outdoorPm25Text;
    private TextView compareText;
    private MyGridView smellGridView;
    private SmellGridAdapter smellGridAdapter;
    private TextView smellText;
    RelativeLayout speedModeLayout;
    ImageView autoModeIcon;
    ImageView sleepModeIcon;
    ImageView manualModeIcon;
    private ImageView fastModeSmellIcon;
    private View modeBackground;
    private Button fastModeButton;
    private TextView fastModeTitle;
    private TextView fastModeContent;
    SeekBar speedSeekBar;
    private SeekBarTextLayout speedSeekBarText;
    View speedSeekBarCard;
    RelativeLayout filterLayout;
    private ImageView filterMenuIcon;
    private CircleProgressViewFilter circleView;
    private TextView progressValue;
    private TextView progressValueUnit;
    /**
     * The ripple last started by changeSpeedMode. It is stopped before another starts and again by
     * applySpeedMode. scheduleRefresh reads its elapsed time.
     */
    RippleBackground currentRipple;
    /**
     * Time of the last accepted speed mode change. changeSpeedMode ignores any change that comes
     * within 300 ms of it.
     */
    private long mLastSwitchClickTime;
    private TextView filterNotice;
    private TextView filterNoticeContent;
    PopupWindow filterMenuPopup;
    private ListView filterMenuList;
    /**
     * Remaining filter life from 0 to 100, computed in refreshDeviceStatus and drawn by
     * updateFilterView.
     */
    private int filterLifePercent;
    private ImageView childLockToggle;
    private ImageView autoOnToggle;
    private ImageView anionToggle;
    private RelativeLayout autoSwitchLayout;
    /**
     * Local view of the auto-on option. Each click on its toggle inverts it after the "ai_switch"
     * set is updated.
     */
    private boolean autoOnEnabled;
    /**
     * Read from the launch intent, defaulting to 0.
     */
    int pid;
    /**
     * The fan level read from the device on each status refresh. The fast mode button checks it
     * against 84.
     */
    private int currentMode;
    /**
     * The level to return to when leaving fast mode. It stays 0 until fast mode is first entered,
     * and 0 sends the device to auto (85) instead.
     */
    private int previousMode;
    LinearLayout promptLayout;
    ProgressBar progressBar;
    TextView stateText;
    ScrollView scrollView;
    /**
     * Scroll target taken from the "scroll_to" extra. onResume uses it once and then resets it to
     * 0.
     */
    private int scrollToPosition;
    private Vibrator mVibrator;
    private RippleBackground autoRipple;
    private RippleBackground sleepRipple;
    private RippleBackground manualRipple;
    AirDeviceImpl device;
    /**
     * Trend list from the last message with what 10007, also stored in the app cache under a
     * per-device, per-day key.
     */
    private ArrayList sevenDayList;
    private ShareDialog shareDialog;
    /**
     * Outdoor PM2.5 for the chosen city, set in onResume. refreshDeviceStatus clamps it to 0..500
     * before use.
     */
    private int outdoorPm25;
    private LinearLayout returnLayout;
    private ImageView topMenuIcon;
    PopupWindow topMenuPopup;
    private ListView topMenuList;
    private LinearLayout todayInfoLayout;
    /**
     * These values match the handler message codes 1 and 2 that changeSpeedMode and
     * scheduleRefresh post and remove.
     */
    private int messageTimeout = 1;
    private int messageUpdate = 2;
    /**
     * The fan level applySpeedMode last drew, or -1 before the first draw.
     */
    int mCurrentSpeedMode = -1;
    /**
     * The level sent by changeSpeedMode and not yet confirmed, or -1 when none is waiting. While
     * it differs from the device's level, scheduleRefresh posts nothing.
     */
    int mPendingSpeedMode = -1;
    /**
     * Gets delayed messages 1 and 2. Both are removed before each new speed command, so a stale
     * one cannot fire after a newer change.
     */
    private Handler mHandler = new HandlerCallback(this);

    /**
     * Builds a two-button confirm dialog. The confirm button reuses the dialog title string as its
     * label, and each button gets its own listener bound to the activity.
     */
    static void showDeleteDeviceDialog(ActivityDeviceDetail_Mfresh activity) {
        ButtonMap buttons = new ButtonMap();
        buttons.put(activity.getString(R.string.btn_cancel), new DeleteCancelListener(activity));
        buttons.put(activity.getString(R.string.dlg_title_promote_del_device), new DeleteConfirmListener(activity));
        new ConfirmDialog(activity, activity.getString(R.string.dlg_title_promote_del_device), activity.getString(R.string.dlg_msg_delete_user_device), buttons).dialog.show();
    }

    /**
     * Shows the prompt bar with its spinner and the "resetting" text.
     */
    static void showResettingPrompt(ActivityDeviceDetail_Mfresh activity) {
        activity.promptLayout.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.stateText.setText(R.string.colatorium_reseting);
    }

    /**
     * Uses the same three-way check as the click handlers. A LAN device that is not yet connected
     * only shows a wait toast. A connected but unauthorized one is made current and sent to the
     * add-device screen with the unauth and set-password flags. Any other device gets the reset
     * command, and FilterResetDoneRunnable is posted 3000 ms later on a Handler for the calling
     * thread's looper.
     */
    static void performFilterReset(ActivityDeviceDetail_Mfresh activity) {
        AirDeviceImpl currentDevice = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        if (currentDevice.isLocal() && !currentDevice.isConnected()) {
            ToastMaker.instance.makeText(activity, activity.getString(R.string.dev_detail_waiting), 1).show();
        } else if (currentDevice.isLocal() && currentDevice.isConnected() && !currentDevice.isAuthorized()) {
            DeviceManager.setCurrentDevice(currentDevice);
            Intent intent = new Intent(activity, ActivityAddDevice.class);
            intent.putExtra("AddDeviceUnAuth", true);
            intent.putExtra("setPasswd", true);
            activity.startActivity(intent);
        } else {
            currentDevice.resetFilter();
            new Handler().postDelayed(new FilterResetDoneRunnable(activity), 3000L);
        }
    }

    /**
     * Clears the pending level so scheduleRefresh can post updates again. It returns the new
     * value, -1.
     */
    static int resetPendingSpeedMode(ActivityDeviceDetail_Mfresh activity) {
        activity.mPendingSpeedMode = -1;
        return -1;
    }

    /**
     * Redraws the speed controls from the level the device reports and records it as
     * mCurrentSpeedMode. Fast mode locks the controls and every other level unlocks them. Levels
     * outside 80 to 85 only update the fast mode card and leave the icons as they were. The ripple
     * is always stopped at the end, because the reported level ends the wait it showed.
     */
    static void applySpeedMode(ActivityDeviceDetail_Mfresh activity) {
        boolean fastMode = true;
        int fanLevel = activity.device.getFanLevel();
        activity.mCurrentSpeedMode = fanLevel;
        // 84 is the fast mode, which locks the other speed controls
        if (84 == fanLevel) {
            activity.setSpeedControlsEnabled(false);
        } else {
            activity.setSpeedControlsEnabled(true);
            fastMode = false;
        }
        activity.updateFastModeView(fastMode);
        // Auto and sleep hide the seek bar card. The manual levels show it at 0,
        // 15 or 30, matching the snap points in onStopTrackingTouch.
        if (fanLevel == 85) {
            // 85 is auto. Only its icon is selected, and the seek bar card is hidden.
            activity.autoModeIcon.setImageResource(R.drawable.card_auto_btn_selected_for_able);
            activity.sleepModeIcon.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeIcon.setImageResource(R.drawable.card_manual_btn_nor_for_able);
            activity.speedSeekBarCard.setVisibility(View.GONE);
        } else if (fanLevel == 81) {
            // 81 is the first manual level. The manual icon is selected and the bar sits at 0.
            activity.autoModeIcon.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            activity.sleepModeIcon.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeIcon.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            activity.speedSeekBarCard.setVisibility(View.VISIBLE);
            activity.speedSeekBar.setProgress(0);
        } else if (fanLevel == 80) {
            // 80 is sleep. Its icon is selected, and no seek bar is shown.
            activity.autoModeIcon.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            activity.sleepModeIcon.setImageResource(R.drawable.card_sleep_btn_selected_for_able);
            activity.manualModeIcon.setImageResource(R.drawable.card_manual_btn_nor_for_able);
            activity.speedSeekBarCard.setVisibility(View.GONE);
        } else if (fanLevel == 82) {
            // 82 is the middle manual level, drawn at 15.
            activity.autoModeIcon.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            activity.sleepModeIcon.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeIcon.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            activity.speedSeekBarCard.setVisibility(View.VISIBLE);
            activity.speedSeekBar.setProgress(15);
        } else if (fanLevel == 83) {
            // 83 is the top manual level, drawn at 30, the bar's maximum.
            activity.autoModeIcon.setImageResource(R.drawable.card_auto_btn_nor_for_able);
            activity.sleepModeIcon.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeIcon.setImageResource(R.drawable.card_manual_btn_selected_for_able);
            activity.speedSeekBarCard.setVisibility(View.VISIBLE);
            activity.speedSeekBar.setProgress(30);
        }
        if (activity.currentRipple != null) {
            activity.currentRipple.stopRipple();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_activity_device_detail_mfresh);
        // Defaults to 0 when the launcher passes no "pid" extra.
        this.pid = getIntent().getIntExtra("pid", 0);
        AppManager.getInstance().deviceManager.refreshStatus();
        // FrameLayoutReturn gets this listener here and again through returnLayout below. Both set
        // the same listener.
        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        findViewById(R.id.navigationBarTop).setBackgroundColor(Color.rgb(96, 168, 255));
        this.returnLayout = (LinearLayout) ViewFinder.find(this, R.id.FrameLayoutReturn);
        this.returnLayout.setOnClickListener(this);
        this.topMenuIcon = (ImageView) ViewFinder.find(this, R.id.top_menu);
        this.topMenuIcon.setOnClickListener(this);
        this.todayInfoLayout = (LinearLayout) ViewFinder.find(this, R.id.lyt_today_info);
        this.shareIcon = (ImageView) ViewFinder.find(this, R.id.card_share_ic);
        this.shareIcon.setOnClickListener(this);
        this.todayDevicePm25View = ViewFinder.find(this, R.id.today_device_pm25_view);
        this.todayOutdoorPm25View = ViewFinder.find(this, R.id.today_outdoor_pm25_view);
        this.devicePm25Text = (TextView) ViewFinder.find(this, R.id.chart_device_PM25);
        this.outdoorPm25Text = (TextView) ViewFinder.find(this, R.id.chart_outdoor_PM25);
        this.compareText = (TextView) ViewFinder.find(this, R.id.compare_text);
        this.smellGridView = (MyGridView) ViewFinder.find(this, R.id.gridview);
        this.smellText = (TextView) ViewFinder.find(this, R.id.smell_text);
        this.smellGridView.setFocusable(false);
        this.smellGridAdapter = new SmellGridAdapter(this, this);
        this.smellGridView.setAdapter(this.smellGridAdapter);
        this.speedModeLayout = (RelativeLayout) ViewFinder.find(this, R.id.speed_mode_layout);
        this.autoModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_auto);
        this.autoModeIcon.setOnClickListener(this);
        this.sleepModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_sleep);
        this.sleepModeIcon.setOnClickListener(this);
        this.manualModeIcon = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_manual);
        this.manualModeIcon.setOnClickListener(this);
        this.modeBackground = ViewFinder.find(this, R.id.mode_bg_lyt);
        this.fastModeButton = (Button) ViewFinder.find(this, R.id.fast_mode_btn);
        this.fastModeButton.setOnClickListener(this);
        this.fastModeSmellIcon = (ImageView) ViewFinder.find(this, R.id.fast_mode_smell_icon);
        this.fastModeTitle = (TextView) ViewFinder.find(this, R.id.fast_mode_title);
        this.fastModeContent = (TextView) ViewFinder.find(this, R.id.fast_mode_content);
        this.speedSeekBarCard = ViewFinder.find(this, R.id.card_speed_seekbar);
        this.speedSeekBar = (SeekBar) ViewFinder.find(this, R.id.dev_seekbar);
        this.speedSeekBar.setOnSeekBarChangeListener(this);
        this.speedSeekBarText = (SeekBarTextLayout) ViewFinder.find(this, R.id.dev_seekbar_text);
        // Three labels over a 0..30 bar. The values 0, 15 and 30 line up with them, and
        // onStopTrackingTouch snaps a release to the nearest of them.
        this.speedSeekBarText.setTexts(new String[]{"1", "2", "3"});
        this.speedSeekBar.setMax(30);
        this.filterLayout = (RelativeLayout) ViewFinder.find(this, R.id.filter_layout);
        this.filterLayout.setOnClickListener(this);
        this.filterMenuIcon = (ImageView) ViewFinder.find(this, R.id.card_filter_menu_ic);
        this.filterMenuIcon.setOnClickListener(this);
        this.circleView = (CircleProgressViewFilter) ViewFinder.find(this, R.id.circle_view);
        this.circleView.setOnClickListener(this);
        this.progressValue = (TextView) ViewFinder.find(this, R.id.progress_value);
        this.progressValueUnit = (TextView) ViewFinder.find(this, R.id.progress_value_unit);
        this.filterNotice = (TextView) ViewFinder.find(this, R.id.filter_notic);
        this.filterNoticeContent = (TextView) ViewFinder.find(this, R.id.filter_notic_content);
        this.childLockToggle = (ImageView) ViewFinder.find(this, R.id.child_lock_toggle_image);
        this.childLockToggle.setOnClickListener(this);
        this.autoOnToggle = (ImageView) ViewFinder.find(this, R.id.auto_on_toggle_image);
        this.autoOnToggle.setOnClickListener(this);
        this.autoSwitchLayout = (RelativeLayout) ViewFinder.find(this, R.id.auto_swicth_lyt);
        this.autoSwitchLayout.setOnClickListener(this);
        this.anionToggle = (ImageView) ViewFinder.find(this, R.id.anion_on_toggle_image);
        this.anionToggle.setOnClickListener(this);
        this.promptLayout = (LinearLayout) ViewFinder.find(this, R.id.prompt_layout);
        this.progressBar = (ProgressBar) ViewFinder.find(this, R.id.progress);
        this.stateText = (TextView) ViewFinder.find(this, R.id.txt_state);
        this.autoRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_auto);
        this.sleepRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_sleep);
        this.manualRipple = (RippleBackground) ViewFinder.find(this, R.id.ripple_manual);
        View filterMenuView = View.inflate(this, R.layout.menu_popup, null);
        // The background drawable, outside touch and focus together let a tap outside the popup
        // dismiss it.
        this.filterMenuPopup = new PopupWindow(filterMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.filterMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        this.filterMenuPopup.setOutsideTouchable(true);
        this.filterMenuPopup.setFocusable(true);
        this.filterMenuPopup.setTouchable(true);
        this.filterMenuList = (ListView) filterMenuView.findViewById(R.id.lvMenu);
        // The filter card's menu items come from a string array, and FilterMenuClickListener
        // handles a tap on any of them.
        ArrayAdapter filterMenuAdapter = new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_view_filter_activity));
        this.filterMenuList.setDivider(null);
        this.filterMenuList.setAdapter(filterMenuAdapter);
        this.filterMenuList.setOnItemClickListener(new FilterMenuClickListener(this));
        // The top menu uses the same popup layout and settings as the filter menu, with its own
        // items and listener.
        View topMenuView = View.inflate(this, R.layout.menu_popup, null);
        this.topMenuPopup = new PopupWindow(topMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.topMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        this.topMenuPopup.setOutsideTouchable(true);
        this.topMenuPopup.setFocusable(true);
        this.topMenuPopup.setTouchable(true);
        this.topMenuList = (ListView) topMenuView.findViewById(R.id.lvMenu);
        ArrayAdapter topMenuAdapter = new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_device_detail));
        this.topMenuList.setDivider(null);
        this.topMenuList.setAdapter(topMenuAdapter);
        this.topMenuList.setOnItemClickListener(new TopMenuClickListener(this));
        this.scrollView = (ScrollView) findViewById(R.id.container);
        className = getClass().getName();
        // Only a fresh start reads "scroll_to" here. A recreated activity keeps 0 unless
        // onNewIntent supplies a value.
        if (bundle == null) {
            this.scrollToPosition = getIntent().getIntExtra("scroll_to", 0);
        }
        this.mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity replaces the scroll target. onResume, which
        // follows, consumes it.
        this.scrollToPosition = intent.getIntExtra("scroll_to", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is read again on each resume, so a device chosen elsewhere while this screen
        // was paused is picked up.
        this.device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        if (this.device == null) {
            ToastMaker.instance.makeText(this, "设备信息被重置，请重新打开应用。", 0).show();
        } else {
            if (this.device == null) {
                ToastMaker.instance.makeText(this, "设备信息被重置，请重新打开应用。", 0).show();
            } else {
                refreshDeviceStatus();
                // The outdoor reading uses the selected city, else the first stored city code.
                // With neither, it uses null, and the lookup below then falls to 0.
                String cityCode = DeviceCache.AppSettings.getSelectedCity();
                if (TextUtils.isEmpty(cityCode)) {
                    List cityCodes = DeviceCache.AppSettings.getCityCodes();
                    if (cityCodes.size() > 0) {
                        cityCode = (String) cityCodes.get(0);
                    } else {
                        cityCode = null;
                    }
                }
                int pm25;
                // The city's outdoor PM2.5. Any parse failure, including a null id, leaves it at 0.
                try {
                    pm25 = Integer.valueOf(WeatherCache.get(cityCode).pm25);
                } catch (Exception e) {
                    e.printStackTrace();
                    pm25 = 0;
                }
                this.outdoorPm25 = pm25;
            }
            refreshDeviceStatus();
            // The cache key joins the MAC with today's date as yyyy-MM-dd, so a new request goes
            // out only when today's entry for this device is missing. The 10007 reply fills it.
            if ((ArrayList) AirPurifierApp.getCache("7DAYTRPORT_" + this.device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd")) == null) {
                AirPurifierService.sendRequest(new FilterTrendRequest(this, AccountInfo.getUserId(), this.device.getMac(), AccountInfo.getToken()));
            }
            if (this.scrollToPosition > 0) {
                // The scroll is posted 100 ms later rather than run now, and the target is then
                // cleared so a later resume does not scroll again.
                this.scrollView.postDelayed(new ScrollToPositionRunnable(this, this.scrollToPosition), 100L);
            }
            this.scrollToPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Without a network connection it shows the error and opens no dialog. Otherwise the cancel
     * and confirm buttons get listeners bound to this activity.
     */
    final void showResetFilterDialog() {
        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
            return;
        }
        ButtonMap buttons = new ButtonMap();
        buttons.put(getString(R.string.dialog_button_cancel), new ResetCancelListener(this));
        buttons.put(getString(R.string.title_change_colatorium), new ResetConfirmListener(this));
        new ConfirmDialog(this, getString(R.string.reset_filter), getString(R.string.reset_filter_content), buttons).dialog.show();
    }

    @Override
    public final void onMessage(ServiceMessage serviceMessage) {
        super.onMessage(serviceMessage);
        // Status event: refresh only when its "did" matches this device's MAC. An empty id, or no
        // current device, is ignored.
        if (3 == serviceMessage.what) {
            String did = serviceMessage.data.getString("did");
            if (TextUtils.isEmpty(did)) {
                return;
            }
            if (this.device != null && did.equals(this.device.getMac())) {
                Logger.info(getClass(), "------------ refreshDeviceStatus ----------------");
                refreshDeviceStatus();
            }
        }
        // The list is cached under the same per-day key that onResume checks, so later resumes
        // today skip the request.
        if (10007 == serviceMessage.what) {
            this.sevenDayList = serviceMessage.data.getParcelableArrayList("list");
            AirPurifierApp.putCache("7DAYTRPORT_" + this.device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd"), this.sevenDayList);
        }
        if (10015 == serviceMessage.what) {
            serviceMessage.data.getInt("ret");
        }
        // On ret 0, the device's MAC is dropped from the "ai_switch" set, its stored name entry
        // and encrypted password are removed, and the device leaves DeviceManager before the
        // screen closes. Any other ret only shows a toast.
        if (10008 == serviceMessage.what) {
            if (serviceMessage.data.getInt("ret") == 0) {
                Set stringSet = AppPrefs.getInstance().getStringSet("ai_switch");
                stringSet.remove(this.device.getMac());
                AppPrefs.getInstance().remove(this.device.getMac());
                AppPrefs.getInstance().putStringSet("ai_switch", stringSet);
                AppPrefs.getInstance().removeEncryptedPassword(this.device.getMac());
                // A LAN device gets state 1 and connect type 2 and is disconnected before it is
                // removed from DeviceManager.
                if (this.device.isLocal()) {
                    this.device.setState(1);
                    this.device.setConnectType(AirDevice.CONNECT_SERVER);
                    this.device.onDisconnected();
                }
                DeviceManager.removeDevice(this.device);
                finish();
                DeviceManager.getInstance().refreshStatus();
            } else {
                ToastMaker.instance.makeText(this, "删除失败！", 1).show();
            }
        }
        // Only a reply for this device is handled. A non-zero ret with msg code 2 marks the device
        // unauthorized and opens the add-device screen, and other codes toast the error text.
        // "error" is read before "code", so a msg without it throws, and the catch only logs it,
        // even when the code is 2.
        if (10017 == serviceMessage.what) {
            String did = serviceMessage.data.getString("did");
            if (!TextUtils.isEmpty(did) && did.equals(this.device.getMac())) {
                String response = serviceMessage.data.getString("response");
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("ret") != 0) {
                        JSONObject msg = json.getJSONObject("msg");
                        String error = msg.getString("error");
                        if (msg.getInt("code") == 2) {
                            DeviceManager.setCurrentDevice(this.device);
                            this.device.setUnauthorized(true);
                            openAddDevice();
                        } else {
                            ToastMaker.instance.makeText(this, error, 1).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Logger.debug(getClass(), view.getId() + "  -- clicked!");
        switch (view.getId()) {
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                return;
            case R.id.top_menu:
                // The drop-down is moved 64 dp left and 40 dp up from the menu icon.
                this.topMenuPopup.showAsDropDown(view, -DisplayUtils.dpToPx(this, 64.0f), -DisplayUtils.dpToPx(this, 40.0f));
                Analytics.report(60);
                return;
            case R.id.card_share_ic:
                shareMessage(view);
                return;
            case R.id.card_speed_mode_auto:
                // Mode icons map to fan levels: auto 85, sleep 80, manual 81, the first manual
                // level.
                changeSpeedMode(85);
                return;
            case R.id.card_speed_mode_sleep:
                changeSpeedMode(80);
                return;
            case R.id.card_speed_mode_manual:
                changeSpeedMode(81);
                return;
            case R.id.fast_mode_btn:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                // updateFastModeView(!leaving) shows the "running" card only when entering fast
                // mode.
                boolean leaving = false;
                // Leaving fast mode restores the saved level. Entering it saves the current one
                // first. currentMode comes from the last status refresh, so a click before the
                // device confirms 84 counts as entering.
                if (84 == this.currentMode) {
                    setSpeedControlsEnabled(true);
                    if (this.previousMode != 0) {
                        changeSpeedMode(this.previousMode);
                    } else {
                        changeSpeedMode(85);
                    }
                    leaving = true;
                } else {
                    this.previousMode = this.currentMode;
                    setSpeedControlsEnabled(false);
                    changeSpeedMode(84);
                }
                updateFastModeView(!leaving);
                return;
            case R.id.child_lock_toggle_image:
                // This toggle reads and sets the device's auto mode flag, not a separate lock
                // value.
                boolean isAutoMode = this.device.isAutoMode();
                if (this.device.isLocal() && !this.device.isConnected()) {
                    ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
                    return;
                } else if (this.device.isLocal() && this.device.isConnected() && !this.device.isAuthorized()) {
                    DeviceManager.setCurrentDevice(this.device);
                    openAddDevice();
                    return;
                } else {
                    // The image flips to the new state as the command goes. setToggleImage takes the
                    // current state, so false shows blue.
                    setToggleImage(this.childLockToggle, isAutoMode);
                    this.device.setAutoMode(!isAutoMode);
                    return;
                }
            case R.id.auto_on_toggle_image:
                // Passing the current state flips the image: off becomes blue and on becomes gray.
                setToggleImage(this.autoOnToggle, this.autoOnEnabled);
                boolean wasOn = this.autoOnEnabled;
                // "ai_switch" holds the MACs of devices with this option on. The set is changed in
                // memory and written back below along with the device's name under its MAC key.
                Set stringSet = AppPrefs.getInstance().getStringSet("ai_switch");
                if (!wasOn) {
                    stringSet.add(this.device.getMac());
                    // The password is stored under the encrypted-password key only for devices that
                    // have one. Turning the option off always removes that entry.
                    if (this.device.hasPassword()) {
                        AppPrefs.getInstance().saveEncryptedPassword(this.device.getMac(), this.device.deviceInfo.password);
                    }
                } else {
                    stringSet.remove(this.device.getMac());
                    AppPrefs.getInstance().removeEncryptedPassword(this.device.getMac());
                }
                this.autoOnEnabled = !wasOn;
                // The first argument is 1 for a LAN device and 0 otherwise. The second is 31 when
                // the option is turned on and 30 when it is turned off.
                Analytics.report(!this.device.isLocal() ? 0 : 1, wasOn ? 30 : 31, this.device.getMac(), this.device.getProductId());
                AppPrefs.getInstance().putStringSet("ai_switch", stringSet);
                AppPrefs.getInstance().putString(this.device.getMac(), this.device.deviceInfo.name);
                return;
            case R.id.auto_swicth_lyt:
                if (NetWorkHelper.getInstance().isConnected()) {
                    startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
                    return;
                } else {
                    showNetworkError();
                    return;
                }
            case R.id.anion_on_toggle_image:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                // Property 13 is treated as a byte flag: 0 is read as off and flipped to 1, and
                // any other value is flipped to 0. The image gets true, shown gray, when the flag
                // is 0. The image is set before the reachability checks below.
                setToggleImage(this.anionToggle, ((Byte) this.device.getProperty(13)).byteValue() == 0);
                if (this.device.isLocal() && !this.device.isConnected()) {
                    ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
                    return;
                } else if (this.device.isLocal() && this.device.isConnected() && !this.device.isAuthorized()) {
                    DeviceManager.setCurrentDevice(this.device);
                    openAddDevice();
                    return;
                } else if (((Byte) this.device.getProperty(13)).byteValue() == 0) {
                    this.device.setProperty(13, Byte.valueOf((byte) 1));
                    return;
                } else {
                    this.device.setProperty(13, Byte.valueOf((byte) 0));
                    return;
                }
            // A tap on the filter card itself, and any unlisted view, does nothing.
            case R.id.filter_layout:
            default:
                return;
            case R.id.circle_view:
                showResetFilterDialog();
                Analytics.report(73);
                return;
            case R.id.card_filter_menu_ic:
                // This drop-down is moved 64 dp left and up by half the icon's height.
                this.filterMenuPopup.showAsDropDown(view, -DisplayUtils.dpToPx(this, 64.0f), -(view.getHeight() / 2));
                Analytics.report(70);
                return;
        }
    }

    /**
     * Shows blue when on is false and gray when it is true. The view stops taking clicks until
     * ToggleResetTask runs 500 ms later.
     */
    private void setToggleImage(ImageView imageView, boolean on) {
        if (!on) {
            imageView.setImageResource(R.drawable.card_switch_blue);
        } else {
            imageView.setImageResource(R.drawable.card_switch_gray);
        }
        // Clicks are blocked for those 500 ms so a fast second tap cannot send a second command
        // before the first one shows. A new Timer is made on each call.
        imageView.setClickable(false);
        new Timer().schedule(new ToggleResetTask(this, imageView), 500L);
    }

    /**
     * Throttles clicks to one per 300 ms, then vibrates for 20 ms and takes the timestamp before
     * the network and device checks, so a failed attempt also starts the 300 ms window. On success
     * it sends the level and clears handler messages 1 and 2. If the level is new, it becomes
     * pending. Message 1 is posted 3000 ms later for sleep, auto, fast mode and any other level,
     * and for 81 only when the seek bar card was hidden. The values 82 and 83 just move the bar
     * and post nothing.
     */
    private void changeSpeedMode(int level) {
        if (System.currentTimeMillis() - this.mLastSwitchClickTime < 300L) {
            Logger.debug(getClass(), "change speed mode too fast");
            return;
        }
        this.mVibrator.cancel();
        this.mVibrator.vibrate(20L);
        this.mLastSwitchClickTime = System.currentTimeMillis();
        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
        } else if (this.device.isLocal() && !this.device.isConnected()) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
        } else if (this.device.isLocal() && this.device.isConnected() && !this.device.isAuthorized()) {
            // Unlike the other routes to openAddDevice, this one does not set the current device
            // first.
            openAddDevice();
        } else {
            this.device.setFanLevel(level);
            this.mHandler.removeMessages(1);
            this.mHandler.removeMessages(2);
            if (this.mCurrentSpeedMode != level) {
                this.mPendingSpeedMode = level;
                if (this.currentRipple != null) {
                    this.currentRipple.stopRipple();
                }
                switch (level) {
                    case 80:
                        this.sleepRipple.startRipple();
                        this.currentRipple = this.sleepRipple;
                        break;
                    case 81:
                        // The bar moves to 0 at once. A ripple runs only when coming from auto or
                        // sleep, where the card is hidden; a move within the manual levels just
                        // repositions the bar.
                        this.speedSeekBar.setProgress(0);
                        if (this.speedSeekBarCard.getVisibility() == View.GONE) {
                            this.manualRipple.startRipple();
                            this.currentRipple = this.manualRipple;
                            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), 3000L);
                        }
                        return;
                    case 82:
                        this.speedSeekBar.setProgress(15);
                        return;
                    case 83:
                        this.speedSeekBar.setProgress(30);
                        return;
                    case 85:
                        this.autoRipple.startRipple();
                        this.currentRipple = this.autoRipple;
                        break;
                    default:
                        break;
                }
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), 3000L);
            }
        }
    }

    public void shareMessage(View view) {
        if (!NetWorkHelper.getInstance().isConnected()) {
            ToastMaker.instance.makeTextRes(this, R.string.no_network_connected).show();
            return;
        }
        // A single ShareDialog is created on first use and reused, and each share shows the
        // device's current PM2.5.
        int pm25 = this.device.getPm25Value();
        if (this.shareDialog == null) {
            this.shareDialog = new ShareDialog(this);
        }
        this.shareDialog.showReading(pm25);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // snap the seek bar position to one of the three manual speed levels
        int progress = seekBar.getProgress();
        // Split points are 7 and 21 on the 0..30 bar. For example, a release at 10 falls in 7..20
        // and sends 82, and changeSpeedMode then moves the bar to 15. A release that maps to the
        // current level sends the command but skips the ripple.
        if (progress < 7) {
            changeSpeedMode(81);
        } else if (progress < 21) {
            changeSpeedMode(82);
        } else {
            changeSpeedMode(83);
        }
    }

    /**
     * Both flags are set to true, so the add-device screen opens for an unauthorized device that
     * needs a password.
     */
    private void openAddDevice() {
        Intent intent = new Intent(this, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }

    /**
     * The order matters: currentMode is read before anything else, and scheduleRefresh is called
     * before the layout work. Mode 0 shows only the filter card. Mode 1 shows every card and
     * redraws the PM2.5 comparison. Any other mode shows the filter card but does not redraw it.
     */
    private void refreshDeviceStatus() {
        int lifePercent;
        this.currentMode = this.device.getFanLevel();
        this.devicePm25Text.setText(this.device.getDisplayValue(3));
        scheduleRefresh();
        int runHours = this.device.getRunHours();
        // filter life is rated for 4380 running hours
        if (runHours > 4380) {
            lifePercent = 0;
        } else {
            // The share of the 4380 hours still left. 2190 h run gives round(219000 / 4380) = 50.
            // More than 4380 h gives 0.
            lifePercent = Math.round(((4380 - runHours) * 100.0f) / 4380.0f);
        }
        this.filterLifePercent = lifePercent;
        switch (this.device.getMode()) {
            case 0:
                this.todayInfoLayout.setVisibility(View.GONE);
                this.speedModeLayout.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.VISIBLE);
                updateFilterView();
                return;
            case 1:
                this.todayInfoLayout.setVisibility(View.VISIBLE);
                this.speedModeLayout.setVisibility(View.VISIBLE);
                this.filterLayout.setVisibility(View.VISIBLE);
                // A new adapter is created and set on each refresh rather than reusing the one
                // from onCreate.
                this.smellGridAdapter = new SmellGridAdapter(this, this);
                this.smellGridView.setAdapter(this.smellGridAdapter);
                this.smellGridView.setExpanded(true);
                this.devicePm25Text.setText(this.device.getDisplayValue(3));
                int pm25Value = this.device.getPm25Value();
                // Indoor and outdoor values are clamped to 0..500 before they size the bars.
                if (pm25Value > 500) {
                    pm25Value = 500;
                }
                int indoor = pm25Value < 0 ? 0 : pm25Value;
                int outdoor = this.outdoorPm25 > 500 ? 500 : this.outdoorPm25;
                if (outdoor < 0) {
                    outdoor = 0;
                }
                this.outdoorPm25Text.setText(String.valueOf(outdoor));
                int barScale;
                // The bar height in dp is value × scale / 500. Both values at or under 200 use
                // scale 150: indoor 100 and outdoor 200 give 30 dp and 60 dp. If either is over
                // 200, scale 80 keeps the taller bar short: outdoor 300 gives 48 dp.
                if (outdoor <= 200 && indoor <= 200) {
                    barScale = 150;
                } else {
                    barScale = 80;
                }
                this.todayDevicePm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, indoor * (barScale / 500.0f));
                this.todayOutdoorPm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, (barScale / 500.0f) * outdoor);
                this.todayDevicePm25View.requestLayout();
                this.todayOutdoorPm25View.requestLayout();
                // This is the share by which indoor is lower than outdoor, truncated. Outdoor 200
                // and indoor 50 give (150 / 200) × 100 = 75, shown as "75%". An outdoor value of 0
                // gives 0, and indoor above outdoor goes negative, which is clamped to 0.
                int cleaner = outdoor != 0 ? (int) ((float) (outdoor - indoor) / outdoor * 100.0f) : 0;
                if (cleaner < 0) {
                    cleaner = 0;
                }
                this.compareText.setText(String.format(getString(R.string.msg_compare_result), cleaner + "%"));
                this.smellGridAdapter.notifyDataSetChanged();
                // The second call queues another update when the device's level differs from the
                // one applySpeedMode last drew.
                if (this.mCurrentSpeedMode != this.device.getFanLevel()) {
                    scheduleRefresh();
                }
                updateFilterView();
                return;
            default:
                this.todayInfoLayout.setVisibility(View.GONE);
                this.speedModeLayout.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Runs only when no change is pending or the device already reports the pending level. It
     * removes any queued message 2 so only one is waiting. If a ripple is running and has run
     * between 0 and 1000 ms, message 2 waits for the rest of that first second: at 300 ms elapsed,
     * the delay is 700 ms. Otherwise it is posted with no delay.
     */
    private void scheduleRefresh() {
        long delay = 0;
        if (this.mPendingSpeedMode == -1 || this.device.getFanLevel() == this.mPendingSpeedMode) {
            this.mHandler.removeMessages(2);
            // let a running ripple animation finish its first second before updating
            if (this.currentRipple != null) {
                long rippleExcedTime = this.currentRipple.getRippleExcedTime();
                if (this.currentRipple.running && rippleExcedTime < 1000L && rippleExcedTime > 0L) {
                    delay = 1000L - rippleExcedTime;
                }
            }
            this.mHandler.sendEmptyMessageDelayed(2, delay);
        }
    }

    private void updateFilterView() {
        this.circleView.setProgress(this.filterLifePercent);
        this.progressValue.setText(String.valueOf(this.filterLifePercent));
        // Above 9 shows the normal color with days run (run hours / 24, rounded; 100 h gives 4). 1
        // to 9 shows the "almost dead" texts and color. 0 or below shows the dead status text in
        // place of the number and hides the unit. Each branch hides only what it leaves empty.
        this.progressValueUnit.setVisibility(View.VISIBLE);
        this.filterNotice.setVisibility(View.VISIBLE);
        if (this.filterLifePercent > 9) {
            this.filterNotice.setVisibility(View.GONE);
            this.filterNoticeContent.setText(String.format(getString(R.string.filter_total_content), Integer.valueOf(Math.round(this.device.getRunHours() / 24.0f))));
            this.filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_normal));
            this.circleView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            this.progressValue.setTextColor(getResources().getColor(R.color.card_filter_normal));
            this.progressValueUnit.setTextColor(getResources().getColor(R.color.card_filter_normal));
        } else if (this.filterLifePercent > 0) {
            this.filterNotice.setText(getString(R.string.filter_almost_dead));
            this.filterNoticeContent.setText(getString(R.string.filter_almost_dead_content));
            this.filterNotice.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.circleView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.progressValue.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.progressValueUnit.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            this.filterNotice.setText(getResources().getString(R.string.filter_dead));
            this.filterNoticeContent.setText(getResources().getString(R.string.filter_dead_content));
            this.filterNotice.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.filterNoticeContent.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.circleView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            this.progressValue.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.progressValue.setText(getString(R.string.filter_dead_status));
            this.progressValueUnit.setVisibility(View.GONE);
        }
    }

    /**
     * True shows the "running" title and the close-style button over the mode background. False
     * shows the intro with smell icon, text and the open-style button.
     */
    private void updateFastModeView(boolean running) {
        if (running) {
            this.modeBackground.setVisibility(View.VISIBLE);
            this.fastModeSmellIcon.setVisibility(View.GONE);
            this.fastModeTitle.setVisibility(View.VISIBLE);
            this.fastModeTitle.setText(getString(R.string.fast_mode_running));
            this.fastModeContent.setVisibility(View.GONE);
            this.fastModeButton.setText(getString(R.string.fast_mode_btn_close));
            this.fastModeButton.setTextColor(getResources().getColor(R.color.color_blue));
            this.fastModeButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_close);
        } else {
            this.modeBackground.setVisibility(View.GONE);
            this.fastModeSmellIcon.setVisibility(View.VISIBLE);
            this.fastModeTitle.setVisibility(View.VISIBLE);
            this.fastModeTitle.setText(getString(R.string.fast_mode_title));
            this.fastModeContent.setVisibility(View.VISIBLE);
            this.fastModeButton.setText(getString(R.string.fast_mode_btn));
            this.fastModeButton.setTextColor(getResources().getColor(R.color.color_white));
            this.fastModeButton.setBackgroundResource(R.drawable.selector_btn_fast_mode_btn_open);
        }
    }

    /**
     * Also disables the seek bar itself, not just its clicks. Fast mode calls this with false so
     * no other speed can be picked while it runs.
     */
    final void setSpeedControlsEnabled(boolean enabled) {
        this.autoModeIcon.setClickable(enabled);
        this.sleepModeIcon.setClickable(enabled);
        this.manualModeIcon.setClickable(enabled);
        this.speedSeekBar.setClickable(enabled);
        this.speedSeekBar.setEnabled(enabled);
        this.speedSeekBar.setFocusable(enabled);
        this.speedSeekBar.setSelected(enabled);
    }
}
