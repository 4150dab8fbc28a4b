/*
 * Binder for clip type 0: it reveals only the upload-in-progress icon after the base class clears
 * the others. The background task fetches the item's location as bytes, decodes them and crops the
 * bitmap to 160 by 120. A null fetch or undecodable data gives a null bitmap, which is logged and
 * not cached.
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

public class ClipsCloudVideoUploadingBinder extends ClipsBinder {

    public ClipsCloudVideoUploadingBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder, ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        holder.iconUpload.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(mItem.getLocation())) {
            byte[] imageByte = HttpsUtils.getInstance().get(mItem.getLocation());
            if(imageByte != null) {
                // The recycle option frees the decoded source once the 160 by 120 crop is made, so
                // only the small copy reaches the cache.
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        return bitmap;
    }
}
