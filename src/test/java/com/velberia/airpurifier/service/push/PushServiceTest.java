package com.velberia.airpurifier.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.device.AppPrefs;
import com.galbemex.mmm.R;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.activity.ActivityRanking;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.CloudStandIn;
import standin.PushStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * Subscription key of account 7; account 8 is subscribed as PUSHB_8 in the same form.
     */
    private static final String KEY = "PUSHB_7";
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Every controller built, so tearDown can destroy those still alive and no connection lasts
     * into the next test.
     */
    private final List<ServiceController<PushService>> services = new ArrayList<ServiceController<PushService>>();
    private CloudStandIn cloud;
    private PushStandIn push;
    private android.app.Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // PushPreferences keeps a static instance; nulling it drops values such as the stored rank
        // message from earlier tests.
        Field prefs = PushPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        // Account 7's eight night readings sum to 212, a mean of 26.5, while account 8's 60 and 50
        // average 55; these drive the rank test below.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "account|8|t8", "device|7|A1|1000000001|Bedroom", "sleep|7|120",
                "night|7|Beijing|A1|40;32;28;25;22;20;21;24", "night|8|Beijing|B8|60;50", "sample|Lhasa|28"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
        push = new PushStandIn(0, 0);
        // The service reads the push host and port from AppPrefs, so they are written before it is
        // started.
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_HOST, "127.0.0.1");
        AppPrefs.getInstance().putString(DeviceSettings.KEY_PUSH_PORT, String.valueOf(push.httpPort()));
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<PushService> service : services) {
            if (!service.get().destroyed) {
                service.destroy();
            }
        }
        TimeZone.setDefault(zone);
        push.stop();
        cloud.stop();
    }

    /** Runs a start of the service the app asked for, on the one service instance. */
    private PushService start(Intent intent) {
        // A new controller is made only when none exists or the last one was destroyed; otherwise
        // the running instance receives onStartCommand again.
        if (services.isEmpty() || services.get(services.size() - 1).get().destroyed) {
            services.add(Robolectric.buildService(PushService.class, intent).create());
        }
        // startCommand(0, 1) passes flags 0 and start id 1.
        return services.get(services.size() - 1).withIntent(intent).startCommand(0, 1).get();
    }

    /** The app starts the service for the signed-in user; it subscribes with the user's key. */
    private PushService startForUser() throws Exception {
        TestSupport.startApp();
        PushService service = start(shadowOf(app).getNextStartedService());
        // Both must hold before any push is sent, or the push could arrive before the service
        // listens.
        TestSupport.waitFor(() -> push.subscribed(KEY) && service.client.connected);
        return service;
    }

    private static String notice(int type, int level, String title) {
        // push_type selects how the notice is handled; card, left empty here, carries a payload
        // such as rank JSON or a device id, set by withCard.
        return "{\"msgtype\":\"notice\",\"msgtime\":\"2026-12-15 08:00:00\",\"msgbody\":{\"data\":{\"push_type\":" + type
                + ",\"num\":120,\"level\":" + level + ",\"card\":\"\",\"title\":\"" + title
                + "\",\"content\":\"Outdoor air is poor\",\"title2\":\"\",\"content2\":\"\"}}}";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View shown(final int id) throws Exception {
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        // The notification's RemoteViews are applied against the app to get real views whose texts
        // can be read.
        return shadowOf(notifications).getNotification(id).contentView.apply(app, null);
    }

    private int icon(View view) {
        // Reads which drawable resource the icon view was created from.
        return shadowOf(((ImageView) view.findViewById(R.id.notification_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anotherAccountSignedInGetsItsOwnNotices() throws Exception {
        final PushService service = startForUser();
        // After signing in as account 8 and starting the app again, the same running service must
        // subscribe under PUSHB_8 and receive that key's notice.
        TestSupport.cloudAt(cloud.url(), "8", "t8");
        TestSupport.startApp();
        start(shadowOf(app).getNextStartedService());
        TestSupport.waitFor(() -> push.subscribed("PUSHB_8") && service.client.connected);
        push.push("PUSHB_8", notice(3, 4, "Haze tonight"));
        assertEquals("Haze tonight", text(shown(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID), R.id.notification_title));
    }

    @Test
    public void aPushedNoticeOfAShownTypePostsItsNotificationAndASilentOneNothing() throws Exception {
        startForUser();
        // A notice of push_type 1 posts nothing; after a pause and a looper drain the server-push
        // slot is still empty.
        push.push(KEY, notice(1, 2, "Silent"));
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(notifications).getNotification(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID));
        push.push(KEY, notice(3, 4, "Haze tonight"));
        View view = shown(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID);
        assertEquals("Haze tonight", text(view, R.id.notification_title));
        assertEquals("Outdoor air is poor", text(view, R.id.notification_content));
        assertEquals(R.drawable.notification_pm_4, icon(view));
        Notification posted = shadowOf(notifications).getNotification(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID);
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        // The click intent carries the notice type and its num value as extras.
        assertEquals(3, click.getIntExtra("INTENT_NOTIFICATION_TYPE", 0));
        assertEquals(120, click.getIntExtra("INTENT_PM", 0));
    }

    @Test
    public void ofTheMessagesKeptOfflineOnlyTheNewestShowsAndOnlyOnce() throws Exception {
        startForUser();
        services.get(0).destroy();
        TestSupport.waitFor(() -> !push.subscribed(KEY));
        push.push(KEY, notice(2, 3, "First"));
        push.push(KEY, notice(2, 3, "Second"));
        push.push(KEY, notice(2, 3, "Newest"));
        startForUser();
        // Of the three kept notices only the newest is posted.
        assertEquals("Newest", text(shown(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID), R.id.notification_title));

        // A further restart after clearing notifications posts nothing, so kept messages are not
        // shown twice.
        services.get(1).destroy();
        notifications.cancelAll();
        TestSupport.waitFor(() -> !push.subscribed(KEY));
        startForUser();
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(notifications).getNotification(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String type) {
        // Finds a scheduled alarm by the type of its PendingIntent's saved intent; each alarm's
        // intent carries its own type string.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (alarm.operation != null && type.equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + type);
    }

    private static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Calendar.getInstance uses the default zone, so the hour is local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void theAlarmsKeepTheirHoursAndTheHeartbeatAlarmSendsAHeartbeat() throws Exception {
        startForUser();
        // Rank fetch at 7, filter report at 19 and sleep report at 21; the sleep report repeats
        // every day.
        assertEquals(7, hourOf(alarm("AlarmControl_cycleGetPmRankInformation")));
        assertEquals(19, hourOf(alarm("AlarmControl_cycleGetFilterReport")));
        assertEquals(21, hourOf(alarm("AlarmControl_cycleGetSleepReport")));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("AlarmControl_cycleGetSleepReport").interval);
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarm("AlarmControl_SendHeart");
        assertEquals(PushCallback.HEARTBEAT_INTERVAL, heartbeat.interval);
        // Running the heartbeat alarm's intent as a start command must send exactly one heartbeat
        // to the push server.
        start(shadowOf(heartbeat.operation).getSavedIntent());
        TestSupport.waitFor(() -> push.heartbeats(KEY) == 1);
    }

    @Test
    public void aClosedConnectionReconnects() throws Exception {
        final PushService service = startForUser();
        // kick closes the connection from the server side; the service counts one reconnect and
        // subscribes again.
        push.kick(KEY);
        TestSupport.waitFor(() -> service.reconnectCount == 1);
        TestSupport.waitFor(() -> push.subscribed(KEY) && service.client.connected);
    }

    @Test
    public void theSleepAlarmAt21PostsTheSleepReminderWithTheNightsFigures() throws Exception {
        startForUser();
        // The clock is set to 21 before the sleep alarm fires.
        TestSupport.clockAtHour(21);
        start(shadowOf(alarm("AlarmControl_cycleGetSleepReport").operation).getSavedIntent());
        View view = shown(SleepRemindNotifier.SLEEP_REMIND_NOTIFICATION_ID);
        assertEquals("Bedtime air check", text(view, R.id.notification_title));
        // filter 94 % left (120 of 2000 h): 50 / 235 * 1.5^3.18 * 60 = 46 minutes
        assertEquals("Outdoor PM2.5 is 120. Run the purifier 46 minutes before bed.", text(view, R.id.notification_content));
        assertEquals("Turn on", text(view, R.id.notification_button));
        assertEquals(R.drawable.notification_pm_4, icon(view));
    }

    @Test
    public void theMorningAlarmFetchesLastNightsRankForTheNextUnlockOnceADay() throws Exception {
        PushService service = startForUser();
        TestSupport.clockAtHour(7);
        // The morning alarm's intent is kept so it can be fired again at the end.
        Intent morning = shadowOf(alarm("AlarmControl_cycleGetPmRankInformation").operation).getSavedIntent();
        start(morning);
        // The fetched rank is stored under rank_message_v2 until the phone is next unlocked.
        TestSupport.waitFor(() -> !TextUtils.isEmpty(PushPreferences.getInstance().getString("rank_message_v2")));
        // The USER_PRESENT broadcast makes the service start itself again; running that start
        // intent posts the rank notification.
        service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.waitFor(() -> true);
        start(shadowOf(app).getNextStartedService());
        // The night's mean indoor PM2.5 is 27, below the other Beijing night's 55.
        assertEquals("Beijing: ranked 1", text(shown(SleepRemindNotifier.RANK_NOTIFICATION_ID), R.id.notification_title));
        // Opening the notification shows the rank it carried, with 27 as the indoor value.
        ActivityRanking ranking = opened(SleepRemindNotifier.RANK_NOTIFICATION_ID);
        assertEquals("No. 1", ((TextView) ranking.findViewById(R.id.ranking_head_title2)).getText().toString());
        assertEquals("27", ((TextView) ranking.findViewById(R.id.indoor_pm_value)).getText().toString());

        // A second morning run on the same day fetches nothing, so the message used at unlock is
        // not stored again.
        start(morning);
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertTrue(TextUtils.isEmpty(PushPreferences.getInstance().getString("rank_message_v2")));
    }

    /** Taps the notification; the screen its click opens. */
    private ActivityRanking opened(int id) throws Exception {
        shadowOf(notifications).getNotification(id).contentIntent.send();
        // The click is a PendingIntent for an activity: the test waits for the recorded start,
        // checks that it targets ActivityRanking and builds that activity from the same intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRanking.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityRanking.class, opened).setup().get();
    }

    private static String withCard(String notice, String card) throws Exception {
        JSONObject json = new JSONObject(notice);
        // The card is set in the parsed notice, so any string, whether rank JSON or a device id,
        // is escaped correctly.
        json.getJSONObject("msgbody").getJSONObject("data").put("card", card);
        return json.toString();
    }

    @Test
    public void rankAndPurifierNoticesPostWithTheirCardsAndTheRankOneOpensTheRanking() throws Exception {
        startForUser();
        String rank = "{\"did\":\"A1\",\"indoor_avg_pm25\":30,\"outdoor_avg_pm25\":120,\"equal_city\":\"Lhasa\","
                + "\"equal_pm25\":28,\"total_filter_mg\":30,\"stat_time_length\":8,\"filter_percent\":60,"
                + "\"rank_place\":\"Beijing\",\"rank_level\":1,\"rank\":12,\"indoor_pm25_list\":[]}";
        // push_type 5 with rank JSON as its card: the notification opens the ranking showing that
        // card's rank, No. 12.
        push.push(KEY, withCard(notice(5, 2, "Last night"), rank));
        assertEquals("Last night", text(shown(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID), R.id.notification_title));
        ActivityRanking ranking = opened(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID);
        assertEquals("No. 12", ((TextView) ranking.findViewById(R.id.ranking_head_title2)).getText().toString());

        notifications.cancelAll();
        // push_type 8 with a device id as its card: the click intent carries the id as INTENT_DID.
        push.push(KEY, withCard(notice(8, 2, "Bedroom"), "A1"));
        assertEquals("Bedroom", text(shown(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID), R.id.notification_title));
        Intent click = shadowOf(shadowOf(notifications).getNotification(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals("A1", click.getStringExtra("INTENT_DID"));
    }
}
