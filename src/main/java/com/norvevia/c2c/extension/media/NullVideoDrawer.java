/*
 * No-op IVideoDrawer that discards every frame and bitmap, for use where a drawer is required but
 * nothing should be shown.
 */
package com.norvevia.c2c.extension.media;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public class NullVideoDrawer implements IVideoDrawer {

    @Override
    public void draw(@NonNull byte[] buffer, int offset, int length, int imageWidth, int imageHeight) {
    }

    @Override
    public void drawBitmap(Bitmap bitmap) {
    }

    @Override
    public Bitmap getLatestImage() {
        // No frame is ever kept, so there is never a latest image to return.
        return null;
    }

    @Override
    public void release() {
    }

}
