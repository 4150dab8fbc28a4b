package com.norvevia.c2c;

/**
 * Stand-in for the camera connection SDK's audio payload types: 16-bit little-endian mono PCM at
 * 8000, 11025 and 16000 Hz, with their payload codes.
 */
public enum PayloadType {
    PCM_8K(4), PCM_11K(6), PCM_16K(7);

    private final int mCode;

    PayloadType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /** The type of a payload code, or null when it is none of these. */
    static PayloadType fromCode(int code) {
        for (PayloadType type : values()) {
            if (type.mCode == code) return type;
        }
        return null;
    }
}
