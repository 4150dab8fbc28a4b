/*
 * Gives ClipsBinder a 160 by 120 thumbnail for a clip stored as a local image file, decoded from
 * the clip's location, and hides the icon layout because a still image needs no overlay.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;
import android.view.View;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDetailAdapter;
import com.norvevia.utils.BitmapUtils;

public class ClipsLocalImageBinder extends ClipsBinder {
    public ClipsLocalImageBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder viewHolder, ClipsInfo item, int position) {
        super(bitmapCache, viewHolder, item, position);
    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder viewHolder, ClipsInfo item) {
        viewHolder.iconLayout.setVisibility(View.GONE);
    }

    @Override
    protected Bitmap loadBitmap() {
        //  Gets the thumbnail of the given size
        Bitmap bm = BitmapUtils.decodeFile(mItem.getLocation(), 160, 120);
        // extractThumbnail center-crops and scales to exactly 160 by 120; OPTIONS_RECYCLE_INPUT
        // lets the call recycle bm, so bm must not be used afterwards.
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bm, 160, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return ThumbImage;

    }
}
