/*
 * Holds a camera's settings and converts them to and from a ';'-separated text command, and also
 * supports Parcel and clone copies. Most setters clamp or replace out-of-range values and let -1
 * through unchanged. getRequestCameraParamCommandMessage stamps a random sequence, the channel and
 * the purpose into the object before serializing. parseCameraParamCommandMessage accepts an ack
 * only when its sequence and purpose match those stored values, and then overwrites every setting
 * from the reply. The request must therefore be built on the same instance before its reply is
 * parsed.
 */
package com.norvevia.c2c.extension.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.utils.UnhandledException;

public class CameraParam extends BaseC2CCommand implements Parcelable, Cloneable {
    /**
     * Gates only the notify-duration warnings; the other setters log regardless.
     */
    private static final boolean mDEBUG = true;
    /**
     * Prefix of outgoing commands. ACK_TAG is this prefix plus "_ACK", so replies are recognised
     * by matching the whole ACK_TAG.
     */
    private static final String REQUEST_TAG = "BCAM_SET";
    private static final String ACK_TAG = "BCAM_SET_ACK";

    /**
     * NOTIFY_DURATION_DISABLE is the one value below NOTIFY_DURATION_MIN that setNotifyDuration
     * keeps.
     */
    public static final int NOTIFY_DURATION_DISABLE = 0;
    public static final int NOTIFY_DURATION_MIN = 60;
    public static final int NOTIFY_DURATION_MAX = 215940;
    public static final int PIR_SENSITIVITY_OFF = 0;
    public static final int PIR_SENSITIVITY_MIN = 1;
    public static final int PIR_SENSITIVITY_MAX = 5;
    public static final int NIGHT_VISION_OFF = 0;
    public static final int NIGHT_VISION_ALWAYS_ON = 1;
    public static final int NIGHT_VISION_AUTO = 2;
    public static final int SD_REC_DURATION_MIN = 20;
    public static final int SD_REC_DURATION_MAX = 180;
    public static final int BATTERY_WARM_LEVEL_MIN = 0;
    public static final int BATTERY_WARM_LEVEL_MAX = 99;
    public static final int BATTERY_LIFE_MIN = 0;
    public static final int BATTERY_LIFE_MAX = 100;
    public static final int TIMEZONE_MIN = -11;
    public static final int TIMEZONE_TAIPEI = 8;
    public static final int TIMEZONE_MAX = 14;
    public static final int POWERLINE_FREQ_50HZ = 1;
    public static final int POWERLINE_FREQ_60HZ = 2;
    /**
     * Starting value of the ten settings below; notify duration starts at -1 instead.
     */
    public static final int DEFAULT_SETTING = 0;

    private static final String TAG = CameraParam.class.getSimpleName();

    private int mPirSensivity = DEFAULT_SETTING;
    private int mFlipMirrorEnabled = DEFAULT_SETTING;
    private int mSDRecEnabled = DEFAULT_SETTING;
    private int mNightVision = DEFAULT_SETTING;
    private int mSDRecDur = DEFAULT_SETTING;
    private int mBatteryWarmLevel = DEFAULT_SETTING;
    private int mAwakeDur = DEFAULT_SETTING;
    private int mBatteryLife = DEFAULT_SETTING;
    private int mTimeZone = DEFAULT_SETTING;
    private int mPowerLine = DEFAULT_SETTING;
    /**
     * Purpose, channel and sequence stay -1 until a request message is built. Purpose and sequence
     * are then the values an ack must match.
     */
    private int mPurpose = -1;
    private int mChannel = -1;
    private int mSequence = -1;
    private int mNotifyDuration = -1;
    /**
     * An empty name means no nick name field is appended to the command.
     */
    private String mDeviceNickName = "";

    public CameraParam() {
    }

    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    public int getPirSensitivity() {
        return mPirSensivity;
    }

    /**
     * Values above 5 become 5, and values below 1 become 0 (off), except -1, which is kept. For
     * example, 9 gives 5, 0 or -4 give 0 with a warning, and 3 stays 3.
     */
    public void setPirSensitivity(int sensivity) {
        if (sensivity > PIR_SENSITIVITY_MAX) {
            mPirSensivity = PIR_SENSITIVITY_MAX;
            Log.w(TAG, "over maximum PIR sensivity, setting to maximum " + PIR_SENSITIVITY_MAX);
        } else if (sensivity < PIR_SENSITIVITY_MIN && sensivity != -1) {
            mPirSensivity = PIR_SENSITIVITY_OFF;
            Log.w(TAG, "less minimum PIR sensivity, setting to off " + PIR_SENSITIVITY_OFF);
        } else {
            mPirSensivity = sensivity;
        }
    }

    public int isFlipMirrorEnabled() {
        return mFlipMirrorEnabled;
    }

    /**
     * Stored without range checks; the same holds for SD recording enabled and awake duration.
     */
    public void setFlipMirrorEnabled(int enabled) {
        mFlipMirrorEnabled = enabled;
    }

    public int isSDRecordEnabled() {
        return mSDRecEnabled;
    }

    public void setSDRecordEnabled(int enabled) {
        mSDRecEnabled = enabled;
    }

    public int getNightVision() {
        return mNightVision;
    }

    public void setNightVision(int mode) {
        // Any value other than off, always on, auto or -1 falls back to auto; for example, 7 gives
        // 2.
        if (mode != NIGHT_VISION_OFF && mode != NIGHT_VISION_ALWAYS_ON
                && mode != NIGHT_VISION_AUTO && mode != -1) {
            mNightVision = NIGHT_VISION_AUTO;
        } else {
            mNightVision = mode;
        }
    }

    public int getSDRecordDuration() {
        return mSDRecDur;
    }

    public void setSDRecordDuration(int duration) {
        // Clamped to 20..180 unless the value is -1: 300 gives 180, and 5 gives 20.
        if (duration > SD_REC_DURATION_MAX) {
            mSDRecDur = SD_REC_DURATION_MAX;
            Log.w(TAG, "over maximum SD record duration, setting to maximum " + SD_REC_DURATION_MAX);
        } else if (duration < SD_REC_DURATION_MIN && duration != -1) {
            mSDRecDur = SD_REC_DURATION_MIN;
            Log.w(TAG, "less minimum SD record duration, setting to minimum " + SD_REC_DURATION_MIN);
        } else {
            mSDRecDur = duration;
        }
    }

    public int getBatteryWarmLevel() {
        return mBatteryWarmLevel;
    }

    public void setBatteryWarmLevel(int percent) {
        // Clamped to 0..99 unless the value is -1: 150 gives 99, and -5 gives 0.
        if (percent > BATTERY_WARM_LEVEL_MAX) {
            mBatteryWarmLevel = BATTERY_WARM_LEVEL_MAX;
            Log.w(TAG, "over maximum battery warning level, setting to maximum " + BATTERY_WARM_LEVEL_MAX);
        } else if (percent < BATTERY_WARM_LEVEL_MIN && percent != -1) {
            mBatteryWarmLevel = BATTERY_WARM_LEVEL_MIN;
            Log.w(TAG, "less minimum battery warning level, setting to minimum " + BATTERY_WARM_LEVEL_MIN);
        } else {
            mBatteryWarmLevel = percent;
        }
    }

    public int getAwakeDuration() {
        return mAwakeDur;
    }

    public void setAwakeDuration(int duration) {
        mAwakeDur = duration;
    }

    public int getBatteryLife() {
        return mBatteryLife;
    }

    /**
     * Package-private and logged at error level rather than warning. Clamped to 0..100 unless the
     * value is -1; for example, 101 gives 100.
     */
    void setBatteryLife(int percent) {
        if (percent > BATTERY_LIFE_MAX) {
            mBatteryLife = BATTERY_LIFE_MAX;
            Log.e(TAG, "over maximum battery life, setting to maximum " + BATTERY_LIFE_MAX);
        } else if (percent < BATTERY_LIFE_MIN && percent != -1) {
            mBatteryLife = BATTERY_LIFE_MIN;
            Log.e(TAG, "over minimum battery life, setting to minimum " + BATTERY_LIFE_MIN);
        } else {
            mBatteryLife = percent;
        }
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(int timezone) {
        // Out-of-range offsets are reset to TIMEZONE_TAIPEI, not clamped: 15 and -12 both give 8,
        // while -11, 14 and -1 are kept.
        if (timezone > TIMEZONE_MAX) {
            mTimeZone = TIMEZONE_TAIPEI;
            Log.w(TAG, "over maximum time zone, setting to default " + TIMEZONE_TAIPEI);
        } else if (timezone < TIMEZONE_MIN && timezone != -1) {
            mTimeZone = TIMEZONE_TAIPEI;
            Log.w(TAG, "less minimum time zone, setting to default " + TIMEZONE_TAIPEI);
        } else {
            mTimeZone = timezone;
        }
    }

    public int getPowerLine() {
        return mPowerLine;
    }

    public void setPowerLine(int powerline) {
        // Anything other than 50 Hz, 60 Hz or -1 falls back to 60 Hz (2).
        if (powerline != POWERLINE_FREQ_50HZ && powerline != POWERLINE_FREQ_60HZ
                && powerline != -1) {
            mPowerLine = POWERLINE_FREQ_60HZ;
        } else {
            mPowerLine = powerline;
        }
    }

    public int getNotifyDuration() {
        return mNotifyDuration;
    }

    public void setNotifyDuration(int notifyDuration) {
        // Unlike the other setters, this one does not let -1 through. 0 keeps notifications
        // disabled, any other value below 60 (including -1) becomes 60, and anything above 215940
        // becomes 215940.
        if (notifyDuration > NOTIFY_DURATION_MAX) {
            if (mDEBUG)
                Log.w(TAG, "over maximum notify duration, setting to default " + NOTIFY_DURATION_MAX);
            mNotifyDuration = NOTIFY_DURATION_MAX;
        } else if (notifyDuration < NOTIFY_DURATION_MIN) {
            if (notifyDuration == NOTIFY_DURATION_DISABLE) {
                if (mDEBUG) Log.w(TAG, "disable notify");
                mNotifyDuration = notifyDuration;
            } else {
                if (mDEBUG)
                    Log.w(TAG, "less minimum notify duration, setting to default " + NOTIFY_DURATION_MIN);
                mNotifyDuration = NOTIFY_DURATION_MIN;
            }
        } else {
            mNotifyDuration = notifyDuration;
        }
    }

    public String getDeviceNickName() {
        return mDeviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        // Null or empty input leaves the previous name in place rather than clearing it.
        if (TextUtils.isEmpty(deviceNickName)) {
            Log.w(TAG, "device nick name is null, setting default to empty.");
        } else {
            mDeviceNickName = deviceNickName;
        }
    }

    public String getRequestCameraParamCommandMessage(int channel, int purpose) {
        String result = null;
        // Returns null without changing any state when either argument is negative.
        if (channel < 0 || purpose < 0) {
            return result;
        }

        // The sequence, channel and purpose are stored before serializing because
        // parseCameraParamCommandMessage checks the reply against mSequence and mPurpose.
        mSequence = Integer.valueOf(getRandomSequence(5, true));
        mChannel = channel;
        mPurpose = purpose;
        String cameraParam = getCameraParamValue();
        // Layout is tag=sequence;channel;purpose;settings. For example, sequence 12345, channel 0
        // and purpose 1 on a new object give BCAM_SET=12345;0;1;0;0;0;0;0;0;0;0;0;0;-1;
        result = REQUEST_TAG + "=" + mSequence + ";" + mChannel + ";" + mPurpose + ";" + cameraParam;
        Log.w(TAG, "Request cmd = " + result);

        return result;
    }

    /**
     * Eleven numbers in a fixed order, each followed by ';', then the nick name only when it is
     * non-empty. This order must match indices 3 to 14 as read in parseCameraParamCommandMessage.
     */
    public String getCameraParamValue() {
        String result = mPirSensivity
                + ";" + mFlipMirrorEnabled
                + ";" + mSDRecEnabled
                + ";" + mNightVision
                + ";" + mSDRecDur
                + ";" + mBatteryWarmLevel
                + ";" + mAwakeDur
                + ";" + mBatteryLife
                + ";" + mTimeZone
                + ";" + mPowerLine
                + ";" + mNotifyDuration
                + ";";

        if (!TextUtils.isEmpty(mDeviceNickName)) {
            // Semicolons in the name are escaped first so the name stays a single field.
            result = result + parseSpiltCode(mDeviceNickName) + ";";
        }
        return result;
    }

    public void parseCameraParamCommandMessage(String msg) {
        // checkCommandAck comes from BaseC2CCommand; when it fails, the object is left unchanged.
        if (!checkCommandAck(msg)) {
            Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        if (ACK_TAG.regionMatches(0, msg, 0, ACK_TAG.length())) {
            // With limit 2 the split happens only at the first '=', so an '=' inside the nick name
            // stays in the content.
            String[] splits = msg.split("=", 2);
            String content = splits[1];
            // String.split drops trailing empty strings, so the ';' that ends the message adds no
            // extra item.
            String[] item_splits = content.split(";");
            Log.d(TAG, "parseCameraParamCommandMessage >> paramsCount=" + item_splits.length);

            // Sequence, channel and purpose are the minimum; the channel at index 1 is never
            // compared.
            if (item_splits.length < 3) {
                Log.w(TAG, "camera param size error.");
            } else {
                int sequence = Integer.valueOf(item_splits[0]);
                // Rejects replies to any request other than the last one built on this object.
                if (sequence != mSequence) {
                    Log.w(TAG, "camera param sequence error.");
                } else {
                    int purpose = Integer.valueOf(item_splits[2]);
                    if (purpose != mPurpose) {
                        Log.w(TAG, "camera param purpose error.");
                    } else {
                        // Indices 3 to 13 mirror the order in getCameraParamValue. The values are
                        // assigned directly, bypassing the setters' clamping.
                        mPirSensivity       = getItemValue(3, item_splits);
                        mFlipMirrorEnabled  = getItemValue(4, item_splits);
                        mSDRecEnabled       = getItemValue(5, item_splits);
                        mNightVision        = getItemValue(6, item_splits);
                        mSDRecDur           = getItemValue(7, item_splits);
                        mBatteryWarmLevel   = getItemValue(8, item_splits);
                        mAwakeDur           = getItemValue(9, item_splits);
                        mBatteryLife        = getItemValue(10, item_splits);
                        mTimeZone           = getItemValue(11, item_splits);
                        mPowerLine          = getItemValue(12, item_splits);
                        mNotifyDuration     = getItemValue(13, item_splits);
                        // Index 14 holds the escaped nick name when present, and it is unescaped
                        // just below.
                        mDeviceNickName     = getItemString(14, item_splits);

                        if (!TextUtils.isEmpty(mDeviceNickName)) {
                            mDeviceNickName = recoverSpiltCode(mDeviceNickName);
                        }
                    }
                }
            }
        } else {
            Log.w(TAG, "Parse cmd fail.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPirSensivity);
        dest.writeInt(mFlipMirrorEnabled);
        dest.writeInt(mSDRecEnabled);
        dest.writeInt(mNightVision);
        dest.writeInt(mSDRecDur);
        dest.writeInt(mBatteryWarmLevel);
        dest.writeInt(mAwakeDur);
        dest.writeInt(mBatteryLife);
        dest.writeInt(mTimeZone);
        dest.writeInt(mPowerLine);
        dest.writeInt(mPurpose);
        dest.writeInt(mChannel);
        dest.writeInt(mSequence);
        dest.writeInt(mNotifyDuration);
        dest.writeString(mDeviceNickName);
    }

    public static final Creator<CameraParam> CREATOR = new Creator<CameraParam>() {
        @Override
        public CameraParam[] newArray(int size) {
            return new CameraParam[size];
        }

        @Override
        public CameraParam createFromParcel(Parcel in) {
            // Fields are assigned directly, so restored values skip the setters' range checks.
            CameraParam cameraParam = new CameraParam();
            cameraParam.mPirSensivity = in.readInt();
            cameraParam.mFlipMirrorEnabled = in.readInt();
            cameraParam.mSDRecEnabled = in.readInt();
            cameraParam.mNightVision = in.readInt();
            cameraParam.mSDRecDur = in.readInt();
            cameraParam.mBatteryWarmLevel = in.readInt();
            cameraParam.mAwakeDur = in.readInt();
            cameraParam.mBatteryLife = in.readInt();
            cameraParam.mTimeZone = in.readInt();
            cameraParam.mPowerLine = in.readInt();
            cameraParam.mPurpose = in.readInt();
            cameraParam.mChannel = in.readInt();
            cameraParam.mSequence = in.readInt();
            cameraParam.mNotifyDuration = in.readInt();
            cameraParam.mDeviceNickName = in.readString();
            return cameraParam;
        }
    };

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Wraps clone() and rethrows CloneNotSupportedException as UnhandledException, so callers need
     * no try block.
     */
    public CameraParam copy() {
        try {
            return (CameraParam)this.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnhandledException(e);
        }
    }

    // Replaces ';' with 0x06 so the value does not break the ';'-separated command fields
    private String parseSpiltCode(String input) {
        if (input != null && !input.isEmpty()) {
            // getBytes and new String use the default charset. In UTF-8, every byte of a
            // multi-byte character is 0x80 or above, so only real ';' characters match here.
            byte[] values = input.getBytes();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == ';') {
                    values[i] = 0x06;
                }
            }
            input = new String(values);
        }
        return input;
    }

    // Restores the ';' characters replaced by parseSpiltCode
    private String recoverSpiltCode(String input) {
        // Inverse of parseSpiltCode, applied to the nick name read from an ack.
        if (input != null && !input.isEmpty()) {
            byte[] values = input.getBytes();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 0x06) {
                    values[i] = ';';
                }
            }
            input = new String(values);
        }
        return input;
    }
}
