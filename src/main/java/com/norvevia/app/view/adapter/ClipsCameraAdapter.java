/*
 * Fills a list of cameras for the clips screen with rows holding a name, a status-based opacity,
 * an enter button and a thumbnail. The enter button reports the row position to the listener
 * rather than the camera. Thumbnails follow a fixed path: the first drawn row records the image
 * view size and refreshes the list. Rows then look up the thumbnail file in a shared LruCache by
 * absolute path, and on a miss decode it on an AsyncTask. The result is cached and applied only if
 * the row still shows the same position.
 */
package com.norvevia.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipsCameraAdapter extends BaseAdapter {
	private static final String TAG = ClipsCameraAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Tag of each row. position lets a background load detect that the row was recycled for
	 * another item.
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView text;
		private ImageButton enter;
		private int position;
	}
	
	public interface Listener {
		public void onEnterDetail(int position);
	}
	
	/**
	 * Replaced as a whole by updateListData, which copies the given list's elements.
	 */
	private List<CameraInfo> mItems = new ArrayList<CameraInfo>();
	private LayoutInflater mInflater = null;
	private Listener mListener = null;
	/**
	 * Measured image view size. While either value is 0, rows keep the placeholder image.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private final Context mContext;
	/**
	 * Caller-owned cache keyed by the absolute thumbnail file path.
	 */
	private final LruCache<String, Bitmap> mBitmapCache;

	public ClipsCameraAdapter(Context context, Listener listener, 
			LruCache<String, Bitmap> bitmapCache) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListener = listener;
		mBitmapCache = bitmapCache;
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
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only when nothing can be recycled is a row inflated. Both paths then rebind it for the
		// current position.
		if (v == null) {
			v = newView(position);
		}
		bindView(position, v, mItems.get(position));
		
		return v;
	}
	
	public void updateListData(List<CameraInfo> cameras) {
		mItems.clear();
		mItems.addAll(cameras);
		notifyDataSetChanged();
	}
	
	private View newView(int position) {
		View v = mInflater.inflate(R.layout.list_clips_camera_item, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.clips_camera_list_item_image);
		holder.text = (TextView) v.findViewById(R.id.clips_camera_list_item_text);
		holder.enter = (ImageButton) v.findViewById(R.id.clips_camera_list_item_enter);
		v.setTag(holder);
		
		final ImageView imageView = holder.image;
		final ViewTreeObserver vto = holder.image.getViewTreeObserver();
		// Fires once per new row, before its first draw, and unregisters itself at once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Only the first non-zero-width measurement sticks. The refresh rebinds visible
				// rows so they now request thumbnails at that size.
				if (mImageWidth == 0) {
			        final int imageViewWidth = imageView.getWidth();
			        final int imageViewHeight = imageView.getHeight();
			        mImageWidth = imageViewWidth;
			        mImageHeight = imageViewHeight;
			        notifyDataSetChanged();
				}
				return true;
			}
        });
		
		return v;
	}
	
	private void bindView(final int position, View view, CameraInfo cameraInfo) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.position = position;
		holder.text.setText(cameraInfo.getCameraName());
		
		// status 1 means the camera is online
		if (cameraInfo.getStatus() == 1) {
			view.setAlpha(1.0f);
		} else {
			// Every status other than 1 gets half opacity, not just one particular offline code.
			view.setAlpha(0.5f);
		}

		bindImage(position, holder, cameraInfo);

		holder.enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives the index captured at this bind. The caller must resolve it against the
				// current list, for example through getItem, before the data changes.
				mListener.onEnterDetail(position);
			}
		});
	}
	
	private boolean hasImageDimension() {
		return (mImageHeight > 0 && mImageWidth > 0);
	}
	
	private void bindImage(int position, ViewHolder holder, CameraInfo peerInfo) {
		Bitmap bitmap;
		File file;
		// The placeholder is shown first so a reused row never keeps the former camera's picture.
		holder.image.setImageResource(R.drawable.defaultpv);
		if (hasImageDimension()) {
			String fileName = AppUtils.getCameraThumbnailFileName(peerInfo.getPeerId());
			file = mContext.getFileStreamPath(fileName);
			// If no thumbnail file exists, nothing is loaded and the placeholder remains.
			if (file.exists()) {
				bitmap = getBitmapFromMemCache(file.getAbsolutePath());
				if (null == bitmap) {
					BitmapWorkerTask task = new BitmapWorkerTask(position, holder, file);
					task.execute();					
				}
				else {
					holder.image.setImageBitmap(bitmap);					
				}
			}
		}
	}
	
	/**
	 * Called off the main thread. It decodes near the view size, then centre-crops to the exact
	 * size, and the intermediate bitmap is recycled.
	 */
	private Bitmap loadBitmap(File file) {
		Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, mImageWidth, mImageHeight, 
												 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry wins, so concurrent loads of one file leave the first bitmap cached.
		if (getBitmapFromMemCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
	}
	
	private Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = mBitmapCache.get(key);
		return bitmap;
	}
	
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private ViewHolder mHolder = null;
		private File mFile = null;
		private int mPosition = 0;
		
		public BitmapWorkerTask(int position, ViewHolder holder, File file) {
			mHolder = holder;
			mFile = file;
			mPosition = position;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = loadBitmap(mFile);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (null == result) {
				Log.w(TAG, "onPostExecute result bitmap is null.");
			}
			else {
				addBitmapToMemoryCache(mFile.getAbsolutePath(), result);
				// After caching, the bitmap is drawn only if the holder still has the position
				// this task was started for. For example, if the row was rebound from 2 to 9, the
				// row is left alone.
				if (mPosition == mHolder.position) {
					mHolder.image.setImageBitmap(result);
				}					
			}
		}
	}
}
