/*
 * Second stage of the city picker: when the level-1 city list reports a pick, this pushes a
 * level-2 list onto the same container and back stack under "Zone". The new list's arguments are
 * the activity's intent extras merged with the picked bundle.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;
import com.velberia.airpurifier.activity.adddevice.FragmentLoadCallback;

final class ZonePickerCallback implements FragmentLoadCallback {

	final CityPickerCallback parent;

	ZonePickerCallback(CityPickerCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onPickerReady(Bundle bundle) {
		CityListFragment fragment = new CityListFragment();
		Bundle bundleFromIntent = parent.activity.getIntent().getExtras();
		// Unlike the city stage, no callback is attached to this fragment, so level 2 is the last
		// stage started from here.
		bundleFromIntent.putInt("city_level", 2);
		fragment.setArguments(bundleFromIntent);
		bundleFromIntent.putAll(bundle);
		FragmentTransaction transaction = parent.activity.fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentCitys, fragment);
		transaction.addToBackStack("Zone");
		transaction.commit();
	}
}
