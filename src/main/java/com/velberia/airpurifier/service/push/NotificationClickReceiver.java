/*
 * Opens a screen for a tapped notification, keyed by the int extra INTENT_NOTIFICATION_TYPE; only
 * type 5 carries the INTENT_RANK_INFO string through to ActivityRanking.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.activity.ActivityRanking;

/**
 * A tap on one of the push service's notifications: a rank (type 5) opens the ranking with its
 * data, any other opens the app's start screen.
 */
final class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, so it opens the start screen.
        int type = intent.getIntExtra("INTENT_NOTIFICATION_TYPE", 0);
        Intent screen = type == 5
                ? new Intent(context, ActivityRanking.class).putExtra("INTENT_RANK_INFO", intent.getStringExtra("INTENT_RANK_INFO"))
                : new Intent(context, ActivityDeviceList.class);
        // NEW_TASK is needed because a receiver's context is not an activity.
        context.startActivity(screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
