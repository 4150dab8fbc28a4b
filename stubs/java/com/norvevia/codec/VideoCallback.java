package com.norvevia.codec;

/**
 * Stand-in for the video decoder library's callback (the library is native and can't be had).
 * Receives each decoded picture: {@code len} bytes of ARGB_8888 pixels in the bitmap's native
 * byte order (as {@code Bitmap.copyPixelsFromBuffer} reads them), {@code width} x {@code height}.
 */
public interface VideoCallback {
    void onVideoDecoded(byte[] buf, int len, int width, int height, int requestInitial);
}
