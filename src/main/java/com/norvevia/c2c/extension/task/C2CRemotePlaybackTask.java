package com.norvevia.c2c.extension.task;

import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.StreamCommand;

/**
 * Turns the camera's remote playback (the camera plays the phone's microphone audio) on or off,
 * as the stream command "REMOTE_PLAYBACK" beside FLIP_MIRROR: message "1" on, "0" off; the camera
 * acks with REMOTE_PLAYBACK_MODE_n, its mode now. On success the reason is that mode.
 */
public class C2CRemotePlaybackTask extends C2CStreamCommandTask {

    private static final String TAG = C2CRemotePlaybackTask.class.getSimpleName();

    public interface Mode {
        int OFF = 0;
        int ON = 1;
    }

    public C2CRemotePlaybackTask(IViewer viewer, PeerInfo peerInfo, int mode) {
        super(viewer, peerInfo, new StreamCommand("REMOTE_PLAYBACK", String.valueOf(mode)));
    }

    @Override
    protected void onSendSuccess(StreamCommand ack) {
        // Replies with another tag leave the task open, waiting for a REMOTE_PLAYBACK reply.
        if (!"REMOTE_PLAYBACK".equals(ack.getTag())) {
            Log.w(TAG, "receive unknown tag=" + ack.getTag() + ". ignore it.");
            return;
        }

        if (("REMOTE_PLAYBACK_MODE_" + Mode.ON).equals(ack.getMessage())) {
            postResult(true, Mode.ON, ack);
        } else if (("REMOTE_PLAYBACK_MODE_" + Mode.OFF).equals(ack.getMessage())) {
            postResult(true, Mode.OFF, ack);
        } else {
            Log.w(TAG, "onSendSuccess >> unknown message='" + ack.getMessage() + "'");
            postResult(false, -1, ack);
        }
    }
}
