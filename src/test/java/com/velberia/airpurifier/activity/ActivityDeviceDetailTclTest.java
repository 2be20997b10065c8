/*
 * Drives the TCL detail screen, mostly over the LAN: setUp gives the tcl purifier -3 and 61 in two
 * status fields and 1 in a third, serves it from a PurifierStandIn, and registers cloud device T2
 * with the same purifier number. openLan opens the screen by MAC and waits until the device is
 * authorized and reports humidity 61, so later assertions see the first status. Commands are
 * checked on the purifier's fields and the screen's or device's state with TestSupport.waitFor;
 * one test builds the activity with no current device, and tearDown stops both servers.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceDetailTclTest {
    private CloudStandIn cloud;
    private PurifierStandIn lan;
    /**
     * Shared by setUp and the tests, which change its fields or password before a screen is
     * opened.
     */
    private final Purifier tcl = new Purifier(2000001000, "AA:BB:CC:DD:EE:10", "Nursery", null);

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        tcl.set(0x10008, -3);
        tcl.set(0x10009, 61);
        tcl.set(0x10016, 1);
        lan = new PurifierStandIn(0, Arrays.asList(tcl));
        TestSupport.lanAt(lan.port());
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|T2|2000001000|Bedroom"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        lan.stop();
    }

    private static String text(ActivityDeviceDetail_TCL screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ActivityDeviceDetail_TCL openLan() throws Exception {
        final ActivityDeviceDetail_TCL screen = (ActivityDeviceDetail_TCL) TestSupport.openDevice(tcl.mac);
        // Waiting for humidity 61 as well ensures the first LAN status has been applied, not just
        // that the link is authorized.
        TestSupport.waitFor(() -> screen.device.isAuthorized() && screen.device.getHumidity() == 61);
        return screen;
    }

    private static void tap(ActivityDeviceDetail_TCL screen, int id) throws InterruptedException {
        Thread.sleep(550);
        screen.findViewById(id).performClick();
    }

    @Test
    public void showsTheNameAndReadingsWithTheWaterTank() throws Exception {
        ActivityDeviceDetail_TCL screen = openLan();
        // The title joins the name and the last two MAC bytes: Nursery, then EE and 10.
        assertEquals("Nursery_EE10", text(screen, R.id.textViewNavigationTitle));
        assertEquals("35", text(screen, R.id.chart_device_PM25));
        GridView cells = (GridView) screen.findViewById(R.id.gridview);
        // The grid shows setUp's two values, -3 then 61; with 0x10016 at 1, the humidify panel
        // asks for water and its button is hidden.
        assertEquals("-3", cells.getAdapter().getItem(0));
        assertEquals("61", cells.getAdapter().getItem(1));
        assertEquals("Fill the water tank", text(screen, R.id.humidify_content));
        assertEquals(View.GONE, screen.findViewById(R.id.humidify_btn).getVisibility());
    }

    @Test
    public void aScreenResumedWithoutACurrentPurifierIgnoresStatusReports() throws Exception {
        // Starts the app so DeviceManager knows the purifier, then clears the current device and
        // builds a fresh screen; a later status must still update the device object while the
        // screen, which has no current purifier, ignores it.
        TestSupport.startApp();
        final AirDeviceImpl device = (AirDeviceImpl) DeviceManager.findDevice(tcl.mac);
        DeviceManager.setCurrentDevice(null);
        ActivityController<ActivityDeviceDetail_TCL> restored = Robolectric.buildActivity(ActivityDeviceDetail_TCL.class).setup();
        try {
            tcl.set(0x10009, 62);
            device.onDataReceived(tcl.status(), false);
            TestSupport.waitFor(() -> device.getHumidity() == 62);
        } finally {
            // Paused in finally so the built activity is paused even when the wait times out.
            restored.pause();
        }
    }

    @Test
    public void autoManualSpeedsAndHumidifierReachTheDevice() throws Exception {
        // Clearing 0x10016 before opening keeps the humidify button visible, which setUp's value
        // of 1 would hide.
        tcl.set(0x10016, 0);
        final ActivityDeviceDetail_TCL screen = openLan();
        tap(screen, R.id.card_speed_mode_manual);
        TestSupport.waitFor(() -> tcl.get(7) == 10 && screen.currentSpeedMode == 10
                && screen.speedSeekBarCard.getVisibility() == View.VISIBLE);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.dev_seekbar);
        // Progress 27 sends work mode 4 to field 11 and to the device object.
        seekBar.setProgress(27);
        screen.onStopTrackingTouch(seekBar);
        TestSupport.waitFor(() -> tcl.get(11) == 4 && screen.device.getWorkMode() == 4);
        tap(screen, R.id.card_speed_mode_auto);
        TestSupport.waitFor(() -> tcl.get(7) == 11 && screen.currentSpeedMode == 11);

        // The humidify button toggles field 20 between 51 and 50; at 51 the panel reads
        // Humidifying.
        tap(screen, R.id.humidify_btn);
        TestSupport.waitFor(() -> tcl.get(20) == 51 && screen.device.getHumidifierState() == 51);
        assertEquals("Humidifying", text(screen, R.id.humidify_content));
        tap(screen, R.id.humidify_btn);
        TestSupport.waitFor(() -> tcl.get(20) == 50);
    }

    /**
     * Returns the drawable resource the ImageView was created from, which tells whether a switch
     * is drawn blue or gray.
     */
    private static int drawn(ActivityDeviceDetail_TCL screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void childLockShowsThePurifiersAndAutoStart() throws Exception {
        // Child lock starts on at the purifier, so the switch opens blue, and a tap turns it off
        // and gray.
        tcl.set(9, 1);
        ActivityDeviceDetail_TCL screen = openLan();
        assertEquals(R.drawable.card_switch_blue, drawn(screen, R.id.child_lock_toggle_image));
        tap(screen, R.id.child_lock_toggle_image);
        TestSupport.waitFor(() -> tcl.get(9) == 0);
        assertEquals(R.drawable.card_switch_gray, drawn(screen, R.id.child_lock_toggle_image));
        tap(screen, R.id.auto_on_toggle_image);
        assertTrue(AppPrefs.getInstance().getStringSet("ai_switch").contains(tcl.mac));
    }

    @Test
    public void timersAndDelete() throws Exception {
        // Opened by the cloud id T2 rather than the MAC, so deletion is checked against the cloud
        // record T2.
        final ActivityDeviceDetail_TCL screen = (ActivityDeviceDetail_TCL) TestSupport.openDevice("T2");
        screen.findViewById(R.id.auto_swicth_lyt).performClick();
        assertEquals(ActivitySetDeviceAutoSwitch.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.top_menu).performClick();
        shadowOf((ListView) screen.deviceMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals(null, cloud.device("T2"));
        assertEquals(null, DeviceManager.findDevice("T2"));
    }

    @Test
    public void childLockAsksForAPasswordTheAppDoesNotKnow() throws Exception {
        // A password of 9999 the app was never given: the screen connects, but the child-lock tap
        // opens ActivityAddDevice flagged AddDeviceUnAuth, and after a short pause field 9 is
        // still 0.
        tcl.password = "9999";
        final ActivityDeviceDetail_TCL screen = (ActivityDeviceDetail_TCL) TestSupport.openDevice(tcl.mac);
        TestSupport.waitFor(() -> screen.device.isConnected());
        tap(screen, R.id.child_lock_toggle_image);
        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAddDevice.class.getName(), step.getComponent().getClassName());
        assertTrue(step.getBooleanExtra("AddDeviceUnAuth", false));
        Thread.sleep(300);
        assertEquals(0, tcl.get(9));
    }
}
