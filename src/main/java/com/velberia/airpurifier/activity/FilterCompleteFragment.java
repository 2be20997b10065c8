/*
 * Last step of the BaseFilterFragment flow. Next opens a ConfirmDialog whose confirmation is
 * handled by ConfirmDialogListener, which reads this fragment's rootView and arguments. Return
 * closes the host activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.view.dialog.ConfirmDialog;

public final class FilterCompleteFragment extends BaseFilterFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_change_filter_complete;
	}

	@Override
	protected void initViews(View view) {

		TextView textViewNavigationTitle = (TextView) view
				.findViewById(R.id.textViewNavigationTitle);
		textViewNavigationTitle.setText(R.string.title_change_colatorium);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step))
				.setOnClickListener(this);

		// The progress panel stays hidden until the user confirms the dialog.
		view.findViewById(R.id.prompt_layout).setVisibility(View.GONE);
	}

	@Override
	public void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.dialog.show();
			confirmDialog.listener = new ConfirmDialogListener(this);

			break;
		case R.id.FrameLayoutReturn:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Keeps the dialog shown by the next button.
	 */
	private ConfirmDialog confirmDialog;

}
