/*
 * Keeps a list view of the purifiers DeviceManager knows and rebuilds it in full through refresh.
 * The rebuild runs when the scan handler fires, on each scan tick, on bus message 3 while the
 * screen is shown, and on every resume. onCreate wires the list and buttons, makes this screen the
 * manager's status listener and the network helper's listener, and starts both scans; onDestroy
 * removes the network listener again. The devices field and the adapter's rows are always filled
 * together, so a tapped row position indexes the same device. Every status push connect goes
 * through connectStatusPush, which posts the connect onto the push handler's thread.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbemex.device.AirDevice;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.AutoStartManager;
import com.galbemex.device.CloudDeviceModel;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.ScanTickListener;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.velberia.airpurifier.network.request.weather.WeatherRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.util.DeviceCache;
import com.velberia.airpurifier.util.DeviceModel;
import com.velberia.airpurifier.util.WeatherCache;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: scans for purifiers, lists them with their PM2.5, and opens a purifier's screen
 * when it is tapped. Beside the list, it switches on the purifiers whose "Start when found" is on,
 * at start and whenever the phone gets on Wi-Fi. On Wi-Fi, and when it is shown again, it connects
 * the account's status push again if that has dropped.
 */
public class ActivityDeviceList extends AirpurifierBaseActivity implements ScanTickListener,
        AdapterView.OnItemClickListener, View.OnClickListener, NetworkStateListener {
    /**
     * Parallel to rows: entry i is the device drawn as row i, so onItemClick can map a position
     * back to a device; only refresh changes it, clearing and refilling it together with rows.
     */
    private final List<AirDevice> devices = new ArrayList<AirDevice>();
    /**
     * Set in onCreate before the manager is set up, because every path into refresh writes into
     * it.
     */
    private ArrayAdapter<String> rows;

    /**
     * Created on the main thread and handed to DeviceManager.init, so any message the manager
     * sends through it runs refresh on the main thread; the message's contents are ignored.
     */
    private final Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(rows);
        list.setOnItemClickListener(this);
        findViewById(R.id.add_device_btn).setOnClickListener(this);
        findViewById(R.id.weather_btn).setOnClickListener(this);
        // The manager is set up with scanHandler, and this screen becomes its status listener,
        // before the first scan is started.
        DeviceManager manager = DeviceManager.init(scanHandler);
        manager.statusListener = this;
        manager.reScan();
        // A separate scan from the device list's: the auto-start scanner runs here at start and
        // again in onWifiConnected.
        AutoStartManager.getInstance().localScanner.startScan();
        // Paired with removeListener in onDestroy; this registration is what delivers
        // onWifiConnected and the other network callbacks.
        NetWorkHelper.getInstance().addListener(this);
        // The saved city's weather, whose PM2.5 the purifier screens compare with.
        String city = DeviceCache.AppSettings.getSelectedCity();
        // With no saved city nothing is requested, and the weather button then opens the city
        // picker instead.
        if (city != null) {
            AirPurifierService.sendRequest(new WeatherRequest(this, city));
        }
        // The signed-in user's push notices arrive through the push service, and the status of the
        // account's purifiers through the cloud's status push.
        if (!TextUtils.isEmpty(AccountInfo.getUserId())) {
            startService(new Intent(this, PushService.class).putExtra("INTENT_UID", AccountInfo.getUserId()));
            // false: connect without checking the current link, as this is the screen's first
            // start.
            connectStatusPush(false);
        }
        // The flag is written before the guide starts, so the guide opens on the first MIUI start
        // only and never on later ones.
        if (DeviceModel.isMiui() && !AppPrefs.getInstance().getBoolean("miui_guide_shown", false)) {
            AppPrefs.getInstance().putBoolean("miui_guide_shown", true);
            startActivity(new Intent(this, MIUIGuideActivity.class));
        }
    }

    /** Connects the signed-in account's status push, or with onlyIfDropped only when it has dropped. */
    private void connectStatusPush(boolean onlyIfDropped) {
        final String uid = AccountInfo.getUserId();
        // Nothing is done when signed out. With onlyIfDropped a live link is kept as it is:
        // onRestart with a connected link returns here, while onCreate passes false and always
        // goes on to connect.
        if (TextUtils.isEmpty(uid) || onlyIfDropped && !CloudDeviceModel.getInstance().isDisconnected()) {
            return;
        }
        // On the push thread, as connecting waits there a moment for the old link to close.
        CloudDeviceModel.getInstance().goPushHandler.post(new Runnable() {
            @Override
            public void run() {
                CloudDeviceModel.getInstance().connectGoPush(uid);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen: reconnect only if the push link was lost in the
        // meantime.
        connectStatusPush(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base class receives bus messages only between onResume and onPause, so changes made
        // while another screen was shown are picked up by this redraw.
        refresh();
    }

    @Override
    protected void onDestroy() {
        NetWorkHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTick() {
        refresh();
    }

    /** A listed purifier's status changed. */
    @Override
    public void onMessage(ServiceMessage msg) {
        // Any other code is ignored by this screen.
        if (msg.what == 3) {
            refresh();
        }
    }

    /**
     * Only a Wi-Fi connect matters to this screen; other network changes do nothing.
     */
    @Override
    public void onNetworkChanged(int networkType) {
    }

    @Override
    public void onWifiConnected() {
        // On a new Wi-Fi link the auto-start scan runs again, and the push link is reconnected
        // only if it has dropped.
        AutoStartManager.getInstance().localScanner.startScan();
        connectStatusPush(true);
    }

    @Override
    public void onWifiDisconnected() {
    }

    /**
     * Rebuilds from scratch rather than merging: both lists are cleared and refilled in the
     * manager's order, one row per device with its name and either the offline label or reading 3,
     * the key the grid adapters label PM2.5.
     */
    private void refresh() {
        devices.clear();
        devices.addAll(DeviceManager.getDevices());
        rows.clear();
        for (AirDevice device : devices) {
            rows.add(getString(R.string.device_row, device.getName(),
                    device.isOffline() ? getString(R.string.device_offline) : device.getDisplayValue(3)));
        }
        rows.notifyDataSetChanged();
    }

    /** The screen for a product, or null for a product without one. */
    static String detailScreen(int productId) {
        // Product ids map to class names given as strings, which onItemClick starts with
        // setClassName. For example 2000000001 and 2000000002 share the Mfresh screen, while an id
        // not listed gives null, so tapping that row does nothing.
        switch (productId) {
            case 1000000001:
                return "com.velberia.airpurifier.activity.ActivityDeviceDetail_3M";
            case 1000000003:
                return "com.velberia.airpurifier.activity.ActivityDeviceDetail_Healthlead";
            case 2000000001:
            case 2000000002:
                return "com.velberia.airpurifier.activity.ActivityDeviceDetail_Mfresh";
            case 2000001000:
                return "com.velberia.airpurifier.activity.ActivityDeviceDetail_TCL";
            default:
                return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices, which refresh keeps in step with rows.
        AirDevice device = devices.get(position);
        String screen = detailScreen(device.getProductId());
        if (screen != null) {
            // The current device is set before the screen starts, as ConfirmDeleteListener reads
            // DeviceManager.getCurrentDevice rather than an extra.
            DeviceManager.setCurrentDevice(device);
            device.onConnected();
            startActivity(new Intent().setClassName(this, screen).putExtra("pid", device.getProductId()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_btn) {
            // The forecast of the saved city, or the picker when none is saved yet.
            String city = DeviceCache.AppSettings.getSelectedCity();
            startActivity(city == null ? new Intent(this, ActivityCityManager.class).putExtra("isAddCity", true)
                    : new Intent(this, ActivityForecast.class).putExtra("intent_refresh", true)
                            .putExtra("weatherInfoJsonStr", WeatherCache.get(city).weatherJson));
            return;
        }
        // Any other click, that is the add button, opens the add screen by class name.
        startActivity(new Intent().setClassName(this, "com.velberia.airpurifier.activity.ActivityAddDevice"));
    }
}
