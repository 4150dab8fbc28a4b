/*
 * Fills a list with one row per camera, showing its name, a settings button, an opacity that
 * reflects its status and a thumbnail read from app-private storage. getView reuses a recycled row
 * or inflates a new one, then binds it. The first row to be drawn while no size is stored records
 * its image view's size and refreshes the list, because thumbnails are only loaded once that size
 * is known. Thumbnails are looked up in a shared LruCache keyed by file path. A missing thumbnail
 * is decoded on an AsyncTask, cached, and shown only if the row is still bound to the same
 * position.
 */
package com.norvevia.app.view.adapter;

import android.app.Activity;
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

public class CameraListAdapter extends BaseAdapter {
	private final String TAG = CameraListAdapter.class.getSimpleName();
	
	// Debug LogCat
    private final boolean DEBUG = false;
    
    /**
     * Holds one row's child views and is stored as the row's tag. position is the index last
     * bound, so a finished background load can tell whether the row has since been reused.
     */
    private class ViewHolder {
    	private ImageView image;
    	private TextView text;
    	private ImageButton settings;
    	private int position;
    }
    
    public interface Listener {
    	public void onClickSettingIcon(CameraInfo camera);
    }
    
    /**
     * The adapter's own list. updateData replaces its contents, so later edits to the caller's
     * list only show after updateData is called again.
     */
    private List<CameraInfo> mCameras = new ArrayList<CameraInfo>();
    private LayoutInflater mInflater = null;
    private Listener mListener = null;
    /**
     * Image view size in pixels. Both stay 0 until a row is measured, and no thumbnail is loaded
     * while either is 0.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private final Context mContext;
    /**
     * Supplied by the caller and possibly shared. Keys are absolute thumbnail file paths.
     */
    private final LruCache<String, Bitmap> mBitmapCache;
    
	public CameraListAdapter(Activity context, Listener listener, 
			LruCache<String, Bitmap> bitmapCache) {
		mContext = context;
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		mBitmapCache = bitmapCache;
	}
	
	public void updateData(List<CameraInfo> cameraList) {
		mCameras.clear();
		mCameras.addAll(cameraList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCameras.size();
	}

	@Override
	public Object getItem(int position) {
		return mCameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mCameras.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null convertView means there is no row to recycle, so a row and its holder are built.
		// Otherwise the recycled row's holder is rebound.
		if (null == v) {
			v = newView();
		}
		bindView(position, v, mCameras.get(position));
		
		return v;
	}
	
	private View newView() {
		View v = mInflater.inflate(R.layout.list_camera_item, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.list_camera_item_image);
		holder.text = (TextView) v.findViewById(R.id.list_camera_item_name);
		holder.settings = (ImageButton) v.findViewById(R.id.list_camera_item_settings);
		v.setTag(holder);

		final ImageView imageView = holder.image;
		final ViewTreeObserver vto = holder.image.getViewTreeObserver();
		// Runs just before the row is first drawn, when its size is known. It removes itself so it
		// fires once per row, and returning true lets the draw continue.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Only the first measurement is kept, since every row uses the same layout.
				// notifyDataSetChanged rebinds the visible rows so bindImage, which skipped
				// loading until now, fetches their thumbnails.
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
	
	private void bindView(int position, View view, final CameraInfo cameraInfo) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.position = position;
		holder.text.setText(cameraInfo.getCameraName());
		// A fresh listener is set on each bind so a click reports the camera this row now shows,
		// not the one it was created for.
		holder.settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickSettingIcon(cameraInfo);
			}
		});
		// status 1 means the camera is online
		if (cameraInfo.getStatus() == 1) {
			view.setAlpha(1.0f);			
		} else {
			// Any status other than 1 dims the whole row to half opacity.
			view.setAlpha(0.5f);
		}
		
		bindImage(position, holder, mCameras.get(position));
	}
	
	private boolean hasImageDimension() {
		return (mImageHeight > 0 && mImageWidth > 0);
	}
	
	private void bindImage(int position, ViewHolder holder, CameraInfo peerInfo) {
		Bitmap bitmap;
		File file;
		// The placeholder is set first so a recycled row never keeps the previous camera's
		// thumbnail while its own is missing or still loading.
		holder.image.setImageResource(R.drawable.defaultpv);
		if (hasImageDimension()) {
			String fileName = AppUtils.getCameraThumbnailFileName(peerInfo.getPeerId());
			file = mContext.getFileStreamPath(fileName);
			// Without a thumbnail file the placeholder stays.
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
	 * Runs on the background thread. The file is decoded near the target size, then centre-cropped
	 * and scaled to exactly mImageWidth by mImageHeight. OPTIONS_RECYCLE_INPUT frees the
	 * intermediate bitmap.
	 */
	private Bitmap loadBitmap(File file) {
		Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, mImageWidth, mImageHeight, 
												 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a path, so two tasks loading the same file do not
		// replace each other's entry.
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
				// Suppose the task started for position 3 but the row was rebound to position 12
				// during decoding. The bitmap is then only cached and not shown, so it cannot
				// cover camera 12's image.
				if (mPosition == mHolder.position) {
					mHolder.image.setImageBitmap(result);
				}				
			}
		}
	}
}
