/*
 * Holds one notification record: a type code, an optional peer, a token, a message, an appendix, a
 * reason and an id. The peer is either taken from a PeerInfo or wrapped from a peer id string.
 * Each constructor fills a different subset of fields and leaves the rest at their defaults.
 * equals and hashCode use only the id, which is assigned later through setId.
 */
package com.norvevia.c2c.extension.data;

public class NotifyInfo {
    public static final int TYPE_CANCEL = 0;

    /**
     * Final and initialised to -1, so getLineId returns -1 for every instance.
     */
    private final int lineId = -1;
    private PeerInfo mPeerInfo = null;
    private int mType = -1;
    private String mToken = "";
    private String mAppendix = "";
    private int mId = -1;
    private String mMessage = "";
    private int mReason = 0;

    public NotifyInfo(int type, PeerInfo peerInfo, String message, String appendix) {
        mType = type;
        mPeerInfo = peerInfo;
        mMessage = message;
        mAppendix = appendix;
    }

    public NotifyInfo(int type, String peerId, String message, String appendix) {
        mType = type;
        mPeerInfo = new PeerInfo(peerId);
        mMessage = message;
        mAppendix = appendix;
    }

    /**
     * Leaves mPeerInfo null, so getPeerInfo returns null and getPeerId throws NullPointerException
     * on an instance built this way.
     */
    public NotifyInfo(String message, int type, String appendix) {
        mMessage = message;
        mType = type;
        mAppendix = appendix;
    }

    /**
     * Differs from the first constructor only in argument order: a leading String selects this
     * token-based form, and a leading int selects the message-based one.
     */
    public NotifyInfo(String token, PeerInfo peerInfo, int notificationType, String appendix) {
        mToken = token;
        mPeerInfo = peerInfo;
        mType = notificationType;
        mAppendix = appendix;
    }

    public void setReason(int reason) {
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }

    public int getLineId() {
        return lineId;
    }

    public PeerInfo getPeerInfo() {
        return mPeerInfo;
    }

    public String getPeerId() {
        return mPeerInfo.getPeerId();
    }

    public NotifyInfo(String token, String peerId, int notificationType, String appendix) {
        mToken = token;
        mPeerInfo = new PeerInfo(peerId);
        mType = notificationType;
        mAppendix = appendix;
    }

    public int getType() {
        return mType;
    }

    public String getToken() {
        return mToken;
    }

    public String getAppendix() {
        return mAppendix;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotifyInfo)) {
            return false;
        }
        NotifyInfo compareTarget = (NotifyInfo) o;
        // Two notifications are equal when their ids match, so any two instances never given an id
        // compare equal at -1.
        return this.mId == compareTarget.getId();
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        return "{" +
                "type=" + mType +
                ", token='" + mToken + '\'' +
                ", peerInfo='" + mPeerInfo + '\'' +
                ", Message='" + mMessage + '\'' +
                ", Appendix='" + mAppendix + '\'' +
                '}';
    }

}
