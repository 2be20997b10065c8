/*
 * Drives the Mfresh detail screen with devices from two sources: a CloudStandIn listing M1 (PM2.5
 * 18), M2 (Kitchen) and M3 (online=0), and a PurifierStandIn on the LAN serving lanPurifier, which
 * carries M2's purifier number and name. Each test opens its own screen through
 * TestSupport.openDevice, which is why the helpers take the screen as a parameter. Cloud tests
 * poll field 7 together with the screen's mode for the values 80 to 85, the LAN test checks what
 * deletion leaves on the purifier, and tearDown stops both servers.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;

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
public class ActivityDeviceDetailMfreshTest {
    private CloudStandIn cloud;
    private PurifierStandIn lan;
    /**
     * Created with each test instance and without a password; deletingALanDeviceSendsNoWorkMode
     * changes its field 11 before opening.
     */
    private final Purifier lanPurifier = new Purifier(2000000002, "M2", "Kitchen", null);
    private Purifier purifier;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        lan = new PurifierStandIn(0, Arrays.asList(lanPurifier));
        TestSupport.lanAt(lan.port());
        // M1 and M3 share a purifier number but are separate records, and only M3 is marked
        // online=0.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|M1|2000000001|Living room|pm25=18",
                "device|7|M2|2000000002|Kitchen", "device|7|M3|2000000001|Hall|online=0"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        purifier = cloud.device("M1").purifier;
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        lan.stop();
    }

    private static String text(ActivityDeviceDetail_Mfresh screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(ActivityDeviceDetail_Mfresh screen, int id) throws InterruptedException {
        Thread.sleep(550);
        screen.findViewById(id).performClick();
    }

    @Test
    public void showsTheReadingsWithTheSmellGrid() throws Exception {
        ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice("M1");
        assertEquals("18", text(screen, R.id.chart_device_PM25));
        android.widget.GridView cells = (android.widget.GridView) screen.findViewById(R.id.gridview);
        assertEquals("18", cells.getAdapter().getItem(0));
        // The grid's first cell repeats the 18; below it the ring shows (4380 - 120) / 4380 =
        // 97.3, displayed as 97.
        assertEquals("0.01", cells.getAdapter().getItem(1));
        // 120 of 4380 hours used
        assertEquals("97", text(screen, R.id.progress_value));
    }

    @Test
    public void speedModesAndFastModeAreConfirmedByTheDevice() throws Exception {
        final ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice("M1");
        // Sleep writes 80 and manual writes 81 to field 7; manual also reveals the speed card.
        tap(screen, R.id.card_speed_mode_sleep);
        TestSupport.waitFor(() -> purifier.get(7) == 80 && screen.mCurrentSpeedMode == 80);
        tap(screen, R.id.card_speed_mode_manual);
        TestSupport.waitFor(() -> purifier.get(7) == 81 && screen.speedSeekBarCard.getVisibility() == View.VISIBLE);
        SeekBar seekBar = screen.speedSeekBar;
        // Progress 28 ends as mode 83 on both the purifier and the device object once tracking
        // stops.
        seekBar.setProgress(28);
        Thread.sleep(350);
        screen.onStopTrackingTouch(seekBar);
        TestSupport.waitFor(() -> purifier.get(7) == 83 && screen.device.getFanLevel() == 83);

        // Fast mode writes 84 and disables the auto icon and the seek bar; a second tap goes back
        // to the manual 83 and makes the icon clickable again, and auto then writes 85.
        tap(screen, R.id.fast_mode_btn);
        TestSupport.waitFor(() -> purifier.get(7) == 84 && screen.mCurrentSpeedMode == 84);
        assertFalse(screen.autoModeIcon.isClickable());
        assertFalse(seekBar.isEnabled());
        tap(screen, R.id.fast_mode_btn);
        TestSupport.waitFor(() -> purifier.get(7) == 83 && screen.mCurrentSpeedMode == 83);
        assertTrue(screen.autoModeIcon.isClickable());
        tap(screen, R.id.card_speed_mode_auto);
        TestSupport.waitFor(() -> purifier.get(7) == 85 && screen.mCurrentSpeedMode == 85);
    }

    @Test
    public void childLockAnionAndFilterReset() throws Exception {
        ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice("M1");
        tap(screen, R.id.child_lock_toggle_image);
        TestSupport.waitFor(() -> purifier.get(9) == 1);
        tap(screen, R.id.anion_on_toggle_image);
        TestSupport.waitFor(() -> purifier.get(13) == 1);
        // Tapping the ring asks for confirmation; accepting sets run hours to 0 and the ring back
        // to 100.
        screen.findViewById(R.id.circle_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> purifier.get(0x10005) == 0 && text(screen, R.id.progress_value).equals("100"));
    }

    @Test
    public void deletingALanDeviceSendsNoWorkMode() throws Exception {
        // Field 11 holds 3 before opening and must still hold 3 after deletion, showing that
        // deleting sent no work mode to the LAN purifier.
        lanPurifier.set(11, 3);
        ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice("M2");
        // M2 is reached over the LAN, and the delete starts only once the device is authorized.
        assertTrue(screen.device.isLocal());
        TestSupport.waitFor(() -> screen.device.isAuthorized());
        screen.findViewById(R.id.top_menu).performClick();
        shadowOf((ListView) screen.topMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        // A short pause after the screen finishes gives any late command time to reach the
        // purifier before field 11 is checked.
        Thread.sleep(300);
        assertEquals(null, cloud.device("M2"));
        assertEquals(null, DeviceManager.findDevice("M2"));
        assertEquals(3, lanPurifier.get(11));
    }

    @Test
    public void anOfflineDeviceShowsOnlyItsFilter() throws Exception {
        // A phone on for an hour: the status timer takes a device never heard from as offline.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // Once the status timer treats M3 as offline, the daily info and the speed modes are
        // hidden and only the filter card stays visible.
        ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice("M3");
        TestSupport.waitFor(() -> screen.findViewById(R.id.lyt_today_info).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.speedModeLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.filterLayout.getVisibility());
    }
}
