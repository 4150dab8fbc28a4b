package com.norvevia.c2c;

/** Stand-in for the camera connection SDK's extra info of an older-style event: a text. */
public class C2CExtraInfo {
    private final String mText;

    public C2CExtraInfo(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
