/*
 * Checks how InfocReportController decides whether reporting is allowed. It fetches a switch from
 * the cloud, keeps the answer with a time in ReportPreferences, and reuses it for four hours. It
 * keeps the answer while offline and treats a failed fetch as allowed.
 */
package com.cm.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.kinfoc.control.ControllerCallback;
import com.galbemex.app.AppManager;
import com.galbemex.device.AppPrefs;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.TestSupport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportSwitchTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Clears ReportPreferences' static instance, so each test builds a fresh one instead of
        // reusing the previous test's.
        Field prefs = ReportPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        TestSupport.wifi(true);
        // The cloud starts with reporting switched off, and the tests flip its reporting field.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "reporting|off"));
        AppPrefs.getInstance().putString(DeviceSettings.KEY_REPORT_URL, cloud.url());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Asks the report switch as the report SDK's users do, and waits for its answer. */
    private static boolean available() throws Exception {
        final BlockingQueue<Boolean> answer = new ArrayBlockingQueue<Boolean>(1);
        new InfocReportController().queryReportAvailable(new ControllerCallback() {
            @Override
            public void onResult(boolean result) {
                answer.add(result);
            }
        });
        // The answer passes through a queue so the test can block until it arrives. Ten seconds
        // without an answer fails the test.
        Boolean result = answer.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result;
    }

    private static String kept() {
        // The kept answer as stored. The tests check only its ending: -0 for off and -1 for on.
        return ReportPreferences.getInstance(AppManager.getInstance().context).getString("InfocReportAvailable", "");
    }

    @Test
    public void switchedOffAnswersFalseAndKeepsItForFourHoursSwitchedOnTrue() throws Exception {
        assertEquals(false, available());
        assertTrue(kept().endsWith("-0"));
        cloud.reporting = true;
        // Still false: the cloud now says on, but the kept answer is recent, so no fetch is made.
        assertEquals(false, available());
        ReportPreferences.getInstance(AppManager.getInstance().context)
                .saveReportAvailable(System.currentTimeMillis() - 14400001L, "0");
        assertEquals(true, available());
        assertTrue(kept().endsWith("-1"));
    }

    @Test
    public void offlineTheKeptAnswerStandsAndAFailedFetchCountsAsAvailable() throws Exception {
        ReportPreferences.getInstance(AppManager.getInstance().context).saveReportAvailable(1000L, "0");
        // While offline, the kept answer saved at 1000 ms is used even though it is far older than
        // four hours.
        TestSupport.offline();
        assertEquals(false, available());
        TestSupport.wifi(true);
        // With the cloud stopped, the fetch fails; that counts as available and is kept as -1.
        cloud.stop();
        assertEquals(true, available());
        assertTrue(kept().endsWith("-1"));
    }
}
