package com.norvevia.c2c;

/** Stand-in for the camera connection SDK's call info of an older-style event: peer and custom text. */
public class C2CCallInfo {
    private final String mPeerId;
    private final String mCustomInfo;

    public C2CCallInfo(String peerId, String customInfo) {
        mPeerId = peerId;
        mCustomInfo = customInfo;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getCustomInfo() {
        return mCustomInfo;
    }

    @Override
    public String toString() {
        return "peerId=" + mPeerId + " customInfo=" + mCustomInfo;
    }
}
