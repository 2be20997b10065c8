/*
 * Handles the reply to a sleep-info request: a success records the current time under
 * sleep_remind_time and, when the body is non-empty, passes it to the service's notifier as JSON;
 * a failure is only logged.
 */
package com.velberia.airpurifier.service.push;

import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.xxx.framework.http.RequestCallback;

final class SleepInfoCallback implements RequestCallback {
    final PushService service;

    SleepInfoCallback(PushService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onSuccess(String result) {
        PushPreferences.getInstance().putLong("sleep_remind_time", System.currentTimeMillis());
        if(!TextUtils.isEmpty(result)) {
            this.service.notifier.showSleepRemind(result);
        }
    }

    @Override
    public final void onFailure(String message) {
        Logger.info("sleep", this.getClass().getSimpleName() + "获取Sleep信息失败 " + message);
    }
}
