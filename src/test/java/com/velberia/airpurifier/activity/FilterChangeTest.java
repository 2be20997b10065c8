/*
 * Exercises the filter-change flows opened from a device's filter menu, against a CloudStandIn
 * account with one device of pid 1000000001 and three of pid 2000000001 whose lines set
 * filter_type and a washed count. The first pid opens ActivityDeviceDetail_3M, whose menu starts
 * ColatoriumChangeActivity, a two-fragment flow. The others open ActivityDeviceDetail_Mfresh,
 * whose menu starts FilterChangeActivity, a wizard that swaps its pages into the R.id.container
 * slot. The helpers openWizard, current and walk share one rule: a page is touched only after
 * current has waited for its fragment's view.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.PreferencesManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.view.ShowStepsViewGroup;
import com.velberia.airpurifier.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;
import standin.Purifier;

@RunWith(RobolectricTestRunner.class)
public class FilterChangeTest {
    /**
     * Built fresh in setUp for every test and stopped in tearDown.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        // Hall has filter_type=2; Washroom and Attic have filter_type=3, with 5 and 16 washes.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom",
                "device|7|M1|2000000001|Hall|filter_type=2", "device|7|W1|2000000001|Washroom|filter_type=3,washed=5",
                "device|7|W2|2000000001|Attic|filter_type=3,washed=16"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theTwoStepChangeResetsTheFilterFromTheDeviceMenu() throws Exception {
        final ActivityDeviceDetail_3M screen = (ActivityDeviceDetail_3M) TestSupport.openDevice("A1");
        Purifier purifier = cloud.device("A1").purifier;
        // A filter alert point is stored first, so the test can later check that the completed
        // change removes it.
        PreferencesManager.getPreferences("A1").preferences.edit().putInt("filter_alert_point_0", 1).commit();
        screen.findViewById(R.id.card_filter_menu_ic).performClick();
        // Item 0 of the filter menu popup starts the change activity; the test builds that
        // activity from the started intent.
        shadowOf((ListView) screen.filterMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        final Activity change = Robolectric.buildActivity(ColatoriumChangeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewFlow pictures = (ViewFlow) change.findViewById(R.id.viewflow);
        assertEquals("1. Turn the purifier off and unplug it.",
                ((TextView) change.findViewById(R.id.change_filter_content)).getText().toString());
        // Picture index 3 is the fourth step, and the step text follows the selected picture, so
        // it then begins with "4.".
        pictures.setSelection(3);
        assertEquals("4. Close the cover and plug the purifier in.",
                ((TextView) change.findViewById(R.id.change_filter_content)).getText().toString());
        change.findViewById(R.id.next_step).performClick();
        // The second step is a fragment tagged "two" that is added after the tap; its view exists
        // only once the transaction has run, hence the wait.
        TestSupport.waitFor(() -> change.getFragmentManager().findFragmentByTag("two") != null
                && change.getFragmentManager().findFragmentByTag("two").getView() != null);
        change.getFragmentManager().findFragmentByTag("two").getView().findViewById(R.id.next_step).performClick();
        // Confirming in step two must write 0 to the purifier under 0x10005 and finish the
        // activity.
        TestSupport.waitFor(() -> purifier.get(0x10005) == 0 && change.isFinishing());
        assertFalse(PreferencesManager.getPreferences("A1").preferences.contains("filter_alert_point_0"));
    }

    @Test
    public void aDeviceThatRefusedItsPasswordIsSentToAuthorise() throws Exception {
        // A LAN device built by hand, set to local connect type and marked not connected, becomes
        // the current device, so no cloud device takes part.
        AirDeviceImpl lan = new AirDeviceImpl("Den", "127.0.0.1:9", "L1", new byte[0], "1", 0L, 0L, 1000000001);
        lan.initHandlers();
        lan.setConnectType(AirDevice.CONNECT_LOCAL);
        lan.setConnected(false);
        DeviceManager.setCurrentDevice(lan);
        // Built without an intent, the activity works on DeviceManager's current device.
        final Activity change = Robolectric.buildActivity(ColatoriumChangeActivity.class).setup().get();
        change.findViewById(R.id.next_step).performClick();
        TestSupport.waitFor(() -> change.getFragmentManager().findFragmentByTag("two") != null
                && change.getFragmentManager().findFragmentByTag("two").getView() != null);
        change.getFragmentManager().findFragmentByTag("two").getView().findViewById(R.id.next_step).performClick();
        // Instead of resetting, the second step sends the user to ActivityAddDevice with
        // AddDeviceUnAuth set to true.
        Intent started = shadowOf(change).getNextStartedActivity();
        assertEquals(ActivityAddDevice.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("AddDeviceUnAuth", false));
    }

    /**
     * Opens the device's Mfresh detail screen, taps the first filter menu item and builds the
     * FilterChangeActivity that tap started.
     */
    private static FilterChangeActivity openWizard(String mac) throws Exception {
        ActivityDeviceDetail_Mfresh screen = (ActivityDeviceDetail_Mfresh) TestSupport.openDevice(mac);
        screen.findViewById(R.id.card_filter_menu_ic).performClick();
        shadowOf((ListView) screen.filterMenuPopup.getContentView().findViewById(R.id.lvMenu)).performItemClick(0);
        return Robolectric.buildActivity(FilterChangeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls until the fragment in R.id.container has a view and returns that view; after a tap it
     * returns the next page once the swap has happened.
     */
    private static View current(final FilterChangeActivity wizard) throws Exception {
        TestSupport.waitFor(() -> {
            Fragment f = wizard.getSupportFragmentManager().findFragmentById(R.id.container);
            return f != null && f.getView() != null;
        });
        return wizard.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Goes through the steps up to the last, noting each "step/max", then confirms the reset. */
    private static List<String> walk(FilterChangeActivity wizard) throws Exception {
        List<String> steps = new ArrayList<String>();
        View page = current(wizard);
        // A page counts as a step while it holds the step indicator or the haze filter layout, and
        // the first page with neither is the last one. Pages with only the haze layout are tapped
        // through without being recorded.
        while (page.findViewById(R.id.step_pic_lyt) != null || page.findViewById(R.id.haze_filter_lyt) != null) {
            ShowStepsViewGroup indicator = (ShowStepsViewGroup) page.findViewById(R.id.step_pic_lyt);
            if (indicator != null) {
                steps.add(indicator.getStep() + "/" + indicator.getMax());
            }
            page.findViewById(R.id.next_step).performClick();
            View before = page;
            // Views are compared by identity, so the wait ends only once a new fragment has
            // replaced the page.
            TestSupport.waitFor(() -> current(wizard) != before);
            page = current(wizard);
        }
        page.findViewById(R.id.next_step).performClick();
        // The final tap raises a confirmation dialog, and its positive button starts the reset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return steps;
    }

    @Test
    public void theWizardWalksFourStepsOrFiveForAWashableFilter() throws Exception {
        FilterChangeActivity wizard = openWizard("M1");
        // Hall's filter_type=2 gives four steps, each recorded as step/max.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), walk(wizard));
        TestSupport.waitFor(() -> cloud.device("M1").purifier.get(0x10005) == 0 && wizard.isFinishing());

        // A second wizard on the same device, with the water filter chosen on its first page,
        // gives five steps instead.
        FilterChangeActivity washable = openWizard("M1");
        current(washable).findViewById(R.id.water_filter_lyt).performClick();
        assertEquals(Arrays.asList("1/5", "2/5", "3/5", "4/5", "5/5"), walk(washable));
        TestSupport.waitFor(() -> washable.isFinishing());
    }

    @Test
    public void theWashNoticeCountsWashesAndOffersAnotherFilterAtSixteen() throws Exception {
        // Washroom's washed=5 shows 5 washes and 11 left, which puts the limit at 16: 16 - 5 = 11.
        View notice = current(openWizard("W1"));
        assertEquals("5", ((TextView) notice.findViewById(R.id.wash_filter_times)).getText().toString());
        assertEquals("11", ((TextView) notice.findViewById(R.id.wash_filter_remain_times)).getText().toString());

        FilterChangeActivity used = openWizard("W2");
        View fixed = current(used);
        assertEquals("16", ((TextView) fixed.findViewById(R.id.wash_filter_times)).getText().toString());
        // At 16 washes the page offers change_other_filter, which leads to a page with the haze
        // filter layout.
        fixed.findViewById(R.id.change_other_filter).performClick();
        TestSupport.waitFor(() -> current(used).findViewById(R.id.haze_filter_lyt) != null);
    }
}
