package standin;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for one camera on the network, as the camera connection SDK stand-in
 * ({@code com.norvevia.c2c.C2CHandle}) reaches it. It keeps its own settings, firmware and name
 * (first read from a camera of standin-data.json), answers the text commands and stream commands
 * in the formats that the app's parsers read, and makes the media it sends while a
 * call is up: video frames in the {@link StandInMedia} frame format and a 16-bit PCM tone. While its
 * remote playback is on it plays the phone's audio, and says so in a log line tagged StandInCamera.
 * Not thread-safe: the SDK stand-in calls it under its own lock.
 */
public final class StandInCamera {
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 360;
    public static final int AUDIO_RATE = 8000;
    public static final int AUDIO_FRAME_MS = 20;
    private static final int UPGRADE_SECONDS = 180;

    /** The BCAM_SET values in wire order, with their keys in the data file. */
    private static final String[] SETTINGS = {"pir", "flip", "sdRecord", "nightVision", "sdRecordDuration",
            "batteryWarning", "awakeDuration", "batteryLife", "timeZone", "powerLine", "notifyDuration"};
    private static final int FLIP = 1;
    private static final int BATTERY_LIFE = 7;
    /** {lowest, highest, 1 if 0 (off) is allowed besides} per setting; battery life is measured, not set. */
    private static final int[][] RANGES = {{0, 5, 0}, {0, 1, 0}, {0, 1, 0}, {0, 2, 0}, {20, 180, 0}, {0, 99, 0},
            {15, 180, 1}, {0, 100, 0}, {-11, 14, 0}, {1, 2, 0}, {60, 215940, 1}};

    private final String mId;
    private final String mAuthAccount;
    private final String mAuthPassword;
    private final String mVendor;
    private final String mModel;
    private final String mLibVersion;
    private final String mCapability;
    private final int mDeviceType;
    private final int[] mSettings = new int[SETTINGS.length];
    private final int mColour;
    private String mFirmware;
    /** The nickname as it travels, with ';' as 0x06. */
    private String mName;
    private int mFlipMode;
    private boolean mTalking;
    private boolean mHeard;

    public StandInCamera(JSONObject camera) {
        mId = camera.optString("id");
        mAuthAccount = camera.optString("auth_account");
        mAuthPassword = camera.optString("passwordOnCamera", camera.optString("auth_password"));
        mName = camera.optString("name").replace(';', '\u0006');
        mVendor = camera.optString("vendor");
        mModel = camera.optString("model");
        mFirmware = camera.optString("firmware");
        mLibVersion = camera.optString("libVersion");
        mCapability = camera.optString("capability");
        mDeviceType = camera.optInt("deviceType");
        JSONObject settings = camera.optJSONObject("settings");
        for (int i = 0; i < SETTINGS.length; i++) {
            mSettings[i] = settings == null ? -1 : settings.optInt(SETTINGS[i], -1);
        }
        mFlipMode = camera.optInt("flipMode", 1);
        mColour = 0x404040 | (mId.hashCode() & 0xbfbfbf);
    }

    public String getId() {
        return mId;
    }

    public boolean checkAuth(String account, String password) {
        return mAuthAccount.equals(account) && mAuthPassword.equals(password);
    }

    public void callEnded() {
        mTalking = false;
    }

    /** The phone's audio of a call, played while remote playback is on; the first frame of each talk is logged. */
    public boolean play(byte[] pcm, int len) {
        if (!mTalking) return false;
        if (!mHeard) Log.i("StandInCamera", mId + " plays the phone's audio (" + len + " bytes a frame)");
        mHeard = true;
        return true;
    }

    /** The ack to a text command "TAG=seq;channel;...;", or null when the camera doesn't understand it. */
    public String answerCommand(String command) {
        int eq = command == null ? -1 : command.indexOf('=');
        if (eq <= 0) return null;
        String body = command.substring(eq + 1);
        String[] f = body.split(";", -1);
        if (f.length < 3 || !f[0].matches("\\d+")) return null;
        String head = f[0] + ";" + f[1] + ";";
        switch (command.substring(0, eq)) {
            case "BCAM_SET":
                return f.length < 4 ? null : "BCAM_SET_ACK=" + head + cameraParam(f);
            case "DEV_INFO":
                return "DEV_INFO_ACK=" + head + mVendor + ";" + mModel + ";" + mFirmware + ";" + mLibVersion + ";"
                        + mCapability + ";" + mDeviceType + ";";
            case "UPGRADE_FW":
                return f.length < 9 ? null : "UPGRADE_FW_ACK=" + head + upgrade(f);
            case "WIFI_RST":
                return "WIFI_RST_ACK=" + head;
            default:
                return null;
        }
    }

    /** The ack message to a stream command, or null for a tag the camera doesn't know. */
    public String answerStreamCommand(String tag, String message) {
        if ("FLIP_MIRROR".equals(tag)) {
            int mode = number(message);
            if (mode < 0 || mode > 4 || mSettings[FLIP] == -1) return "FLIP_MIRROR_ERROR";
            if (mode > 0) {
                mFlipMode = mode;
                mSettings[FLIP] = mode == 1 ? 0 : 1;
            }
            return "FLIP_MIRROR_MODE_" + mFlipMode;
        }
        if ("REMOTE_PLAYBACK".equals(tag)) {
            // Needs a speaker: capability bit 2.
            if ((Integer.parseInt(mCapability.replace("0x", ""), 16) & 0x04) == 0
                    || !("0".equals(message) || "1".equals(message))) {
                return "REMOTE_PLAYBACK_ERROR";
            }
            mTalking = "1".equals(message);
            mHeard = false;
            return "REMOTE_PLAYBACK_MODE_" + message;
        }
        return null;
    }

    /** Frame n of the video, in the stand-in frame format. */
    public byte[] videoFrame(int n) {
        return StandInMedia.videoFrame(VIDEO_WIDTH, VIDEO_HEIGHT, n, mColour);
    }

    /** Frame n of the sound: 20 ms of a 440 Hz tone, 16-bit little-endian mono PCM at 8000 Hz. */
    public byte[] audioFrame(int n) {
        int samples = AUDIO_RATE * AUDIO_FRAME_MS / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            long t = (long) n * samples + i;
            int value = (int) (4000 * Math.sin(2 * Math.PI * 440 * t / AUDIO_RATE));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    /** f: seq, channel, purpose, the 11 values, [nickname]. Purpose 1 sets what is supported and in range. */
    private String cameraParam(String[] f) {
        if ("1".equals(f[2])) {
            for (int i = 0; i < SETTINGS.length && 3 + i < f.length; i++) {
                int value = number(f[3 + i]);
                if (mSettings[i] != -1 && i != BATTERY_LIFE && inRange(i, value)) {
                    if (i == FLIP && value != mSettings[FLIP]) mFlipMode = value == 0 ? 1 : 2;
                    mSettings[i] = value;
                }
            }
            if (f.length > 15 && !f[14].isEmpty()) mName = f[14];
        }
        StringBuilder ack = new StringBuilder(f[2]).append(';');
        for (int value : mSettings) ack.append(value).append(';');
        if (!mName.isEmpty()) ack.append(mName).append(';');
        return ack.toString();
    }

    private static boolean inRange(int i, int value) {
        return (value >= RANGES[i][0] && value <= RANGES[i][1]) || (value == 0 && RANGES[i][2] == 1);
    }

    /** f: seq, channel, version, the URL (which may hold ';'), vendor, model, md5, size. */
    private String upgrade(String[] f) {
        int n = f.length;
        StringBuilder url = new StringBuilder(f[3]);
        for (int i = 4; i < n - 5; i++) url.append(';').append(f[i]);
        int reason;
        if (!mVendor.equals(f[n - 5]) || !mModel.equals(f[n - 4])) {
            reason = 2;
        } else if (compareVersions(f[2], mFirmware) <= 0) {
            reason = 3;
        } else if (!url.toString().matches("https?://.+")) {
            reason = 4;
        } else if (!f[n - 3].matches("[0-9a-fA-F]{32}") || number(f[n - 2]) <= 0) {
            reason = 6;
        } else {
            mFirmware = f[2];
            return "1;0;" + UPGRADE_SECONDS + ";";
        }
        return "0;" + reason + ";0;";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
