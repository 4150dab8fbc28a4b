package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

/**
 * A device-info request and ack pair plus the fields parsed from the ack. It is Parcelable so the
 * peer, sequence and query state travel with it.
 */
public class DeviceInfo extends BaseC2CCommand implements Parcelable {

    public static final String TAG = DeviceInfo.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String REQUEST_TAG = "DEV_INFO";
    private static final String ACK_TAG = "DEV_INFO_ACK";

    private String mPeerId;
    private String mSimplePeerId;

    private String mVendor;
    private String mDeviceModel;
    private String mFirmwareVersion;
    private String mLibNTILVersion;
    private String mCapability;
    private int mDeviceType;

    private boolean mHasQuery = false;

    private int mChannel;
    private int mSequence;

    public DeviceInfo() {
        mVendor = "";
        mDeviceModel = "";
        mFirmwareVersion = "";
        mLibNTILVersion = "";
        mCapability = "";
        // -1 matches none of the DeviceType constants, so it marks a type no ack has reported yet.
        // This constructor leaves the peer id null.
        mDeviceType = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both.
     */
    protected DeviceInfo(Parcel in) {
        mPeerId = in.readString();
        mSimplePeerId = in.readString();
        mVendor = in.readString();
        mDeviceModel = in.readString();
        mFirmwareVersion = in.readString();
        mLibNTILVersion = in.readString();
        mCapability = in.readString();
        mDeviceType = in.readInt();
        mChannel = in.readInt();
        mSequence = in.readInt();
        mHasQuery = in.readByte() != 0;
    }

    public DeviceInfo(String peerId) {
        mPeerId = peerId;
        mVendor = "";
        mDeviceModel = "";
        mFirmwareVersion = "";
        mLibNTILVersion = "";
        mCapability = "";
        mDeviceType = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPeerId);
        dest.writeString(mSimplePeerId);
        dest.writeString(mVendor);
        dest.writeString(mDeviceModel);
        dest.writeString(mFirmwareVersion);
        dest.writeString(mLibNTILVersion);
        dest.writeString(mCapability);
        dest.writeInt(mDeviceType);
        dest.writeInt(mChannel);
        dest.writeInt(mSequence);
        dest.writeByte((byte) (mHasQuery ? 1 : 0));
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Only callers set this flag. Parsing an ack leaves it unchanged, and it survives parceling.
     */
    public void setHasQueryDone(boolean hasQuery) {
        mHasQuery = hasQuery;
    }

    public boolean hasQuery() {
        return mHasQuery;
    }

    /**
     * Set peer Id to DeviceInfo
     * @param value peer Id
     */
    public void setPeerId(String value) {
        mPeerId = value;
    }

    /**
     * Get peer id from DeviceInfo.
     * @return peer id
     */
    public String getPeerId() {
        return mPeerId;
    }

    /**
     * Set simple peer id into DeviceInfo
     * @param value simple peer id
     */
    public void setSimplePeerId(String value) {
        mSimplePeerId = value;
    }

    /**
     * Get simple peer id from DeviceInfo.
     * @return simple peer id
     */
    public String getSimplePeerId() {
        return mSimplePeerId;
    }

    /**
     * Gets device info sequence
     * @return sequence
     */
    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /**
     * Builds the device info request c2c command string
     * @param channel unique channel
     * @return command string
     */
    public String getRequestDeviceInfoCommandMessage(int channel) {
        // A negative channel returns null and keeps the previous sequence and channel.
        String cmd = null;
        if (channel >= 0) {
            // Sequence
            mSequence = Integer.valueOf(getRandomSequence(5, true));
            // Unique channel
            mChannel = channel;
            // e.g. sequence 12345 on channel 3 gives "DEV_INFO=12345;3;".
            cmd = REQUEST_TAG + "=" + mSequence + ";" + mChannel + ";";
            if (mDEBUG)
                Log.w(TAG, "Request cmd = " + cmd);
        }
        return cmd;
    }

    /**
     * Parse device info from c2c command string
     * @param cmd: command string
     */
    public void parseDeviceInfoCommandMessage(String cmd) {
        if (!checkCommandAck(cmd)) {
            if (mDEBUG)
                Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        int ACK_TAG_SIZE = ACK_TAG.length();
        // regionMatches returns false when cmd is shorter than the tag, so a truncated ack is
        // rejected here.
        if (!ACK_TAG.regionMatches(0, cmd, 0, ACK_TAG_SIZE)) {
            if (mDEBUG)
                Log.w(TAG, "Parse cmd fail.");
            return;
        }

        // The payload is the text between the first and second '='. split(";") drops trailing
        // empty fields, so an ack ending in blank values yields fewer than eight items.
        String[] cmd_splits = cmd.split("=");
        String params = cmd_splits[1];
        String[] item_splits = params.split(";");
        if (mDEBUG)
            Log.d(TAG, "parseDeviceInfoCommandMessage >> paramsCount=" + item_splits.length);
        // 1) Sequence 2) Channel 3) Vendor 4) DeviceModel 5) FirmwareVersion 6) LibNTILVersion
        // 7) Capability 8) DeviceType
        if(item_splits.length < 2) {
            if (mDEBUG)
                Log.w(TAG, "device info size error.");
            return;
        }
        // A non-numeric sequence throws NumberFormatException to the caller.
        int sequence = Integer.valueOf(item_splits[0]);
        // An ack for an older or foreign request is ignored, and every field keeps its previous
        // value.
        if (sequence != mSequence) {
            if (mDEBUG)
                Log.w(TAG, "device info sequence error.");
            return;
        }
        // Zero-based positions: 0 sequence, 1 channel (not read), 2 vendor through 7 device type.
        mVendor = getItemString(2, item_splits);
        mDeviceModel = getItemString(3, item_splits);
        mFirmwareVersion = getItemString(4, item_splits);
        mLibNTILVersion = getItemString(5, item_splits);
        mCapability = getItemString(6, item_splits);
        mDeviceType = getItemValue(7, item_splits);
    }

    /**
     * Device info value. Vendor;DeviceModel;FirmwareVersion;LibNTILVersion;Capability;DeviceType
     * @return device info value string with semicolon separator
     */
    public String getDeviceInfoValue() {
        // Same order as the ack payload without sequence and channel, e.g. "V;M;1.0;2.0;0x22;1;".
        return mVendor + ";" + mDeviceModel + ";" +
                mFirmwareVersion + ";" + mLibNTILVersion + ";" +
                mCapability + ";" + mDeviceType + ";";
    }
    /**
     * Gets device model from DeviceInfo.
     * @return devivce model
     */
    public String getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Gets devcie firmware version from DeviceInfo.
     * @return devcie firmware version
     */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * Gets firmware vendor from DeviceInfo.
     * @return firmware vendor
     */
    public String getFirmwareVendor() {
        return mVendor;
    }

    /**
     * Gets third party lib (NTIL) version from DeviceInfo.
     * @return NTIL version
     */
    public String getLibNTILVersion() {
        return mLibNTILVersion;
    }

    /**
     * Gets c2c support capability bits from DeviceInfo.
     * @return c2c support capability bits
     */
    public String getCapability() {
        return mCapability;
    }

    /**
     * Get device type from DeviceInfo.
     * @return device type
     * @see DeviceType
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * Gets the supported features parsed from the capability bits.
     * @return device support, or null if no capability is known
     */
    public DeviceSupport getDeviceSupport() {
        DeviceSupport support = null;
        // With no capability there is no DeviceSupport, so toString prints "device_support=null".
        if(!TextUtils.isEmpty(mCapability))
            support = new DeviceSupport(mCapability);
        return support;
    }

    @Override
    public String toString() {
        String cmdToString;
        String vendor ="vendor=" + mVendor + "\n";
        String deviceModel ="device_model=" + mDeviceModel + "\n";
        String firmwareVersion ="firmware_version=" + mFirmwareVersion + "\n";
        String libNTIL ="libntil_version=" + mLibNTILVersion + "\n";
        String capability ="capability=" + mCapability + "\n";
        String deviceSupport = "device_support=" + String.valueOf(getDeviceSupport()) + "\n";
        String deviceType = "device_type=" + mDeviceType;
        cmdToString = vendor + deviceModel + firmwareVersion + libNTIL + capability + deviceSupport + deviceType;
        return cmdToString;
    }

    public interface DeviceType {
        int UN_DEFINE = 0;
        int GENERAL_TYPE = 1;
        int BATTERY_TYPE = 2;
    }
}
