/*
 * Spinner adapter that draws both the closed spinner and each drop-down row with the tee_row
 * layout. It puts each item's toString() into the teeName text view.
 */
package com.jalvivia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * this is the custom adapter for the Spinner widget.
 */

public class NVISpinnerAdapter extends ArrayAdapter {

	Context context;
	LayoutInflater inflater;

	public NVISpinnerAdapter(Context context, int textViewResourceId,
			Object[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The inflater is created once and reused for every row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. A new one is inflated only when none is given, and
		// it is not attached to the parent because the spinner adds it itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tee_row, parent, false);
		}

		((TextView) convertView.findViewById(R.id.teeName)).setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner uses the same layout and text as the drop-down rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tee_row, parent, false);
		}

		((TextView) convertView.findViewById(R.id.teeName)).setText(getItem(position).toString());
		return convertView;
	}

}
