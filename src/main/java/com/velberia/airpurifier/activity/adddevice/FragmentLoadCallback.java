/*
 * CityListFragment calls it with one key, "province" or "city", set to the picked code.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

/**
 * Told when a place is picked in a list that has places below it; the bundle names the pick.
 */
public interface FragmentLoadCallback {
    void onPickerReady(Bundle bundle);
}
