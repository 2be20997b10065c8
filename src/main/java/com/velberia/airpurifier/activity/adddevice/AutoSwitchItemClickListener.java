/*
 * Maps a tapped position to the timer at the same index in the fragment's adapter and hands it to
 * the host for editing. The host is cast to ActivitySetDeviceAutoSwitch, so this works only while
 * the fragment is attached to that activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.activity.ActivitySetDeviceAutoSwitch;

/** A tapped timer opens its edit form. */
final class AutoSwitchItemClickListener implements AdapterView.OnItemClickListener {
    final AutoSwitchListFragment fragment;

    AutoSwitchItemClickListener(AutoSwitchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ActivitySetDeviceAutoSwitch) fragment.activity).openTimerEditor(fragment.adapter.items.get(position));
    }
}
