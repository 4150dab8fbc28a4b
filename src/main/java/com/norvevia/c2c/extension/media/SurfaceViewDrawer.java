/*
 * Renders video frames onto a SurfaceView. draw copies a raw ARGB_8888 pixel buffer into one
 * reused bitmap and hands it to drawBitmap. drawBitmap locks the surface canvas, scales the bitmap
 * into the display rectangle and posts it. The reused bitmap is the shared state: getLatestImage
 * builds a bitmap from it, and release recycles it so the next draw creates a new one.
 */
package com.norvevia.c2c.extension.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class SurfaceViewDrawer implements IVideoDrawer {
    private static final String TAG = SurfaceViewDrawer.class.getSimpleName();

    private final SurfaceView mSurfaceView;
    private final SurfaceHolder mSurfaceHolder;
    private Rect mDisplayRect = null;
    /**
     * Four bytes per pixel, so a 640x480 frame needs 1,228,800 bytes from the buffer.
     */
    private final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Bitmap mDisplayBitmap = null;
    /**
     * Both are -1 until the first frame; each frame's size is compared against them to decide
     * whether the bitmap must be rebuilt.
     */
    private int mDisplayBitmapWidth = -1;
    private int mDisplayBitmapHeight = -1;

    public SurfaceViewDrawer(SurfaceView display, Rect displayRect) {
        mSurfaceView = display;
        mDisplayRect = displayRect;
        mSurfaceHolder = mSurfaceView.getHolder();
        // Requests a translucent pixel format so the surface keeps the alpha channel of the drawn
        // ARGB pixels.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void draw(@NonNull byte[] buffer, int offset, int length, int imageWidth, int imageHeight) {
        // Without a rectangle there is nowhere to scale the frame, so the frame is dropped with a
        // warning instead of drawn.
        if (mDisplayRect == null) {
            Log.w(TAG, "rect is not initialized");
            return;
        }

        if (buffer == null) {
            throw new NullPointerException("bitmap is null.");
        }

        // The bitmap is created lazily and recreated when the frame size changes
        if (mDisplayBitmap == null) {
            mDisplayBitmapWidth = imageWidth;
            mDisplayBitmapHeight = imageHeight;
            mDisplayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, BITMAP_CONFIG);
        } else {
            if (mDisplayBitmapWidth != imageWidth || mDisplayBitmapHeight != imageHeight) {
                // The old bitmap is recycled before it is replaced so its pixel memory is freed at
                // once; e.g. a switch from 1280x720 to 640x360 frames rebuilds it once, then
                // reuses it for every later 640x360 frame.
                mDisplayBitmap.recycle();
                mDisplayBitmapWidth = imageWidth;
                mDisplayBitmapHeight = imageHeight;
                mDisplayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, BITMAP_CONFIG);
            }
        }
        // Bytes from offset for length bytes are copied in pixel order; if that range is smaller
        // than the bitmap needs, copyPixelsFromBuffer throws.
        mDisplayBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer, offset, length));

        drawBitmap(mDisplayBitmap);
    }

    @Override
    public void drawBitmap(Bitmap bitmap) {
        // lockCanvas returns null when the surface is not available, e.g. before it is created or
        // after it is destroyed; the frame is then skipped with a warning.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            // A null source rect draws the whole bitmap, scaled to fill mDisplayRect.
            canvas.drawBitmap(bitmap, null, mDisplayRect, null);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        } else {
            Log.w(TAG, "lock canvas fail");
        }
    }

    @Override
    @Nullable
    public Bitmap getLatestImage() {
        // Null before the first draw and after release.
        return mDisplayBitmap == null ? null : Bitmap.createBitmap(mDisplayBitmap);
    }

    @Override
    public void release() {
        if (mDisplayBitmap != null) {
            mDisplayBitmap.recycle();
            mDisplayBitmap = null;
        }
    }

}
