package com.jalvivia.android.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivia.android.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DrawerAdapter extends ArrayAdapter<MenuBean> {

	private Context context;
	public DrawerAdapter(Context context, ArrayList<MenuBean> lstMenu) {
		super(context, R.layout.raw_drawer, lstMenu);

		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		MenuBean bean = getItem(position);
		// Inflates and looks up the child views only for a new row; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			holder = new Holder();			
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.raw_drawer, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.tvMenuName);
			holder.tvMenufootertextview = (TextView) convertView.findViewById(R.id.tvMenufootertextview);
			holder.tvMenufootercopyright = (TextView) convertView.findViewById(R.id.tvMenufootercopyright);
			holder.img = (ImageView) convertView.findViewById(R.id.img);			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		
		// Both branches set the visibility of all four views, because a recycled row may have been
		// a footer row before, or a normal row before.
		if (!bean.menuTitle.equals("tvMenufootertextview")) {
			holder.text.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.VISIBLE);
			holder.text.setText(bean.menuTitle);
			holder.img.setImageResource(bean.imgId);
			holder.tvMenufootertextview.setVisibility(View.GONE);
			holder.tvMenufootercopyright.setVisibility(View.GONE);			
		} else{
			holder.text.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
			holder.tvMenufootertextview.setVisibility(View.VISIBLE);
			holder.tvMenufootertextview.setText(context.getResources().getString(R.string.app_label) + " v2.1.2 (build 25)");
			holder.tvMenufootercopyright.setVisibility(View.VISIBLE);
			Calendar calendar  = Calendar.getInstance();
			// The end year is read from the device clock each time the row is bound.
			holder.tvMenufootercopyright.setText("© 2009-" + calendar.get(Calendar.YEAR) + " by Sample Studio");
		}
		
		return convertView;
	}

	private class Holder {
		TextView text;
		TextView tvMenufootertextview;
		TextView tvMenufootercopyright;
		ImageView img;
	}
}
