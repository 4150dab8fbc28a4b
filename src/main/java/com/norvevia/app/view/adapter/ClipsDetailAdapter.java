/*
 * Shows clip rows with a thumbnail, a date and a toolbar of action icons: download, play, upload,
 * upload failed and no video. getView inflates or reuses a row whose holder keeps its views and
 * the ClipsBinder last returned for it. bindView wires the download icon to the optional listener
 * and passes the rest of the row to ClipsBinder.bind with the adapter's time zone. setDataList
 * replaces the data, and a null array clears it.
 */
package com.norvevia.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.binder.ClipsBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ClipsDetailAdapter extends BaseAdapter {
	private static final String TAG = ClipsDetailAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Public so ClipsBinder can fill it. The binder field travels with the row when the row is
	 * recycled.
	 */
	public class ViewHolder {
		public ImageView image = null;
		public TextView text = null;
		public ImageButton iconDownload = null;
		public ImageButton iconUpload = null;
		public ImageButton iconPlay = null;
		public ImageButton iconUploadFail = null;
		public ImageButton iconNoVideo = null;
		public LinearLayout iconLayout = null;
		public int position = 0;
		private ClipsBinder binder = null;
		
		public void setBinder(ClipsBinder clipsBinder) {
			binder = clipsBinder;
		}
		
		public ClipsBinder getBinder() {
			return binder;
		}
	}
	
	public interface Listener {
		public void onClickDownloadIcon(ClipsInfo clips);
	}	
	
	/**
	 * Passed to ClipsBinder on every bind. Changing it does not redraw rows already on screen.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	private List<ClipsInfo> mItems = new ArrayList<ClipsInfo>();
	private LayoutInflater mInflater = null;
	private LruCache<String, Bitmap> mBitmapCache = null;
	private Listener mListener;

	/**
	 * Without a listener, download clicks are ignored because of the null check in bindView.
	 */
	public ClipsDetailAdapter(Context context, LruCache<String, Bitmap> bitmapCache) {
		mInflater = LayoutInflater.from(context);
		mBitmapCache = bitmapCache;
	}
	
	public ClipsDetailAdapter(Context context, LruCache<String, Bitmap> bitmapCache, Listener listener) {
		mInflater = LayoutInflater.from(context);
		mBitmapCache = bitmapCache;
		mListener = listener;		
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

		// All items report ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			v = newView(position);
		}
		
		bindView(position,v);
		
		return v;
	}

	private void bindView(int position, View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		final ClipsInfo item = mItems.get(position);
		// A new listener is attached each bind so a click downloads the clip now shown, not one
		// from an earlier binding.
		holder.iconDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onClickDownloadIcon(item);
				}
			}
		});
		ClipsBinder binder = holder.getBinder();
		// Whatever ClipsBinder.bind returns is stored back on the holder for this row.
		binder = ClipsBinder.bind(mBitmapCache, holder, item, position, this.timeZone);
		holder.setBinder(binder);
	}

	private View newView(int position) {
		View v = mInflater.inflate(R.layout.list_clips_item, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.clips_list_item_image);
		holder.text = (TextView) v.findViewById(R.id.clips_list_item_date);
		holder.iconDownload = (ImageButton) v.findViewById(R.id.clips_list_item_download);
		holder.iconPlay = (ImageButton) v.findViewById(R.id.clips_list_item_play);
		holder.iconUpload = (ImageButton) v.findViewById(R.id.clips_list_item_upload);
		holder.iconUploadFail = (ImageButton) v.findViewById(R.id.clips_list_item_uploadfail);
		holder.iconNoVideo = (ImageButton) v.findViewById(R.id.clips_list_item_novideo);
		holder.iconLayout = (LinearLayout) v.findViewById(R.id.clips_list_item_toolset);
		v.setTag(holder);
		return v;
	}
	
	public void setDataList(ClipsInfo[] items) {
		// null is treated like an empty list and clears the rows.
		if (items == null) {
			clearDataList();
		} else {
			mItems.clear();
			for (ClipsInfo info : items) {
				mItems.add(info);
			}
			notifyDataSetChanged();
		}
	}
	
	public List<ClipsInfo> getDataList() {
		// A read-only view over mItems, not a copy, so it reflects later setDataList or
		// clearDataList calls.
		return Collections.unmodifiableList(mItems);
	}
	
	public void clearDataList() {
		mItems.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * No refresh is triggered here. The new zone applies when rows are next bound, for example
	 * after setDataList.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	public TimeZone getTimeZone() {
		return this.timeZone;
	}
}
