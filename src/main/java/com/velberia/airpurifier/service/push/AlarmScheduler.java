/*
 * Registers four repeating RTC_WAKEUP alarms, each a PendingIntent that starts PushService with an
 * INTENT_SOURCE string and an INTENT_TYPE code that PushService dispatches on. The first is a
 * heartbeat (1) every HEARTBEAT_INTERVAL. The others are daily alarms for the rank fetch (8) at
 * 07:00, the sleep report (32) at 21:00 and the filter check (64) at 19:00. All of this happens in
 * the constructor, which PushService calls from onCreate, and each PendingIntent is kept in
 * alarms.
 */
package com.velberia.airpurifier.service.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cm.base.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 保活定时唤醒.
 */
public final class AlarmScheduler implements PushCallback {
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Holds every PendingIntent the constructor registers, in registration order.
     */
    private List alarms = new ArrayList();
    
    protected AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        
        // add心跳
        Intent intent = new Intent(this.context, PushService.class);
        // Each intent gets its own type, so the four PendingIntents do not match one another even
        // though all use request code 0; with identical intents FLAG_UPDATE_CURRENT would return
        // one shared PendingIntent and overwrite its extras.
        intent.setType("AlarmControl_SendHeart");
        intent.putExtra("INTENT_SOURCE", "AlarmControl_SendHeart");
        intent.putExtra("INTENT_TYPE", 1);
        PendingIntent pi = PendingIntent.getService(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first heartbeat fires one interval from now, then repeats at the same interval;
        // RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, pi);
        alarms.add(pi);

        // rank 获取的次数逻辑.
        Logger.i("rank", this.getClass().getSimpleName() +" cycleGetRankInformation");
        Intent rankIntent = new Intent(this.context, PushService.class);
        rankIntent.setType("AlarmControl_cycleGetPmRankInformation");
        rankIntent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetPmRankInformation");
        rankIntent.putExtra("INTENT_TYPE", 8);
        PendingIntent rankPI = PendingIntent.getService(this.context, 0, rankIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar rankC = Calendar.getInstance();
        rankC.setTimeInMillis(System.currentTimeMillis());
        int hour = rankC.get(Calendar.HOUR_OF_DAY);
        // From 12:00 on, the first run moves to tomorrow at 07:00, e.g. created at 13:30 it fires
        // tomorrow at 07:00; created at 09:00 it gets today's 07:00, which is already past and so
        // is delivered at once.
        if (hour >= 12)
        {
            // Calendar is lenient by default, so day 366 of a 365-day year rolls over into January
            // 1 of the next year.
            rankC.set(Calendar.DAY_OF_YEAR,
                    rankC.get(Calendar.DAY_OF_YEAR) + 1);
        }
        rankC.set(Calendar.HOUR_OF_DAY, 7);
        rankC.set(Calendar.MINUTE, 0);
        rankC.set(Calendar.SECOND, 0);
        rankC.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                rankC.getTimeInMillis(), AlarmManager.INTERVAL_DAY, rankPI);
        alarms.add(rankPI);

        // Sleep report.
        Logger.i("SleepReport",this.getClass().getSimpleName() + " cycleGetSleepReport");
        Intent sleepIntent = new Intent(context, PushService.class);
        sleepIntent.setType("AlarmControl_cycleGetSleepReport");
        sleepIntent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetSleepReport");
        sleepIntent.putExtra("INTENT_TYPE", 32);
        PendingIntent sleepPI = PendingIntent.getService(context, 0, sleepIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar sleepC = Calendar.getInstance();
        sleepC.setTimeInMillis(System.currentTimeMillis());
        hour = sleepC.get(Calendar.HOUR_OF_DAY);
        // Before 22:00 the first run is today at 21:00, delivered at once if already past (e.g.
        // created at 21:30, still inside PushService's 21:00–21:59 window); from 22:00 it is
        // tomorrow at 21:00.
        if(hour >= 22){
            sleepC.set(Calendar.DAY_OF_YEAR, sleepC.get(Calendar.DAY_OF_YEAR)+1);
        }
        sleepC.set(Calendar.HOUR_OF_DAY, 21);
        sleepC.set(Calendar.MINUTE, 0);
        sleepC.set(Calendar.SECOND, 0);
        sleepC.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, sleepC.getTimeInMillis(), 
                AlarmManager.INTERVAL_DAY, sleepPI);
        alarms.add(sleepPI);
        
        //查询滤芯寿命报告.晚上19点获取.
        Logger.i("filter", this.getClass().getSimpleName() + " cycleGetFilterReport");
        Intent filterIntent = new Intent(context, PushService.class);
        filterIntent.setType("AlarmControl_cycleGetFilterReport");
        filterIntent.putExtra("INTENT_SOURCE", "AlarmControl_cycleGetFilterReport");
        filterIntent.putExtra("INTENT_TYPE", 64);
        PendingIntent filterPI = PendingIntent.getService(context, 0, filterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar filterC = Calendar.getInstance();
        filterC.setTimeInMillis(System.currentTimeMillis());
        hour = filterC.get(Calendar.HOUR_OF_DAY);
        // The cut-off is 20:00 for a 19:00 alarm, so between 19:00 and 19:59 the past trigger is
        // delivered straight away.
        if(hour >= 20)
            filterC.set(Calendar.DAY_OF_YEAR, filterC.get(Calendar.DAY_OF_YEAR)+1);
        filterC.set(Calendar.HOUR_OF_DAY, 19);
        filterC.set(Calendar.MINUTE, 0);
        filterC.set(Calendar.SECOND, 0);
        filterC.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, filterC.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, filterPI);
        alarms.add(filterPI);
    }
}
