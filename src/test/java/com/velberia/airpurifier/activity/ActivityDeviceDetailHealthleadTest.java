/*
 * Drives the Healthlead detail screen against a CloudStandIn holding device H1 (title Study, PM2.5
 * 30, password 1234) and an outdoor reading of 120. Taps go through tap, which sleeps before each
 * click, and results are checked by polling the Purifier's fields and the screen's own state with
 * TestSupport.waitFor. Other tests push statuses through screen.device.onDataReceived, refuse
 * control at the cloud, or serve a second purifier from a PurifierStandIn on the LAN to see when
 * the screen asks for authorisation. tearDown stops the cloud.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceDetailHealthleadTest {
    private CloudStandIn cloud;
    private Purifier purifier;
    private ActivityDeviceDetail_Healthlead screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|H1|1000000003|Study|pm25=30,password=1234",
                "weather|101010100|120|wc=1|wc=1|wc=1|wc=1"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        purifier = cloud.device("H1").purifier;
        // The saved city, whose weather the start screen fetches for the outdoor reading.
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101010100")));
        screen = (ActivityDeviceDetail_Healthlead) TestSupport.openDevice("H1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sleeps 550 ms before every click, so consecutive taps within a test are spaced apart in
     * time.
     */
    private void tap(int id) throws InterruptedException {
        Thread.sleep(550);
        screen.findViewById(id).performClick();
    }

    @Test
    public void showsTheReadings() {
        assertEquals("Study", text(R.id.textViewNavigationTitle));
        assertEquals("30", text(R.id.chart_device_PM25));
        assertEquals("120", text(R.id.chart_outdoor_PM25));
        // 30 indoors against 120 outdoors: (120 - 30) / 120 = 0.75, shown as 75 percent.
        assertEquals("75% cleaner than outdoors", text(R.id.compare_text));
        assertEquals("Slight odour", text(R.id.smell_text));
        assertEquals("80", text(R.id.progress_value));
    }

    @Test
    public void speedModesAndTheManualSpeedReachTheDevice() throws Exception {
        // Sleep writes 2 to field 7 and manual writes 3; each poll also waits for the screen to
        // reflect the mode, and manual additionally reveals the speed bar.
        tap(R.id.card_speed_mode_sleep);
        TestSupport.waitFor(() -> purifier.get(7) == 2 && screen.currentSpeedMode == 2);
        tap(R.id.card_speed_mode_manual);
        TestSupport.waitFor(() -> purifier.get(7) == 3 && screen.speedSeekBarLayout.getVisibility() == View.VISIBLE);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.dev_seekbar);
        // Progress 25 is snapped to 30 when tracking stops, and that position sends speed 3 to
        // field 11; onStopTrackingTouch is called by hand because setProgress alone does not
        // invoke it.
        seekBar.setProgress(25);
        screen.onStopTrackingTouch(seekBar);
        assertEquals(30, seekBar.getProgress());
        TestSupport.waitFor(() -> purifier.get(11) == 3);
        // Progress 10 sends speed 2 the same way.
        seekBar.setProgress(10);
        screen.onStopTrackingTouch(seekBar);
        TestSupport.waitFor(() -> purifier.get(11) == 2);
        // Auto writes 1 to field 7.
        tap(R.id.card_speed_mode_auto);
        TestSupport.waitFor(() -> purifier.get(7) == 1 && screen.currentSpeedMode == 1);
    }

    @Test
    public void anionChildLockAndAutoStartSwitches() throws Exception {
        // Each anion tap flips field 13, so the second tap returns it to 0.
        tap(R.id.anion_on_toggle_image);
        TestSupport.waitFor(() -> purifier.get(13) == 1);
        tap(R.id.anion_on_toggle_image);
        TestSupport.waitFor(() -> purifier.get(13) == 0);
        tap(R.id.child_lock_toggle_image);
        TestSupport.waitFor(() -> purifier.get(9) == 1);
        // Auto-start needs no reply from the device; the preference set changes as soon as the
        // click is handled.
        tap(R.id.auto_on_toggle_image);
        assertTrue(AppPrefs.getInstance().getStringSet("ai_switch").contains("H1"));
    }

    @Test
    public void resettingTheFilterFromTheRingReachesTheDevice() throws Exception {
        // Both status values are set before one report, and the test waits for the ring to read 5
        // before tapping it.
        purifier.set(0x10006, 5);
        purifier.set(0x10005, 1900);
        screen.device.onDataReceived(purifier.status(), false);
        TestSupport.waitFor(() -> text(R.id.progress_value).equals("5"));
        screen.findViewById(R.id.circle_view).performClick();
        // Accepting the reset dialog must bring run hours on the purifier to 0 and the ring back
        // to 100.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> purifier.get(0x10005) == 0 && text(R.id.progress_value).equals("100"));
    }

    @Test
    public void timersAndDelete() throws Exception {
        // The timer row starts ActivitySetDeviceAutoSwitch at once; the first top-menu item and
        // the positive button then delete H1, checked on both the cloud and DeviceManager after
        // the screen finishes.
        screen.findViewById(R.id.auto_swicth_lyt).performClick();
        assertEquals(ActivitySetDeviceAutoSwitch.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.top_menu).performClick();
        shadowOf((ListView) screen.topMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals(null, cloud.device("H1"));
        assertEquals(null, DeviceManager.findDevice("H1"));
    }

    @Test
    public void aRefusedCommandOpensTheAuthorisation() throws Exception {
        // With control refused at the cloud, the child-lock tap opens ActivityAddDevice flagged
        // AddDeviceUnAuth, and the device stays connected.
        cloud.device("H1").control = false;
        tap(R.id.child_lock_toggle_image);
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAddDevice.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("AddDeviceUnAuth", false));
        assertTrue(screen.device.isConnected());
    }

    @Test
    public void aSleepingLanPurifierThatRefusedItsPasswordIsAskedForItOnlyOnATap() throws Exception {
        // A LAN purifier with H1's purifier number but password 9999 instead of the 1234 from the
        // cloud line; field 7 holds 2, the value the sleep button writes, and field 13 holds 1.
        Purifier hall = new Purifier(1000000003, "AA:BB:CC:DD:EE:03", "Hall", "9999");
        hall.set(7, 2);
        hall.set(13, 1);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(hall));
        // The LAN port now leads to this purifier for the rest of the test; the finally block
        // stops it even when an assertion fails.
        TestSupport.lanAt(lan.port());
        try {
            final ActivityDeviceDetail_Healthlead sleeping = (ActivityDeviceDetail_Healthlead) TestSupport.openDevice(hall.mac);
            TestSupport.waitFor(() -> sleeping.device.isConnected());
            // Two status reports arrive without any tap, and still no activity may be started: the
            // password request waits for the user.
            sleeping.device.onDataReceived(hall.status(), false);
            sleeping.device.onDataReceived(hall.status(), false);
            TestSupport.waitFor(() -> true);
            assertNull(shadowOf(sleeping).getNextStartedActivity());
            // Only the tap on sleep mode opens ActivityAddDevice to ask for the password.
            Thread.sleep(550);
            sleeping.findViewById(R.id.card_speed_mode_sleep).performClick();
            assertEquals(ActivityAddDevice.class.getName(), shadowOf(sleeping).getNextStartedActivity().getComponent().getClassName());
        } finally {
            lan.stop();
        }
    }

    @Test
    public void shareShowsTheTargetsAndOneSendsTheReading() {
        screen.findViewById(R.id.card_share_ic).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // The share target is sent a bare ACTION_UP touch at 0,0 rather than a click.
        picker.findViewById(R.id.shareToMore).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The started activity carries the send intent in EXTRA_INTENT; its text quotes the indoor
        // 30, and the picker must have closed.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The indoor PM2.5 at my home is 30, as my air purifier reads it.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(picker.isShowing());
    }
}
