/*
 * Gives ClipsBinder a 160 by 120 thumbnail for a local video clip, built from a frame the platform
 * extracts from the file at the clip's location, and shows the play icon over it.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDetailAdapter;

public class ClipsLocalVideoBinder extends ClipsBinder {

    public ClipsLocalVideoBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder viewHolder, ClipsInfo item, int position) {
        super(bitmapCache, viewHolder, item, position);

    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder viewHolder,ClipsInfo item) {
        viewHolder.iconPlay.setVisibility(View.VISIBLE);
    }


    @Override
    protected Bitmap loadBitmap() {
    //  Gets the thumbnail of the given size
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(mItem.getLocation(), MediaStore.Images.Thumbnails.MINI_KIND);
        // The MINI_KIND frame is center-cropped and scaled to the same 160 by 120 size the image
        // binder uses, and the intermediate frame may be recycled by this call.
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bm, 160, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return ThumbImage;
    }
}
