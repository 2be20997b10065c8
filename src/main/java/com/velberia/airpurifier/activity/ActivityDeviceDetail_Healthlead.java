/*
 * Detail screen for the purifier that DeviceManager holds as its current device. It shows filter
 * life, indoor against outdoor PM2.5 and a smell level, and sends fan mode, work mode and switch
 * commands to the device. onCreate binds the views and builds two popup menus; onResume reloads
 * the device, the outdoor reading and the switch flags, then calls refreshDeviceStatus, which
 * redraws the screen from the device's properties. onMessage runs the same redraw when a status
 * message arrives for this did, and handles list, delete and error replies. A mode tap stores
 * targetSpeedMode and starts a ripple; refreshDeviceStatus compares targetSpeedMode and
 * currentSpeedMode to decide when to queue message 2 on speedModeHandler.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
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
import com.galbemex.device.FilterType;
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
 * The activity is its own click and seek-bar listener, so every view registered in onCreate ends
 * in onClick, and the fan seek bar ends in onStopTrackingTouch.
 */
public class ActivityDeviceDetail_Healthlead extends AirpurifierBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    int manualSpeedMode = 2;
    /**
     * Fan level last drawn on the mode buttons, and -1 until updateSpeedModeButtons first records
     * one. changeSpeedMode compares a tapped mode with it and sends nothing when they match.
     */
    int currentSpeedMode = -1;
    /**
     * Mode the user last asked for, or -1 when none is pending. While it is set,
     * refreshDeviceStatus ignores fan-level reports that differ from it. clearTargetSpeedMode
     * resets it.
     */
    int targetSpeedMode = -1;
    /**
     * Fetched again from DeviceManager.getCurrentDevice on every onResume, so a device chosen
     * elsewhere is picked up when the screen returns.
     */
    AirDeviceImpl device;
    /**
     * Comes from the intent's pid extra, or 0 when that extra is absent; it is used only in the
     * anion toggle's Analytics report.
     */
    int devicePid;
    private int defaultSpeedMode = 1;
    private ImageView anionToggle;
    ImageView autoModeButton;
    private RippleBackground autoRipple;
    private RelativeLayout autoSwitchLayout;
    private ImageView autoOnToggle;
    /**
     * Mirrors whether this device's mac is in the ai_switch string set in AppPrefs. onResume loads
     * it, and the auto-on toggle flips it together with the set.
     */
    private boolean autoSwitchOn;
    private TextView titleText;
    private LinearLayout returnLayout;
    private ImageView menuButton;
    private ImageView shareIcon;
    private ImageView childLockToggle;
    private int filterLife;
    private Vibrator vibrator;
    PopupWindow menuPopup;
    RelativeLayout speedModeLayout;
    ImageView sleepModeButton;
    private RippleBackground sleepRipple;
    ImageView manualModeButton;
    private RippleBackground manualRipple;
    RippleBackground currentRipple;
    private View outdoorPm25View;
    private View devicePm25View;
    private TextView compareText;
    private MyGridView gridView;
    TextView stateText;
    /**
     * Offset requested through the scroll_to extra. onCreate reads it only on a fresh start,
     * onNewIntent replaces it, and onResume uses it once and sets it back to 0.
     */
    private int scrollToPosition;
    ScrollView scrollContainer;
    private ListView menuListView;
    private ListView topMenuListView;
    private TextView devicePm25Text;
    private TextView outdoorPm25Text;
    private TextView smellText;
    PopupWindow topMenuPopup;
    private DeviceDetailGridAdapter gridAdapter;
    /**
     * Set when sleep is tapped or when the device reports fan level 2, and cleared by the auto and
     * manual buttons. While it is true, the anion toggle ignores taps.
     */
    private boolean sleepMode;
    /**
     * Time of the last accepted mode tap; changeSpeedMode drops any tap that comes within 300 ms
     * of it.
     */
    private long lastSpeedModeChangeTime;
    RelativeLayout filterLayout;
    private CircleProgressViewFilter circleProgressView;
    private ImageView filterMenuIcon;
    private TextView progressValueText;
    private TextView progressValueUnitText;
    private TextView filterNoticeText;
    private TextView filterNoticeContentText;
    View speedSeekBarLayout;
    private SeekBar speedSeekBar;
    private SeekBarTextLayout speedSeekBarText;
    LinearLayout promptLayout;
    ProgressBar progressBar;
    /**
     * Message 1 is queued 3 s after each mode command, and message 2 when a fan-level report
     * should redraw the buttons. changeSpeedMode removes both before it queues again.
     */
    private Handler speedModeHandler = new SpeedModeHandler(this);
    private ShareDialog shareDialog;
    // outdoor PM2.5 value shown in the comparison chart
    private int mArgb;
    private LinearLayout todayInfoLayout;
    /**
     * Last list received with message 10007; it is also put in the app cache so that onResume
     * skips the request for the rest of the day.
     */
    private ArrayList trendList;

    /**
     * Opens the filter change screen with this purifier's did and ctype 1; entranceType is passed
     * through unchanged.
     */
    static void openColatoriumChange(ActivityDeviceDetail_Healthlead activity, int entranceType) {
        Intent intent = new Intent(activity, ColatoriumChangeActivity.class);
        intent.putExtra("did", activity.device.getMac());
        intent.putExtra("ctype", 1);
        intent.putExtra("entrance_type", entranceType);
        activity.startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting the device. The confirm button uses the same string as
     * the dialog title.
     */
    static void showDeleteDeviceDialog(ActivityDeviceDetail_Healthlead activity) {
        ButtonMap buttons = new ButtonMap();
        buttons.put(activity.getString(R.string.btn_cancel), new DeleteDeviceCancelListener(activity));
        buttons.put(activity.getString(R.string.dlg_title_promote_del_device), new DeleteDeviceConfirmListener(activity));
        new ConfirmDialog(activity,
                activity.getString(R.string.dlg_title_promote_del_device),
                activity.getString(R.string.dlg_msg_delete_user_device), buttons).dialog.show();
    }

    /**
     * Makes the prompt overlay and its spinner visible and shows the filter-resetting text in it.
     */
    static void showResettingPrompt(ActivityDeviceDetail_Healthlead activity) {
        activity.promptLayout.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.stateText.setText(R.string.colatorium_reseting);
    }

    /**
     * Reads DeviceManager's current device, not the activity's field. A LAN device that isn't
     * connected only gets a wait toast. A connected LAN device without authorisation opens
     * ActivityAddDevice to set a password. Any other device, including every cloud device, gets
     * the reset.
     */
    static void requestFilterReset(ActivityDeviceDetail_Healthlead activity) {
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
            FilterType filterType = FilterType.NORMAL;
            currentDevice.resetFilter();
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread. ResetFilterDoneRunnable runs 3 s
            // after the reset command.
            new Handler().postDelayed(new ResetFilterDoneRunnable(activity), 3000L);
        }
    }

    /**
     * Stores -1 in targetSpeedMode and returns that same value.
     */
    static int clearTargetSpeedMode(ActivityDeviceDetail_Healthlead activity) {
        activity.targetSpeedMode = -1;
        return -1;
    }

    /**
     * Stores the device's fan level as currentSpeedMode and highlights one button: 1 auto, 2
     * sleep, 3 manual, and only manual shows the seek bar. Any other level clears all three
     * buttons and leaves the seek bar as it was. The ripple that marked the pending command is
     * then stopped.
     */
    static void updateSpeedModeButtons(ActivityDeviceDetail_Healthlead activity) {
        int speedMode = activity.device.getFanLevel();
        activity.currentSpeedMode = speedMode;
        if (speedMode == 1) {
            activity.autoModeButton.setImageResource(R.drawable.card_auto_btn_sel);
            activity.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
            activity.speedSeekBarLayout.setVisibility(View.GONE);
        } else if (speedMode == 3) {
            activity.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            activity.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeButton.setImageResource(R.drawable.card_manual_btn_sel);
            activity.speedSeekBarLayout.setVisibility(View.VISIBLE);
        } else if (speedMode == 2) {
            activity.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            activity.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_selected_for_able);
            activity.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
            activity.speedSeekBarLayout.setVisibility(View.GONE);
        } else {
            activity.autoModeButton.setImageResource(R.drawable.card_auto_btn_nor);
            activity.sleepModeButton.setImageResource(R.drawable.card_sleep_btn_nor_for_able);
            activity.manualModeButton.setImageResource(R.drawable.card_manual_btn_nor);
        }
        if (activity.currentRipple != null) {
            activity.currentRipple.stopRipple();
        }
    }

    /**
     * Fills a new DisplayMetrics from the default display and returns its densityDpi, for example
     * 480 on an xxhdpi screen.
     */
    static int getDensityDpi(ActivityDeviceDetail_Healthlead activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_device_detail_healthlead);
        // pid defaults to 0 when the caller doesn't pass one.
        this.devicePid = getIntent().getIntExtra("pid", 0);
        // The status refresh starts before any view is bound; the screen itself is drawn only in
        // onResume.
        AppManager.getInstance().deviceManager.refreshStatus();
        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        findViewById(R.id.navigationBarTop).setBackgroundColor(Color.rgb(96, 168, 255));
        this.titleText = (TextView) ViewFinder.find(this, R.id.textViewNavigationTitle);
        this.returnLayout = (LinearLayout) ViewFinder.find(this, R.id.FrameLayoutReturn);
        this.returnLayout.setOnClickListener(this);
        this.menuButton = (ImageView) ViewFinder.find(this, R.id.top_menu);
        this.menuButton.setOnClickListener(this);
        this.todayInfoLayout = (LinearLayout) ViewFinder.find(this, R.id.lyt_today_info);
        this.shareIcon = (ImageView) ViewFinder.find(this, R.id.card_share_ic);
        this.shareIcon.setOnClickListener(this);
        this.devicePm25View = ViewFinder.find(this, R.id.today_device_pm25_view);
        this.outdoorPm25View = ViewFinder.find(this, R.id.today_outdoor_pm25_view);
        this.devicePm25Text = (TextView) ViewFinder.find(this, R.id.chart_device_PM25);
        this.outdoorPm25Text = (TextView) ViewFinder.find(this, R.id.chart_outdoor_PM25);
        this.compareText = (TextView) ViewFinder.find(this, R.id.compare_text);
        this.gridView = (MyGridView) ViewFinder.find(this, R.id.gridview);
        this.smellText = (TextView) ViewFinder.find(this, R.id.smell_text);
        this.gridView.setFocusable(false);
        this.gridAdapter = new DeviceDetailGridAdapter(this, this);
        this.gridView.setAdapter(this.gridAdapter);
        this.speedModeLayout = (RelativeLayout) ViewFinder.find(this, R.id.speed_mode_layout);
        this.autoModeButton = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_auto);
        this.autoModeButton.setOnClickListener(this);
        this.sleepModeButton = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_sleep);
        this.sleepModeButton.setOnClickListener(this);
        this.manualModeButton = (ImageView) ViewFinder.find(this, R.id.card_speed_mode_manual);
        this.manualModeButton.setOnClickListener(this);
        this.speedSeekBarLayout = ViewFinder.find(this, R.id.card_speed_seekbar);
        this.speedSeekBar = (SeekBar) ViewFinder.find(this, R.id.dev_seekbar);
        this.speedSeekBar.setOnSeekBarChangeListener(this);
        this.speedSeekBarText = (SeekBarTextLayout) ViewFinder.find(this, R.id.dev_seekbar_text);
        // The bar runs from 0 to 30 under three labels. onStopTrackingTouch snaps it to 0, 15 or
        // 30, one stop per label.
        this.speedSeekBarText.setTexts(new String[]{"1", "2", "3"});
        this.speedSeekBar.setMax(30);
        this.filterLayout = (RelativeLayout) ViewFinder.find(this, R.id.filter_layout);
        this.filterMenuIcon = (ImageView) ViewFinder.find(this, R.id.card_filter_menu_ic);
        this.filterMenuIcon.setOnClickListener(this);
        this.circleProgressView = (CircleProgressViewFilter) ViewFinder.find(this, R.id.circle_view);
        this.circleProgressView.setOnClickListener(this);
        this.progressValueText = (TextView) ViewFinder.find(this, R.id.progress_value);
        this.progressValueUnitText = (TextView) ViewFinder.find(this, R.id.progress_value_unit);
        this.filterNoticeText = (TextView) ViewFinder.find(this, R.id.filter_notic);
        this.filterNoticeContentText = (TextView) ViewFinder.find(this, R.id.filter_notic_content);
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
        // Each popup inflates its own menu_popup view, so the two ListViews that share the id
        // lvMenu stay separate.
        View popupView = View.inflate(this, R.layout.menu_popup, null);
        this.menuPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside close the
        // popup; focusable gives the popup key events such as back.
        this.menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        this.menuPopup.setOutsideTouchable(true);
        this.menuPopup.setFocusable(true);
        this.menuPopup.setTouchable(true);
        this.menuListView = (ListView) popupView.findViewById(R.id.lvMenu);
        this.menuListView.setDivider(null);
        this.menuListView.setAdapter(new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_view_filter_activity)));
        this.menuListView.setOnItemClickListener(new FilterMenuItemClickListener(this));
        View view = View.inflate(this, R.layout.menu_popup, null);
        this.topMenuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.topMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
        this.topMenuPopup.setOutsideTouchable(true);
        this.topMenuPopup.setFocusable(true);
        this.topMenuPopup.setTouchable(true);
        this.topMenuListView = (ListView) view.findViewById(R.id.lvMenu);
        this.topMenuListView.setDivider(null);
        this.topMenuListView.setAdapter(new ArrayAdapter<>(this, R.layout.menu_item, R.id.txtMenuItem, getResources().getStringArray(R.array.array_menu_items_of_device_detail)));
        this.topMenuListView.setOnItemClickListener(new TopMenuItemClickListener(this));
        this.scrollContainer = (ScrollView) findViewById(R.id.container);
        // The extra is read only on a fresh start, so a recreated activity doesn't scroll a second
        // time.
        if (savedInstanceState == null) {
            this.scrollToPosition = getIntent().getIntExtra("scroll_to", 0);
        }
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new scroll_to value here, and the onResume that follows
        // performs the scroll and clears it.
        this.scrollToPosition = intent.getIntExtra("scroll_to", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
        // With no current device, only a toast is shown; nothing is drawn or requested.
        if (this.device == null) {
            ToastMaker.instance.makeText(this, "\u8bbe\u5907\u4fe1\u606f\u88ab\u91cd\u7f6e\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u5e94\u7528\u3002", 0).show();
        } else {
            if (this.device == null) {
                ToastMaker.instance.makeText(this, getString(R.string.dev_detail_init_err), 0).show();
            } else {
                this.titleText.setText(StringUtils.truncate(this.device.deviceInfo.name, 15));
                // The outdoor reading uses the selected city, else the first stored city code; if
                // there is neither, null is passed on.
                String cityCode = DeviceCache.AppSettings.getSelectedCity();
                if (TextUtils.isEmpty(cityCode)) {
                    List<String> cityCodes = DeviceCache.AppSettings.getCityCodes();
                    if (cityCodes.size() > 0) {
                        cityCode = (String) cityCodes.get(0);
                    } else {
                        cityCode = null;
                    }
                }
                int pmValue = 0;
                // Any exception, such as no cached weather or a null or non-numeric pm25, leaves
                // the outdoor value at 0, and the comparison then shows 0%.
                try {
                    pmValue = Integer.valueOf(WeatherCache.get(cityCode).pm25).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.mArgb = pmValue;
                // The child-lock switch is drawn from the device's auto-mode flag, and onClick
                // toggles that same flag.
                setSwitchIcon(this.childLockToggle, this.device.isAutoMode());
                Set<String> autoSwitchFlags = AppPrefs.getInstance().getStringSet("ai_switch");
                setSwitchIcon(this.autoOnToggle, autoSwitchFlags.contains(this.device.getMac()));
                this.autoSwitchOn = autoSwitchFlags.contains(this.device.getMac());
            }
            refreshDeviceStatus();
            // The key joins a fixed prefix, the mac and today's date, so a cached list counts only
            // for the day it was stored and a new day sends a new request.
            String pdScheduleCacheKey = "7DAYTRPORT_" + this.device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd");
            if (((ArrayList) AirPurifierApp.getCache(pdScheduleCacheKey)) == null) {
                AirPurifierService.sendRequest(new FilterTrendRequest(this, AccountInfo.getUserId(), this.device.getMac(), AccountInfo.getToken()));
            }
            // The scroll is posted to run 100 ms later, and the position is zeroed so that later
            // resumes don't repeat it.
            if (this.scrollToPosition > 0) {
                final int pos = this.scrollToPosition;
                this.scrollContainer.postDelayed(new ScrollToRunnable(this, pos), 100L);
            }
            this.scrollToPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On draws blue and off draws gray. setSwitchWithDelay takes the opposite meaning of its flag.
     */
    private static void setSwitchIcon(ImageView view, boolean on) {
        if (on) {
            view.setImageResource(R.drawable.card_switch_blue);
        } else {
            view.setImageResource(R.drawable.card_switch_gray);
        }
    }

    @Override
    public final void onMessage(ServiceMessage message) {
        super.onMessage(message);
        if (3 == message.what) {
            String mac = message.data.getString("did");
            // Status broadcasts for other devices, or with no current device, are ignored.
            if (!TextUtils.isEmpty(mac) && this.device != null && mac.equals(this.device.getMac())) {
                Logger.info(getClass(), "------------ refreshDeviceStatus ----------------");
                refreshDeviceStatus();
            }
        }
        // 10007 carries a list, which is kept in trendList and cached under the same per-day key
        // that onResume checks.
        if (10007 == message.what) {
            this.trendList = message.data.getParcelableArrayList("list");
            String pdScheduleCacheKey = "7DAYTRPORT_" + this.device.getMac() + DateFormatter.format(new Date(), "yyyy-MM-dd");
            AirPurifierApp.putCache(pdScheduleCacheKey, this.trendList);
        }
        if (10015 == message.what) {
            message.data.getInt("ret");
        }
        // When ret is 0, the mac is dropped from ai_switch, its saved name and encrypted password
        // are removed, and a LAN device is set to server connection and disconnected. The device
        // then leaves DeviceManager and the screen closes. Any other ret shows a delete-failed
        // toast.
        if (10008 == message.what) {
            if (message.data.getInt("ret") == 0) {
                // The set returned by getStringSet is edited and then written back with
                // putStringSet, the same order the auto-on toggle uses.
                Set<String> flags = AppPrefs.getInstance().getStringSet("ai_switch");
                flags.remove(this.device.getMac());
                AppPrefs.getInstance().remove(this.device.getMac());
                AppPrefs.getInstance().putStringSet("ai_switch", flags);
                AppPrefs.getInstance().removeEncryptedPassword(this.device.getMac());
                if (this.device.isLocal()) {
                    this.device.setState(1);
                    this.device.setConnectType(AirDevice.CONNECT_SERVER);
                    this.device.onDisconnected();
                }
                DeviceManager.removeDevice(this.device);
                // finish only schedules the close, so the status refresh on the next line still
                // runs.
                finish();
                DeviceManager.getInstance().refreshStatus();
            } else {
                ToastMaker.instance.makeText(this, getString(R.string.dev_detail_delete_err), 1).show();
            }
        }
        // A reply for another did, or one with ret 0, does nothing. A nonzero ret with msg.code 2
        // marks the device as unauthorised and opens the password screen; any other code shows
        // msg.error as a toast. A missing key or bad JSON is only logged.
        if (10017 == message.what) {
            String deviceId = message.data.getString("did");
            if (!TextUtils.isEmpty(deviceId) && deviceId.equals(this.device.getMac())) {
                String responseString = message.data.getString("response");
                try {
                    JSONObject pduJson = new JSONObject(responseString);
                    if (pduJson.getInt("ret") != 0) {
                        JSONObject msgObj = pduJson.getJSONObject("msg");
                        String error = msgObj.getString("error");
                        int codeType = msgObj.getInt("code");
                        if (2 == codeType) {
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
    public void onClick(View v) {
        Logger.debug(getClass(), v.getId() + "  -- clicked!");
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                super.onBackPressed();
                return;
            case R.id.top_menu:
                // Anchored at the menu icon's bottom-left corner and moved 64 dp left and 40 dp
                // up; on a 3x screen that is 192 px and 120 px.
                this.topMenuPopup.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64.0f), -DisplayUtils.dpToPx(this, 40.0f));
                Analytics.report(60);
                return;
            case R.id.card_share_ic:
                shareMessage(v);
                return;
            case R.id.card_speed_mode_auto:
                this.sleepMode = false;
                changeSpeedMode(1);
                return;
            // turnOffAnion runs even when changeSpeedMode drops the tap for being too fast or
            // offline.
            case R.id.card_speed_mode_sleep:
                this.sleepMode = true;
                changeSpeedMode(2);
                turnOffAnion();
                return;
            case R.id.card_speed_mode_manual:
                this.sleepMode = false;
                changeSpeedMode(3);
                return;
            case R.id.card_filter_menu_ic:
                // Moved 64 dp left and up by half the icon's height, so the menu opens level with
                // the icon's middle.
                this.menuPopup.showAsDropDown(v, -DisplayUtils.dpToPx(this, 64.0f), -(v.getHeight() / 2));
                Analytics.report(70);
                return;
            // The reset dialog opens only when online, but the Analytics report is sent either
            // way.
            case R.id.circle_view:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                } else {
                    ButtonMap callbacks = new ButtonMap();
                    callbacks.put(getString(R.string.card_filter_menu_rest_cancel), new CancelClickListener(this));
                    callbacks.put(getString(R.string.card_filter_menu_rest), new ResetFilterConfirmCallback(this));
                    new ConfirmDialog(this, getString(R.string.reset_filter), getString(R.string.reset_filter_content), callbacks).dialog.show();
                }
                Analytics.report(73);
                return;
            case R.id.child_lock_toggle_image:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                // Once a LAN device that isn't connected has been excluded, the middle branch's
                // test reduces to "not local, or authorised". For example, a LAN device that is
                // connected but unauthorised goes to the last branch and opens ActivityAddDevice.
                boolean childLockOn = this.device.isAutoMode();
                if (this.device.isLocal() && !this.device.isConnected()) {
                    ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
                    return;
                } else if (!this.device.isLocal() || !this.device.isConnected() || this.device.isAuthorized()) {
                    // The switch first draws the state opposite to childLockOn, and then the
                    // device's flag is inverted to match.
                    setSwitchWithDelay(this.childLockToggle, childLockOn);
                    this.device.setAutoMode(!childLockOn);
                    return;
                } else {
                    DeviceManager.setCurrentDevice(this.device);
                    openAddDevice();
                    return;
                }
            // No device check here: only local prefs change. The mac is added to or removed from
            // ai_switch, the password is saved encrypted only if the device has one, and the name
            // is stored under the mac key.
            case R.id.auto_on_toggle_image:
                if (!NetWorkHelper.getInstance().isConnected()) {
                    showNetworkError();
                    return;
                }
                setSwitchWithDelay(this.autoOnToggle, this.autoSwitchOn);
                boolean autoOn = this.autoSwitchOn;
                Set<String> switches = AppPrefs.getInstance().getStringSet("ai_switch");
                if (autoOn) {
                    switches.remove(this.device.getMac());
                    AppPrefs.getInstance().removeEncryptedPassword(this.device.getMac());
                } else {
                    switches.add(this.device.getMac());
                    if (this.device.hasPassword()) {
                        AppPrefs.getInstance().saveEncryptedPassword(this.device.getMac(), this.device.deviceInfo.password);
                    }
                }
                this.autoSwitchOn = !autoOn;
                Analytics.report(this.device.isLocal() ? 1 : 0, autoOn ? 30 : 31, this.device.getMac(), this.device.getProductId());
                AppPrefs.getInstance().putStringSet("ai_switch", switches);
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
            // Property 13 is read as a Byte, and 1 shows this switch as on. The icon flips before
            // the device check, so a device that is waiting or unauthorised still shows the new
            // state until the next refresh redraws it from property 13.
            case R.id.anion_on_toggle_image:
                if (!this.sleepMode) {
                    boolean anionOn = ((Byte) this.device.getProperty(13)).byteValue() == (byte) 1;
                    setSwitchWithDelay(this.anionToggle, anionOn);
                    if (this.device.isLocal() && !this.device.isConnected()) {
                        ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
                    } else if (!this.device.isLocal() || !this.device.isConnected() || this.device.isAuthorized()) {
                        if (((Byte) this.device.getProperty(13)).byteValue() == (byte) 0) {
                            this.device.setProperty(13, Byte.valueOf((byte) 1));
                        } else {
                            this.device.setProperty(13, Byte.valueOf((byte) 0));
                        }
                    } else {
                        DeviceManager.setCurrentDevice(this.device);
                        openAddDevice();
                    }
                    Analytics.report(0, anionOn ? 89 : 88, this.device.getMac(), this.devicePid);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sends property 13 = 0 after the same connection and authorisation check as the other
     * commands. A connected LAN device that is unauthorised opens ActivityAddDevice instead.
     */
    private void turnOffAnion() {
        if (this.device.isLocal() && !this.device.isConnected()) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
        } else if (!this.device.isLocal() || !this.device.isConnected() || this.device.isAuthorized()) {
            this.device.setProperty(13, Byte.valueOf((byte) 0));
        } else {
            DeviceManager.setCurrentDevice(this.device);
            openAddDevice();
        }
    }

    // shows the state the switch is about to take and blocks clicks for a short while
    private void setSwitchWithDelay(ImageView toggleView, boolean on) {
        // The flag is the state before the tap: true draws gray and false draws blue, the reverse
        // of setSwitchIcon.
        int resource;
        if (on) {
            resource = R.drawable.card_switch_gray;
        } else {
            resource = R.drawable.card_switch_blue;
        }
        toggleView.setImageResource(resource);
        toggleView.setClickable(false);
        // java.util.Timer runs EnableClickTask on its own background thread after 500 ms, and a
        // new Timer is made for every call.
        new Timer().schedule(new EnableClickTask(this, toggleView), 500L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void changeSpeedMode(int mode) {
        // Taps inside the 300 ms window are dropped before any vibration; for example, taps at 0
        // ms and 250 ms send one command.
        if (System.currentTimeMillis() - this.lastSpeedModeChangeTime < 300L) {
            Logger.debug(getClass(), "change speed mode too fast");
            return;
        }
        this.vibrator.cancel();
        this.vibrator.vibrate(20L);
        // The timestamp is taken before the network and device checks, so a rejected tap still
        // starts a new 300 ms window.
        this.lastSpeedModeChangeTime = System.currentTimeMillis();
        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
        } else if (this.device.isLocal() && !this.device.isConnected()) {
            ToastMaker.instance.makeText(this, getString(R.string.dev_detail_waiting), 1).show();
        } else if (!this.device.isLocal() || !this.device.isConnected() || this.device.isAuthorized()) {
            if (this.currentRipple != null) {
                this.currentRipple.stopRipple();
            }
            // Pending messages 1 and 2 are removed even when the tapped mode already matches
            // currentSpeedMode.
            this.speedModeHandler.removeMessages(1);
            this.speedModeHandler.removeMessages(2);
            if (this.currentSpeedMode != mode) {
                this.targetSpeedMode = mode;
                if (this.currentRipple != null) {
                    this.currentRipple.stopRipple();
                }
                if (mode == 1) {
                    this.autoRipple.startRipple();
                    this.currentRipple = this.autoRipple;
                } else if (mode == 2) {
                    this.sleepRipple.startRipple();
                    this.currentRipple = this.sleepRipple;
                } else if (mode == 3) {
                    this.manualRipple.startRipple();
                    this.currentRipple = this.manualRipple;
                } else {
                    Logger.error(getClass(), "\u9519\u8bef\u7684\u98ce\u901f\u6a21\u5f0f\uff01");
                    return;
                }
                // The command is sent, and message 1 is queued for 3 s later. If a refresh reports
                // the target level before then, it queues message 2.
                this.device.setFanLevel(mode);
                Message msg = this.speedModeHandler.obtainMessage(1);
                this.speedModeHandler.sendMessageDelayed(msg, 3000L);
            }
        } else {
            openAddDevice();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!NetWorkHelper.getInstance().isConnected()) {
            showNetworkError();
        } else {
            // The released position maps to a work mode and a stop: 0–6 sends 1 and snaps to 0,
            // 7–20 sends 2 and snaps to 15, 21–30 sends 3 and snaps to 30. A release at 18, for
            // example, sends 2 and snaps to 15. Offline, the thumb stays where it was released
            // until a refresh sets it from getWorkMode.
            int targetSpeedLevel = seekBar.getProgress();
            if (targetSpeedLevel < 7) {
                this.device.setWorkMode(1);
                this.speedSeekBar.setProgress(0);
            } else if (targetSpeedLevel < 21) {
                this.device.setWorkMode(2);
                this.speedSeekBar.setProgress(15);
            } else {
                this.device.setWorkMode(3);
                this.speedSeekBar.setProgress(30);
            }
        }
    }

    /**
     * Offline, it only shows a toast. The dialog is made once and reused, and each call passes the
     * current indoor PM2.5.
     */
    public void shareMessage(View v) {
        if (!NetWorkHelper.getInstance().isConnected()) {
            ToastMaker.instance.makeTextRes(this, R.string.no_network_connected).show();
            return;
        }
        int pm25 = this.device.getPm25Value();
        if (this.shareDialog == null) {
            this.shareDialog = new ShareDialog(this);
        }
        this.shareDialog.showReading(pm25);
    }

    /**
     * Opens ActivityAddDevice with the AddDeviceUnAuth and setPasswd flags; every unauthorised-LAN
     * branch in this class takes this route.
     */
    private void openAddDevice() {
        Intent intent = new Intent(this, ActivityAddDevice.class);
        intent.putExtra("AddDeviceUnAuth", true);
        intent.putExtra("setPasswd", true);
        startActivity(intent);
    }

    private void refreshDeviceStatus() {
        this.filterLife = this.device.getFilterLife();
        // getMode chooses the layout. 0 shows only the filter card and updates it. 1 shows and
        // redraws everything. Any other value shows only the filter card and leaves its contents
        // as they were.
        switch (this.device.getMode()) {
            case 0:
                this.todayInfoLayout.setVisibility(View.GONE);
                this.speedModeLayout.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.VISIBLE);
                updateFilterStatus(this.filterLife);
                return;
            case 1:
                this.todayInfoLayout.setVisibility(View.VISIBLE);
                this.speedModeLayout.setVisibility(View.VISIBLE);
                this.filterLayout.setVisibility(View.VISIBLE);
                int smellLevel = this.device.getFormaldehyde();
                // Level 0 shows blue, 1 to 3 show red with rising wording, and any other value
                // shows the detecting text.
                if (smellLevel == 0) {
                    this.smellText.setText(R.string.dev_detail_smell_none);
                    this.smellText.setTextColor(getResources().getColor(R.color.color_blue));
                } else if (smellLevel == 1) {
                    this.smellText.setText(R.string.dev_detail_smell_letter);
                    this.smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (smellLevel == 2) {
                    this.smellText.setText(R.string.dev_detail_smell_more);
                    this.smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else if (smellLevel == 3) {
                    this.smellText.setText(R.string.dev_detail_smell_most);
                    this.smellText.setTextColor(getResources().getColor(R.color.color_red));
                } else {
                    this.smellText.setText(getString(R.string.detecting));
                    this.smellText.setTextColor(getResources().getColor(R.color.color_blue));
                }
                this.gridView.setExpanded(true);
                this.devicePm25Text.setText(this.device.getDisplayValue(3));
                // Both readings are clamped to the range 0 to 500 before they size the bars.
                int devPm25Value = this.device.getPm25Value();
                if (devPm25Value > 500) {
                    devPm25Value = 500;
                }
                if (devPm25Value < 0) {
                    devPm25Value = 0;
                }
                int wallPm25Value = this.mArgb;
                if (wallPm25Value > 500) {
                    wallPm25Value = 500;
                }
                if (wallPm25Value < 0) {
                    wallPm25Value = 0;
                }
                this.outdoorPm25Text.setText(String.valueOf(wallPm25Value));
                // chart height scale: taller bars while both values stay low
                int mostPm25Value = (wallPm25Value > 200 || devPm25Value > 200) ? 80 : 150;
                // For example, indoor 40 and outdoor 120 are both at most 200, so the scale is 150
                // and the bars are 12 dp and 36 dp. Indoor 40 and outdoor 300 use scale 80, giving
                // 6.4 dp and 48 dp.
                this.devicePm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, devPm25Value * (mostPm25Value / 500.0f));
                this.outdoorPm25View.getLayoutParams().height = DisplayUtils.dpToPx(this, mostPm25Value / 500.0f * wallPm25Value);
                this.devicePm25View.requestLayout();
                this.outdoorPm25View.requestLayout();
                // The percentage is (outdoor − indoor) / outdoor × 100, truncated; 120 and 40 give
                // 66%. An outdoor value of 0, or an indoor value above it, gives 0%.
                int pmCompare = 0;
                if (wallPm25Value != 0) {
                    pmCompare = (int) ((float) (wallPm25Value - devPm25Value) / wallPm25Value * 100.0f);
                }
                if (pmCompare < 0) {
                    pmCompare = 0;
                }
                this.compareText.setText(String.format(getString(R.string.msg_compare_result), pmCompare + "%"));
                this.gridAdapter.notifyDataSetChanged();
                int curSpeed = this.device.getFanLevel();
                // The buttons are redrawn only when the device's level differs from the one shown,
                // and either no command is pending or the device now reports the pending target. A
                // report of some other level while a command is pending is ignored.
                if (this.currentSpeedMode != curSpeed && (this.targetSpeedMode == -1 || this.device.getFanLevel() == this.targetSpeedMode)) {
                    this.speedModeHandler.removeMessages(2);
                    long delay = 0L;
                    // let a running ripple play for at least one second
                    if (this.currentRipple != null) {
                        long excTime = this.currentRipple.getRippleExcedTime();
                        if (this.currentRipple.running && excTime < 1000L && excTime > 0L) {
                            delay = 1000L - excTime;
                        }
                    }
                    // For example, a ripple that has run 400 ms delays message 2 by 600 ms;
                    // otherwise the delay is 0.
                    this.speedModeHandler.sendEmptyMessageDelayed(2, delay);
                }
                // A device reporting sleep mode gets its anion switched off.
                if (curSpeed == 2) {
                    this.sleepMode = true;
                    // Only an anion that is on is switched off, or every report would send again.
                    // A report sends only where a command can go: a LAN purifier not yet verified
                    // waits, and only a tap opens its authorisation.
                    if ((!this.device.isLocal() || this.device.isAuthorized()) && ((Byte) this.device.getProperty(13)).byteValue() == (byte) 1) {
                        turnOffAnion();
                    }
                }
                // The seek bar follows the device's work mode; any value other than 1, 2 or 3
                // leaves it where it is.
                if (this.device.getWorkMode() == 1) {
                    this.speedSeekBar.setProgress(0);
                } else if (this.device.getWorkMode() == 2) {
                    this.speedSeekBar.setProgress(15);
                } else if (this.device.getWorkMode() == 3) {
                    this.speedSeekBar.setProgress(30);
                }
                boolean anionOff = ((Byte) this.device.getProperty(13)).byteValue() == (byte) 0;
                // anionOff is passed as the state before a tap, so the icon is blue when property
                // 13 is 1. Because of this call, each refresh also makes the anion switch
                // unclickable for 500 ms.
                setSwitchWithDelay(this.anionToggle, anionOff);
                updateFilterStatus(this.filterLife);
                return;
            default:
                this.todayInfoLayout.setVisibility(View.GONE);
                this.speedModeLayout.setVisibility(View.GONE);
                this.filterLayout.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Remaining life falls into three bands. Above 9, it shows the normal colour with run hours
     * and days left. From 1 to 9, it shows the almost-dead texts. At 0 or below, the dead text
     * replaces the number and the unit is hidden.
     */
    private void updateFilterStatus(int filterLeft) {
        this.circleProgressView.setProgress(filterLeft);
        this.filterLife = filterLeft;
        this.progressValueText.setText(String.valueOf(filterLeft));
        if (filterLeft > 9) {
            this.progressValueUnitText.setVisibility(View.VISIBLE);
            this.filterNoticeText.setText(String.format(getString(R.string.msg_filter_time), Integer.toString(this.device.getRunHours())));
            // Days left is (2000 − run hours) / 24 in integer division; 1520 hours gives 20, and
            // more than 2000 hours gives a negative figure.
            this.filterNoticeContentText.setText(String.format(getString(R.string.filter_total_content), Integer.valueOf((2000 - this.device.getRunHours()) / 24)));
            this.filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_normal));
            this.filterNoticeContentText.setTextColor(getResources().getColor(R.color.card_filter_normal));
            this.circleProgressView.setCircleColor(getResources().getColor(R.color.card_filter_normal));
            this.progressValueText.setTextColor(getResources().getColor(R.color.card_filter_normal));
        } else if (filterLeft > 0) {
            this.progressValueUnitText.setVisibility(View.VISIBLE);
            this.filterNoticeText.setText(getString(R.string.filter_almost_dead));
            this.filterNoticeContentText.setText(getString(R.string.filter_almost_dead_content));
            this.filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.filterNoticeContentText.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.circleProgressView.setCircleColor(getResources().getColor(R.color.card_filter_almost_dead));
            this.progressValueText.setTextColor(getResources().getColor(R.color.card_filter_almost_dead));
        } else {
            this.filterNoticeText.setText(getResources().getString(R.string.filter_dead));
            this.filterNoticeContentText.setText(getResources().getString(R.string.filter_dead_content));
            this.filterNoticeText.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.filterNoticeContentText.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.circleProgressView.setCircleColor(getResources().getColor(R.color.card_filter_dead));
            this.progressValueText.setTextColor(getResources().getColor(R.color.card_filter_dead));
            this.progressValueText.setText(getString(R.string.filter_dead_status));
            this.progressValueUnitText.setVisibility(View.GONE);
        }
    }
}
