/*
 * Backs a multi-select list of clips marked for deletion, with a checkbox, a thumbnail and a
 * formatted date per row. The checked state lives on each ClipsInfo rather than in the views.
 * toggleChecked and selectAll change it and refresh the list, while isToggleAll and
 * getCheckedCount read it. deleteAll removes the files of checked clips from storage. Thumbnail
 * work for each row is handed to ClipsDeleteBinder along with the shared bitmap cache.
 */
package com.norvevia.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.binder.ClipsDeleteBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClipsDeleteAdapter extends BaseAdapter {
	/**
	 * Public so ClipsDeleteBinder can take it. position is updated on every bind.
	 */
	public class ViewHolder {
		public CheckBox checkBox;
		public ImageView image;
		public TextView text;
		public int position;
	}
	
	private static String TAG = ClipsDeleteAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	private LayoutInflater mInflater = null;
	private List<ClipsInfo> mItems = new ArrayList<ClipsInfo>();
	private LruCache<String, Bitmap> mBitmapCache = null;
	/**
	 * Static, so one formatter serves every instance, and setTimeZone on any adapter changes the
	 * dates all of them show. The pattern is month first with a 12-hour clock and an AM/PM marker.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());

	public ClipsDeleteAdapter(Context context, LruCache<String, Bitmap> bitmapCache) {
		mInflater = LayoutInflater.from(context);
		mBitmapCache = bitmapCache;
	}
	
	/**
	 * Stores the same ClipsInfo objects, so checking rows changes the caller's objects too. A null
	 * array throws a NullPointerException in the loop.
	 */
	public void setDataList(ClipsInfo[] items) {
		mItems.clear();
		for (ClipsInfo info : items) {
			mItems.add(info);
		}
		notifyDataSetChanged();
	}
	
	public void setTimeZone(TimeZone timeZone) {
		mDateFormat.setTimeZone(timeZone);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v =newView(position);
		}
	  	bindView(position, v);
		return v;
	}

	private View newView(int position) {
		View v = mInflater.inflate(R.layout.list_clips_delete_item, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.position = position;
		holder.checkBox = (CheckBox) v.findViewById(R.id.clips_delete_list_item_checkbox);
		// The checkbox only mirrors the clip's state. Changes go through toggleChecked, which
		// updates the data and rebinds.
		holder.checkBox.setClickable(false);
		holder.image = (ImageView) v.findViewById(R.id.clips_delete_list_item_image);
		holder.text = (TextView) v.findViewById(R.id.clips_delete_list_item_date);
		v.setTag(holder);
		
		return v;
	}
	
	private void bindView(int position, View view) {
		ClipsInfo clips = mItems.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.position = position;
		// Formatted in whatever time zone the shared formatter currently holds.
		holder.text.setText(mDateFormat.format(clips.getDateMillis()));
		holder.checkBox.setChecked(clips.getChecked());
		
		// holder.position has already been set to the position passed here.
		ClipsDeleteBinder.bind(mBitmapCache, holder, clips, position);
	}
	
	public void toggleChecked(int position) {
		boolean isChecked = mItems.get(position).getChecked();
		mItems.get(position).setChecked(!isChecked);
		notifyDataSetChanged();
	}
	
	/**
	 * Stops at the first unchecked clip. An empty list returns true because the loop never runs.
	 */
	public boolean isToggleAll() {
		boolean toggleAll = true;
		for (int i = 0; i < mItems.size(); i++) {
			if (!mItems.get(i).getChecked()) {
				toggleAll = false;
				break;
			}
		}

		return toggleAll;
	}
	
	public void selectAll(boolean isChecked) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setChecked(isChecked);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only the files on disk, and mItems is left as it was. The result becomes true once
	 * delete has been called on any existing file, whatever that call returned.
	 */
	public boolean deleteAll() {
		boolean deleted = false;
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getChecked()) {
				File file = new File(mItems.get(i).getLocation());
				if (file != null && file.exists()) {
					file.delete();
					deleted = true;
				}
			}
		}
		return deleted;
	}
	
	public int getCheckedCount() {
		int count = 0;
		for (ClipsInfo info : mItems) {
			count += info.getChecked() ? 1 : 0;
		}
		return count;
	}
}
