/*
 * Delete-list binder for local images: it passes the item's location and the 160 by 120 target to
 * BitmapUtils.decodeFile, then extractThumbnail center-crops that bitmap to exactly 160 by 120 and
 * recycles the intermediate.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDeleteAdapter;
import com.norvevia.utils.BitmapUtils;

public class ClipsDeleteLocalImageBinder extends ClipsDeleteBinder {

    public ClipsDeleteLocalImageBinder(LruCache<String, Bitmap> bitmapCache, ClipsDeleteAdapter.ViewHolder holder, ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected Bitmap loadBitmap() {
        return ThumbnailUtils.extractThumbnail(BitmapUtils.decodeFile(mItem.getLocation(), WIDTH, HEIGHT), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
