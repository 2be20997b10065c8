/*
 * Runs the app end to end and prints what it shows rather than asserting anything. All preferences
 * (LAN and cloud settings, push host and port, city code, auto-start list and password) are
 * written before the start screen is built. Instead of waiting on conditions, it sleeps for a
 * fixed time and then calls waitFor(() -> true), which runs the main looper for one 20 ms step so
 * results posted by background work reach the screen. Output goes through print, and everything is
 * stopped at the end.
 */
package com.velberia.airpurifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.device.AppPrefs;
import com.galbemex.settings.DeviceSettings;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.activity.ActivityForecast;
import com.velberia.airpurifier.service.push.PushService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;
import standin.PushStandIn;

/**
 * The app's start, with Robolectric as the host (README): starts the stand-ins, signs in the
 * stand-in cloud's account, launches the start screen, lets the scan finish and prints what the
 * screen shows and whether the purifier set to start when found was switched on; then taps each purifier and prints the screen that opens, opens the weather forecast,
 * and pushes a notice to the push service the start screen started. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        // Starts the device clock an hour in, as DeviceLayerTest does, so subtracting from
        // elapsedRealtime stays positive.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // The Office purifier is in standby, with "Start when found" on and its password saved.
        Purifier office = new Purifier(1000000003, "0D0000000004", "Office", "1234");
        office.set(6, 0);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(
                new Purifier(1000000001, "0A0000000001", "Bedroom", null), office,
                new Purifier(2000001000, "AA:BB:CC:DD:EE:10", "Nursery", null)));
        // The path is relative to the working directory; if the file is missing, readAllLines
        // throws and the run stops.
        CloudStandIn cloud = new CloudStandIn(0, Files.readAllLines(Paths.get("stubs/cloud-data.txt"), StandardCharsets.UTF_8));
        TestSupport.lanAt(lan.port());
        TestSupport.cloudAt(cloud.url(), "1001", "token-1001");
        PushStandIn push = new PushStandIn(0, 0);
        // The cloud hands out the push server's HTTP address, and the two preferences below point
        // the app at the same host and port.
        cloud.pushUrl = "http://127.0.0.1:" + push.httpPort() + "/";
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_HOST, "127.0.0.1");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_PORT, String.valueOf(push.httpPort()));
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101010200")));
        // The "ai_switch" entry and the saved encoded password are what let the scan power on
        // Office, as LanTest's auto-start test shows.
        AppPrefs.getInstance().putStringSet("ai_switch", new HashSet(Arrays.asList(office.mac)));
        AppPrefs.getInstance().saveEncryptedPassword(office.mac, CryptoUtil.encode("1234".getBytes()));

        // setup takes the screen through create, start and resume, which starts its scan.
        Activity start = Robolectric.buildActivity(ActivityDeviceList.class).setup().get();
        ListView list = (ListView) start.findViewById(com.galbemex.mmm.R.id.device_list);
        // The sleep gives the scan real time to finish. The waitFor call then runs one looper step
        // so the results reach the list.
        Thread.sleep(3000);
        TestSupport.waitFor(() -> true);
        System.out.println("== " + start.getClass().getSimpleName());
        print(start.getWindow().getDecorView(), "");
        // Key 6 of the Purifier is its power state, read directly from the server side.
        System.out.println("== Office, in standby with \"Start when found\" on, is now " + (office.get(6) == 1 ? "on" : "off"));
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            shadowOf(list).performItemClick(row);
            // The tap is expected to start an activity; a null intent here would throw on
            // getComponent.
            Intent intent = shadowOf(start).getNextStartedActivity();
            System.out.println("== tap \"" + list.getAdapter().getItem(row) + "\" opens "
                    + intent.getComponent().getShortClassName() + " (pid " + intent.getIntExtra("pid", 0) + ")");
            try {
                // A screen class absent from the classpath is reported, and the loop moves on to
                // the next row.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity detail = Robolectric.buildActivity(screen, intent).setup().get();
                Thread.sleep(1500);
                TestSupport.waitFor(() -> true);
                print(detail.getWindow().getDecorView(), "   ");
            } catch (ClassNotFoundException notYetWritten) {
                System.out.println("   (screen not in this build)");
            }
        }
        // The weather button opens the saved city's forecast, refreshed from the cloud.
        start.findViewById(com.galbemex.mmm.R.id.weather_btn).performClick();
        // The forecast is built from the intent the weather button started.
        Activity forecast = Robolectric.buildActivity(ActivityForecast.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        System.out.println("== weather button opens ActivityForecast");
        print(forecast.getWindow().getDecorView(), "   ");
        // The push service the start screen started for the account, and a notice pushed to it.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The topic carries the signed-in uid 1001, so the subscription is waited for before
        // anything is pushed.
        TestSupport.waitFor(() -> push.subscribed("PUSHB_1001"));
        push.push("PUSHB_1001", "{\"msgtype\":\"notice\",\"msgbody\":{\"data\":{\"push_type\":2,\"num\":160,"
                + "\"level\":5,\"card\":\"\",\"title\":\"Haze tonight\",\"content\":\"Outdoor PM2.5 is 160\",\"title2\":\"\",\"content2\":\"\"}}}");
        System.out.println("== push service subscribed as PUSHB_1001; a pushed notice posts:");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Each notification's RemoteViews is applied to inflate a real view tree, which print
            // can then walk.
            print(n.contentView.apply(RuntimeEnvironment.getApplication(), null), "   ");
        }
        // The service is destroyed before the servers stop.
        service.destroy();
        push.stop();
        lan.stop();
        cloud.stop();
    }

    /** Each shown text of the view tree, one per line. */
    static void print(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A ListView is printed from its adapter's items, one line each, rather than through its
        // child views.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row: " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
