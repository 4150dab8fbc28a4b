/*
 * Contract for sinks that render raw video frames or ready bitmaps, keep the most recent image and
 * free their resources on release.
 */
package com.norvevia.c2c.extension.media;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IVideoDrawer {
    void draw(@NonNull byte[] buffer, int offset, int length, int imageWidth, int imageHeight);

    void drawBitmap(Bitmap bitmap);

    @Nullable
    Bitmap getLatestImage();

    void release();
}
