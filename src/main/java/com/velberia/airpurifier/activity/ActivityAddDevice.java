package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStep1Fragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStep22Fragment;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStepHandler;
import com.velberia.airpurifier.activity.adddevice.AddDeviceStepListener;
import com.velberia.airpurifier.activity.adddevice.AddDeviceWifiFragment;
import com.velberia.airpurifier.activity.adddevice.ChangePwdPromoteFragment;
import com.velberia.airpurifier.activity.adddevice.CheckWifiFragment;
import com.velberia.airpurifier.activity.adddevice.DeviceChangeNameFragment;
import com.velberia.airpurifier.activity.adddevice.MatchDeviceQrFragment;
import com.velberia.airpurifier.activity.adddevice.OfflinePromoteFragment;
import com.velberia.airpurifier.activity.adddevice.SetupWaitingCallback;
import com.velberia.airpurifier.activity.adddevice.SetupWaitingFragment;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.scan.DeviceScanner;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.ui.ToastMaker;

/**
 * Adds a purifier: intro, its QR code (the product), the product's pairing instructions, a Wi-Fi
 * check when the phone's Wi-Fi can't be used, the Wi-Fi name and password, the wait while the
 * purifier joins, and its name. Started with "AddDeviceUnAuth" for the current device instead, it
 * first says why (password changed, or offline) and then sets the purifier up again, which gives
 * it the password the app then uses.
 */
public class ActivityAddDevice extends AirpurifierBaseActivity
        implements AddDeviceStepListener, AddDeviceStepHandler, SetupWaitingCallback {
    static final int STEP_PROMPT = 0;
    static final int STEP_INTRO = 1;
    static final int STEP_QR = 2;
    static final int STEP_INSTRUCTIONS = 3;
    static final int STEP_CHECK_WIFI = 4;
    static final int STEP_WIFI = 5;
    static final int STEP_WAITING = 6;
    static final int STEP_RENAME = 7;
    static final int SETUP_TIMEOUT_SECONDS = 60;

    public int deviceType;
    public int currentStep;
    public int passwordError;
    private boolean unauthorized;
    private AddDeviceStep22Fragment instructions;
    private AddDeviceWifiFragment wifiForm;
    private String wifiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // The step follows the page shown, also after Back: the step a page was shown for names its
        // back-stack entry, and the first page has none.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager pages = getSupportFragmentManager();
                int count = pages.getBackStackEntryCount();
                currentStep = count > 0 ? Integer.parseInt(pages.getBackStackEntryAt(count - 1).getName())
                        : unauthorized ? STEP_PROMPT : STEP_INTRO;
            }
        });
        unauthorized = getIntent().getBooleanExtra("AddDeviceUnAuth", false);
        AirDevice device = DeviceManager.getCurrentDevice();
        if (unauthorized && device != null) {
            deviceType = device.getProductId();
            if (device.isOffline()) {
                OfflinePromoteFragment offline = new OfflinePromoteFragment();
                offline.callback = this;
                offline.titleResId = R.string.title_device_offline;
                show(offline, STEP_PROMPT, false);
            } else {
                ChangePwdPromoteFragment prompt = new ChangePwdPromoteFragment();
                prompt.listener = this;
                prompt.titleResId = R.string.title_device_password;
                show(prompt, STEP_PROMPT, false);
            }
        } else {
            unauthorized = false;
            AddDeviceStep1Fragment intro = new AddDeviceStep1Fragment();
            intro.stepCallback = this;
            show(intro, STEP_INTRO, false);
        }
    }

    private void show(Fragment fragment, int step, boolean backStack) {
        currentStep = step;
        if (backStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .addToBackStack(String.valueOf(step)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /** An analytics event of the add flow. */
    public void report(int event) {
        Analytics.report(event);
    }

    private void showInstructions() {
        instructions = new AddDeviceStep22Fragment();
        instructions.stepCallback = this;
        instructions.titleResId = R.string.title_add_device;
        instructions.timeoutSeconds = SETUP_TIMEOUT_SECONDS;
        show(instructions, STEP_INSTRUCTIONS, true);
    }

    /** The phone's Wi-Fi is off, or on 5 GHz, which the purifiers can't join. */
    private static boolean wifiUnusable() {
        NetWorkHelper network = NetWorkHelper.getInstance();
        ScanResult current = network.getCurrentScanResult();
        return !network.isWifiConnected() || current != null && WifiSecurityUtils.is5GHz(current);
    }

    private void showWifiStep() {
        if (wifiUnusable()) {
            CheckWifiFragment check = new CheckWifiFragment();
            check.callback = this;
            check.titleResId = R.string.title_add_device;
            show(check, STEP_CHECK_WIFI, true);
        } else {
            wifiForm = new AddDeviceWifiFragment();
            wifiForm.stepCallback = this;
            wifiForm.titleResId = R.string.title_add_device;
            show(wifiForm, STEP_WIFI, true);
        }
    }

    private void startSetup() {
        Bundle credentials = wifiForm.getWifiCredentials();
        wifiPassword = credentials.getString("passwd");
        SetupWaitingFragment waiting = new SetupWaitingFragment();
        waiting.callback = this;
        waiting.titleResId = R.string.title_add_device;
        waiting.timeoutSeconds = SETUP_TIMEOUT_SECONDS;
        waiting.deviceType = deviceType;
        show(waiting, STEP_WAITING, true);
        instructions.deviceScanner = new DeviceScanner(instructions);
        instructions.scanStartTime = System.currentTimeMillis();
        instructions.deviceScanner.startScan(credentials.getString("ssid"), wifiPassword, AccountInfo.getUserId(),
                instructions.timeoutSeconds);
    }

    @Override
    public void onNext(Bundle data) {
        switch (currentStep) {
            case STEP_INTRO:
                MatchDeviceQrFragment qr = new MatchDeviceQrFragment();
                qr.listener = this;
                show(qr, STEP_QR, true);
                break;
            case STEP_QR:
                deviceType = data.getInt("pid");
                showInstructions();
                break;
            case STEP_PROMPT:
                showInstructions();
                break;
            case STEP_CHECK_WIFI:
                // On to the Wi-Fi form once the phone is on a network the purifier can join.
                if (wifiUnusable()) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } else {
                    showWifiStep();
                }
                break;
            case STEP_WIFI:
                startSetup();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onBack(Bundle data) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** A code that was not a purifier's: its screen has said so and scans again. */
    @Override
    public void onFail(Bundle data) {
    }

    @Override
    public void onStepNext(Bundle data) {
        showWifiStep();
    }

    @Override
    public void onStepBack(Bundle data) {
        onBack(data);
    }

    @Override
    public void onStepResumed() {
        currentStep = STEP_INSTRUCTIONS;
    }

    /**
     * The purifier joined the Wi-Fi. It now has the Wi-Fi password as its own, so the app keeps
     * that (encoded) and opens its LAN link, which checks it.
     */
    @Override
    public void onSuccess(Bundle data) {
        instructions.stopScanning();
        AirDeviceImpl device;
        if (unauthorized) {
            device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
            device.onDisconnected();
        } else {
            device = new AirDeviceImpl(data.getString("name"), data.getString("address"), data.getString("mac"),
                    data.getByteArray("handShakeKey"), data.getString("version"), 0L, 0L, data.getInt("pid"));
            device.initHandlers();
            device.setConnectType(AirDevice.CONNECT_LOCAL);
            device.deviceInfo.ownerId = AccountInfo.getUserId();
            DeviceManager.getInstance().addDevice(device);
            DeviceManager.setCurrentDevice(device);
        }
        device.setPassword(CryptoUtil.encode(wifiPassword.getBytes()));
        device.onConnected();
        DeviceChangeNameFragment rename = new DeviceChangeNameFragment();
        rename.listener = this;
        show(rename, STEP_RENAME, true);
    }

    @Override
    public void onFailure(Bundle data) {
        instructions.stopScanning();
        ToastMaker.instance.makeText(this, getString(R.string.msg_setup_timeout), Toast.LENGTH_LONG).show();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCancel(Bundle data) {
        instructions.stopScanning();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onProgress(int progress) {
        currentStep = STEP_WAITING;
    }
}
