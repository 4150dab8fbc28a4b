/*
 * Carries one command exchanged with a peer: a message text, optional acknowledgement data to send
 * back, and a numeric type that getTypeName and toString turn into a label.
 */
package com.norvevia.c2c.extension.data;

public class ProtocolCommand {

    private String mMessage = null;
    private String mAckData = null;
    /**
     * Holds the type code that setType writes and getType returns; values 20, 21 and 22 match the
     * command codes in ProtocolMessage.getMessageName.
     */
    private int mReason = 0;

    public interface Type {
        int NONE = 0;
        int MESSAGE = 20;
        int ERROR = 21;
        int ACK = 22;
    }

    public ProtocolCommand() {

    }

    public ProtocolCommand(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getAckData() {
        return mAckData;
    }

    public boolean hasAckData() {
        // Only null counts as absent, so an empty string still counts as ack data.
        return null != mAckData;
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
        switch (mReason) {
            case Type.NONE:
                return "NONE";
            case Type.MESSAGE:
                return "MESSAGE";
            case Type.ERROR:
                return "ERROR";
            case Type.ACK:
                return "ACK";
        }
        return "unknown reason = " + mReason;
    }

    @Override
    public String toString() {
        return "message=" + mMessage
                + "\n(need to send) ackData=" + mAckData
                + "\nreason=" + getTypeName();
    }
}
