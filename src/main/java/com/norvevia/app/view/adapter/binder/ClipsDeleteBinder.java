/*
 * Loads thumbnails for rows of ClipsDeleteAdapter. bind chooses a subclass from the item's type,
 * and startBinding only sets the image, with no date or icons. The image is taken from the shared
 * LruCache keyed by the item's location. Otherwise the subclass's loadBitmap loads it in a
 * BitmapWorkerTask, the result is cached on completion, and it is shown only if the holder still
 * carries the task's position. Unlike the detail binder, bind returns nothing and there is no
 * cancel flag.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDeleteAdapter;

public abstract class ClipsDeleteBinder {
    protected String TAG = ClipsDeleteBinder.class.getSimpleName();
    protected boolean DEBUG = false;

    protected static final int WIDTH  = 160;
    protected static final int HEIGHT = 120;

    protected ClipsInfo mItem              = null;
    private LruCache<String, Bitmap> mBitmapCache = null;
    private ClipsDeleteAdapter.ViewHolder holder = null;
    private int position = 0;

    /**
     * Forces subclasses through the four-argument constructor.
     */
    private ClipsDeleteBinder() {}

    protected ClipsDeleteBinder(LruCache<String, Bitmap> bitmapCache, ClipsDeleteAdapter.ViewHolder holder, ClipsInfo item, int position) {
        this.mBitmapCache = bitmapCache;
        this.holder = holder;
        this.mItem = item;
        this.position = position;
    }

    public static void bind(LruCache<String, Bitmap> bitmapCache, ClipsDeleteAdapter.ViewHolder holder,ClipsInfo item, int position) {
        ClipsDeleteBinder clipsDeleteBinder = null;
        int type = item.getType();
        switch(type) {
            // Only types 2 and 3 are accepted here; every other type throws.
            case 2:
                clipsDeleteBinder = new ClipsDeleteLocalImageBinder(bitmapCache, holder, item, position);
                break;
            case 3:
                clipsDeleteBinder = new ClipsDeleteLocalVideoBinder(bitmapCache, holder, item, position);
                break;
            default:
                throw new RuntimeException("unknown clips type=" + item.getType());
        }
        clipsDeleteBinder.startBinding();
    }

    private void startBinding() {
        bindImage(position, holder, mItem);
    }

    private void bindImage(int position, ClipsDeleteAdapter.ViewHolder holder, ClipsInfo item) {
        // Resetting to the default drawable first keeps a recycled row from showing the previous
        // thumbnail; an empty location keeps the default and loads nothing.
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

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        protected ClipsDeleteAdapter.ViewHolder mHolder = null;
        protected ClipsInfo mClipsInfo = null;
        protected int mPosition = 0;

        public BitmapWorkerTask(int position, ClipsDeleteAdapter.ViewHolder holder, ClipsInfo clips) {
            mHolder = holder;
            mClipsInfo = clips;
            mPosition = position;
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result = loadBitmap();
            return result;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result == null) {
                // A null load is only logged; nothing is cached, so the next bind of this row
                // tries the load again.
                Log.w(TAG, "onPostExecute bitmap result = " + result);
            } else {
                addBitmapToMemoryCache(mClipsInfo.getLocation(), result);
                // The bitmap is shown only when holder.position still equals the position this
                // task started with. Otherwise it just lands in the cache; for example, a task for
                // position 2 against a holder now marked 9 only fills the cache.
                if(mPosition == mHolder.position) {
                    mHolder.image.setImageBitmap(result);
                }
            }
        }
    }

    protected abstract Bitmap loadBitmap();

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (DEBUG) Log.d(TAG, "addBitmapToMemoryCache key=" + key);
        // Keeps the first bitmap cached for a location; a later duplicate load is not stored.
        if (getBitmapFromMemCache(key) == null) {
            if (DEBUG) Log.d(TAG, "addBitmapToMemoryCache >> key=" + key + " put in cache");
            mBitmapCache.put(key, bitmap);
            if (DEBUG) Log.d(TAG, "addBitmapToMemoryCache >> getBitmapFromMemCache(key)=" + getBitmapFromMemCache(key));
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        if (DEBUG) Log.d(TAG, "getBitmapFromMemCache key=" + key);
        Bitmap result = mBitmapCache.get(key);
        if (DEBUG) Log.d(TAG, "getBitmapFromMemCache result=" + result);
        return result;
    }
}
