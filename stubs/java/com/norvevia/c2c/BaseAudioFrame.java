package com.norvevia.c2c;

import java.util.Arrays;

/**
 * Stand-in for the camera connection SDK's audio frame: one frame received on a call (payload
 * code; nothing reads its line id, so it isn't kept) or one microphone frame to send (payload type,
 * which may be null).
 */
public class BaseAudioFrame {
    private final byte[] mData;
    private final int mLength;
    private final PayloadType mPayloadType;
    private final int mPayloadTypeCode;
    private final int mTimestamp;
    private final int mFrameId;

    public BaseAudioFrame(int lineId, byte[] buf, int size, int payloadType, int timestamp, int frameId) {
        mData = Arrays.copyOf(buf, size);
        mLength = size;
        mPayloadType = PayloadType.fromCode(payloadType);
        mPayloadTypeCode = payloadType;
        mTimestamp = timestamp;
        mFrameId = frameId;
    }

    public BaseAudioFrame(byte[] data, int length, PayloadType type, int timestamp, int sequence) {
        mData = data;
        mLength = length;
        mPayloadType = type;
        mPayloadTypeCode = type == null ? -1 : type.getCode();
        mTimestamp = timestamp;
        mFrameId = sequence;
    }

    public byte[] getData() {
        return mData;
    }

    public int getLength() {
        return mLength;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getFrameId() {
        return mFrameId;
    }

    public int getPayloadTypeCode() {
        return mPayloadTypeCode;
    }

    public PayloadType getPayloadType() {
        return mPayloadType;
    }
}
