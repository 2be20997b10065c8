package com.velberia.airpurifier.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.activity.ActivitySetDeviceAutoSwitch;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private CloudStandIn cloud;
    private List<String[]> timers;
    private ActivitySetDeviceAutoSwitch host;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        timers = cloud.device("A1").timers;
        // Opens A1's screen and taps its timer entry, so A1 is the current device when the timer
        // activity is built.
        TestSupport.openDevice("A1").findViewById(R.id.auto_swicth_lyt).performClick();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private void openList() throws Exception {
        host = Robolectric.buildActivity(ActivitySetDeviceAutoSwitch.class).setup().get();
    }

    private Fragment current() throws Exception {
        TestSupport.waitFor(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.fragmentContents);
            return f != null && f.getView() != null;
        });
        return host.getSupportFragmentManager().findFragmentById(R.id.fragmentContents);
    }

    private AutoSwitchListFragment list(final int rows) throws Exception {
        // Waits for the list fragment and for its adapter to reach the expected row count, since
        // rows arrive only after the cloud answers.
        TestSupport.waitFor(() -> current() instanceof AutoSwitchListFragment
                && ((AutoSwitchListFragment) current()).adapter.getCount() == rows);
        return (AutoSwitchListFragment) current();
    }

    private AutoSwitchAddFragment form() throws Exception {
        TestSupport.waitFor(() -> current() instanceof AutoSwitchAddFragment);
        return (AutoSwitchAddFragment) current();
    }

    @Test
    public void theListShowsTheTimersSortedOrTheEmptyNotice() throws Exception {
        openList();
        // The pause lets the load finish before the empty notice is checked.
        Thread.sleep(200);
        TestSupport.waitFor(() -> current().getView().findViewById(R.id.no_auto_switch).getVisibility() == View.VISIBLE);
        // Row 90 turns off at 22 on days 0 and 6, row 91 on at 6 on days 1 to 5; the list is
        // sorted by hour, so 6 comes first although it was added second.
        timers.add(new String[] {"90", "2", "22", "0,6"});
        timers.add(new String[] {"91", "1", "6", "1,2,3,4,5"});
        openList();
        AutoSwitchListFragment shown = list(2);
        assertEquals("6", shown.adapter.items.get(0).hour);
        assertEquals("22", shown.adapter.items.get(1).hour);
        // days written by another client, with spaces
        timers.add(new String[] {"92", "1", "9", "1, 2"});
        openList();
        // Row 92, at hour 9, sorts between 6 and 22 into position 1; its spaced days "1, 2" must
        // still be parsed, so weekViews[2] is selected.
        shadowOf((ListView) list(3).getView().findViewById(R.id.listAutoSwtichSetup)).performItemClick(1);
        assertTrue(form().weekViews[2].getIsSelected());
    }

    @Test
    public void addEditAndDeleteATimer() throws Exception {
        openList();
        list(0);
        host.findViewById(R.id.btnAdd).performClick();
        AutoSwitchAddFragment add = form();
        add.btnOn.setChecked(true);
        add.hourPicker.setValue(7);
        for (int day = 1; day <= 5; day++) {
            add.weekViews[day].performClick();
        }
        add.getView().findViewById(R.id.btnAddDeviceSwitch).performClick();
        AutoSwitchListFragment shown = list(1);
        assertEquals(Arrays.asList("1", "7", "1,2,3,4,5"), Arrays.asList(timers.get(0)).subList(1, 4));
        // The hour is zero-padded with minutes 00, so 7 reads 07:00.
        assertEquals("07:00", ((android.widget.TextView) shown.adapter.getView(0, null, null).findViewById(R.id.timer_time)).getText().toString());

        // Tapping the row opens it in the form; saving with Off checked updates the same cloud
        // entry, whose second field becomes 2.
        shadowOf((ListView) shown.getView().findViewById(R.id.listAutoSwtichSetup)).performItemClick(0);
        AutoSwitchAddFragment edit = form();
        edit.btnOff.setChecked(true);
        edit.getView().findViewById(R.id.btnAddDeviceSwitch).performClick();
        TestSupport.waitFor(() -> "2".equals(timers.get(0)[1]) && current() instanceof AutoSwitchListFragment);

        // Deleting from the row removes the entry from the cloud list as well as from the list
        // view.
        list(1).adapter.getView(0, null, null).findViewById(R.id.timer_delete).performClick();
        list(0);
        assertEquals(0, timers.size());
    }

    @Test
    public void anIncompleteOrClashingTimerIsNotSent() throws Exception {
        // Existing timer: on at 7 on days 1 to 5.
        timers.add(new String[] {"90", "1", "7", "1,2,3,4,5"});
        openList();
        list(1);
        host.findViewById(R.id.btnAdd).performClick();
        AutoSwitchAddFragment add = form();
        View save = add.getView().findViewById(R.id.btnAddDeviceSwitch);
        // With nothing chosen the on/off check fails first; once Off is chosen the days check
        // follows, so the checks run in this order.
        save.performClick();
        assertEquals("Choose on or off", ShadowToast.getTextOfLatestToast());
        add.btnOff.setChecked(true);
        save.performClick();
        assertEquals("Choose the days", ShadowToast.getTextOfLatestToast());
        // Off at 7 on days 1 and 6: day 1 already has the on timer at 7, so the save is refused
        // although the new timer turns off.
        add.hourPicker.setValue(7);
        add.weekViews[1].performClick();
        add.weekViews[6].performClick();
        save.performClick();
        assertEquals("[Mon] already has a timer to turn On at this hour", ShadowToast.getTextOfLatestToast());
        // After the pause the cloud still holds only the one timer, so nothing was sent.
        Thread.sleep(300);
        assertEquals(1, timers.size());
    }
}
