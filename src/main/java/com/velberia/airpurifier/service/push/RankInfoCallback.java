/*
 * Stores the cloud's raw answer under "rank_message_v2" and the wall-clock time in ms under
 * "rank_message_get_time" in PushPreferences, which must already be initialised.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.Logger;
import com.xxx.framework.http.RequestCallback;

/**
 * Keeps last night's rank, as the cloud answered it, for the rank notification, with the time it
 * was fetched.
 */
final class RankInfoCallback implements RequestCallback {
    @Override
    public final void onSuccess(String result) {
        PushPreferences.getInstance().putString("rank_message_v2", result);
        PushPreferences.getInstance().putLong("rank_message_get_time", System.currentTimeMillis());
    }

    @Override
    public final void onFailure(String message) {
        // A failure keeps the previously saved rank and its fetch time.
        Logger.info("rank", this.getClass().getSimpleName() + " no rank: " + message);
    }
}
