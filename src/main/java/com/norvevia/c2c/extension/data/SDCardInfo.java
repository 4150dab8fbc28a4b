/*
 * Builds an SD card query for a channel and reads back the device's reply. The request method gets
 * a new sequence from the inherited random helper, stores it with the channel and purpose, and
 * returns "SD_CARD=sequence;channel;purpose;". The parse method accepts only an "SD_CARD_ACK"
 * reply whose sequence and purpose equal the stored ones. It then fills the result, mount,
 * writable and space fields that the getters and the value string read. The request must come
 * before the parse; until then the fields keep their -1 defaults.
 */
package com.norvevia.c2c.extension.data;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

public class SDCardInfo extends BaseC2CCommand {

    public static final String TAG = SDCardInfo.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String REQUEST_TAG = "SD_CARD";
    private static final String ACK_TAG = "SD_CARD_ACK";

    private int mSequence;
    private int mChannel;

    /**
     * -1 marks a value that no request or accepted reply has set yet.
     */
    private int mPurpose = -1;
    private int mResult = -1;
    private int mMounted = -1;
    private int mWritable = -1;
    private int mTotalSpace = -1;
    private int mFreeSpace = -1;

    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /*=================Create And Send Command=================*/
    public String getRequestSDCardInfoCommandMessage(int channel, int purpose) {
        String cmd = null;

        // A negative channel or purpose leaves all stored state unchanged and returns null.
        // Example: channel 2, purpose 1 and sequence 12345 give "SD_CARD=12345;2;1;".
        if (channel >= 0 && purpose >= 0) {

            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;
            mPurpose = purpose;

            cmd = REQUEST_TAG +
                    "=" + mSequence +
                    ";" + mChannel +
                    ";" + mPurpose +
                    ";";

            if (mDEBUG)Log.w(TAG, "Request cmd = "+ cmd);
            else Log.d(TAG, "Request cmd = "+ cmd);
        }
        return cmd;
    }

    public void parseSDCardInfoCommandMessage(String cmd) {

        if (!checkCommandAck(cmd)) {
            Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        // The reply must start with the ack tag. Example: "SD_CARD_ACK=12345;2;1;1;1;1;2048;1024;"
        // yields items 12345, 2 and 1 for sequence, channel and purpose, then result 1, mounted 1,
        // writable 1, total 2048 and free 1024.
        if (ACK_TAG.regionMatches(0, cmd, 0 , ACK_TAG.length())) {

            String[] tmp_splits = cmd.split("=");
            String[] item_splits= tmp_splits[1].split(";");

            Log.d(TAG, "parseSDCardInfoCommandMessage >> paramsCount=" + item_splits.length);

            // sequence, channel and purpose are required
            if (item_splits.length < 3) {
                Log.w(TAG, "sdcard info size error.");
                return;
            }

            // Integer.valueOf throws NumberFormatException on a non-numeric sequence or purpose,
            // and the exception leaves this method. The channel at index 1 is never compared.
            int sequence = Integer.valueOf(item_splits[0]);
            if (sequence != mSequence) {
                Log.w(TAG, "sdcard info sequence error.");
                return;
            }

            int purpose = Integer.valueOf(item_splits[2]);
            if (purpose != mPurpose) {
                Log.w(TAG, "sdcard info purpose error.");
                return;
            }

            // Fields 3 to 7 are read by index through getItemValue, so a reply that stops after
            // the purpose still passes the checks above.
            mResult = getItemValue(3, item_splits);
            mMounted = getItemValue(4, item_splits);
            mWritable = getItemValue(5, item_splits);
            mTotalSpace = getItemValue(6, item_splits);
            mFreeSpace = getItemValue(7, item_splits);

        } else {
            Log.w(TAG, "Parse cmd fail.");
        }
    }

    public String getSDCardInfoValue() {

        // Joins the five reply fields in reply order, with -1 for any never set; the example reply
        // gives "1;1;1;2048;1024;".
        String msg = "" + mResult +
                ";" + mMounted +
                ";" + mWritable +
                ";" + mTotalSpace +
                ";" + mFreeSpace +
                ";";

        return msg;
    }

    /**
     * Only exactly 1 counts as true, so the -1 default before any accepted reply reads as false.
     */
    public boolean isMount() {
        return (mMounted == 1);
    }

    public boolean isWritable() {
        return (mWritable == 1);
    }

    public boolean isSuccess() {
        return (mResult == 1);
    }

    public int getTotalSpace() {
        return mTotalSpace;
    }

    public int getFreeSpace() {
        return mFreeSpace;
    }

    @Override
    public String toString() {

        String msg = "purpose="+ mPurpose +
                "\nresult="+ mResult +
                "\nmounted="+ mMounted +
                "\nwritable="+ mWritable +
                "\ntotal_space="+ mTotalSpace +
                "\nfree_space="+ mFreeSpace;

        return msg;
    }
}
