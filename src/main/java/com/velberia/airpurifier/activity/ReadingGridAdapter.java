/*
 * Base grid adapter whose subclasses supply a device and two parallel arrays: slot numbers passed
 * to the device's getDisplayValue, and string resources for the labels. Each cell is inflated
 * once, then reused with its value and label set from the same position.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.mmm.R;

/**
 * A device screen's grid of readings: one cell per display slot of the device (see
 * AirDeviceImpl.getDisplayValue), with its label.
 */
abstract class ReadingGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Parallel with labels: position i reads slots[i] and labels[i], so labels must be at least as
     * long as slots.
     */
    private final int[] slots;
    private final int[] labels;

    ReadingGridAdapter(Context context, int[] slots, int[] labels) {
        this.context = context;
        this.slots = slots;
        this.labels = labels;
    }

    /** The device whose readings show; null before the screen has one. */
    abstract AirDeviceImpl device();

    @Override
    public int getCount() {
        // Reporting zero cells while device() is null keeps the grid from calling getItem, which
        // would dereference the null device.
        return device() == null ? 0 : slots.length;
    }

    @Override
    public Object getItem(int position) {
        return device().getDisplayValue(slots[position]);
    }

    @Override
    public long getItemId(int position) {
        // The slot number doubles as the item id.
        return slots[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its two texts are overwritten.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_reading, parent, false);
        ((TextView) cell.findViewById(R.id.reading_value)).setText((String) getItem(position));
        ((TextView) cell.findViewById(R.id.reading_label)).setText(labels[position]);
        return cell;
    }
}
