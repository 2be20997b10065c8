/*
 * schedule sets an inexact repeating wakeup alarm that broadcasts to this receiver, and onReceive
 * starts PushService marked as started by the alarm.
 */
package com.velberia.airpurifier.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velberia.airpurifier.service.push.PushService;

/**
 * Keeps the push service alive: a repeating alarm starts it every quarter hour, which also
 * reconnects a connection that was lost.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static void schedule(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // scheduling again replaces the alarm instead of adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The INTENT_SOURCE extra tells the service that this start came from the alarm.
        context.startService(new Intent(context, PushService.class).putExtra("INTENT_SOURCE", "AlarmReceiver"));
    }
}
