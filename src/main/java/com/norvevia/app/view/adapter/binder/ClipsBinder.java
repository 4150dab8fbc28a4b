/*
 * Fills one clip row of ClipsDetailAdapter's ViewHolder. bind picks a subclass from the item's
 * type, then startBinding writes the formatted date, hides every status icon, shows a cached or
 * default thumbnail, and lets the subclass reveal its own icon. When the thumbnail isn't cached, a
 * BitmapWorkerTask calls the subclass's loadBitmap off the main thread. It stores the result in
 * the shared LruCache keyed by the item's location, and sets it on the holder only if the holder
 * still shows the same position.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDetailAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ClipsBinder {

    protected String TAG = ClipsBinder.class.getSimpleName();
    protected boolean DEBUG = false;

    /**
     * Target thumbnail size in pixels that subclasses pass to ThumbnailUtils.
     */
    protected static final int WIDTH  = 160;
    protected static final int HEIGHT = 120;
    /**
     * Set by cancelLoadingBitmap and read only when a task begins its background work.
     */
    private boolean mIsLoadingBitmapCanceled = false;

    protected ClipsInfo mItem              = null;
    private LruCache<String, Bitmap> mBitmapCache = null;
    private ClipsDetailAdapter.ViewHolder holder = null;
    private int position = 0;

    /**
     * Leaves only the four-argument constructor, so every subclass must supply cache, holder, item
     * and position.
     */
    private ClipsBinder() {}

    protected ClipsBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder, ClipsInfo item, int position)
    {
        this.mBitmapCache = bitmapCache;
        this.holder = holder;
        this.mItem = item;
        this.position = position;
    }

    public static ClipsBinder bind(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder,ClipsInfo item, int position,
                                   TimeZone timezone) {
        ClipsBinder clipsBinder = null;

        int type = item.getType();
        switch(type) {
            // Types 0 to 5 each map to one subclass; any other type throws before anything is
            // drawn.
            case 0:
                clipsBinder = new ClipsCloudVideoUploadingBinder(bitmapCache, holder, item, position);
                break;
            case 1:
                clipsBinder = new ClipsCloudVideoBinder(bitmapCache, holder, item, position);
                break;
            case 2:
                clipsBinder = new ClipsLocalImageBinder(bitmapCache, holder, item, position);
                break;
            case 3:
                clipsBinder = new ClipsLocalVideoBinder(bitmapCache, holder, item, position);
                break;
            case 4:
                clipsBinder = new ClipsCloudVideoUploadFailBinder(bitmapCache, holder, item, position);
                break;
            case 5:
                clipsBinder = new ClipsCloudVideoUploadNoVideoBinder(bitmapCache, holder, item, position);
                break;
            default:
                throw new RuntimeException("unknown clips type=" + item.getType());
        }
        clipsBinder.startBinding(timezone);

        return clipsBinder;
    }

    private void startBinding(TimeZone timeZone) {
        // Order matters: bindView hides all icons first, so the one bindIcon reveals is what
        // remains; swapping them would hide the subclass icon.
        bindView(timeZone);

        bindImage(position, holder, mItem);

        bindIcon(holder, mItem);
    }

    private void bindView(TimeZone timeZone) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);

        // Recording the position on the holder lets a finishing task tell whether this row was
        // since rebound to another item.
        holder.position = position;
        // The pattern prints a 12-hour clock, e.g. 14:05 in the given zone shows as 02:05 with the
        // PM marker.
        holder.text.setText(dateFormat.format(mItem.getDateMillis()));
        holder.iconDownload.setVisibility(View.GONE);
        holder.iconPlay.setVisibility(View.GONE);
        holder.iconUpload.setVisibility(View.GONE);
        holder.iconUploadFail.setVisibility(View.GONE);
        holder.iconNoVideo.setVisibility(View.GONE);
        holder.iconLayout.setVisibility(View.VISIBLE);
    }

    protected void bindIcon(ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        // The base version throws, so each subclass must override it to show its icon.
        throw new RuntimeException("bindView >> unknow type = " + item.getType());
    }

    private void bindImage(int position, ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        // The default drawable is set first so a recycled row never shows the previous item's
        // thumbnail while loading; an empty location keeps the default and starts no task.
        holder.image.setImageResource(R.drawable.defaultpv2);
        if(!TextUtils.isEmpty(item.getLocation())) {
            final Bitmap bitmap = getBitmapFromMemCache(item.getLocation());
            if (bitmap == null) {
                new BitmapWorkerTask(position, holder, item).execute();
            } else {
                holder.image.setImageBitmap(bitmap);
            }
        }
    }
    public void cancelLoadingBitmap()
    {
        // Takes effect only for a task that has not reached doInBackground yet; a load already
        // running still finishes and is cached.
        mIsLoadingBitmapCanceled = true;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap>
    {
        protected ClipsDetailAdapter.ViewHolder mHolder = null;
        protected ClipsInfo mClipsInfo = null;
        protected int mPosition = 0;

        public BitmapWorkerTask(int position, ClipsDetailAdapter.ViewHolder holder, ClipsInfo  clips)
        {
            this.mHolder = holder;
            this.mClipsInfo = clips;
            this.mPosition = position;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            if(mIsLoadingBitmapCanceled) return null;
            Bitmap bitmap = loadBitmap();
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result == null) {
                Log.w(TAG, "onPostExecute result bitmap is null.");
                return;
            }
            addBitmapToMemoryCache(mClipsInfo.getLocation(), result);
            // Example: a task started for position 4 whose holder was rebound to position 12
            // caches its bitmap but leaves the image alone.
            if(mPosition == mHolder.position) {
                mHolder.image.setImageBitmap(result);
            }
        }
    }

    protected abstract Bitmap loadBitmap();

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (DEBUG) Log.d(TAG, "addBitmapToMemoryCache key=" + key);
        // Only the first bitmap stored for a location is kept; if two tasks load the same
        // location, the later result is not cached but may still be shown.
        if (getBitmapFromMemCache(key) == null) {
            if (DEBUG) Log.d(TAG, "addBitmapToMemoryCache >> key=" + key + " put in cache");
            mBitmapCache.put(key, bitmap);
            if (DEBUG)
                Log.d(TAG, "addBitmapToMemoryCache >> getBitmapFromMemCache(key)=" + getBitmapFromMemCache(key));
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        if (DEBUG) Log.d(TAG, "getBitmapFromMemCache key=" + key);
        Bitmap result = mBitmapCache.get(key);
        if (DEBUG) Log.d(TAG, "getBitmapFromMemCache result=" + result);
        return result;
    }
}
