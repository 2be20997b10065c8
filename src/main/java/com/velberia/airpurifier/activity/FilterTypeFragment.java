/*
 * Filter-type choice step. Three tappable rows select a normal, formaldehyde or washable filter,
 * and selectFilterType keeps the three selection images and selectedType in step. Each resume
 * resets the selection to the type of the device named by the "did" argument, so returning to this
 * screen drops an earlier tap. Next stores the chosen type's value in the shared arguments under
 * "filterType", where FilterStepFourFragment reads it, then moves to the host's firstStepFragment.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterType;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.util.ViewFinder;

public final class FilterTypeFragment extends BaseFilterFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_change_filter_choose_filter_type;
	}

	@Override
	protected void initViews(View view) {
		ViewFinder.find(view, R.id.haze_filter_lyt).setOnClickListener(this);
		ViewFinder.find(view, R.id.formaldehyde_filter_lyt)
				.setOnClickListener(this);
		ViewFinder.find(view, R.id.water_filter_lyt).setOnClickListener(
				this);
		((Button) ViewFinder.find(view, R.id.next_step))
				.setOnClickListener(this);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(
				this);
		hazeSelectionBox = (ImageView) ViewFinder.find(view,
				R.id.haze_filter_selection_box);
		formaldehydeSelectionBox = (ImageView) ViewFinder.find(view,
				R.id.formaldehyde_filter_selection_box);
		waterSelectionBox = (ImageView) ViewFinder.find(view,
				R.id.water_filter_selection_box);
	}

	@Override
	public final void onResume() {
		super.onResume();
		AirDeviceImpl device = (AirDeviceImpl) DeviceManager
				.findDevice(getArguments().getString("did"));
		selectFilterType(device.filterType.value);
	}

	/**
	 * Switches one image between the selected and unselected drawables.
	 */
	private static void setSelection(ImageView imageView, boolean select) {
		if (select) {
			imageView.setImageResource(R.drawable.filter_type_sel);
		} else {
			imageView.setImageResource(R.drawable.filter_type_unsel);
		}
	}

	private ImageView hazeSelectionBox, formaldehydeSelectionBox,
			waterSelectionBox;

	/**
	 * Written only by selectFilterType and read by the next button.
	 */
	private FilterType selectedType;

	/**
	 * Exactly one image is marked for a matching value. A value matching none of the three types
	 * leaves the images and selectedType unchanged.
	 */
	private void selectFilterType(int value) {
		if (value == FilterType.NORMAL.value) {
			setSelection(hazeSelectionBox, true);
			setSelection(formaldehydeSelectionBox, false);
			setSelection(waterSelectionBox, false);
			selectedType = FilterType.NORMAL;
		} else if (value == FilterType.FORMALDEHYDE.value) {
			setSelection(hazeSelectionBox, false);
			setSelection(formaldehydeSelectionBox, true);
			setSelection(waterSelectionBox, false);
			selectedType = FilterType.FORMALDEHYDE;
		} else if (value == FilterType.WASHABLE.value) {
			setSelection(hazeSelectionBox, false);
			setSelection(formaldehydeSelectionBox, false);
			setSelection(waterSelectionBox, true);
			selectedType = FilterType.WASHABLE;
		}
	}

	@Override
	public void onClickId(int id) {
		switch (id) {
		case R.id.haze_filter_lyt:
			selectFilterType(FilterType.NORMAL.value);
			break;
		case R.id.formaldehyde_filter_lyt:
			selectFilterType(FilterType.FORMALDEHYDE.value);
			break;
		case R.id.water_filter_lyt:
			selectFilterType(FilterType.WASHABLE.value);
			break;
		case R.id.next_step:
			// Writes into the bundle that replaceFragment passes on, so the next steps see this
			// choice.
			getArguments().putInt("filterType",
					selectedType.value);
			replaceFragment(((FilterChangeActivity) getActivity()).firstStepFragment);
			break;

		case R.id.FrameLayoutReturn:
			// The flag is set before finishing so the activity can tell a user return from other
			// finishes.
			FilterChangeActivity.backPressed = true;
			getActivity().finish();

			break;

		}

	}

}
