/*
 * Delete-list binder for local videos: createVideoThumbnail grabs a MINI_KIND frame from the file
 * at the item's location, and extractThumbnail crops it to 160 by 120. A null frame stays null and
 * is logged by the base task.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDeleteAdapter;

public class ClipsDeleteLocalVideoBinder extends ClipsDeleteBinder {

    public ClipsDeleteLocalVideoBinder(LruCache<String, Bitmap> bitmapCache, ClipsDeleteAdapter.ViewHolder holder, ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected Bitmap loadBitmap() {
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(mItem.getLocation(), MediaStore.Images.Thumbnails.MINI_KIND), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
