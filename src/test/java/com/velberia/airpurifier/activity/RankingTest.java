package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.data.RankInfoCache;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * Rank JSON for device A1 whose %d slot is rank_level, filled by fromNotification, so one
     * payload yields the good (1), normal (2) and bad (3) variants asserted below.
     */
    private static final String RANK = "{\"did\":\"A1\",\"indoor_avg_pm25\":30,\"outdoor_avg_pm25\":120,"
            + "\"equal_city\":\"Lhasa\",\"equal_pm25\":28,\"total_filter_mg\":30,\"stat_time_length\":8,"
            + "\"filter_percent\":60,\"rank_place\":\"Beijing\",\"rank_level\":%d,\"rank\":12,\"rank_percent\":85,"
            + "\"indoor_pm25_list\":[{\"time\":1700000000,\"pm25\":40},{\"time\":1700003600,\"pm25\":25}]}";
    /**
     * Default zone captured at construction and put back in tearDown, so a zone change made while
     * setting the clock cannot leak into other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The rank cache is a singleton that outlives each test; clearing it matters because the
        // cached-rank test relies on a rank being cached only after fromNotification runs.
        RankInfoCache.getInstance().rankInfos.clear();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        // Seeds account 7 with token t7 and device A1 under it with product id 1000000001 and the
        // name Bedroom, which the no-data view later shows.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        cloud.stop();
    }

    /** Opens the ranking as a rank notification's tap does, with its JSON. */
    private static ActivityRanking fromNotification(int level) {
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the helper returns.
        return Robolectric.buildActivity(ActivityRanking.class,
                new Intent().putExtra("INTENT_RANK_INFO", String.format(RANK, level))).setup().get();
    }

    /** Opens the ranking of the current device with the phone's clock at the given hour. */
    private static ActivityRanking atHour(int hour) {
        // The clock is set before the activity is built, because the screen picks its no-data or
        // cached text during setup from the current hour.
        TestSupport.clockAtHour(hour);
        return Robolectric.buildActivity(ActivityRanking.class).setup().get();
    }

    private static String text(ActivityRanking screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aRankNotificationShowsItsHeaderFiguresAndGraph() {
        ActivityRanking good = fromNotification(1);
        assertEquals("Cleanest in Beijing", text(good, R.id.ranking_head_title1));
        assertEquals("No. 12", text(good, R.id.ranking_head_title2));
        assertEquals("Over 8 hours, compared with Lhasa", text(good, R.id.ranking_head_content));
        assertEquals("30", text(good, R.id.indoor_pm_value));
        assertEquals("120", text(good, R.id.outdoor_pm_value));
        assertEquals("28", text(good, R.id.sample_pm_value));
        assertEquals("Lhasa", text(good, R.id.sample_city_name));
        assertEquals("Filter 60% left, about 87 days", text(good, R.id.ranking_filter_content));
        assertEquals("30 mg in all, 2 mg a month", text(good, R.id.ranking_total_content));
        // The outdoor value 120 must be drawn in the pm_value_4 color resource.
        assertEquals(good.getResources().getColor(R.color.pm_value_4), ((TextView) good.findViewById(R.id.outdoor_pm_value)).getCurrentTextColor());

        ActivityRanking normal = fromNotification(2);
        assertEquals("85%", text(normal, R.id.ranking_head_title2));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.ranking_head_title3).getVisibility());

        ActivityRanking bad = fromNotification(3);
        assertEquals("Poor air", text(bad, R.id.ranking_head_title1));
        assertEquals("Over 8 hours you breathed 半 cigarettes' worth", text(bad, R.id.ranking_head_content));
        assertEquals("Ask for help", text(bad, R.id.btn_share));
    }

    @Test
    public void withoutJsonTheHourDecidesBetweenTheCachedRankAndTheNoDataText() throws Exception {
        // Makes A1 the current device, whose rank a bare open shows when no JSON extra is given.
        TestSupport.openDevice("A1");
        ActivityRanking morning = atHour(12);
        assertEquals(View.VISIBLE, morning.findViewById(R.id.no_data_lyt).getVisibility());
        assertEquals("No report for last night", text(morning, R.id.no_data_contant));
        assertEquals("Bedroom", text(morning, R.id.no_data_device_name));
        // At hour 21 the same missing report gives the evening text instead of the noon one.
        assertEquals("Keep the purifier on tonight to get a report", text(atHour(21), R.id.no_data_contant));

        // Opening from a notification stores A1's rank in RankInfoCache, so the next bare open at
        // noon shows the ranking layout instead of the no-data one.
        fromNotification(1);
        ActivityRanking cached = atHour(12);
        assertEquals(View.VISIBLE, cached.findViewById(R.id.ranking_lyt).getVisibility());
        assertEquals("No. 12", text(cached, R.id.ranking_head_title2));
        // At hour 3 the cached rank is not shown and the not-ready text appears.
        assertEquals("Last night's report is not ready yet", text(atHour(3), R.id.no_data_contant));
    }

    @Test
    public void shareCapturesTheRankingIntoTheShareDialog() {
        ActivityRanking good = fromNotification(1);
        good.findViewById(R.id.btn_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, good.findViewById(R.id.iv_title_back).getVisibility());
        View more = dialog.findViewById(R.id.shareToMore);
        // The share-to-more target is driven with a raw ACTION_UP touch rather than performClick.
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // That touch starts a chooser whose EXTRA_INTENT is the real send intent, a PNG capture
        // with text naming rank 12.
        Intent chooser = shadowOf(good).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ranked 12"));
    }

    @Test
    public void withBadAirTheButtonOpensTheQqChat() {
        ActivityRanking bad = fromNotification(3);
        // At rank_level 3 the same button no longer shares; it starts a VIEW intent whose data
        // uses the mqqwpa scheme.
        bad.findViewById(R.id.btn_share).performClick();
        Intent chat = shadowOf(bad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa", chat.getData().getScheme());
    }
}
