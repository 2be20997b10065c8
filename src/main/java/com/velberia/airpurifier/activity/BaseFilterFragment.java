/*
 * Base class for the filter-change steps. onCreateView stores the host activity and arguments,
 * inflates the subclass's layout and passes the root to initViews. Every click goes through
 * onClick to onClickId with the view id, so subclasses register this as listener and override
 * onClickId. replaceFragment puts the next step in the container on the back stack and hands it
 * the same argument bundle.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbemex.mmm.R;

public abstract class BaseFilterFragment extends Fragment implements
		View.OnClickListener {

	protected abstract int getLayoutId();

	protected abstract void initViews(View view);

	protected void onClickId(int id) {
		
	}

	@Override
	public final void onClick(View v) {
		onClickId(v.getId());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Both fields are set before initViews runs, so subclasses can use them while building
		// their views.
		activity = getActivity();
		arguments = getArguments();
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews(rootView);
		return rootView;
	}

	protected final void replaceFragment(Fragment fragment) {
		// The same Bundle object is passed on, so values a step puts into its arguments are read
		// by the next step.
		fragment.setArguments(getArguments());

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment, fragment.getClass().getName());
		ft.addToBackStack(null);
		ft.commit();
	}

	protected View rootView;

	/** The host and the arguments shared by every step, set when the view is made. */
	protected Activity activity;
	protected Bundle arguments;

}
