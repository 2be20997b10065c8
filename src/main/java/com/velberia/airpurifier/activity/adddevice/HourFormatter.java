/*
 * NumberPicker formatter that pads the hour to two digits under a fixed US locale, so the digits
 * stay ASCII; 7 gives "07:00".
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.NumberPicker;

import java.util.Locale;

/** Shows an hour as "07:00". */
final class HourFormatter implements NumberPicker.Formatter {
    final AutoSwitchAddFragment fragment;

    HourFormatter(AutoSwitchAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String format(int hour) {
        return String.format(Locale.US, "%02d:00", hour);
    }
}
