/*
 * Builds a FILE_PLAYBACK request for one file on a channel and parses the matching
 * FILE_PLAYBACK_ACK reply into a result code and option. The request step stores the sequence,
 * path and file name. The parse step accepts a reply only if it echoes all three, so
 * getRequestFilePlaybackCommandMessage must run on the same instance before
 * parseFilePlaybackCommandMessage.
 */
package com.norvevia.c2c.extension.data;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

public class FilePlayback extends BaseC2CCommand {

    public static final String TAG = FilePlayback.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String REQUEST_TAG = "FILE_PLAYBACK";
    private static final String ACK_TAG = "FILE_PLAYBACK_ACK";

    private String mOption;

    private int mChannel;
    private int mSequence;

    /**
     * The -1 defaults mark a request that was never built and a reply that was never accepted.
     */
    private int mOperation = -1;
    private String mPath;
    private String mFileName;
    private int mCode = -1;

    /**
     * Returns sequence
     * @return sequence
     */
    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /**
     * Returns null and changes no field when channel or operation is negative. For channel 3, path
     * "/clips", file "a.mp4", operation 1 and option "x", the result is
     * "FILE_PLAYBACK=<seq>;3;/clips;a.mp4;1;x;". A null argument is written as the text "null".
     */
    public String getRequestFilePlaybackCommandMessage(int channel, String path, String fileName,
                                                       int operation, String option) {
        String cmd = null;
        if (channel >= 0 && operation >= 0) {
            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;
            mOperation = operation;
            mPath = path;
            mFileName = fileName;
            mOption = option;

            cmd = REQUEST_TAG + "=" + mSequence + ";"
                    + mChannel + ";" + mPath + ";"
                    +  mFileName + ";" + mOperation + ";" + mOption + ";";
            if (mDEBUG)
                Log.w(TAG, "Request cmd = " + cmd);
        }
        return cmd;
    }

    /**
     * Each failed check returns silently and keeps the earlier mCode and mOption. A reply is
     * rejected by checkCommandAck, by a wrong prefix, by fewer than four items, by a different
     * sequence, or by a different path or file name.
     */
    public void parseFilePlaybackCommandMessage(String cmd) {
        if (!checkCommandAck(cmd)) {
            if (mDEBUG)
                Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        int ACK_TAG_SIZE = ACK_TAG.length();
        if (!ACK_TAG.regionMatches(0, cmd, 0, ACK_TAG_SIZE)) {
            if (mDEBUG)
                Log.w(TAG, "Parse cmd fail.");
            return;
        }

        // The limit of 2 keeps any '=' inside the path or option as part of params.
        String[] cmd_splits = cmd.split("=", 2);
        String params = cmd_splits[1];
        // String.split drops trailing empty strings, so the final ';' adds no item, and neither
        // does an empty option at the end.
        String[] item_splits = params.split(";");
        if (mDEBUG)
            Log.d(TAG, "parseFilePlaybackCommandMessage >> paramsCount=" + item_splits.length);
        // 0) Sequence 2) Path 3) FileName 4) Code 5) Option
        if(item_splits.length < 4) {
            if (mDEBUG)
                Log.w(TAG, "file playback size error.");
            return;
        }

        // A first item that is not a number throws NumberFormatException out of this method.
        int sequence = Integer.valueOf(item_splits[0]);
        if (sequence != mSequence) {
            if (mDEBUG)
                Log.w(TAG, "file playback sequence error.");
            return;
        }

        String path = String.valueOf(item_splits[2]);
        String fileName = String.valueOf(item_splits[3]);
        // TextUtils.equals treats two nulls as equal, so a request built with a null path matches
        // a reply whose path item is the text "null" only after String.valueOf. Here the item is
        // never null, so a null mPath does not match.
        if (!TextUtils.equals(mPath, path) || !TextUtils.equals(fileName, mFileName)) {
            if (mDEBUG)
                Log.w(TAG, "file playback path of file name error.");
            return;
        }

        // Item 1, the channel position in the request layout, is not read.
        mCode = getItemValue(4, item_splits);
        mOption = getItemString(5, item_splits);

    }

    /**
     * After an accepted reply with code 200, this gives for example "/clips;a.mp4;200;x;".
     */
    public String getFilePlaybackValue() {
        return mPath + ";" + mFileName + ";" + mCode + ";" + mOption + ";";
    }

    /**
     * True only for code 200, so it stays false while mCode is still the -1 default.
     */
    public boolean isPlaybackSuccess() {
        return CodeType.ACCEPT == mCode;
    }

    public int getCode() { return mCode; }

    @Override
    public String toString() {
        String cmdToString;
        String operation ="operation=" + mOperation + "\n";
        String path ="path=" + mPath + "\n";
        String fileName ="file_name=" + mFileName + "\n";
        String code ="code=" + mCode + "\n";
        String option ="option=" + mOption;
        cmdToString = operation + path + fileName + code + option;

        return cmdToString;
    }

    /**
     * Values passed as the operation argument of the request.
     */
    public interface PlayType {
        int STOP = 0;
        int START = 1;
        int PAUSE = 2;
    }

    /**
     * Codes compared against mCode, which is read from item 4 of the reply.
     */
    public interface CodeType {
        int ACCEPT = 200;
        int FORMAT_ERROR = 400;
        int ACCESS_FORBIDDEN = 403;
        int FILE_OR_PATH_NOT_EXIST = 404;
        int NO_SDCARD = 406;
        int NO_CONNECTION = 480;
        int STATUS_ERROR = 481;
    }
}
