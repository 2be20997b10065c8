/*
 * Hosts the city picker. The title reads add or modify city according to the isAddCity extra. A
 * CityListFragment is placed in the fragmentCitys container, with the caller's extras plus a
 * city_level of 0 as its arguments. The back button only finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.CityListFragment;

public class ActivityCityManager extends AirpurifierBaseActivity implements View.OnClickListener {

	private TextView titleView;
	FragmentManager fragmentManager;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_city_manager);
		fragmentManager = getSupportFragmentManager();
		// set listener
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textViewNavigationTitle);
		// isAddCity defaults to true, so a caller that omits it gets the add-city title.
		titleView.setText(this.getIntent().getBooleanExtra("isAddCity", true) ? R.string.txt_add_city : R.string.txt_modify_city);
		CityListFragment fragment = new CityListFragment();
		Bundle bundle = getIntent().getExtras();
		// The intent's own extras bundle gets city_level added and goes to the fragment, so every
		// extra the caller sent, such as position, reaches it too.
		bundle.putInt("city_level", 0);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction(); 
		transaction.add(R.id.fragmentCitys, fragment);
		transaction.commit();
		fragment.loadCallback = new CityPickerCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			this.finish();
			break;
		default:
			break;
		}
	}

}
