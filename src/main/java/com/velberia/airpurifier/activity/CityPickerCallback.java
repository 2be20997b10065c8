/*
 * When the first picker reports it is ready, this pushes a level-1 city list onto
 * ActivityCityManager's fragment container and back stack under "City". The list's arguments are
 * the activity's intent extras merged with the picker's bundle, and a ZonePickerCallback is
 * attached so the next pick opens level 2.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;
import com.velberia.airpurifier.activity.adddevice.FragmentLoadCallback;

final class CityPickerCallback implements FragmentLoadCallback {

	final ActivityCityManager activity;

	CityPickerCallback(ActivityCityManager activity) {
		this.activity = activity;
	}

	@Override
	public final void onPickerReady(Bundle bundle) {
		CityListFragment fragment = new CityListFragment();
		Bundle bundleFromIntent = activity.getIntent().getExtras();
		bundleFromIntent.putInt("city_level", 1);
		// Merging after putInt lets a "city_level" in the incoming bundle override the 1 set
		// above.
		bundleFromIntent.putAll(bundle);
		fragment.setArguments(bundleFromIntent);
		FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentCitys, fragment);
		transaction.addToBackStack("City");
		transaction.commit();
		fragment.loadCallback = new ZonePickerCallback(this);
	}
}
