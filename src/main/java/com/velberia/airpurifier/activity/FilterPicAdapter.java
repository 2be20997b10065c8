/*
 * Adapter for the step-one picture flow. Each item is a drawable resource id, and each position
 * shows that picture with a fixed text chosen by the position. A layout is inflated only when no
 * recycled view is passed in.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.mmm.R;

import java.util.List;

class FilterPicAdapter extends BaseAdapter {
	/**
	 * Raw list whose items must be Integer resource ids, since getView casts each item to Integer.
	 */
	private List items;
	private LayoutInflater inflater;

	private ImageView filterPic;

	private TextView contentText;

	public FilterPicAdapter(List pictures, Context context) {
	
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = pictures;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated with a null parent, so the item's own layout params are not resolved
			// against the flow.
			v = inflater.inflate(R.layout.change_filter_item, null);
		}
		// Look up the children of the view being bound, which may be a recycled one
		filterPic = (ImageView) v.findViewById(R.id.change_filter_pic);
		contentText = (TextView) v.findViewById(R.id.change_filter_content);
		int pic = (Integer) getItem(position);
		filterPic.setImageResource(pic);
		// Only positions 0 to 3 set a text. A later position keeps whatever text the view already
		// has, whether recycled or freshly inflated.
		if (position == 0) {
			contentText.setText(R.string.change_filter_content1);
		} else if (position == 1) {
			contentText.setText(R.string.change_filter_content2);
		} else if (position == 2) {
			contentText.setText(R.string.change_filter_content3);
		} else if (position == 3) {

			contentText.setText(R.string.change_filter_content4);
		}
		return v;
	}
}
