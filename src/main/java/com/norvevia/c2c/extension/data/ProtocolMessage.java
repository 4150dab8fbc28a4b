/*
 * Represents one event reported by the connection layer as a line id, a message code, a sub-event
 * code and a Bundle of extra parameters. A value of -1 marks any unset number. The event can
 * travel through a Parcel, be packed into one int by getCompositedEventCode and be rebuilt from
 * that int by parseCompositedEvent. getMessageName and getSubEventName turn the codes into
 * readable names for logging, and toString combines them. PeerInfo keeps one of these as its
 * reason and exposes the packed code.
 */
package com.norvevia.c2c.extension.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.norvevia.c2c.C2CHandle;

public class ProtocolMessage implements Parcelable, C2CHandle.Message, C2CHandle.SubEvent {
    /**
     * Sentinel for an unset number; it appears in neither name table, so it prints as unknown.
     */
    private static final int NULL_INT = -1;

    private int lineId = NULL_INT;
    private int message = NULL_INT;
    private int subEvent = NULL_INT;
    /**
     * Starts as an empty Bundle so getParams has something to return for instances built without
     * one.
     */
    private Bundle params = new Bundle();

    public ProtocolMessage() {

    }

    public ProtocolMessage(int lineId, int message, int subEvent, Bundle bundle) {
        this.lineId = lineId;
        this.message = message;
        this.subEvent = subEvent;
        // The given Bundle reference is stored directly, so later changes the caller makes to it
        // show up in this message.
        this.params = bundle;
    }

    protected ProtocolMessage(Parcel in) {
        lineId = in.readInt();
        message = in.readInt();
        subEvent = in.readInt();
        // Reads in the same order writeToParcel writes: line id, message, sub-event, then the
        // Bundle.
        params = in.readBundle(Bundle.class.getClassLoader());
    }

    public static ProtocolMessage parseCompositedEvent(int compositedEvent) {
        // Integer division drops the low three digits, so 14005 / 1000 = 14 for the sub-event and
        // 14005 % 1000 = 5 for the message.
        final int parsedSubEvent = compositedEvent / 1000;
        // Java's remainder keeps the sign of the dividend, so -1001 splits back into message -1
        // and sub-event -1, which matches an unset pair.
        final int parsedMessage = compositedEvent % 1000;
        // The line id is not part of the packed code, so it always comes back as NULL_INT.
        return new ProtocolMessage(NULL_INT, parsedMessage, parsedSubEvent);
    }

    public ProtocolMessage(int lineId, int message, int subEvent) {
        // Each shorter constructor funnels into this one, which supplies a fresh empty Bundle, so
        // only the four-argument form can install a caller's Bundle.
        this(lineId, message, subEvent, new Bundle());
    }

    public ProtocolMessage(int message, int subEvent) {
        this(NULL_INT, message, subEvent);
    }

    /**
     * Leaves the sub-event unset, so new ProtocolMessage(3) packs to -1 * 1000 + 3 = -997.
     */
    public ProtocolMessage(int message) {
        this(message, NULL_INT);
    }

    public int getLineId() {
        return lineId;
    }

    public int getMessage() {
        return message;
    }

    public int getSubEvent() {
        return subEvent;
    }

    /**
     * Returns the live Bundle, so a caller that adds entries changes this message's params.
     */
    @NonNull
    public Bundle getParams() {
        return params;
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    public String getMessageName() {
        switch (message) {
            // Message codes run contiguously from 1 to 53, and each case returns its constant
            // name.
            case 1: {
                return "C2C_REGISTERING";
            }
            case 2: {
                return "C2C_REGISTER_AGAIN";
            }
            case 3: {
                return "C2C_REGISTER_DONE";
            }
            case 4: {
                return "C2C_REGISTER_FAIL";
            }
            case 5: {
                return "C2C_OUTGOING_STATE";
            }
            case 6: {
                return "C2C_OUTGOING_ERROR";
            }
            case 7: {
                return "C2C_INCOMING_STATE";
            }
            case 8: {
                return "C2C_INCOMING_ERROR";
            }
            case 9: {
                return "C2C_REMOTE_RSP";
            }
            case 10: {
                return "C2C_P2P_MODE";
            }
            case 11: {
                return "C2C_RELAY_MODE";
            }
            case 12: {
                return "C2C_RECV_404";
            }
            case 13: {
                return "C2C_RECV_BUSY";
            }
            case 14: {
                return "C2C_NOANSWER";
            }
            case 15: {
                return "C2C_PACKET_LOSS";
            }
            case 16: {
                return "C2C_CALL_TERMINATED";
            }
            case 17: {
                return "C2C_CONNECT_TIMEOUT";
            }
            case 18: {
                return "C2C_LAN_SCAN_TIMEOUT";
            }
            case 19: {
                return "C2C_LAN_SCAN_ERROR";
            }
            // Codes 20, 21 and 22 are the same values that ProtocolCommand.Type uses for MESSAGE,
            // ERROR and ACK.
            case 20: {
                return "C2C_COMMAND_MESSAGE";
            }
            case 21: {
                return "C2C_COMMAND_ERROR";
            }
            case 22: {
                return "C2C_COMMAND_ACK";
            }
            case 23: {
                return "C2C_QOS_LEVEL_DOWN";
            }
            case 24: {
                return "C2C_QOS_LEVEL_UP";
            }
            case 25: {
                return "C2C_LOGOUT_BY_SVR";
            }
            case 26: {
                return "C2C_RELEASE_DONE";
            }
            case 27: {
                return "C2C_RELEASE_FAIL";
            }
            case 28: {
                return "C2C_RECV_ALERT";
            }
            case 29: {
                return "C2C_SETUP_DONE";
            }
            case 30: {
                return "C2C_SETUP_ERROR";
            }
            case 31: {
                return "C2C_RECV_4XX";
            }
            case 32: {
                return "C2C_ARDT_DONE";
            }
            case 33: {
                return "C2C_ARDT_FAIL";
            }
            case 34: {
                return "C2C_RELEASE_REQ";
            }
            case 35: {
                return "C2C_ARDT_REQ";
            }
            case 36: {
                return "C2C_REQ_CANCELED";
            }
            case 37: {
                return "C2C_INFO_MSG";
            }
            case 38: {
                return "C2C_INFO_ACK";
            }
            case 39: {
                return "C2C_BYTE_MESSAGE";
            }
            case 40: {
                return "C2C_BYTE_ERROR";
            }
            case 41: {
                return "C2C_BYTE_ACK";
            }
            case 42: {
                return "C2C_CONNECT_STATE";
            }
            case 43: {
                return "C2C_CONNECT_ERROR";
            }
            case 44: {
                return "C2C_CONNECT_P2P";
            }
            case 45: {
                return "C2C_CONNECT_RELAY";
            }
            case 46: {
                return "C2C_NOTIFY_DONE";
            }
            case 47: {
                return "C2C_NOTIFY_ERROR";
            }
            case 48: {
                return "C2C_SERVICE_READY";
            }
            case 49: {
                return "C2C_COMMAND_PROCESS";
            }
            case 50: {
                return "C2C_BYTE_PROCESS";
            }
            case 51: {
                return "C2C_LOGOUT_DONE";
            }
            case 52: {
                return "C2C_LOGOUT_FAIL";
            }
            case 53: {
                return "C2C_INFO_ERROR";
            }
        }

        // Any other code, including the unset -1, is shown in hex: 60 prints as "unknown
        // message=0x3C" and -1 as "unknown message=0xFFFFFFFF".
        return String.format("unknown message=0x%X", message);
    }

    public String getSubEventName() {
        switch (subEvent) {
            // Sub-event codes run contiguously from 0 to 34.
            case 0:
                return "C2C_SUCCESS";
            case 1:
                return "C2C_ERROR_OCCUR";
            case 2:
                return "C2C_UNAUTHORIZED";
            case 3:
                return "C2C_INVALID_ACCOUNT";
            case 4:
                return "C2C_SRV_DISCONNECT";
            case 5:
                return "C2C_SRV_NO_RESP";
            case 6:
                return "C2C_NEED_AUTH";
            case 7:
                return "C2C_PROCESSING";
            case 8:
                return "C2C_REMOTE_BUSY";
            case 9:
                return "C2C_REMOTE_UNREACHED";
            case 10:
                return "C2C_REMOTE_NO_RESP";
            case 11:
                return "C2C_LOCAL_BUSY";
            case 12:
                return "C2C_MESSAGE_TOO_LARGE";
            case 13:
                return "C2C_FORBIDDEN";
            case 14:
                return "C2C_TIMEOUT";
            case 15:
                return "C2C_RELAY_FAIL";
            case 16:
                return "C2C_RELAY_NO_RESP";
            case 17:
                return "C2C_UNAVAILABLE";
            case 18:
                return "C2C_INVALID_ARGS";
            case 19:
                return "C2C_INVALID_STATE";
            case 20:
                return "C2C_SOCKET_ERROR";
            case 21:
                return "C2C_STARTUP_FAIL";
            case 22:
                return "C2C_GET_INFO_FAIL";
            case 23:
                return "C2C_NOT_ALLOWED";
            case 24:
                return "C2C_BAD_FORMAT";
            case 25:
                return "C2C_OUT_OF_MEMORY";
            case 26:
                return "C2C_INVALID_FRAME";
            case 27:
                return "C2C_BUFFER_OVERFLOW";
            case 28:
                return "C2C_REDIRECT";
            case 29:
                return "C2C_OP_DENIED";
            case 30:
                return "C2C_NO_RESOURCE";
            case 31:
                return "C2C_SVR_FAIL";
            case 32:
                return "C2C_TRYING";
            case 33:
                return "C2C_OP_PENDING";
            case 34:
                return "C2C_PENDING_TIMEOUT";
        }

        // Uses the same hex fallback as the message names, so an unset sub-event prints "unknown
        // subEvent=0xFFFFFFFF".
        return String.format("unknown subEvent=0x%X", subEvent);
    }

    @Override
    public String toString() {
        // Builds a multi-line dump that shows readable names instead of raw codes, with the
        // Bundle's own string form for params.
        final String lineIdStr = "lineId=" + lineId;
        final String messageStr = "\nmessage=" + getMessageName();
        final String subEventStr = "\nsubEvent=" + getSubEventName();
        final String paramsStr = "\nparams=" + params;
        return lineIdStr + messageStr + subEventStr + paramsStr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lineId);
        dest.writeInt(message);
        dest.writeInt(subEvent);
        // The field order here must match the Parcel constructor.
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProtocolMessage> CREATOR = new Creator<ProtocolMessage>() {
        @Override
        public ProtocolMessage createFromParcel(Parcel source) {
            return new ProtocolMessage(source);
        }

        @Override
        public ProtocolMessage[] newArray(int size) {
            return new ProtocolMessage[size];
        }
    };

    // Packs subEvent and message into one code: subEvent * 1000 + message
    public int getCompositedEventCode() {
        // Only codes whose message lies in 0..999 split back cleanly. Sub-event 14 and message 5
        // give 14005, while message 5 with an unset sub-event gives -995, which parses to
        // sub-event 0 and message -995. A sub-event above about 2147483 overflows int.
        return this.subEvent * 1000 + this.message;
    }

}
