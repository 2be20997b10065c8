/*
 * Builds and posts the sleep-reminder notification from a JSON reply. showSleepRemind maps outdoor
 * PM2.5 to a level and picks either an excellent-air notice, shown once via a PushPreferences
 * flag, or a poor-air notice with an estimated minute count and a level background. It then
 * composes a custom layout, a broadcast click intent and the notification, posts it under one
 * fixed id and reports an analytics event.
 */
package com.velberia.airpurifier.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galbemex.app.AppManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.pm.PmLevel;
import com.velberia.airpurifier.pm.PmLevelMapping;
import com.velberia.airpurifier.util.DeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SleepRemindNotifier implements PushCallback{
    Context context;
    NotificationManager notificationManager;
    /**
     * Resource ids from R.array.array_pm_bg in array order, indexed by levelIndex - 1 for poor-air
     * notices; a missing entry is stored as 0.
     */
    int[] backgroundIds;

    protected SleepRemindNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        TypedArray pmBackgrounds = context.getResources().obtainTypedArray(R.array.array_pm_bg);
        int count = pmBackgrounds.length();
        this.backgroundIds = new int[count];

        int index = 0;
        while(index < backgroundIds.length) {
            this.backgroundIds[index] = pmBackgrounds.getResourceId(index, 0);
            ++index;
        }

        // The ids are copied out first, so they stay usable after the TypedArray is recycled.
        pmBackgrounds.recycle();
    }

    public final void cancelNotification(int notificationId) {
        // An id of 0 is treated as no notification and ignored.
        if(notificationId != 0) {
            this.notificationManager.cancel(notificationId);
        }
    }

    public final void showSleepRemind(String json) {
        // A missing or non-integer out_pm25, filter_percent or on_percent throws JSONException,
        // which is printed and nothing is posted.
        try {
            JSONObject data = new JSONObject(json);
            int outdoorPm = data.getInt("out_pm25");
            int filterPercent = data.getInt("filter_percent");
            int onPercent = data.getInt("on_percent");
            // Upper bounds are exclusive: 34 is EXCELLENT, 35 is GOOD, 100 is LIGHT, 250 and above
            // is SEVERE, and negative values are INVALID.
            int level = outdoorPm < 0? PmLevel.INVALID: outdoorPm < 35? PmLevel.EXCELLENT: outdoorPm < 75? PmLevel.GOOD: outdoorPm < 115? PmLevel.LIGHT: outdoorPm < 150? PmLevel.MODERATE: outdoorPm < 250? PmLevel.HEAVY: PmLevel.SEVERE;
            int levelIndex;
            // PmLevel values serve as 1-based indexes into levelCases; case values 2 to 7 become
            // levelIndex 1 to 6 and anything else becomes -1. Only levelIndex 1 takes the
            // excellent path.
            switch (PmLevelMapping.levelCases[level - 1]) {
                case 2: {
                    levelIndex = 1;
                    break;
                }
                case 3: {
                    levelIndex = 2;
                    break;
                }
                case 4: {
                    levelIndex = 3;
                    break;
                }
                case 5: {
                    levelIndex = 4;
                    break;
                }
                case 6: {
                    levelIndex = 5;
                    break;
                }
                case 7: {
                    levelIndex = 6;
                    break;
                }
                default: {
                    levelIndex = -1;
                }
            }

            int backgroundId = 0;
            int subscriptId = 0;
            String title = null;
            String content = null;
            String button = null;
            int notificationType;
            // 空气优良的睡眠提醒，只提示一次
            if(levelIndex == 1) {
                boolean shown = PushPreferences.getInstance().preferences.getBoolean("sleep_remind_excellent_is_shown", false);
                if(shown) {
                    return;
                }

                // The flag is saved as soon as this branch is taken, before the notification is
                // built or posted.
                PushPreferences.getInstance().preferences.edit().putBoolean("sleep_remind_excellent_is_shown", true).apply();
                title = this.context.getString(R.string.notification_sleep_remind_title_excellent, Integer.valueOf(onPercent));
                content = this.context.getString(R.string.notification_sleep_remind_content_excellent);
                button = this.context.getString(R.string.notification_sleep_remind_button_excellent);
                notificationType = 7;
                backgroundId = 0;
            }
            else {
                // 超标睡眠提醒
                title = this.context.getString(R.string.notification_sleep_remind_title_poor);
                // 按室外PM2.5和滤网百分比估算分钟数，最多60
                int minutes = (int) ((50 / (((double) filterPercent) * 2.5) * Math.pow(1.5, 0.026 * ((double) outdoorPm) + 0.06) * 60));
                // Example: outdoorPm 100 and filterPercent 80 give 50 / 200 = 0.25 and 1.5^2.66 ≈
                // 2.94, so 0.25 × 2.94 × 60 ≈ 44 minutes. A filterPercent of 0 yields infinity,
                // which the int cast turns into Integer.MAX_VALUE and this cap lowers to 60.
                if(minutes > 60) {
                    minutes = 60;
                }

                content = this.context.getString(R.string.notification_sleep_remind_content_poor, Integer
                        .valueOf(outdoorPm), Integer.valueOf(minutes));
                button = this.context.getString(R.string.notification_sleep_remind_button_poor);
                // Excellent notices leave background and subscript at 0, so the layout's own icon
                // stays and the subscript is hidden.
                backgroundId = this.backgroundIds[levelIndex - 1];
                subscriptId = R.drawable.notification_tail;
                notificationType = 6;
            }

            // FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of any
            // earlier pending intent, so a tap reports the latest PM.
            PendingIntent clickIntent = PendingIntent.getBroadcast(this.context, SLEEP_REMIND_NOTIFICATION_ID, this.buildClickIntent
            (notificationType, outdoorPm), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = this.buildNotification(this.buildRemoteViews(backgroundId, subscriptId, title, content, button), clickIntent);
            this.notificationManager.notify(SLEEP_REMIND_NOTIFICATION_ID, notification);
            // Reports the same type (6 or 7) and PM value that the click intent carries.
            Analytics.report("sh", notificationType, outdoorPm);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    final Notification buildNotification(RemoteViews contentView, PendingIntent contentIntent) {
        // The builder uses the AppManager context, while strings and views use this notifier's
        // context; DEFAULT_ALL applies default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppManager.getInstance().context)
                .setAutoCancel(true).setSmallIcon(R.drawable.small_icon).setDefaults(Notification.DEFAULT_ALL);
        String appName = this.context.getString(R.string.app_name);
        builder.setTicker(appName);
        builder.setContent(contentView);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        // Sets the layout on the built object as well as through setContent, so the returned
        // Notification carries it in contentView.
        notification.contentView = contentView;

        return notification;
    }

    final RemoteViews buildRemoteViews(int iconId, int subscriptId, String title, String content, String buttonText) {
        RemoteViews views;
        int layoutId = R.layout.notification_layout;
        // MIUI gets its own layouts, one for V6; each must define the view ids set below.
        if(DeviceModel.isMiui()) {
            if(DeviceModel.isMiuiV6()) {
                layoutId = R.layout.notification_layout_miv6;
            }
            else {
                layoutId = R.layout.notification_layout_mi;
            }
        }

        views = new RemoteViews(this.context.getPackageName(), layoutId);
        views.setTextViewText(R.id.notification_title, title);
        views.setTextViewText(R.id.notification_content, content);
        if(iconId != 0) {
            views.setImageViewResource(R.id.notification_icon, iconId);
        }

        if(subscriptId == 0) {
            // 4 is View.INVISIBLE, so the subscript keeps its space.
            views.setInt(R.id.notification_icon_subscript, "setVisibility", 4);
        }
        else {
            views.setImageViewResource(R.id.notification_icon_subscript, subscriptId);
        }

        if(TextUtils.isEmpty(((CharSequence) buttonText))) {
            // 8 is View.GONE, so an empty or null label removes the button; 0 below is
            // View.VISIBLE.
            views.setInt(R.id.notification_button, "setVisibility", 8);
        }
        else {
            views.setInt(R.id.notification_button, "setVisibility", 0);
            views.setTextViewText(R.id.notification_button, ((CharSequence) buttonText));
            views.setInt(R.id.notification_button, "setBackgroundResource", R.drawable.notification_btn_bg_one);
        }

        return views;
    }

    /**
     * Always carries the type; types 1 to 4, 6 and 7 need an Integer in extras[0], type 5 a String
     * for INTENT_RANK_INFO, types 8 and 9 a String for INTENT_DID, and other types add nothing. A
     * missing or wrongly typed extras[0] throws.
     */
    final Intent buildClickIntent(int type,Object... extras) {
        Intent intent = new Intent("com.galbemex.action.notification.click");
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("INTENT_NOTIFICATION_TYPE", type);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7: {
                intent.putExtra("INTENT_PM", ((Integer) extras[0]).intValue());
                break;
            }

            case 5: {
                intent.putExtra("INTENT_RANK_INFO", ((String) extras[0]));
                break;
            }
            case 8:
            case 9: {
                intent.putExtra("INTENT_DID", ((String) extras[0]));
                break;
            }
            default:
                break;
            }

        return intent;
    }
}
