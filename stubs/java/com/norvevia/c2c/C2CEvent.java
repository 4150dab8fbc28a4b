package com.norvevia.c2c;

/**
 * Stand-in for the camera connection SDK's older event form (the stand-in itself sends protocol
 * messages only): the line and the parts an event may carry, each null when absent.
 */
public class C2CEvent {
    private final int mLine;
    private final String mResourceInfo;
    private final NotificationPacket mNotificationPacket;
    private final C2CExtraInfo mExtraInfo;
    private final C2CCallInfo mCallInfo;
    private final C2CSubEvent mSubEvent;

    public C2CEvent(int line, String resourceInfo, NotificationPacket notificationPacket, C2CExtraInfo extraInfo,
                    C2CCallInfo callInfo, C2CSubEvent subEvent) {
        mLine = line;
        mResourceInfo = resourceInfo;
        mNotificationPacket = notificationPacket;
        mExtraInfo = extraInfo;
        mCallInfo = callInfo;
        mSubEvent = subEvent;
    }

    public int getLine() {
        return mLine;
    }

    public boolean hasResourceInfo() {
        return mResourceInfo != null;
    }

    public boolean hasNotificationPacket() {
        return mNotificationPacket != null;
    }

    public boolean hasExtraInfo() {
        return mExtraInfo != null;
    }

    public boolean hasCallInfo() {
        return mCallInfo != null;
    }

    public boolean hasSubEvent() {
        return mSubEvent != null;
    }

    public String getResourceInfo() {
        return mResourceInfo;
    }

    public NotificationPacket getNotificationPacket() {
        return mNotificationPacket;
    }

    public C2CExtraInfo getExtraInfo() {
        return mExtraInfo;
    }

    public C2CCallInfo getCallInfo() {
        return mCallInfo;
    }

    public C2CSubEvent getSubEvent() {
        return mSubEvent;
    }
}
