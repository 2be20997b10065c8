/*
 * Drives the 3M purifier detail screen through Robolectric against a CloudStandIn that serves one
 * account, device A1 with PM2.5 42 and password 1234, and a weather record of 100 for city
 * 101010100. setUp resets TestSupport, turns Wi-Fi on, sets the LAN port and points the app at the
 * cloud before opening the screen, so every test starts on a freshly opened screen bound to the
 * cloud's Purifier. Tests either tap views and then poll the Purifier's fields with
 * TestSupport.waitFor, or push a status through screen.device.onDataReceived and then poll the
 * views. tearDown stops the cloud after each test.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.galbemex.utils.CryptoUtil;
import com.velberia.airpurifier.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Purifier;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceDetail3MTest {
    private CloudStandIn cloud;
    private Purifier purifier;
    private ActivityDeviceDetail_3M screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        // Each pipe-separated line is one record: the device line gives A1 its title Bedroom and
        // its starting values, and the weather line supplies the outdoor 100 that the compare text
        // is measured against.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom|pm25=42,password=1234",
                "weather|101010100|100|wc=1|wc=1|wc=1|wc=1"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        purifier = cloud.device("A1").purifier;
        // The saved city, whose weather the start screen fetches for the outdoor reading.
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101010100")));
        // Opening comes after the city is saved, so the weather fetch that opening triggers has a
        // city to ask for.
        screen = (ActivityDeviceDetail_3M) TestSupport.openDevice("A1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Reads a view's current text by id; it throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReadingsAndRedrawsOnAStatusMessage() throws Exception {
        assertEquals("Bedroom", text(R.id.textViewNavigationTitle));
        assertEquals("42", text(R.id.chart_device_PM25));
        assertEquals("100", text(R.id.chart_outdoor_PM25));
        // 42 indoors against 100 outdoors: (100 - 42) / 100 gives the 58 percent.
        assertEquals("58% cleaner than outdoors", text(R.id.compare_text));
        assertEquals("室内无异味", text(R.id.smell_text));
        // 120 of 2000 hours used
        assertEquals("94", text(R.id.progress_value));

        // Changes the status field that the screen then shows as indoor PM2.5, and delivers the
        // status as if the device had sent it; the redraw is not immediate, so the test polls
        // instead of asserting directly.
        purifier.set(0x10001, 77);
        screen.device.onDataReceived(purifier.status(), false);
        TestSupport.waitFor(() -> text(R.id.chart_device_PM25).equals("77"));
    }

    @Test
    public void eachFanModeButtonSendsItsLevelAndTheRippleStopsOnConfirmation() throws Exception {
        // Pairs each mode button with the fan level it must write into field 7.
        int[][] buttons = {{R.id.card_speed_mode_image2, 4}, {R.id.card_speed_mode_image3, 3},
                {R.id.card_speed_mode_image4, 2}, {R.id.card_speed_mode_image1, 1}};
        for (final int[] button : buttons) {
            Thread.sleep(350);
            screen.findViewById(button[0]).performClick();
            // The ripple starts as soon as the click is handled and must stop only once the
            // purifier holds the new level, so the poll waits for both conditions.
            assertTrue(screen.activeRipple.running);
            TestSupport.waitFor(() -> purifier.get(7) == button[1] && !screen.activeRipple.running);
            // The device object must report the same level, showing that the confirmation reached
            // it as well.
            assertEquals(button[1], screen.device.getFanLevel());
        }
    }

    @Test
    public void childLockAndAutoStartSwitches() throws Exception {
        screen.findViewById(R.id.child_lock_toggle_image).performClick();
        TestSupport.waitFor(() -> purifier.get(9) == 1);

        // Turning auto-start on records A1 in the ai_switch set and stores the device password
        // encrypted under EncryptPasswordA1; the check decrypts it and compares it with
        // CryptoUtil's encoding of the 1234 from the device line.
        screen.findViewById(R.id.auto_on_toggle_image).performClick();
        AppPrefs prefs = AppPrefs.getInstance();
        assertTrue(prefs.getStringSet("ai_switch").contains("A1"));
        assertEquals(CryptoUtil.encode("1234".getBytes()),
                com.galbemex.utils.AesCipher.decrypt(prefs.getString("EncryptPasswordA1", null), "PLACEHOLDER_KEY_".getBytes()));
        // A second tap turns it off: A1 leaves the set, and the stored password becomes an empty
        // string rather than being removed, since a removed key would return the null default.
        screen.findViewById(R.id.auto_on_toggle_image).performClick();
        assertFalse(prefs.getStringSet("ai_switch").contains("A1"));
        assertEquals("", prefs.getString("EncryptPasswordA1", null));
    }

    @Test
    public void timerRowAndFilterMenuOpenTheirScreens() {
        // Row and menu taps only start activities, so the next started intent is read at once
        // without waiting.
        screen.findViewById(R.id.auto_swicth_lyt).performClick();
        assertEquals(ActivitySetDeviceAutoSwitch.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.card_filter_menu_ic).performClick();
        // The first filter-menu item opens the filter change screen and passes the device id in
        // the did extra.
        shadowOf((android.widget.ListView) screen.filterMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        Intent filter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ColatoriumChangeActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("A1", filter.getStringExtra("did"));
    }

    @Test
    public void deleteConfirmedRemovesTheDeviceAndClosesTheScreen() throws Exception {
        screen.findViewById(R.id.top_menu).performClick();
        // The first top-menu item asks for confirmation; the positive button deletes A1, and the
        // test waits for the screen to finish before checking that neither the cloud nor
        // DeviceManager still knows it.
        shadowOf((android.widget.ListView) screen.topMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        assertNull(cloud.device("A1"));
        assertNull(DeviceManager.findDevice("A1"));
    }

    @Test
    public void withoutANetworkATapSendsNothing() {
        // With the network gone, the tap only shows a toast, and field 9 stays at its starting 0;
        // both assertions run without waiting.
        TestSupport.offline();
        screen.findViewById(R.id.child_lock_toggle_image).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, purifier.get(9));
    }

    /**
     * Sets the run-hour field and feeds the status to the device, then calls waitFor with a
     * condition that always holds, for waitFor's own effect, before the views are read.
     */
    private void report(int runHours) throws Exception {
        purifier.set(0x10005, runHours);
        screen.device.onDataReceived(purifier.status(), false);
        TestSupport.waitFor(() -> true);
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void theFilterCardWarnsNearTheEndAndShowsAChangedFilterWhole() throws Exception {
        // 1920 of 2000 hours used leaves 80: 80 / 2000 = 4 percent, low enough to show the
        // warning.
        report(1920);
        assertEquals("4", text(R.id.progress_value));
        assertEquals(View.VISIBLE, shown(R.id.filter_notic));
        assertEquals("Filter almost used up", text(R.id.filter_notic));
        // At 2000 hours nothing is left, so the value reads Change, its unit is hidden and the
        // hours-left line is gone.
        report(2000);
        assertEquals("Change", text(R.id.progress_value));
        assertEquals(View.GONE, shown(R.id.progress_value_unit));
        assertEquals(View.GONE, shown(R.id.filter_notic_content));
        // A new filter
        report(100);
        // 100 hours used leaves 1900 of 2000, i.e. 95 percent, and the hours-left line returns in
        // place of the warning.
        assertEquals("95", text(R.id.progress_value));
        assertEquals(View.VISIBLE, shown(R.id.progress_value_unit));
        assertEquals(View.GONE, shown(R.id.filter_notic));
        assertEquals(View.VISIBLE, shown(R.id.filter_notic_content));
        assertEquals("1900 hours left", text(R.id.filter_notic_content));
    }
}
