/*
 * Adapter over a list of timers that binds each row's time, on or off label and days text, and
 * wires a delete button per row. The days text comes from daysText, which maps exact day lists to
 * short labels and otherwise joins day names.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbemex.app.AppManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.net.api.request.DeleteAutoSwitchRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.util.List;

/**
 * The timer list: each row shows the time, on or off, and the days, with a delete button that puts
 * 10026 on the bus and asks the cloud to delete the timer (10025 answers).
 */
public final class AutoSwitchAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Public because other classes read timers from it by position, such as
     * AutoSwitchItemClickListener on a tap.
     */
    public List<AutoSwitchItem> items;

    public AutoSwitchAdapter(Context context, List<AutoSwitchItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The timer's own id serves as the row id.
        return items.get(position).id;
    }

    /** "everyday", "workday", "weekend", or the day names. */
    String daysText(String weekdays) {
        String[] names = context.getResources().getStringArray(R.array.array_week_days);
        // Only these exact strings, in this order and with no spaces, get the short labels;
        // "1,2,3,4,5" matches but "5,4,3,2,1" falls through to the day names.
        if ("0,1,2,3,4,5,6".equals(weekdays)) {
            return context.getString(R.string.timer_work_everyday);
        } else if ("1,2,3,4,5".equals(weekdays)) {
            return context.getString(R.string.timer_work_workday);
        } else if ("0,6".equals(weekdays)) {
            return context.getString(R.string.timer_work_weekday);
        }
        StringBuilder text = new StringBuilder();
        // Each number indexes the week-day array, 0 first. For example, "1,3" gives names[1] + " "
        // + names[3], with a space between names but none before the first.
        for (String day : weekdays.split(",")) {
            text.append(text.length() == 0 ? "" : " ").append(names[Integer.parseInt(day.trim())]);
        }
        return text.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_auto_switch, parent, false);
        // Hour and status arrive as strings: hour "7" shows as "07:00", and any status other than
        // "1" shows as off.
        final AutoSwitchItem item = items.get(position);
        ((TextView) row.findViewById(R.id.timer_time)).setText(String.format("%02d:00", Integer.parseInt(item.hour)));
        ((TextView) row.findViewById(R.id.timer_type)).setText(context.getString("1".equals(item.status) ? R.string.timer_turn_on : R.string.timer_turn_off));
        ((TextView) row.findViewById(R.id.timer_days)).setText(daysText(item.weekdays));
        // A new listener is set on every bind, so a recycled row deletes the timer it now shows,
        // not the one it showed before.
        row.findViewById(R.id.timer_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bus message goes out at the tap, before the delete request is sent.
                MessageDispatcher.dispatch(AppManager.getInstance().context, new ServiceMessage(10026, "AutoSwitchAdapter", null));
                // The row is not removed here; the list changes only when items is changed
                // elsewhere.
                AirPurifierService.sendRequest(new DeleteAutoSwitchRequest(item.id, item.did));
            }
        });
        return row;
    }
}
