/*
 * Broadcast receiver that reaches into the ranking screen's share dialog wrapper and closes the
 * dialog it holds.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the ranking's share dialog when the system closes its dialogs (Home, Recents).
 */
final class RankingReceiver extends BroadcastReceiver {
    private final ActivityRanking activity;

    RankingReceiver(ActivityRanking activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either the wrapper or its dialog may still be null, so both are checked before dismiss
        // is called.
        if (activity.shareDialog != null && activity.shareDialog.dialog != null) {
            activity.shareDialog.dialog.dismiss();
        }
    }
}
