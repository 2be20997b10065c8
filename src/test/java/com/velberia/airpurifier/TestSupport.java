/*
 * Static helpers that every test calls. reset rebuilds AppPrefs and clears device state and
 * NetWorkHelper's listener list through reflection. wifi, offline and homeWifi set what the
 * ConnectivityManager and WifiManager shadows report. lanAt and cloudAt write the host, port, URL
 * and account keys. startScreen and openDevice drive the start screen. Nearly everything ends in
 * waitFor, which alternates running the main looper with real sleeps so that other threads and
 * posted messages both make progress. The settings helpers write through AppPrefs.getInstance(),
 * so they must run after reset.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.galbemex.app.AppManager;
import com.galbemex.device.AirDevice;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.xxx.framework.message.MessageListener;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.network.NetWorkHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the tests share: a fresh app state per test, and waiting on work that crosses threads.
 */
public final class TestSupport {
    /**
     * Preferences of this test's application, no devices, no current device, and no network
     * listener left by an earlier test's screens.
     */
    public static void reset() throws Exception {
        // The static "instance" field is nulled so init builds preferences on this test's
        // application instead of keeping one bound to an earlier test's.
        Field prefs = AppPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // LISTENERS is a static list; screens from an earlier test would otherwise stay registered
        // for network changes.
        Field listeners = NetWorkHelper.class.getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // A new empty list is given, not a shared one, so devices added during the test never
        // reach another test.
        DeviceManager.setDevices(new ArrayList());
        DeviceManager.setCurrentDevice(null);
    }

    /** Puts the phone on Wi-Fi (or on a mobile network). */
    public static void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the type differs between Wi-Fi and mobile; both report a connected network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Points the LAN discovery at a stand-in on this machine. */
    public static void lanAt(int port) {
        AppPrefs.getInstance().putString(DeviceSettings.KEY_LAN_HOST, "127.0.0.1");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_LAN_PORT, String.valueOf(port));
    }

    /** Points the cloud setting at a stand-in and signs in its account. */
    public static void cloudAt(String url, String uid, String token) {
        AppPrefs.getInstance().putString(DeviceSettings.KEY_CLOUD_URL, url);
        AppPrefs.getInstance().putString(AccountInfo.KEY_USER_ID, uid);
        AppPrefs.getInstance().putString(AccountInfo.KEY_TOKEN, token);
    }

    /** Joins the phone to a Wi-Fi network seen at the given frequency (MHz) with the given security. */
    public static void homeWifi(String ssid, int frequency, String capabilities) {
        wifi(true);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The SSID and BSSID of the joined network match the single scan result below, so the two
        // can be paired by either.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(manager).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = capabilities;
        result.frequency = frequency;
        shadowOf(manager).setScanResults(Arrays.asList(result));
    }

    /** Sets the default time zone so that the phone's clock reads the given hour now. */
    public static void clockAtHour(int hour) {
        // The offset is the wanted hour minus the UTC hour, folded into -11..+12. For example,
        // hour 1 at UTC 22 gives floorMod(-10, 24) = 14, minus 11 is +3, so "GMT+03:00" and 22 + 3
        // reads 1. %+03d always writes a sign and two digits.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(hour - utc + 11, 24) - 11)));
    }

    /** Tells the app that the phone's connectivity changed, as the system does. */
    public static void announceNetwork() throws Exception {
        // The broadcast is delivered on the main looper, so waitFor's single step lets receivers
        // run before this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    /** Takes the phone off every network. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection of any type.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Starts the app's start screen and waits for its whole scan to end, so that none of the scan
     * reaches a later test.
     */
    public static ActivityDeviceList startApp() throws Exception {
        return startScreen().get();
    }

    /** startApp, answering the start screen's controller. */
    public static ActivityController<ActivityDeviceList> startScreen() throws Exception {
        // A one-element array lets the anonymous listener write a flag the method can read. Bus
        // message 10031 marks the end of the scan.
        final boolean[] scanned = new boolean[1];
        MessageListener scan = new MessageListener() {
            @Override
            public void onMessage(ServiceMessage message) {
                scanned[0] |= message.what == 10031;
            }
        };
        AppManager.getInstance().dispatcher.register(scan);
        // The listener is registered before the screen is built, so a scan ending during setup is
        // not missed.
        ActivityController<ActivityDeviceList> start = Robolectric.buildActivity(ActivityDeviceList.class).setup();
        waitFor(() -> scanned[0]);
        AppManager.getInstance().dispatcher.unregister(scan);
        return start;
    }

    /**
     * Rows are strings beginning with the device name and a colon. The result is -1 if the MAC is
     * unknown or its row is not listed yet.
     */
    private static int rowOf(ListView list, String mac) {
        AirDevice device = DeviceManager.findDevice(mac);
        for (int row = 0; device != null && row < list.getAdapter().getCount(); row++) {
            if (((String) list.getAdapter().getItem(row)).startsWith(device.getName() + ":")) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Opens a purifier's screen the way a user does: the start screen scans, lists it, and a tap
     * on its row starts the screen for its product.
     */
    public static Activity openDevice(final String mac) throws Exception {
        Activity start = startApp();
        final ListView list = (ListView) start.findViewById(com.galbemex.mmm.R.id.device_list);
        waitFor(() -> rowOf(list, mac) >= 0);
        // rowOf is evaluated again after the wait, because the list may have changed between
        // polls.
        shadowOf(list).performItemClick(rowOf(list, mac));
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time. Each round advances the looper's clock 20 ms, checks
        // the condition, then sleeps 20 ms of real time, so looper time roughly keeps pace. An
        // exception thrown by the condition propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so a condition that is never met fails the calling test.
        fail("condition not met in time");
    }
}
