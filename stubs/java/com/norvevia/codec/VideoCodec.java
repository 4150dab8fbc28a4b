package com.norvevia.codec;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import standin.StandInMedia;

/**
 * Stand-in for the native H.264 decoder library. The camera stand-in sends video frames in the
 * stand-in frame format of {@link StandInMedia} (payload type 35); each frame is decoded on its own
 * into a picture of the frame's size filled with the frame's colour, as ARGB_8888 pixels in the
 * platform bitmap's own byte order (which differs between devices and hosts), and handed to the
 * callback before decode returns.
 */
public class VideoCodec {
    private VideoCallback mCallback;

    /** Each call gives a decoder of its own. */
    public static VideoCodec getInstance() {
        return new VideoCodec();
    }

    public void initial() {
    }

    public void setVideoCallback(VideoCallback callback) {
        mCallback = callback;
    }

    /** Returns 0 when a picture was decoded, -1 when buf holds no frame it can read. */
    public int decode(byte[] buf, int len, int codecId, int frameType, int timestamp, int frameId, int fps) {
        int[] frame = StandInMedia.readVideoFrame(buf, len);
        if (frame == null) return -1;
        int width = frame[0], height = frame[1];
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.setPixel(0, 0, 0xff000000 | frame[3]);
        ByteBuffer pixel = ByteBuffer.allocate(4);
        one.copyPixelsToBuffer(pixel);
        one.recycle();
        byte[] pixels = new byte[width * height * 4];
        for (int i = 0; i < pixels.length; i += 4) System.arraycopy(pixel.array(), 0, pixels, i, 4);
        VideoCallback callback = mCallback;
        if (callback != null) callback.onVideoDecoded(pixels, pixels.length, width, height, 0);
        return 0;
    }

    public void release() {
        mCallback = null;
    }
}
