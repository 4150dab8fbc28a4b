/*
 * Sends a FLIP_MIRROR stream command to query or set a peer's flip and mirror mode, and maps the
 * reply to a status code. The command number is sent as text, e.g. SET_MIRROR as "4". A reply
 * message FLIP_MIRROR_MODE_n sets the status to n, which equals the matching Command value, and
 * posts it as the reason of a successful result.
 */
package com.norvevia.c2c.extension.task;

import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.StreamCommand;

public class C2CFlipTask extends C2CStreamCommandTask {

    private static final String TAG = C2CFlipTask.class.getSimpleName();

    /**
     * NONE until a recognised reply arrives, and ERROR after an unrecognised reply message.
     */
    private int mStatus = Status.NONE;

    /**
     * Each mode status reuses its Command number, so the posted reason and the command that
     * selects that mode are the same value; e.g. FLIP is 3, like SET_FLIP.
     */
    public interface Status {
        int ERROR = -1;
        int NONE = 0;
        int OFF = C2CFlipTask.Command.SET_OFF;
        int FLIP_AND_MIRROR = C2CFlipTask.Command.SET_FLIP_AND_MIRROR;
        int FLIP = C2CFlipTask.Command.SET_FLIP;
        int MIRROR = C2CFlipTask.Command.SET_MIRROR;
    }

    public interface Command {
        int QUERY = 0;
        int SET_OFF = 1;
        int SET_FLIP_AND_MIRROR = 2;
        int SET_FLIP = 3;
        int SET_MIRROR = 4;
    }

    public C2CFlipTask(IViewer viewer, PeerInfo peerInfo, int command) {
        super(viewer, peerInfo, new StreamCommand("FLIP_MIRROR", String.valueOf(command)));
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    protected void onSendSuccess(StreamCommand ack) {
        // A reply with another tag is dropped without posting a result.
        if (!"FLIP_MIRROR".equals(ack.getTag())) {
            Log.w(TAG, "receive unknown tag=" + ack.getTag() + ". ignore it.");
            return;
        }

        final String message = ack.getMessage();
        if ("FLIP_MIRROR_MODE_1".equals(message)) {
            mStatus = C2CFlipTask.Status.OFF;
            postResult(true, mStatus, ack);
            return;
        }

        if ("FLIP_MIRROR_MODE_2".equals(message)) {
            mStatus = C2CFlipTask.Status.FLIP_AND_MIRROR;
            postResult(true, mStatus, ack);
            return;
        }

        if ("FLIP_MIRROR_MODE_3".equals(message)) {
            mStatus = C2CFlipTask.Status.FLIP;
            postResult(true, mStatus, ack);
            return;
        }

        if ("FLIP_MIRROR_MODE_4".equals(message)) {
            mStatus = C2CFlipTask.Status.MIRROR;
            postResult(true, mStatus, ack);
            return;
        }

        // Any other message fails the task with ERROR (-1) as the reason.
        Log.w(TAG, "onSendSuccess >> unknown message='" + message + "'");
        mStatus = C2CFlipTask.Status.ERROR;
        postResult(false, mStatus, ack);
    }

}
