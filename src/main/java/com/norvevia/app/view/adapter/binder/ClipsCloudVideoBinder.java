/*
 * Binder for clip type 1: it shows both the play and download icons and builds its thumbnail from
 * image bytes fetched from the item's location. loadBitmap runs in the base class's background
 * task, decodes the fetched bytes and center-crops the result to 160 by 120; a null fetch leaves
 * the result null, which the task logs and skips.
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

public class ClipsCloudVideoBinder extends ClipsBinder {

    public ClipsCloudVideoBinder(LruCache<String, Bitmap> bitmapCache, ClipsDetailAdapter.ViewHolder holder,ClipsInfo item, int position) {
        super(bitmapCache, holder, item, position);
    }

    @Override
    protected void bindIcon(ClipsDetailAdapter.ViewHolder holder, ClipsInfo item) {
        holder.iconPlay.setVisibility(View.VISIBLE);
        holder.iconDownload.setVisibility(View.VISIBLE);
    }

    @Override
    protected  Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(mItem.getLocation())) {
            byte[] imageByte = HttpsUtils.getInstance().get(mItem.getLocation());
            if(imageByte != null) {
                // OPTIONS_RECYCLE_INPUT frees the full-size decoded bitmap once the cropped copy
                // exists; undecodable bytes give null from decodeByteArray, which extractThumbnail
                // passes through.
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length), WIDTH, HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        return bitmap;}
}
