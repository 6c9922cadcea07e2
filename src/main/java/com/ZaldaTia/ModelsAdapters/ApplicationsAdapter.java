/*
 * Binds a list of ApkInfo records to list rows. Each row shows the app name, its danger score
 * rounded to one decimal out of 5, its permission count, its icon, and a danger image picked by
 * Helpers.getDrawableFromDanger. setItemsList swaps in the whole backing list, which getCount,
 * getItem and getView then read. The optional background colour is applied only when drawColor is
 * set.
 */
package com.ZaldaTia.ModelsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZaldaTia.ApkInfo;
import com.ZaldaTia.Helpers;
import com.ZaldaTia.R;

import java.util.ArrayList;

public class ApplicationsAdapter extends BaseAdapter {
	/**
	 * Used only when drawColor is true; callers set both public fields directly.
	 */
	public int bkColor;
	public boolean drawColor = false;
	private ArrayList<ApkInfo> list = new ArrayList<ApkInfo>();
	private Context mContext;
	private LayoutInflater inflater;
	ImageView imagev;

	public ApplicationsAdapter(Context c) {
		this.mContext = c;
		inflater = LayoutInflater.from(this.mContext);
		drawColor = false;
	}

	public void setItemsList(ArrayList<ApkInfo> items) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// up here; a null list makes getCount throw.
		this.list = items;

	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view keeps its old contents, so every field below is rewritten on each
			// call.
			convertView = this.inflater.inflate(R.layout.itemapps, null);
		}

		// Rounding keeps one decimal: a danger of 3.46 becomes 34.6, rounds to 35, then 3.5, shown
		// as "Danger : 3.5 / 5".
		ApkInfo info = this.list.get(position);

		// The tag holds the ApkInfo so a click handler can recover the record from the row view.
		convertView.setTag(this.list.get(position));

		((TextView) convertView.findViewById(R.id.itemappTextViewUp))
				.setText(info.getAppname());
		((TextView) convertView.findViewById(R.id.itemappsDanger))
				.setText("Danger : " + Math.round(info.getDanger() * 10.0)
						/ 10.0 + " / 5");
		((TextView) convertView.findViewById(R.id.itemappTextViewDown))
				.setText("Permissions using : ( "
						+ String.valueOf(info.getPermissions().size()) + " ) ");

		((ImageView) convertView.findViewById(R.id.itemappImageLeft))
				.setImageDrawable(info.getIcon());

		((ImageView) convertView.findViewById(R.id.itemappImageRight))
				.setImageDrawable(this.mContext.getResources().getDrawable(
						Helpers.getDrawableFromDanger(info.getDanger())));

		// When drawColor is false the background is left as inflated or as last set on a recycled
		// view.
		if (drawColor)
			convertView.setBackgroundColor(bkColor);
		return convertView;
	}

}
