package com.norvevia.ntilmpeg.mp4.extras;

/**
 * Video track parameters handed to {@link MP4Context#setVideoParam(MP4VideoInfo)} and
 * {@link MP4Context#createFile(String, MP4VideoInfo, MP4AudioInfo)}. The writer reads the frame
 * rate to place each frame on the track's timeline.
 */
public class MP4VideoInfo {
    private final int mCodecId;
    private final int mWidth;
    private final int mHeight;
    private final int mFps;

    /**
     * @param codecId video codec of the frames (1 = H.264)
     * @param width   width of the frames in pixels
     * @param height  height of the frames in pixels
     * @param fps     frame rate, frames per second
     */
    public MP4VideoInfo(int codecId, int width, int height, int fps) {
        mCodecId = codecId;
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }

    public int getCodecId() {
        return mCodecId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFps() {
        return mFps;
    }

    /**
     * No bit rate is given here: 0 leaves it to the writer, which takes it from the frames.
     */
    public int getBitRate() {
        return 0;
    }
}
