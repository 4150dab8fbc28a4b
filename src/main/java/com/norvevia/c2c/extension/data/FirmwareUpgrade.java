/*
 * Builds one of two firmware requests and parses the matching ack. UPGRADE_FW carries the target
 * firmware's details, and UPGRADE_CHECK carries the current version and a reset time.
 * getRequestCommandMessage records the purpose in mPurpose, and that purpose later decides which
 * parser parseCommandMessage uses and which string getFirmwareUpgradeResultValue returns. Before a
 * request is built, both do nothing. The matching setter must fill the fields that each request
 * concatenates, and the sequence stored at request time must equal the ack's first item for the
 * ack to be read. The object can also cross process boundaries as a Parcelable, with writeToParcel
 * and the Parcel constructor keeping the same field order.
 */
package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

public class FirmwareUpgrade extends BaseC2CCommand implements Parcelable {

    public static final String TAG = FirmwareUpgrade.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String UPGRADE_REQUEST_TAG = "UPGRADE_FW";
    private static final String UPGRADE_ACK_TAG = "UPGRADE_FW_ACK";
    private static final String CHECK_REQUEST_TAG = "UPGRADE_CHECK";
    private static final String CHECK_ACK_TAG = "UPGRADE_CHECK_ACK";

    private String mFirmwareVersion;
    private String mDownloadURL;
    private String mVendor;
    private String mDeviceModel;
    private String mMD5;
    private String mFirmwareSize;

    /**
     * Each starts at -1 and changes only when an accepted ack or the check setter supplies a
     * value.
     */
    private int mResult;
    private int mReasonCode;
    private int mExpiresTime;
    private int mResetTime;

    private int mChannel;
    private int mSequence;

    // 0: upgrade task, 1: check upgrade task
    private int mPurpose;

    /**
     * mFirmwareSize is the string "-1", so an upgrade request built without setting it carries -1
     * in that position. mPurpose at -1 makes parsing and result formatting log and return until a
     * request is built.
     */
    public FirmwareUpgrade() {
        mFirmwareVersion = "";
        mDownloadURL = "";
        mVendor = "";
        mDeviceModel = "";
        mMD5 = "";
        mFirmwareSize = "-1";

        mResult = -1;
        mReasonCode = -1;
        mExpiresTime = -1;
        mResetTime = -1;

        mPurpose = -1;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing either order without the other
     * shifts every later field.
     */
    protected FirmwareUpgrade(Parcel in) {
        mFirmwareVersion = in.readString();
        mDownloadURL = in.readString();
        mVendor = in.readString();
        mDeviceModel = in.readString();
        mMD5 = in.readString();
        mFirmwareSize = in.readString();

        mResult = in.readInt();
        mReasonCode = in.readInt();
        mExpiresTime = in.readInt();
        mResetTime = in.readInt();

        mChannel = in.readInt();
        mSequence = in.readInt();

        mPurpose = in.readInt();
    }

    /**
     * Returns firmware upgrade sequence.
     * @return sequence
     */
    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /**
     * Set firmware upgrade param for upgrade request command.
     * @param fw_ver firmware version
     * @param dl_url download URL
     * @param vendor vendor's name
     * @param dev_model device model
     * @param md5 firmware md5
     * @param fw_size firmware size
     */
    public void setFirmwareUpgradeParam(String fw_ver, String dl_url, String vendor, String dev_model, String md5, String fw_size) {
        // Each value is copied verbatim into the UPGRADE_FW request. A value containing ';'
        // therefore adds an item to that request string.
        mFirmwareVersion = fw_ver;
        mDownloadURL = dl_url;
        mVendor = vendor;
        mDeviceModel = dev_model;
        mMD5 = md5;
        mFirmwareSize = fw_size;
    }

    /**
     * Get request firmware upgrade/check firmware upgrade command.
     * @param channel channel
     * @param purpose 0: upgrade task, 1: check upgrade task
     * @return c2c command
     */
    public String getRequestCommandMessage(int channel, int purpose) {
        // A negative channel or purpose returns null and leaves mPurpose unchanged. Any purpose
        // above 1 also returns null after logging, so mPurpose changes only for 0 or 1.
        String cmd = null;
        if (channel >= 0 && purpose >= 0) {
            // Upgrade or Check
            if(purpose == 0) {
                mPurpose = purpose;
                cmd = getRequestFirmwareUpgradeCommandMessage(channel);
            } else if(purpose == 1) {
                mPurpose = purpose;
                cmd = getRequestCheckFirmwareUpgradeCommandMessage(channel);
            } else {
                if (mDEBUG)
                    Log.w(TAG, "Purpose is unknown. Purpose = " + mPurpose);
            }
        }
        return cmd;
    }

    /**
     * Parse firmware upgrade/check firmware upgrade task.
     * @param cmd firmware upgrade result or check upgrade task result
     */
    public void parseCommandMessage(String cmd) {
        // Dispatches on the purpose of the last request built. An ack of the other kind then fails
        // that parser's prefix check.
        if(mPurpose == 0) {
            parseFirmwareUpgradeCommandMessage(cmd);
        } else if(mPurpose == 1) {
            parseCheckFirmwareUpgradeCommandMessage(cmd);
        } else {
            if (mDEBUG)
                Log.w(TAG, "Purpose is unknown. Can't parse message. Purpose = " + mPurpose);
        }
    }

    /**
     * Get the firmware upgrade result value.
     * @return firmware upgrade task result value string with semicolon separator
     */
    public String getFirmwareUpgradeResultValue() {
        // Returns null until a request with purpose 0 or 1 has been built.
        String value = null;
        if(mPurpose == 0) {
            value = getFirmwareUpgradeValue();
        } else if(mPurpose == 1) {
            value = getCheckFirmwareUpgradeValue();
        } else {
            if (mDEBUG)
                Log.w(TAG, "Purpose is unknown. Can't get result. Purpose = " + mPurpose);
        }
        return value;
    }

    /**
     * Its only caller has already rejected negative channels. For channel 2 and size "1024", the
     * result is "UPGRADE_FW=<seq>;2;<fw_ver>;<dl_url>;<vendor>;<dev_model>;<md5>;1024;".
     */
    private String getRequestFirmwareUpgradeCommandMessage(int channel) {
        String cmd = null;
        if (channel >= 0) {
            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;
            cmd = UPGRADE_REQUEST_TAG + "=" + mSequence + ";" + mChannel + ";"
                    + mFirmwareVersion + ";" + mDownloadURL + ";" + mVendor + ";"
                    + mDeviceModel + ";" + mMD5 + ";" + mFirmwareSize + ";";
            if (mDEBUG)
                Log.w(TAG, "Request cmd = " + cmd);
        }
        return cmd;
    }

    /**
     * Follows the same checks as the check-task parser. On any failure it returns silently, so
     * earlier result values survive.
     */
    private void parseFirmwareUpgradeCommandMessage(String cmd) {
        if (!checkCommandAck(cmd)) {
            if (mDEBUG)
                Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        int ACK_UPGRADE_TAG_SIZE = UPGRADE_ACK_TAG.length();
        if (!UPGRADE_ACK_TAG.regionMatches(0, cmd, 0, ACK_UPGRADE_TAG_SIZE)) {
            if (mDEBUG)
                Log.w(TAG, "Parse cmd fail.");
            return;
        }

        // Split without a limit, so params holds only the text between the first and second '='.
        String[] pair_splits = cmd.split("=");
        String params = pair_splits[1];
        String[] item_splits = params.split(";");
        if (mDEBUG)
            Log.d(TAG, "parseFirmwareUpgradeCommandMessage >> paramsCount=" + item_splits.length);
        // 0) Sequence 2) result 3) reason code 4) expires time
        if (item_splits.length < 2) {
            if (mDEBUG)
                Log.w(TAG, "firmware upgrade size error.");
            return;
        }
        // A non-numeric first item throws NumberFormatException. A mismatched sequence means the
        // ack belongs to another request, so it is ignored.
        int sequence = Integer.valueOf(item_splits[0]);
        if (sequence != mSequence) {
            if (mDEBUG)
                Log.w(TAG, "firmware upgrade sequence error.");
            return;
        }
        // Item 1, the channel position in the request layout, is skipped.
        mResult = getItemValue(2, item_splits);
        mReasonCode = getItemValue(3, item_splits);
        mExpiresTime = getItemValue(4, item_splits);
    }

    /**
     * Before any accepted ack, this gives "-1;-1;-1;". With result 0, reason 1 and expiry 60, it
     * gives "0;1;60;".
     */
    private String getFirmwareUpgradeValue() {
        return mResult + ";" + mReasonCode + ";" + mExpiresTime + ";";
    }

    /**
     * Get the result code from the ack.
     * @return result code
     */
    public int getResult() { return mResult; }

    /**
     * Get the reason code from the ack.
     * @return reason code
     */
    public int getReasonCode() { return mReasonCode; }

    /**
     * Get the expired time from UPGRADE_FW_ACK.
     * @return the expired time
     */
    public int getExpiresTime() { return mExpiresTime; }

    /**
     * Set the firmware upgrade param for check upgrade task request command.
     * @param fw_ver firmware version
     * @param vendor vendor's name
     * @param dev_model device model
     * @param reset_time reset time
     */
    public void setCheckFirmwareUpgradeParam(String fw_ver, String vendor, String dev_model, int reset_time) {
        // Leaves the download URL, MD5 and size untouched, because the check request does not send
        // them.
        mFirmwareVersion = fw_ver;
        mVendor = vendor;
        mDeviceModel = dev_model;
        mResetTime = reset_time;
    }

    /**
     * For channel 2 and reset time 30, the result is
     * "UPGRADE_CHECK=<seq>;2;<fw_ver>;<vendor>;<dev_model>;30;".
     */
    private String getRequestCheckFirmwareUpgradeCommandMessage(int channel) {
        String cmd = null;
        if (channel >= 0) {
            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;
            cmd = CHECK_REQUEST_TAG + "=" + mSequence + ";" + mChannel + ";" + mFirmwareVersion + ";"
                    + mVendor + ";" + mDeviceModel + ";" + mResetTime + ";";

            if (mDEBUG)
                Log.w(TAG, "Request cmd = " + cmd);
        }
        return cmd;
    }

    /**
     * Unlike the upgrade parser, this one never touches mExpiresTime, which keeps its earlier
     * value.
     */
    private void parseCheckFirmwareUpgradeCommandMessage(String cmd) {
        if (!checkCommandAck(cmd)) {
            if (mDEBUG)
                Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        int ACK_CHECK_TAG_SIZE = CHECK_ACK_TAG.length();
        if (!CHECK_ACK_TAG.regionMatches(0, cmd, 0, ACK_CHECK_TAG_SIZE)) {
            if (mDEBUG)
                Log.w(TAG, "Parse cmd fail.");
            return;
        }

        String[] pair_splits = cmd.split("=");
        String params = pair_splits[1];
        String[] item_splits = params.split(";");
        if (mDEBUG)
            Log.d(TAG, "parseCheckFirmwareUpgradeCommandMessage >> paramsCount=" + item_splits.length);
        // 0) Sequence 2) result 3) reason code
        if(item_splits.length < 2) {
            if (mDEBUG)
                Log.w(TAG, "check firmware upgrade size error.");
            return;
        }
        int sequence = Integer.valueOf(item_splits[0]);
        if (sequence != mSequence) {
            if (mDEBUG)
                Log.w(TAG, "check firmware upgrade sequence error.");
            return;
        }
        mResult = getItemValue(2, item_splits);
        mReasonCode = getItemValue(3, item_splits);
    }

    /**
     * Before any accepted ack, this gives "-1;-1;".
     */
    private String getCheckFirmwareUpgradeValue() {
        return mResult + ";" + mReasonCode + ";";
    }

    /**
     * Channel, sequence and purpose are left out of this text.
     */
    @Override
    public String toString() {
        String cmdToString;
        String firmwareVersion = "firmware_version=" + mFirmwareVersion;
        String downloadURL = "\ndownload_url=" + mDownloadURL;
        String vendor = "\nvendor=" + mVendor;
        String deviceModel = "\ndevic_model=" + mDeviceModel;
        String MD5 = "\nmd5=" + mMD5;
        String result = "\nresult=" + mResult;
        String reasonCode = "\ncode=" + mReasonCode;
        String expiresTime = "\nexpires=" + mExpiresTime;
        String firmwareSize = "\nfirmware_size=" + mFirmwareSize;
        String resetTime = "\nreset_time=" + mResetTime;

        cmdToString = firmwareVersion + downloadURL + vendor + deviceModel + MD5 +
                result + reasonCode + expiresTime + firmwareSize + resetTime;

        return cmdToString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. mPurpose is written last, so an
     * unparcelled copy can still parse the ack for the request it was built for.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirmwareVersion);
        dest.writeString(mDownloadURL);
        dest.writeString(mVendor);
        dest.writeString(mDeviceModel);
        dest.writeString(mMD5);
        dest.writeString(mFirmwareSize);

        dest.writeInt(mResult);
        dest.writeInt(mReasonCode);
        dest.writeInt(mExpiresTime);
        dest.writeInt(mResetTime);

        dest.writeInt(mChannel);
        dest.writeInt(mSequence);

        dest.writeInt(mPurpose);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel, through the protected
     * constructor.
     */
    public static final Creator<FirmwareUpgrade> CREATOR = new Creator<FirmwareUpgrade>() {
        @Override
        public FirmwareUpgrade createFromParcel(Parcel in) {
            return new FirmwareUpgrade(in);
        }

        @Override
        public FirmwareUpgrade[] newArray(int size) {
            return new FirmwareUpgrade[size];
        }
    };
}
