package com.norvevia.c2c;

/** Stand-in for the camera connection SDK's notification packet of an older-style event. */
public class NotificationPacket {
    private final String mMessage;
    private final String mUid;
    private final int mType;

    public NotificationPacket(String message, String uid, int type) {
        mMessage = message;
        mUid = uid;
        mType = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUID() {
        return mUid;
    }

    public int getType() {
        return mType;
    }
}
