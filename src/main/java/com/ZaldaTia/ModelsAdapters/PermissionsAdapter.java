/*
 * Binds PermInfo records to list rows. Each row shows the permission's last dotted name segment
 * with underscores turned into spaces, and a description cut to 77 characters plus "...". It also
 * shows how many app packages use the permission and a fixed-level danger image l1 to l5. The list
 * handling mirrors the application adapter: setItemsList replaces the backing list, and getView
 * reads it by position.
 */
package com.ZaldaTia.ModelsAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZaldaTia.PermInfo;
import com.ZaldaTia.R;

import java.util.ArrayList;

public class PermissionsAdapter extends BaseAdapter {
	public int bkColor;
	public boolean drawColor = false;
	/**
	 * Per-call scratch value; it is overwritten at the start of every getView and means nothing
	 * between calls.
	 */
	private String shortDescription;
	private ArrayList<PermInfo> list = new ArrayList<PermInfo>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Scratch count of packages using the permission, rewritten on every getView.
	 */
	private int appsSize;

	public PermissionsAdapter(Context c) {
		this.mContext = c;
		inflater = LayoutInflater.from(this.mContext);
		drawColor = false;
	}

	public void setItemsList(ArrayList<PermInfo> itemsList) {
		this.list = itemsList;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.itempermission, null);
		}

		// Name example: "android.permission.READ_CONTACTS" shows as "READ CONTACTS". A name with
		// no dot gives index -1 + 1 = 0, so the whole name is kept.
		PermInfo info = this.list.get(position);

		convertView.setTag(this.list.get(position));

		// A 100-character description keeps its first 77 characters and becomes 80 with the
		// suffix. A 20-character one is kept whole but still gets "..." appended.
		if(info.getDescription().length()>=77)
			this.shortDescription = info.getDescription().substring(0, 77);
		else
			this.shortDescription = info.getDescription();
		this.shortDescription = this.shortDescription + "...";
		
		((ImageView) convertView.findViewById(R.id.itempermissionImageLeft))
				.setImageDrawable(this.mContext.getResources().getDrawable(
						R.drawable.collarplainsmall));
		((TextView) convertView.findViewById(R.id.itempermissionTextViewUp))
				.setText(info.getName().substring(info.getName().lastIndexOf('.') + 1, info.getName().length()).replace("_", " "));
		((TextView) convertView.findViewById(R.id.itempermissionTextViewDown))
				.setText(this.shortDescription);
		this.appsSize=info.getAppsPackageName().size();
		
		// Single digits get a leading space so one- and two-digit counts line up: 7 shows as " 7",
		// 12 as "12".
		if(this.appsSize<10)
			((TextView) convertView.findViewById(R.id.itempermissionTextNumber)).setText(" "+this.appsSize);
		else
			((TextView) convertView.findViewById(R.id.itempermissionTextNumber)).setText(""+this.appsSize);
		
		// l1 is also the image for any danger value outside 1 to 5, such as 0 or 6.
		int dangerLevelImage=R.drawable.l1;
		
		if(info.getDanger()==1)
			dangerLevelImage=R.drawable.l1;
		else if(info.getDanger()==2)
			dangerLevelImage=R.drawable.l2;
		else if(info.getDanger()==3)
			dangerLevelImage=R.drawable.l3;
		else if(info.getDanger()==4)
			dangerLevelImage=R.drawable.l4;
		else if(info.getDanger()==5)
			dangerLevelImage=R.drawable.l5;
		
		((ImageView) convertView.findViewById(R.id.itempermissionImageRight))
				.setImageDrawable(this.mContext.getResources().getDrawable(
						dangerLevelImage));

		// Without drawColor the background stays as inflated or as left on a recycled view.
		if (drawColor)
			convertView.setBackgroundColor(this.bkColor);
		return convertView;
	}

}
