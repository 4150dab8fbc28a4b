/*
 * Pairs a tag and a message with an optional ack string and a type code, and names that code for
 * logs. hasAckData reports whether an ack string is set. toString shows every part, giving the
 * type by name.
 */
package com.norvevia.c2c.extension.data;

public class StreamCommand {

    /**
     * Type codes: 0, then 0x80 to 0x83, which are 128 to 131.
     */
    public interface Type {
        int NONE = 0;
        int MESSAGE = 0x80;
        int ACK = 0x81;
        int ERROR = 0x82;
        int TIMEOUT = 0x83;
    }

    private String mTag = null;
    private String mMessage = null;
    private String mAckData = null;
    /**
     * Written by setType and read by getType. It defaults to 0, which getTypeName reports as
     * "NONE".
     */
    private int mReason = 0;

    public StreamCommand(String tag, String message) {
        mTag = tag;
        mMessage = message;
    }

    public String getTag() {
        return mTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getAckData() {
        return mAckData;
    }

    /**
     * Only null counts as absent; an empty ack string still returns true.
     */
    public boolean hasAckData() {
        return (mAckData != null);
    }

    public void setAckData(String ackData) {
        mAckData = ackData;
    }

    public void setType(int reason) {
        mReason = reason;
    }

    public int getType() {
        return mReason;
    }

    public String getTypeName() {

        String type;
        switch (mReason) {
            case Type.NONE:
                type = "NONE";
                break;

            case Type.MESSAGE:
                type = "MESSAGE";
                break;

            case Type.ACK:
                type = "ACK";
                break;

            case Type.ERROR:
                type = "ERROR";
                break;

            case Type.TIMEOUT:
                type = "TIMEOUT";
                break;

            default:
                // Unknown codes keep their number, so 5 prints as "unknown reason = 5".
                type = "unknown reason = " + mReason;
                break;
        }

        return type;
    }

    public String toString() {

        String msg = "tag=" + mTag +
                "\nmessage=" + mMessage +
                "\n(need to send) ackData=" + mAckData +
                "\nreason=" + getTypeName();

        return msg;
    }
}
