/*
 * Lists an SD card directory on a channel, one page at a time. The request records the sequence,
 * channel, path and offset and returns "GET_DIR=sequence;channel;path;offset;". A "GET_DIR_ACK"
 * reply with a matching sequence and path stores the returned offset, completion flag, file count
 * and raw list text, then turns that text into PlaybackFile entries. A "GET_DIR_ERROR" reply with
 * a matching sequence and path stores the offset and an error code instead. isSuccess, the getters
 * and the value strings all read this shared state, so each reply is checked only against the most
 * recent request.
 */
package com.norvevia.c2c.extension.data;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class SDCardRecordInfo extends BaseC2CCommand {

    public static final String TAG = SDCardRecordInfo.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String REQUEST_TAG = "GET_DIR";
    private static final String ACK_TAG = "GET_DIR_ACK";
    private static final String ERROR_ACK_TAG = "GET_DIR_ERROR";

    /**
     * Error codes a GET_DIR_ERROR reply may carry; the class stores the received number without
     * comparing it to these.
     */
    public static final int GETDIR_ERROR_FORMAT_INVALID = 400;
    public static final int GETDIR_ERROR_FORBIDDEN = 403;
    public static final int GETDIR_ERROR_PATH_NOT_EXIST = 404;
    public static final int GETDIR_ERROR_SDCARD_NOT_EXIST = 406;

    /**
     * Split limits. With 7, the ack's seventh field keeps every remaining character, including the
     * semicolons that separate file entries; the error reply stops at 6.
     */
    private static final int mItemLimit = 7;
    private static final int mErrorItemLimit = 6;

    private int mSequence;
    private int mChannel;

    private String mPath;
    private int mOffset = -1;
    private boolean mComplete;
    private int mFileNum = -1;
    private String mFileListData;
    private int mErrorCode = -1;

    private ArrayList<PlaybackFile> mFileList = new ArrayList<>();

    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /*=================Create And Send Command=================*/
    public String getRequestSDCardInfoCommandMessage(int channel, String path, int offset) {
        String cmd = null;

        // Only the channel is checked. Path and offset are sent as given, so a null path becomes
        // the text "null".
        if (channel >= 0) {

            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;
            mPath = path;
            mOffset = offset;

            cmd = REQUEST_TAG +
                    "=" + mSequence +
                    ";" + mChannel +
                    ";" + mPath +
                    ";" + mOffset +
                    ";";

            if (mDEBUG)Log.w(TAG, "Request cmd = "+ cmd);
            else Log.d(TAG, "Request cmd = "+ cmd);
        }
        return cmd;
    }

 /*=================Parsing The AckMessage=================*/

    public void parseSDCardRecordInfoCommandMessage(String cmd) {

        if (!checkCommandAck(cmd)) {
            Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        if (ACK_TAG.regionMatches(0, cmd, 0 , ACK_TAG.length())) {

            // Splitting on the first "=" only keeps any "=" inside the path or list text. Example:
            // "GET_DIR_ACK=77;0;/rec;0;1;2;F|42.mp4;D|sub;" gives items 77, 0, /rec, 0, 1 and 2,
            // then "F|42.mp4;D|sub;".
            String[] tmp_splits = cmd.split("=", 2);
            String[] item_splits = tmp_splits[1].split(";", mItemLimit);

            // Both helpers return true when the reply must be dropped.
            if (checkSpiltsLength(item_splits)) {
                return;
            }

            if(checkSequence(item_splits[0])){
                return;
            }

            String path = item_splits[2];
            // The path must equal the requested one character for character.
            if (!TextUtils.equals(path, mPath)) {
                Log.w(TAG, "sdcard record info path error.");
                return;
            }

            mOffset = getItemValue(3, item_splits);
            // Clearing here lets isSuccess become true again after an earlier error reply.
            mErrorCode = -1;
            // Only a completion field of exactly 1 marks the listing complete.
            mComplete = (getItemValue(4, item_splits) == 1);
            mFileNum = getItemValue(5, item_splits);
            mFileListData = getItemString(6, item_splits);
            parseFileListData();

        } else if (ERROR_ACK_TAG.regionMatches(0, cmd, 0 , ERROR_ACK_TAG.length())) {

            String[] tmp_splits = cmd.split("=", 2);
            String[] item_splits = tmp_splits[1].split(";", mErrorItemLimit);

            if (checkSpiltsLength(item_splits)) {
                return;
            }

            if(checkSequence(item_splits[0])){
                return;
            }

            String path = item_splits[2];
            if (!TextUtils.equals(path, mPath)) {
                Log.w(TAG, "sdcard record info path error.");
                return;
            }

            // This branch leaves mComplete, mFileNum, mFileListData and the file list from any
            // earlier ack untouched.
            mOffset = getItemValue(3, item_splits);
            // mErrorCode stays set until a later successful ack resets it to -1.
            mErrorCode = getItemValue(4, item_splits);

            if (mDEBUG)Log.w(TAG, "get sdcard record info error code = "+ mErrorCode);
            else Log.d(TAG, "get sdcard record info error code = "+ mErrorCode);

        } else {
            Log.w(TAG, "Parse cmd fail.");
        }
    }

    private void parseFileListData() {

        // Cleared first, so each accepted ack replaces the list rather than extending it. A caller
        // holding the list from getFileList sees it change.
        mFileList.clear();

        // Text without any ";" yields no entries at all, so even a single entry needs a trailing
        // semicolon.
        if (!TextUtils.isEmpty(mFileListData) && mFileListData.contains(";")) {

            String[] files_text = mFileListData.split(";");
            for (int index=0; index < files_text.length; index++) {

                // Entries without "|" are skipped. "F|" splits to just "F" because split drops
                // trailing empty strings, so it is skipped at the name check below.
                if (!files_text[index].contains("|")) {
                    continue;
                }

                PlaybackFile playbackFile = new PlaybackFile();
                String[] file_item = files_text[index].split("\\|");

                // Only type "F" marks a file. Any other type, such as "D" in the example, is kept
                // as a non-file entry with no date or extension.
                playbackFile.isFile = TextUtils.equals(file_item[0], "F");

                if (file_item.length > 1) {
                    playbackFile.fileName = file_item[1];
                } else {
                    continue;
                }

                // Each entry records the requested directory path, not a path taken from the
                // reply.
                playbackFile.filePath = mPath;

                if (playbackFile.isFile) {
                    // The name splits on every dot. "42.mp4" gives date 42 and extension "mp4",
                    // while "a.b.mp4" fails the number parse and keeps only "b" as its extension.
                    String[] filter_item = playbackFile.fileName.split("\\.");

                    try {
                        playbackFile.date = Long.valueOf(filter_item[0]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG,"result: get data date name failed.");
                        // A non-numeric name falls back to the current time in seconds.
                        playbackFile.date = System.currentTimeMillis() / 1000;
                    }

                    if (filter_item.length > 1) {
                        playbackFile.fileExtra = filter_item[1];
                    }
                }

                mFileList.add(playbackFile);
            }
        }

    }

    /**
     * Parses with Integer.valueOf, so non-numeric text throws NumberFormatException out of the
     * parse method. Returns true on a mismatch.
     */
    private boolean checkSequence(String item_split){
        int sequence = Integer.valueOf(item_split);
        if (sequence != mSequence) {
            Log.w(TAG, "sdcard record inf sequence error.");
            return true;
        }
        return false;
    }

    private boolean checkSpiltsLength(String[] item_splits){

        Log.d(TAG, "parseSDCardInfoCommandMessage >> paramsCount=" + item_splits.length);

        // sequence, channel and path are required
        if (item_splits.length < 3) {
            Log.w(TAG, "sdcard record inf size error.");
            return true;
        }

        return false;
    }

    /**
     * Java string concatenation shows an unset path or list text as "null", and mComplete as
     * "true" or "false".
     */
    public String getSDCardInfoValue() {

        String msg = "" + mPath +
                ";" + mOffset +
                ";" + mComplete +
                ";" + mFileNum +
                ";" + mFileListData +
                ";";

        return msg;
    }

    public String getSDCardInfoErrorValue() {

        String msg = "" + mPath +
                ";" + mOffset +
                ";" + mErrorCode +
                ";";

        return msg;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<PlaybackFile> getFileList() {
        return mFileList;
    }

    @Override
    public String toString() {

        String msg = "path="+ mPath +
                "\noffset="+ mOffset +
                "\ncomplete="+ mComplete +
                "\nfile_num="+ mFileNum +
                "\nfile_list="+ mFileListData +
                "\nerror_code="+ mErrorCode;

        return msg;
    }

    /**
     * True when an offset is known and no error code is stored. An error reply sets both, so this
     * reads false unless that reply's code is -1.
     */
    public boolean isSuccess() {
        return (mOffset != -1 && mErrorCode == -1);
    }

    public boolean isComplete() {
        return mComplete;
    }

    public int getFileNum() {
        return mFileNum;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

}
