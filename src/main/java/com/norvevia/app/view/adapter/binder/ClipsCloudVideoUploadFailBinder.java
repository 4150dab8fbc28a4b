/*
 * Binder for clip type 4: it reveals only the upload-failed icon, after the base class has hidden
 * the rest. Its thumbnail bytes are fetched from the item's location on the background task,
 * decoded, and center-cropped to 160 by 120. If no bytes come back, the result is null, which is
 * logged and left out of the cache.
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

public class ClipsCloudVideoUploadFailBinder extends ClipsBinder {

    public ClipsCloudVideoUploadFailBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder, ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        holder.iconUploadFail.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(mItem.getLocation())) {
            byte[] imageByte = HttpsUtils.getInstance().get(mItem.getLocation());
            if(imageByte != null) {
                // If the bytes don't decode, decodeByteArray gives null and extractThumbnail
                // passes that null through to the task.
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        return bitmap;
    }
}
