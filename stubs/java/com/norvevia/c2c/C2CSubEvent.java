package com.norvevia.c2c;

/** Stand-in for the camera connection SDK's sub-event of an older-style event: code and text. */
public class C2CSubEvent {
    private final int mCode;
    private final String mInfo;

    public C2CSubEvent(int code, String info) {
        mCode = code;
        mInfo = info;
    }

    public int getCode() {
        return mCode;
    }

    public String getInfo() {
        return mInfo;
    }
}
