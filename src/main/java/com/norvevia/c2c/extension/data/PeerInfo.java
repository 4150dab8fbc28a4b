/*
 * Describes one remote peer of a session: its id in name@domain form, its connection, protocol and
 * session numbers, credentials, the last ProtocolMessage reason and a call State. Each instance
 * built through a public constructor takes a process-wide long id from a static counter. equals
 * and hashCode use only that id, so copies made by copy() and instances rebuilt from a Parcel stay
 * equal to their source. The State value drives isIncoming, isOutgoing and isStreaming, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.utils.UnhandledException;

public class PeerInfo implements Parcelable, Cloneable {
    private static final boolean DEBUG = true;
    private static final String TAG = PeerInfo.class.getSimpleName();
    /**
     * Static counter shared by every PeerInfo in the process; each public constructor takes its
     * current value and then increments it, so ids start at 0.
     */
    private static long ID_COUNTER = 0;

    public enum ConnectionMode {NONE, RELAY, P2P}

    /**
     * INCOMING_ANSWERED_STREAMING counts as both incoming and streaming in the checks below, while
     * NONE, TERMINATING and TERMINATED count as neither.
     */
    public enum State {NONE, INCOMING, INCOMING_STREAMING, INCOMING_ANSWERED_STREAMING,
        OUTGOING, OUTGOING_STREAMING, TERMINATING, TERMINATED}

    private String mPeerId = null;
    private int mConnectionId = -1;
    private int mProtocolId = -1;
    private int mSessionCode = -1;
    private String mAuthAccount = null;
    private String mAuthPassword = null;
    /**
     * Starts as a default ProtocolMessage, whose composite code is -1 * 1000 + -1 = -1001, so
     * getReasonCode on a fresh peer returns -1001.
     */
    private ProtocolMessage mReason = new ProtocolMessage();
    private String mMsg = null;
    private State mState = State.NONE;
    private ConnectionMode mConnectionMode = ConnectionMode.NONE;

    private final long mId;

    /**
     * Reads fields in exactly the order writeToParcel writes them, and restores mId from the
     * parcel instead of drawing a new one from ID_COUNTER.
     */
    protected PeerInfo(Parcel in) {
        mId = in.readLong();
        mPeerId = in.readString();
        mConnectionId = in.readInt();
        mProtocolId = in.readInt();
        mSessionCode = in.readInt();
        mAuthAccount = in.readString();
        mAuthPassword = in.readString();
        mReason = in.readParcelable(ProtocolMessage.class.getClassLoader());
        mState = (State) in.readSerializable();
        mConnectionMode = (ConnectionMode) in.readSerializable();
    }

    public PeerInfo(String peerId, String authAccount, String authPassword) {
        mId = ID_COUNTER++;

        mPeerId = peerId;
        mAuthAccount = authAccount;
        mAuthPassword = authPassword;
    }

    public PeerInfo(String peerId) {
        this(peerId, null, null);
    }

    public PeerInfo() {
        this(null, null, null);
    }

    public long getId() {
        return mId;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    /**
     * Rejects a null or empty part with a RuntimeException; otherwise joins the parts, so "user"
     * and "host" become "user@host".
     */
    public void setPeerId(String peerName, String domain) {
        if (TextUtils.isEmpty(peerName) || TextUtils.isEmpty(domain)) {
            throw new RuntimeException("peerName or domain is empty. peerName=" + peerName + " domain=" + domain);
        }
        mPeerId = peerName + "@" + domain;
    }

    @Nullable
    public String getPeerId() {
        return mPeerId;
    }

    @Nullable
    public String getDomain() {
        String domain = null;
        if (null != mPeerId) {
            final int atSymbolIndex = mPeerId.indexOf("@");
            if (-1 != atSymbolIndex) {
                // Takes everything after the first "@", so "user@host" gives "host"; an id without
                // "@" yields null.
                domain = mPeerId.substring(atSymbolIndex + 1, mPeerId.length());
            }
        }
        return domain;
    }

    @NonNull
    public PeerInfo.State getState() {
        return mState;
    }

    public void setState(PeerInfo.State state) {
        Log.i(TAG, "setState >> from " + mState + " to " + state);
        mState = state;
    }

    @Nullable
    public PeerInfo.ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public void setConnectionMode(PeerInfo.ConnectionMode mode) {
        mConnectionMode = mode;
    }

    /**
     * Takes the text between the first and second "=" and cuts it at the first ";", so "code=42;x"
     * gives 42. Null input, a missing "=" or a non-numeric part all end in UnhandledException.
     */
    public void setSessionCode(String sessionCode) {
        try {
            mSessionCode = Integer.valueOf(sessionCode.split("=")[1].split(";")[0]);
        } catch (Throwable e) {
            throw new UnhandledException("invalid sessionCode='" + sessionCode + "'");
        }
    }

    public int getSessionCode() {
        return mSessionCode;
    }

    public void setMessage(String message) {
        mMsg = message;
    }

    @Nullable
    public String getMessage() {
        return mMsg;
    }

    public void setConnectionId(int connectionId) {
        mConnectionId = connectionId;
    }

    public int getConnectionId() {
        return mConnectionId;
    }

    public boolean isIncoming() {
        return mState == State.INCOMING
                || mState == State.INCOMING_STREAMING
                || mState == State.INCOMING_ANSWERED_STREAMING;
    }

    public boolean isOutgoing() {
        return mState == State.OUTGOING || mState == State.OUTGOING_STREAMING;
    }

    public void setProtocolId(int protocolId) {
        mProtocolId = protocolId;
    }

    public int getProtocolId() {
        return mProtocolId;
    }

    public boolean isStreaming() {
        return mState == State.INCOMING_STREAMING
                || mState == State.OUTGOING_STREAMING
                || mState == State.INCOMING_ANSWERED_STREAMING;
    }

    @Nullable
    public String getAuthAccount() {
        return mAuthAccount;
    }

    public void setAuthAccount(String authAccount) {
        mAuthAccount = authAccount;
    }

    @Nullable
    public String getAuthPassword() {
        return mAuthPassword;
    }

    public void setAuthPassword(String authPassword) {
        mAuthPassword = authPassword;
    }

    public void setReason(ProtocolMessage reason) {
        mReason = reason;
    }

    @NonNull
    public ProtocolMessage getReason() {
        return mReason;
    }

    @Nullable
    public String getSimplePeerId() {
        // "$" in the regex only matches at the end of input, so the split effectively happens at
        // "@": "user@host" gives "user", and an id without "@" comes back whole.
        return mPeerId == null ? null : mPeerId.split("$|@")[0];
    }

    public int getReasonCode() {
        return mReason.getCompositedEventCode();
    }

    @Override
    @NonNull
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Id=" + mId);
        builder.append("\nPeerId=" + mPeerId);
        builder.append("\nSimplePeerId=" + getSimplePeerId());
        builder.append("\nConnectionId=" + mConnectionId);
        builder.append("\nSessionCode=" + mSessionCode);
        builder.append("\nConnectionMode=" + mConnectionMode);
        builder.append("\nProtocolId=" + mProtocolId);
        builder.append("\nState=" + mState);
        builder.append("\nauthAcc=" + mAuthAccount);
        builder.append("\nauthPwd=" + mAuthPassword);
        builder.append("\nReasonCode=" + getReasonCode());

        if (null != mReason) {
            builder.append("\nreason=" + mReason.toString());
        } else {
            builder.append("\nreason=null");
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PeerInfo)) {
            return false;
        }
        final PeerInfo target = (PeerInfo) o;
        return target.getId() == mId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
        // consistent with equals comparing ids.
        return (int) (mId ^ (mId >>> 32));
    }

    /**
     * Compares only protocol ids, so unlike equals it can match two distinct peers.
     */
    public boolean equalProtocol(PeerInfo peerInfo) {
        return mProtocolId == peerInfo.getProtocolId();
    }

    public boolean equalConnection(PeerInfo peerInfo) {
        return mConnectionId == peerInfo.getConnectionId();
    }

    public boolean equalConnection(int connectionId) {
        return mConnectionId == connectionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout, and any change must be mirrored in the
        // Parcel constructor.
        dest.writeLong(mId);
        dest.writeString(mPeerId);
        dest.writeInt(mConnectionId);
        dest.writeInt(mProtocolId);
        dest.writeInt(mSessionCode);
        dest.writeString(mAuthAccount);
        dest.writeString(mAuthPassword);
        dest.writeParcelable(mReason, flags);
        dest.writeSerializable(mState);
        dest.writeSerializable(mConnectionMode);
    }

    @Override
    @NonNull
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the same ProtocolMessage reason
        // and keeps the same mId, which makes it equal to the original.
        return super.clone();
    }

    @NonNull
    public PeerInfo copy() {
        try {
            return (PeerInfo) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; wrapping it spares copy()
            // callers a checked exception.
            throw new RuntimeException(e);
        }
    }

    public static final Creator<PeerInfo> CREATOR = new Creator<PeerInfo>() {
        @Override
        public PeerInfo createFromParcel(Parcel in) {
            return new PeerInfo(in);
        }

        @Override
        public PeerInfo[] newArray(int size) {
            return new PeerInfo[size];
        }
    };

    @Nullable
    public static String getMessage(@Nullable PeerInfo peerInfo) {
        // Null-tolerant helper that returns null for a null peer instead of throwing.
        return null == peerInfo ? null : peerInfo.getMessage();
    }
}
