/*
 * Restarts or wakes PushService with INTENT_TYPE 0x10 and INTENT_SOURCE "PushReceiver";
 * startService on a running service just delivers the new intent to it.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the user unlocks the phone, asks the push service to show the saved rank message (and to
 * reconnect if its connection is gone).
 */
final class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PushService.class).putExtra("INTENT_TYPE", 0x10)
                .putExtra("INTENT_SOURCE", "PushReceiver"));
    }
}
