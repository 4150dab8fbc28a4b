/*
 * Builds a WiFi reset request for a channel and checks the device's reply. The request stores a
 * new sequence and the channel and returns "WIFI_RST=sequence;channel;". The parse method accepts
 * a "WIFI_RST_ACK" reply only if it has at least two items and the same sequence. Accepting a
 * reply stores nothing, and the method returns nothing.
 */
package com.norvevia.c2c.extension.data;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

public class WiFiReset extends BaseC2CCommand {

    public static final String TAG = WiFiReset.class.getSimpleName();
    public static final boolean mDEBUG = true;

    private static final String REQUEST_TAG = "WIFI_RST";
    private static final String ACK_TAG = "WIFI_RST_ACK";

    private int mSequence;
    private int mChannel;

    @VisibleForTesting
    public int getSequence() {
        return mSequence;
    }

    /*=================Create And Send Command=================*/
    public String getRequestWiFiResetCommandMessage(int channel) {
        String cmd = null;

        // A negative channel returns null and keeps the previous sequence. Example: channel 0 and
        // sequence 12345 give "WIFI_RST=12345;0;".
        if (channel >= 0) {

            mSequence = Integer.valueOf(getRandomSequence(5, true));
            mChannel = channel;

            cmd = REQUEST_TAG +
                    "=" + mSequence +
                    ";" + mChannel +
                    ";";

            if (mDEBUG)Log.w(TAG, "Request cmd = "+ cmd);
            else Log.d(TAG, "Request cmd = "+ cmd);
        }
        return cmd;
    }

    public void parseWiFiResetCommandMessage(String cmd) {

        if (!checkCommandAck(cmd)) {
            Log.w(TAG, "Check cmd ack fail.");
            return;
        }

        if (ACK_TAG.regionMatches(0, cmd, 0 , ACK_TAG.length())) {

            String[] tmp_splits = cmd.split("=");
            String[] item_splits= tmp_splits[1].split(";");

            Log.d(TAG, "parseWiFiResetCommandMessage >> paramsCount=" + item_splits.length);

            // Sequence and channel are both required, so "WIFI_RST_ACK=12345;" gives only one item
            // and is rejected.
            if (item_splits.length < 2) {
                Log.w(TAG, "wifi reset size error.");
                return;
            }

            // Non-numeric text throws NumberFormatException out of this method.
            int sequence = Integer.valueOf(item_splits[0]);
            if (sequence != mSequence) {
                Log.w(TAG, "wifi reset sequence error.");
                return;
            }

        } else {
            Log.w(TAG, "Parse cmd fail.");
        }
    }
}
