/*
 * Drives the start screen's device list end to end under Robolectric. Each test resets
 * TestSupport, turns Wi-Fi on, points the app at a PurifierStandIn on the LAN, a CloudStandIn
 * account, or both, starts the app, and then reads the ListView adapter's rows, which take the
 * form "name: PM2.5 value" or "name: PM2.5 offline". The count and order of those rows show which
 * devices the app keeps. Tests move the shadow clock with ShadowSystemClock to cross the online
 * timeout and toggle the network through TestSupport to force reconnects. Every server a test
 * starts is stopped in its finally block.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import com.galbemex.device.AppPrefs;
import com.galbemex.device.CloudDeviceModel;
import com.galbemex.device.DeviceManager;
import com.galbemex.settings.DeviceSettings;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.TestSupport;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;
import standin.PushStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceListTest {
    @Test
    public void listsTheFoundPurifiersAndATapOpensTheProductsScreen() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        // Bedroom has no password (null), and 42 is set under 0x10001, which its row must show;
        // Study is left as built, and its row reads 35.
        Purifier bedroom = new Purifier(1000000001, "0A0000000001", "Bedroom", null);
        bedroom.set(0x10001, 42);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(bedroom,
                new Purifier(1000000003, "0C0000000003", "Study", null)));
        TestSupport.lanAt(lan.port());
        try {
            ActivityDeviceList activity = TestSupport.startApp();
            final ListView list = (ListView) activity.findViewById(com.galbemex.mmm.R.id.device_list);
            // Rows appear only once the app's LAN scan is answered, so the test polls the adapter
            // count instead of asserting straight after start.
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Bedroom: PM2.5 42", list.getAdapter().getItem(0));
            assertEquals("Study: PM2.5 35", list.getAdapter().getItem(1));

            // Tapping row 0 must start ActivityDeviceDetail_3M with the row's pid as the "pid"
            // extra and make Bedroom DeviceManager's current device; only the started intent is
            // inspected, and no detail activity is built here.
            shadowOf(list).performItemClick(0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.velberia.airpurifier.activity.ActivityDeviceDetail_3M", started.getComponent().getClassName());
            assertEquals(1000000001, started.getIntExtra("pid", 0));
            assertEquals("0A0000000001", DeviceManager.getCurrentDevice().getMac());
        } finally {
            lan.stop();
        }
    }

    @Test
    public void purifiersSetToStartWhenFoundAreSwitchedOnAtStartAndOnWifi() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        // Both purifiers use password "1234", and the same password is saved through
        // CryptoUtil.encode for each MAC so the app can reach both; only Bedroom's MAC goes into
        // the "ai_switch" set.
        final Purifier bedroom = new Purifier(1000000001, "0A0000000001", "Bedroom", "1234");
        Purifier study = new Purifier(1000000003, "0C0000000003", "Study", "1234");
        // Field 6 starts at 0 on both purifiers, so a change to 1 can only come from the app.
        bedroom.set(6, 0);
        study.set(6, 0);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(bedroom, study));
        TestSupport.lanAt(lan.port());
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.putStringSet("ai_switch", new HashSet(Arrays.asList(bedroom.mac)));
        prefs.saveEncryptedPassword(bedroom.mac, CryptoUtil.encode("1234".getBytes()));
        prefs.saveEncryptedPassword(study.mac, CryptoUtil.encode("1234".getBytes()));
        try {
            ActivityDeviceList activity = TestSupport.startApp();
            TestSupport.waitFor(() -> bedroom.get(6) == 1);
            // The list's own scan found both beside it.
            ListView list = (ListView) activity.findViewById(com.galbemex.mmm.R.id.device_list);
            assertEquals(2, list.getAdapter().getCount());
            // The pause gives a wrongly sent write to Study time to arrive before the test asserts
            // that Study stayed at 0.
            Thread.sleep(300);
            assertEquals(0, study.get(6));

            // Bedroom is put back to 0 so the next wait proves a second write, caused by Wi-Fi
            // returning rather than by start.
            bedroom.set(6, 0);
            // Each network change is announced on its own, so the app sees first the drop and then
            // the return of Wi-Fi.
            TestSupport.offline();
            TestSupport.announceNetwork();
            TestSupport.wifi(true);
            TestSupport.announceNetwork();
            TestSupport.waitFor(() -> bedroom.get(6) == 1);
            assertEquals(0, study.get(6));
        } finally {
            lan.stop();
        }
    }

    @Test
    public void aListedPurifiersStatusChangeRedrawsItsRow() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        // Only the cloud account supplies devices here; the LAN points at port 9 with no
        // PurifierStandIn behind it.
        TestSupport.lanAt(9);
        // The account id and token given to cloudAt match the "account|7|t7" line; the device line
        // gives id A1, pid 1000000001, name Bedroom and pm25=42.
        CloudStandIn cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom|pm25=42"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        try {
            ActivityDeviceList activity = TestSupport.startApp();
            final ListView list = (ListView) activity.findViewById(com.galbemex.mmm.R.id.device_list);
            // The row is read straight after start with no wait, so the cloud list must already be
            // filled when startApp returns.
            assertEquals("Bedroom: PM2.5 42", list.getAdapter().getItem(0));
            // Nothing heard from the purifier for longer than its timeout: it turns offline.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(151));
            // Moving the shadow clock 151 s ahead with no report arriving must flip the same row
            // to offline.
            TestSupport.waitFor(() -> "Bedroom: PM2.5 offline".equals(list.getAdapter().getItem(0)));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aPurifierOpenedLeftAndOpenedAgainStillTakesCommands() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        final Purifier bedroom = new Purifier(1000000001, "0A0000000001", "Bedroom", null);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(bedroom));
        TestSupport.lanAt(lan.port());
        try {
            ActivityDeviceList start = TestSupport.startApp();
            ListView list = (ListView) start.findViewById(com.galbemex.mmm.R.id.device_list);
            // Each pair holds a view id on the detail screen and the value field 7 of the purifier
            // must reach after that view is tapped; two rounds with different values show that the
            // second, freshly built screen still sends commands after the first was destroyed.
            int[][] taps = {{com.galbemex.mmm.R.id.card_speed_mode_image2, 4}, {com.galbemex.mmm.R.id.card_speed_mode_image3, 3}};
            for (final int[] tap : taps) {
                shadowOf(list).performItemClick(0);
                // The detail screen is built from the intent the list started, since Robolectric
                // does not launch started activities by itself.
                ActivityController<ActivityDeviceDetail_3M> screen = Robolectric.buildActivity(ActivityDeviceDetail_3M.class,
                        shadowOf(start).getNextStartedActivity()).setup();
                Thread.sleep(500);
                screen.get().findViewById(tap[0]).performClick();
                TestSupport.waitFor(() -> bedroom.get(7) == tap[1]);
                // Taking the screen through pause, stop and destroy before the next round is what
                // the second round's command has to survive.
                screen.pause().stop().destroy();
            }
        } finally {
            lan.stop();
        }
    }

    /**
     * True when the device's last update lies within 1000 ms of the shadow clock's
     * elapsedRealtime. After advanceBy jumps one minute, an update stamped before the jump is
     * 60000 ms old, so only a report arriving after the jump makes this true. Cloud devices are
     * looked up by their cloud id, such as "B1", in place of a MAC.
     */
    private static boolean heardJustNow(String mac) {
        return SystemClock.elapsedRealtime() - DeviceManager.findDevice(mac).lastUpdateTime < 1000;
    }

    @Test
    public void purifiersThatReportStayOnlinePastTheTimeoutAndOneTakenAwayGoesOffline() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(new Purifier(1000000001, "0A0000000001", "Bedroom", null),
                new Purifier(1000000003, "0C0000000003", "Study", null)));
        PushStandIn push = new PushStandIn(0, 0);
        // Two cloud devices, Hall and Kitchen, share pid 1000000001 under account 7, alongside the
        // two LAN purifiers.
        CloudStandIn cloud = new CloudStandIn(0, Arrays.asList("account|7|t7",
                "device|7|B1|1000000001|Hall|pm25=20", "device|7|B2|1000000001|Kitchen|pm25=30"));
        // Both servers report every 1000 ms, so a fresh report can land inside heardJustNow's
        // window after each clock jump.
        lan.reportEvery = 1000;
        cloud.reportEvery = 1000;
        // The cloud learns the push server's address through pushUrl and the app through the
        // KEY_PUSH_HOST and KEY_PUSH_PORT preferences, so both sides meet on push.httpPort().
        cloud.pushUrl = "http://127.0.0.1:" + push.httpPort() + "/";
        TestSupport.lanAt(lan.port());
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_HOST, "127.0.0.1");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_PORT, String.valueOf(push.httpPort()));
        try {
            ActivityDeviceList start = TestSupport.startApp();
            final ListView list = (ListView) start.findViewById(com.galbemex.mmm.R.id.device_list);
            // Devices are removed only after the app has subscribed account 7 on the push server,
            // so cloud status reaches the app by push.
            TestSupport.waitFor(() -> push.subscribed("7"));
            // Study is taken off the LAN and Kitchen is marked offline in the cloud, leaving
            // Bedroom and Hall still reporting.
            lan.unplug("0C0000000003");
            cloud.device("B2").online = false;
            // Three minutes pass, a minute at a time, each with a report from the two still there.
            for (int minute = 0; minute < 3; minute++) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
                TestSupport.waitFor(() -> heardJustNow("0A0000000001") && heardJustNow("B1"));
            }
            // Four devices give three rows: the unplugged LAN purifier leaves the list, while the
            // offline cloud device stays as an offline row. Cloud rows come before the LAN row, so
            // the order is Hall, Kitchen, Bedroom.
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 3
                    && "Kitchen: PM2.5 offline".equals(list.getAdapter().getItem(1)));
            assertEquals("Hall: PM2.5 20", list.getAdapter().getItem(0));
            assertEquals("Bedroom: PM2.5 35", list.getAdapter().getItem(2));
        } finally {
            lan.stop();
            cloud.stop();
            push.stop();
        }
    }

    @Test
    public void aDroppedStatusPushIsConnectedAgainOnWifiAndWhenTheListIsShownAgain() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        PushStandIn push = new PushStandIn(0, 0);
        CloudStandIn cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|B1|1000000001|Hall|pm25=20"));
        cloud.reportEvery = 1000;
        cloud.pushUrl = "http://127.0.0.1:" + push.httpPort() + "/";
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_HOST, "127.0.0.1");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_PORT, String.valueOf(push.httpPort()));
        try {
            // startScreen returns the controller rather than the activity, so the test can later
            // drive the list through its lifecycle.
            ActivityController<ActivityDeviceList> start = TestSupport.startScreen();
            final ListView list = (ListView) start.get().findViewById(com.galbemex.mmm.R.id.device_list);
            TestSupport.waitFor(() -> push.subscribed("7"));
            // The push server drops the link; the phone gets back on Wi-Fi.
            push.kick("7");
            // The wait for CloudDeviceModel to notice the kicked link comes before the network
            // toggle, so the reconnect that follows is caused by Wi-Fi returning.
            TestSupport.waitFor(() -> CloudDeviceModel.getInstance().isDisconnected());
            TestSupport.offline();
            TestSupport.announceNetwork();
            TestSupport.wifi(true);
            TestSupport.announceNetwork();
            TestSupport.waitFor(() -> push.subscribed("7"));
            // A new value set on the cloud purifier must reach the row through the rebuilt push
            // link.
            cloud.device("B1").purifier.set(0x10001, 55);
            TestSupport.waitFor(() -> "Hall: PM2.5 55".equals(list.getAdapter().getItem(0)));
            // Dropped again; the start screen is left and shown again.
            push.kick("7");
            TestSupport.waitFor(() -> CloudDeviceModel.getInstance().isDisconnected());
            // A full lifecycle round from pause to resume, with no network change, must be enough
            // to subscribe again.
            start.pause().stop().restart().start().resume();
            TestSupport.waitFor(() -> push.subscribed("7"));
            // Crossing the online timeout and then waiting for a fresh report shows that B1 still
            // reports after the second reconnect and that its row keeps 55 rather than turning
            // offline.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(151));
            TestSupport.waitFor(() -> heardJustNow("B1"));
            assertEquals("Hall: PM2.5 55", list.getAdapter().getItem(0));
        } finally {
            cloud.stop();
            push.stop();
        }
    }
}
