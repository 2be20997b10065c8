/*
 * Builds a black ListView of place names for one level of a three-level picker and routes a tap
 * either to the callback or into saved settings. Codes and names are parallel lists: the codes
 * come from AirPurifierApp.getPlaces, and each name is looked up from its code.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.util.DeviceCache;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the city picker: the provinces ("city_level" 0), the cities of "province" (1) or
 * the districts of "city" (2). A pick is handed to loadCallback with the key of its level; with no
 * callback the pick is saved as the city at "position" (added when "isAddCity") and the picker
 * closes.
 */
public class CityListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Index i is the key a pick at level i is passed on under, and the argument key that level i+1
     * reads its parent code from.
     */
    private static final String[] LEVEL_KEYS = {"province", "city", "district"};

    public FragmentLoadCallback loadCallback;
    private final List<String> codes = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int level = getArguments().getInt("city_level");
        AirPurifierApp.loadCities();
        // Cleared first because the view can be created again for the same fragment, which would
        // otherwise double the list.
        codes.clear();
        // Level 0 passes null to getPlaces; level n reads its parent code from LEVEL_KEYS[n-1], so
        // level 2 reads "city".
        codes.addAll(AirPurifierApp.getPlaces(level == 0 ? null : getArguments().getString(LEVEL_KEYS[level - 1])));
        List<String> names = new ArrayList<String>();
        for (String code : codes) {
            names.add(AirPurifierApp.getCityName(code));
        }
        ListView list = new ListView(activity);
        // Each level is added over the one before it, so the list hides and catches all below.
        list.setBackgroundColor(Color.BLACK);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = getArguments();
        int level = args.getInt("city_level");
        // Only levels 0 and 1 hand off; a pick at level 2, or any pick with no callback, is saved
        // instead. For example, a level 1 pick with a callback sends {"city": code}.
        if (loadCallback != null && level < LEVEL_KEYS.length - 1) {
            Bundle picked = new Bundle();
            picked.putString(LEVEL_KEYS[level], codes.get(position));
            loadCallback.onPickerReady(picked);
        } else {
            // isAddCity defaults to true, which saves under -1; otherwise the pick replaces the
            // city at "position".
            DeviceCache.AppSettings.setCity(args.getBoolean("isAddCity", true) ? -1 : args.getInt("position"),
                    codes.get(position));
            // Finishing the host ends the whole picker at once.
            activity.finish();
        }
    }
}
