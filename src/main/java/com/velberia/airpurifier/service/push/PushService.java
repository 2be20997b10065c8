/*
 * Runs as a started Android service that keeps one GoPush connection open for the stored push key,
 * turns accepted push messages into notifications, and acts on the wake-up intents sent by
 * AlarmScheduler. onCreate wires up the two receivers, a message thread and a GoPush thread, the
 * repeating alarms, version-upgrade bookkeeping and a partial wake lock. Each onStartCommand first
 * settles the uid and the connection, then checks INTENT_TYPE: value 1 sends a heartbeat, and bits
 * 8, 0x10, 0x20, 0x40 and 2 select rank fetch, rank display, sleep-report fetch, filter check and
 * notification cancel. scheduleConnect posts a StartGoPushTask to the GoPush thread, while the
 * synchronized connect loads the private mid from preferences or the server before building a
 * fresh client. onDestroy closes the client and stops both threads.
 */
package com.velberia.airpurifier.service.push;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.gopush.GoPushClient;
import com.galbemex.gopush.PushMessage;
import com.galbemex.gopush.PushMessageListener;
import com.galbemex.mmm.R;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.config.UpgradePrefs;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.data.FloatingTip;
import com.velberia.airpurifier.data.FloatingTipWindow;
import com.velberia.airpurifier.data.UpgradeHelper;
import com.velberia.airpurifier.net.request.report.SleepReportTask;
import com.velberia.airpurifier.receiver.AlarmReceiver;
import com.velberia.airpurifier.util.AppVersion;
import com.xxx.framework.util.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service implements PushCallback {
    /**
     * Created when the service object is constructed, which Android does on the main thread, so it
     * posts to the main looper; onCreate uses it to start DaemonStartTask one second later.
     */
    private final Handler handler = new Handler();
    private KeyguardManager keyguardManager;
    /**
     * 通知栏弹窗
     */
    SleepRemindNotifier notifier;
    /**
     * 消息接收广播
     */
    private PushReceiver pushReceiver;
    /**
     * 通知栏点击获取
     */
    private NotificationClickReceiver notificationClickReceiver;
    /**
     * GoPush连接处理器.
     */
    Handler goPushHandler;
    /**
     * 消息处理线程
     */
    Handler msgHandler;
    /**
     * 主线程处理器
     */
    Handler mainHandler;
    String uid;
    GoPushClient client;
    int reconnectCount;
    /**
     * False from onCreate until onDestroy sets it.
     */
    boolean destroyed;
    /**
     * Mids of accepted private messages, kept in memory only and rebuilt empty on each onCreate;
     * handlePushMessage checks it to drop repeated offline messages.
     */
    List receivedMids;
    private static final String MID_KEY = "private_mid";
    /**
     * Highest offline private mid accepted so far; connect seeds it from MID_KEY or the server and
     * hands it to the new client.
     */
    long privateMid = 0;
    private long privateMidExtra = 0;
    private PushMessageListener messageListener = new GoPushListener(this);
    /**
     * 唤醒锁.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Its constructor registers the repeating alarms whose intents bring control back into
     * onStartCommand.
     */
    private AlarmScheduler alarmScheduler;

    @Override
    public void onCreate()
    {
        destroyed = false;
        PushPreferences.init(this);
        Logger.i("PushService", " PushService onCreate");
        notifier = new SleepRemindNotifier(this);
        /**
         * 注册锁屏亮屏广播接收器.
         */
        pushReceiver = new PushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(pushReceiver, intentFilter);
        /**
         * 通知栏点击相关广播接收器.
         */
        notificationClickReceiver = new NotificationClickReceiver();
        IntentFilter clickFilter = new IntentFilter();
        clickFilter.addAction("com.galbemex.action.notification.click");
        // The notifications' click PendingIntents are system broadcasts, so the receiver is
        // registered on the context. onDestroy unregisters it.
        registerReceiver(notificationClickReceiver, clickFilter);
        receivedMids = new ArrayList();
        mainHandler = new Handler(Looper.getMainLooper());
        // Message handling and GoPush work each get their own looper thread, keeping that work off
        // the main looper; onDestroy quits both.
        HandlerThread messageThread = new HandlerThread("messageHandler", 5);
        messageThread.start();
        msgHandler = new Handler(messageThread.getLooper());
        HandlerThread goPushThread = new GoPushThread(this, "gopushHandler");
        goPushThread.start();
        goPushHandler = new Handler(goPushThread.getLooper());
        handler.postDelayed(new DaemonStartTask(this), 1000L);
        // Constructing the scheduler registers all four repeating alarms; each later re-enters
        // onStartCommand with its INTENT_TYPE.
        alarmScheduler = new AlarmScheduler(this);
        final UpgradeHelper upgradeHelper = UpgradeHelper.getInstance(this);
        // The version check runs only while neither flag is set, so once an install or update hook
        // has run and set a flag, a later onCreate in the same process skips it.
        if (!upgradeHelper.isNewInstall && !upgradeHelper.isUpdate)
        {
            UpgradePrefs preferences = UpgradePrefs.getInstance(upgradeHelper.context);
            int currentVersionCode = AppVersion.getVersionCode(upgradeHelper.context);
            int lastVersionCode = preferences.prefs.getInt("this_version_code", 0);
            // A stored code of 0 means no version was ever saved and is treated as a new install;
            // stored 41 with current 42 takes the update branch, while equal codes change nothing.
            if (lastVersionCode == 0)
            {
                // 新安装
                try
                {
                    // Hook exceptions are swallowed (logged only in debug mode), so the flags and
                    // the saved version code are still updated.
                    UpgradeHelper.onNewInstall();
                }
                catch (Exception e)
                {
                    if (UpgradeHelper.debug)
                    {
                        Logger.d("UpgradeOptHelper", "onNewInstall", e);
                    }
                }

                upgradeHelper.isNewInstall = true;
                upgradeHelper.isUpdate = false;

                // save version code
                preferences.saveVersionCode(currentVersionCode);
            }
            else if (currentVersionCode > lastVersionCode)
            {
                // 覆盖安装
                try
                {
                    UpgradeHelper.onUpdate(lastVersionCode);
                }
                catch (Exception e)
                {
                    if (UpgradeHelper.debug)
                    {
                        Logger.d("UpgradeOptHelper", "onUpdate", e);
                    }
                }

                upgradeHelper.isNewInstall = false;
                upgradeHelper.isUpdate = true;

                // save version code
                SharedPreferences.Editor edit = preferences.prefs.edit();
                // Keeps the previous code under last_version_code before the current one is saved,
                // e.g. 41 when moving to 42.
                edit.putInt("last_version_code",
                        lastVersionCode);
                edit.commit();
                preferences.saveVersionCode(currentVersionCode);
            }
            if (UpgradeHelper.debug)
            {
                Logger.d("UpgradeOptHelper",
                        "sIsNewInstall = %s | sIsUpdate = %s",
                        upgradeHelper.isNewInstall, upgradeHelper.isUpdate);
            }
        }
        // 保活接收器
        AlarmReceiver.schedule(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running, not the screen; onStartCommand holds it
        // briefly around a heartbeat.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "wake");
        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        Logger.i("rank", "pushService onCreate rank info is empty? " + TextUtils.isEmpty(PushPreferences.getInstance().getString("rank_message_v2")));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        Logger.w(this.getClass(), "pushService onDestroy");
        uid = null;
        destroyed = true;
        if (client != null)
        {
            client.close();
        }
        if (goPushHandler != null)
        {
            // Queued tasks are dropped and the looper is quit; goPushHandler is left null, so
            // scheduleConnect must not be called after onDestroy.
            goPushHandler.removeCallbacksAndMessages(null);
            goPushHandler.getLooper().quit();
            goPushHandler = null;
        }
        if (msgHandler != null)
        {
            msgHandler.removeCallbacksAndMessages(null);
            msgHandler.getLooper().quit();
            msgHandler = null;
        }
        // These match the two registerReceiver calls in onCreate; unregistering a receiver that
        // was never registered throws, so both rely on onCreate having completed.
        unregisterReceiver(pushReceiver);
        unregisterReceiver(notificationClickReceiver);
    }

    /**
     * 处理收到的推送消息.
     */
    final void handlePushMessage(PushMessage message, boolean isOnline)
    {
        // Only private messages (gid 0) can be accepted, and public ones are logged and dropped.
        // An online private message is always accepted, while an offline one must be absent from
        // receivedMids and above privateMid: with privateMid 100, offline mid 120 is taken and
        // raises privateMid to 120, after which offline mid 110 is rejected.
        boolean accepted = false;
        Logger.i("PushService", " pushMessage: " + message.gid + " mid: " + message.mid + " isOnline: " + isOnline);
        long mid = message.mid;
        if (message.gid == 0L)
        {
            // 私信
            if (!isOnline)
            {
                if (!receivedMids.contains(mid) && privateMid < mid)
                {
                    privateMid = mid;
                    accepted = true;
                }
                else
                {
                    Logger.w("PushService", " 离线私信重复" + mid);
                }
            }
            else
            {
                accepted = true;
            }
        }
        else
        {
            Logger.i("PushService", " handleOnlineMsg 公信！！！");
        }
        if (accepted)
        {
            // The mid is recorded and persisted before parsing, so a message whose body fails to
            // parse still counts as received and is rejected if it is delivered again offline.
            if (message.gid == 0L && mid > 0L)
            {
                receivedMids.add(mid);
                PushPreferences.getInstance().putLong(MID_KEY, mid);
            }
            try
            {
                // Expects msgtype "notice" with msgbody.data; any missing field or wrong type
                // makes getJSONObject, getInt or getString throw, the catch below logs it, and no
                // notification is shown.
                JSONObject root = new JSONObject(message.message);
                String msgType = root.optString("msgtype");
                if ("notice".equals(msgType))
                {
                    String msgTime = root.optString("msgtime");
                    JSONObject data = root.getJSONObject("msgbody").getJSONObject("data");
                    Logger.d("PushService", "--------------- 解析pushMessage结果 time: " + msgTime + " data: " + data);
                    // push_type 1 produces no notification.
                    if (data.getInt("push_type") != 1)
                    {
                        SleepRemindNotifier pushNotifier = notifier;
                        int pushType = data.getInt("push_type");
                        int num = data.getInt("num");
                        int level = data.getInt("level");
                        String card = data.getString("card");
                        String title = data.getString("title");
                        String content = data.getString("content");
                        String title2 = data.getString("title2");
                        String content2 = data.getString("content2");
                        // 副标题/副内容为空时使用主标题/主内容
                        if (TextUtils.isEmpty(title2))
                        {
                            title2 = title;
                        }
                        if (TextUtils.isEmpty(content2))
                        {
                            content2 = content;
                        }
                        // Push types 5, 8 and 9 put the card string into the click intent, and the
                        // others put the num value; request code and notify id are both
                        // SERVER_PUSH_NOTIFICATION_ID, so each new push replaces the previous one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(pushNotifier.context,
                                SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID,
                                pushNotifier.buildClickIntent(pushType, pushType == 5 || pushType == 8 || pushType == 9 ? card : Integer.valueOf(num)),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // level is 1-based, so level 1 picks backgroundIds[0]; a level of 0 or one
                        // past the array's length throws and is caught below.
                        Notification notification = pushNotifier.buildNotification(
                                pushNotifier.buildRemoteViews(pushNotifier.backgroundIds[level - 1], 0, title2, content2, null),
                                pendingIntent);
                        Logger.debug(pushNotifier.getClass(), "-----------------sendServerPushNotification type: " + pushType
                                + " " + content2 + "=========================");
                        pushNotifier.notificationManager.notify(SleepRemindNotifier.SERVER_PUSH_NOTIFICATION_ID, notification);
                        Analytics.report("sh", pushType, num);
                    }
                }
                else
                {
                    Logger.w("PushService", "--------------- 解析pushMessage错误 : type不正确 " + msgType);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.w("PushService", "--------------- 解析pushMessage结果 Error: " + e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent does nothing beyond returning START_NOT_STICKY.
        if (intent != null)
        {
            int intType = intent.getIntExtra("INTENT_TYPE", 0);
            String newUid = intent.getStringExtra("INTENT_UID");
            // Adopt a non-empty uid that differs from the current one and persist it. With no uid
            // yet and none supplied, fall back to the stored key. A link open under the old key is
            // closed, and its close connects again under the new one (GoPushListener.onClose).
            if ((uid == null)
                    || ((!TextUtils.isEmpty(newUid)) && (!uid
                    .equals(newUid))))
            {
                if (TextUtils.isEmpty(newUid))
                {
                    uid = PushPreferences.getInstance().getString("go_push_key");
                }
                else
                {
                    uid = newUid;
                    PushPreferences.getInstance().putString("go_push_key", uid);
                    if (client != null)
                    {
                        client.close();
                    }
                }
            }
            // A missing or closed client triggers a reconnect on any intent. A heartbeat needs the
            // type to be exactly 1, not a bit test like the branches below, and needs a connected
            // client.
            if ((client == null) || (client.closed))
            {
                scheduleConnect(uid);
            }
            else
            {
                // 心跳
                if ((intType == 1) && (client.connected))
                {
                    // The timed acquire releases itself after 200 ms, covering the heartbeat send
                    // without a matching release call.
                    wakeLock.acquire(200L);
                    client.sendHeartbeat();
                }
            }
            Logger.i("onStartCommand", this.getClass().getSimpleName()+ " Source: " + intent.getStringExtra("INTENT_SOURCE") + " type: " + intType);

            // rank 获取的次数逻辑.
            long currentMillis = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentMillis);
            // Hour and day are read from the current time before the branches below reuse now to
            // decode stored timestamps.
            int o_clock = now.get(Calendar.HOUR_OF_DAY);
            int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

            // 检查Rank获取时机
            if ((intType & 8) > 0)
            {
                // Clears any rank text not yet shown; an intent that sets both 8 and 0x10
                // therefore finds nothing to display in the branch below.
                PushPreferences.getInstance().putString("rank_message_v2", null);
                // 检查上次获取Rank的时间
                long lastRankGetTime = PushPreferences.getInstance().getLong("rank_message_get_time");
                now.setTimeInMillis(lastRankGetTime);
                int lastDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                Logger.i("rank", this.getClass().getSimpleName() + "检查信息Rank获取时机 " + (currentMillis-lastRankGetTime));
                // Passes only from 07:00 on, on a different day of year than the last fetch, and
                // at least 7 h (25,200,000 ms) after it. It then fetches last night's rank.
                if (o_clock >= 7 && o_clock < 24 && dayOfYear != lastDayOfYear && currentMillis-lastRankGetTime >= 7*60*60*1000)
                {
                    Logger.i("rank", this.getClass().getSimpleName() + "今天未获取过Rank信息 开始获取信息");
                    // For example, with the last fetch at 07:05 yesterday and now 07:00, the day
                    // differs and 23 h 55 min have passed, so a rank-mode SleepReportTask runs on
                    // a new thread with RankInfoCallback.
                    new Thread(new SleepReportTask("rank", uid, new RankInfoCallback())).start();
                }
            }

            // 弹出Rank消息
            if ((intType & 0x10) > 0)
            {
                String rankInfo = PushPreferences.getInstance().getString("rank_message_v2");
                Logger.i("rank", this.getClass().getSimpleName() + "收到发送保存的信息请求 data empty? " + TextUtils.isEmpty(rankInfo));
                if (!TextUtils.isEmpty(rankInfo))
                {
                    //存在PREFS_RANK_DATA的值即认为需要弹出
                    Logger.i("rank", this.getClass().getSimpleName() + "弹出保存的通知栏信息 ");
                    SleepRemindNotifier rankNotifier = notifier;
                    try
                    {
                        JSONObject rankJson = new JSONObject(rankInfo);
                        String title = null;
                        String content = null;
                        String rankPlace = rankJson.getString("rank_place");
                        String equalCity = rankJson.getString("equal_city");
                        // getString yields the text "null" for a JSON null, hence the second test;
                        // without a city, neither the notification nor the floating tip is shown.
                        if (!TextUtils.isEmpty(equalCity) && !equalCity.equals("null"))
                        {
                            int statTimeLength = rankJson.getInt("stat_time_length");
                            // Level 1 shows the rank number, level 2 the rank percent and level 3
                            // an amount; any other level leaves title and content null, but the
                            // notification and tip are still sent.
                            switch (rankJson.getInt("rank_level"))
                            {
                                case 1:
                                {
                                    int rank = rankJson.getInt("rank");
                                    title = rankNotifier.context.getString(R.string.notification_rank_title_1, rankPlace,
                                            String.valueOf(rank));
                                    content = rankNotifier.context.getString(R.string.notification_rank_content_1,
                                            String.valueOf(statTimeLength), equalCity);
                                    break;
                                }
                                case 2:
                                {
                                    int rankPercent = rankJson.getInt("rank_percent");
                                    title = rankNotifier.context.getString(R.string.notification_rank_title_2, rankPlace,
                                            String.valueOf(rankPercent));
                                    content = rankNotifier.context.getString(R.string.notification_rank_content_2,
                                            String.valueOf(statTimeLength), equalCity);
                                    break;
                                }
                                case 3:
                                {
                                    // For example, stat_time_length 10, indoor_avg_pm25 80 and
                                    // equal_pm25 30 give 10 × 0.0092 × 50 = 4.6, truncated to 4;
                                    // any result that truncates to 0 or below, such as 0.92, shows
                                    // R.string.half instead.
                                    int amount = (int) (statTimeLength * 0.0092
                                            * (rankJson.getInt("indoor_avg_pm25") - rankJson.getInt("equal_pm25")));
                                    String amountText = amount <= 0 ? rankNotifier.context.getString(R.string.half)
                                            : String.valueOf(amount);
                                    title = rankNotifier.context.getString(R.string.notification_rank_title_3);
                                    content = rankNotifier.context.getString(R.string.notification_rank_content_3,
                                            String.valueOf(statTimeLength), equalCity, amountText);
                                    break;
                                }
                                default:
                                    break;
                            }
                            Logger.debug(rankNotifier.getClass(), "dev_rank sendRankNotification");
                            // The same click intent, type 5 carrying the raw rank JSON, backs both
                            // the notification and the floating tip's RankClickAction.
                            Intent clickIntent = rankNotifier.buildClickIntent(5, rankInfo);
                            Notification notification = rankNotifier.buildNotification(
                                    rankNotifier.buildRemoteViews(0, 0, title, content, null),
                                    PendingIntent.getBroadcast(rankNotifier.context,
                                            SleepRemindNotifier.RANK_NOTIFICATION_ID, clickIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT));
                            Logger.debug(rankNotifier.getClass(), "-----------------sendRankNotification type: 5 " + content);
                            rankNotifier.notificationManager.notify(SleepRemindNotifier.RANK_NOTIFICATION_ID, notification);
                            Analytics.report("sh", 5, 0);
                            FloatingTip floatingTip = new FloatingTipWindow(rankNotifier.context);
                            floatingTip.setOnClickAction(new RankClickAction(rankNotifier, clickIntent));
                            floatingTip.setText(R.id.title, title);
                            floatingTip.setText(R.id.message, content);
                            floatingTip.show();
                            Analytics.report("fl", 5, 0);
                        }
                        else
                        {
                            Logger.w("rank", rankNotifier.getClass().getSimpleName() + "弹出信息解析异常 equalsCityName为空");
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.w("rank", rankNotifier.getClass().getSimpleName() + "弹出信息解析异常");
                        e.printStackTrace();
                    }
                }
                // Cleared whether or not the text was parsed and shown, so a stored rank is
                // offered once.
                PushPreferences.getInstance().putString("rank_message_v2", null);
            }

            // Sleep Report.
            if ((intType & 0x20) > 0)
            {
                // 晚上21点获取当天SleepReport.
                long sleepGetTime = PushPreferences.getInstance().getLong("sleep_remind_time");
                now.setTimeInMillis(sleepGetTime);
                int lastDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                Logger.i("sleep", this.getClass().getSimpleName() + "检查睡眠报告获取时机 " + (currentMillis-sleepGetTime)
                        +" o_clock: " + o_clock);
                // The window is 21:00–21:59 on a new day of the year, at least 23 h (82,800,000
                // ms) after the last fetch; e.g. from 21:59 yesterday to 21:00 today is 23 h 1
                // min, so it passes.
                if (o_clock >= 21 &&
                        o_clock < 22 &&
                        dayOfYear != lastDayOfYear &&
                        currentMillis-sleepGetTime >= 23*60*60*1000)
                {
                    Logger.i("sleep", this.getClass().getSimpleName() + "今天未获取过SleepReport " +
                            "开始获取信息");
                    new Thread(new SleepReportTask(getApplicationContext(), uid,
                            new SleepInfoCallback(this))).start();
                }
            }

            // 滤芯寿命状态.
            if((intType & 0x40) > 0){
                Logger.i("filter", this.getClass().getSimpleName() + "接收获取Filter命令");
                if(o_clock < 19 || o_clock >= 20){
                    Logger.i("filter", this.getClass().getSimpleName() + " 时间不正确");
                }
            }

            //移除已经显示的通知
            if ((intType & 2) > 0){
                // A missing extra gives id 0.
                int notificationId = intent.getIntExtra("INTENT_NOTIFICATION_ID",0);
                notifier.cancelNotification(notificationId);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service on its own after killing
        // it; the next alarm's PendingIntent starts it again.
        return Service.START_NOT_STICKY;
    }
    /**
     * 启动一次连接请求.
     */
    final void scheduleConnect(String taskKey) {
        // An empty key is only logged, so no connection is attempted until a uid arrives.
        if (TextUtils.isEmpty(taskKey))
        {
            Logger.i("PushService", "--------------- key is null");
            return;
        }
        // The task runs on the GoPush thread, which keeps ordering between queued connect
        // requests.
        goPushHandler.post(new StartGoPushTask(this, taskKey));
    }
    /**
     * 新建一条连接.
     */
    final synchronized void connect(String uid)
    {
        // Synchronized so two calls cannot build clients at once; initPrivateMid runs first
        // because the new client is given privateMid, and it may make an HTTP request when nothing
        // is stored.
        initPrivateMid();
        final String key = "PUSHB_" + uid;
        Logger.i("PushService", "--------------------- gopush key: " + key);
        // Any existing client is closed first, so only one connection is open at a time.
        if (client != null)
        {
            client.close();
            client = null;
        }
        client = new GoPushClient(DeviceSettings.pushHost(), DeviceSettings.pushPort(), key, 900, privateMid, privateMidExtra,
                messageListener, true);
    }

    /**
     * 初始化本地保存的mid.
     */
    final void initPrivateMid() {
        //灵活的初始化,如果本地有值则用本地值初始化,如果本地没值则获取服务器值
        if (privateMid <= 0) {
            privateMid = PushPreferences.getInstance().getLong(MID_KEY);
        }
        // The stored MID_KEY value replaces privateMid here whatever the check above did.
        privateMid = PushPreferences.getInstance().getLong(MID_KEY);
        Logger.i("PushService", "initMid Begin, PrivateMid：" + privateMid);
        // With nothing stored (0 or below), the server's time id is used and persisted; a failed
        // request stores -1, which is still 0 or below, so the next connect asks the server again.
        if (privateMid <= 0) {
            final long serverMid = fetchMidFromServer();
            privateMid = serverMid;
            PushPreferences.getInstance().putLong(MID_KEY, privateMid);
        }
        Logger.i("PushService", "initMid Complete,  PrivateMid：" + privateMid);
    }
    /**
     *  从服务器获取一个时间mid.
     */
    private static long fetchMidFromServer() {
        // Any exception, whether network or JSON, and any ret other than 0 make the result -1.
        try {
            //请求server的时间戳
            String baseUrl = HttpUtil.buildUrl("http",
                    DeviceSettings.pushHost(), DeviceSettings.pushPort(), "/1/time/get");
            String response = HttpUtil.get(baseUrl);
            JSONObject root = new JSONObject(response);
            // 只需要关心ret和data两个字段
            if (root.getInt("ret") == 0) {
                JSONObject data = root.getJSONObject("data");
                // The timeid inside data becomes the starting mid.
                return data.getLong("timeid");
            }
        } catch (Exception e) {
            Logger.w("PushService",
                    "getMidFromServer IOException " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }
}
