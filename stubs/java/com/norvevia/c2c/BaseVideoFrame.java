package com.norvevia.c2c;

import java.util.Arrays;

/**
 * Stand-in for the camera connection SDK's video frame received on a call: payload code (35 H.264,
 * 26 JPEG), frame type (2 IDR, 0 P), timestamp in milliseconds and the time to the next frame,
 * from which the frame rate follows.
 */
public class BaseVideoFrame {
    private final int mLine;
    private final byte[] mData;
    private final int mLength;
    private final int mFrameType;
    private final int mPayloadType;
    private final int mTimestamp;
    private final int mFrameId;
    private final int mTimestampDeviation;

    public BaseVideoFrame(int lineId, byte[] buf, int size, int frameType, int payloadType, int timestamp,
                          int frameId, int timestampDeviation) {
        mLine = lineId;
        mData = Arrays.copyOf(buf, size);
        mLength = size;
        mFrameType = frameType;
        mPayloadType = payloadType;
        mTimestamp = timestamp;
        mFrameId = frameId;
        mTimestampDeviation = timestampDeviation;
    }

    public int getLine() {
        return mLine;
    }

    public byte[] getData() {
        return mData;
    }

    public int getLength() {
        return mLength;
    }

    public int getPayloadTypeCode() {
        return mPayloadType;
    }

    public int getFrameType() {
        return mFrameType;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getFrameId() {
        return mFrameId;
    }

    /** Frames per second from the milliseconds between frames; 0 when unknown. */
    public int getFPS() {
        return mTimestampDeviation > 0 ? Math.round(1000f / mTimestampDeviation) : 0;
    }
}
