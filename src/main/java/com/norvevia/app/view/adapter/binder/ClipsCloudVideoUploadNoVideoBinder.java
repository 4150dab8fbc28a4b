/*
 * Binder for clip type 5: it reveals only the no-video icon once the base class has hidden the
 * others. Its thumbnail is fetched as bytes from the item's location during the background task,
 * decoded, and cropped to 160 by 120. A missing response yields null, which the task logs without
 * caching.
 */
package com.norvevia.app.view.adapter.binder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.adapter.ClipsDetailAdapter;
import com.norvevia.utils.HttpsUtils;

public class ClipsCloudVideoUploadNoVideoBinder extends ClipsBinder {

    public ClipsCloudVideoUploadNoVideoBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder, ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        holder.iconNoVideo.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(mItem.getLocation())) {
            byte[] imageByte = HttpsUtils.getInstance().get(mItem.getLocation());
            if(imageByte != null) {
                // Cropping to WIDTH by HEIGHT keeps cached thumbnails the same size, and the
                // recycle option frees the larger decoded source.
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        return bitmap;
    }
}
