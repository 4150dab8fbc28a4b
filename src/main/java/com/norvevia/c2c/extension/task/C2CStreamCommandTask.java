package com.norvevia.c2c.extension.task;

import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.StreamCommand;
import com.norvevia.task.Task;

/**
 * Sends one StreamCommand over the peer's live connection and finishes on the ack or send failure
 * of that connection. Subclasses override onSendSuccess and must end through postResult.
 */
public class C2CStreamCommandTask extends Task {
    private static final String TAG = C2CStreamCommandTask.class.getSimpleName();

    public static final int REASON_SUCCESS = 0;

    private IViewer mViewer = null;
    private PeerInfo mPeerInfo = null;
    private StreamCommand mCommand = null;

    public C2CStreamCommandTask(IViewer viewer, PeerInfo peerInfo, StreamCommand command) {
        mViewer = viewer;
        mPeerInfo = peerInfo;
        mCommand = command;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        // The listener is added before sending, so the ack to this command can reach it.
        mViewer.addOnStreamCommandListener(mOnStreamCommandListener);
        try {
            mViewer.sendStreamCommand(mPeerInfo, mCommand);
        } catch (ViewerException e) {
            Log.d(TAG, "performWork >> ViewerException e=" + e.getMessage());
            // Same as the protocol twin: a send exception fails with reason -1.
            postResult(false, -1, null);
        }
    }

    protected void onSendSuccess(StreamCommand ack) {
        postResult(true, REASON_SUCCESS, ack);
    }

    private final IViewer.OnStreamCommandListener mOnStreamCommandListener = new ViewerCallbacks.OnStreamCommandListener() {
        @Override
        public void onSendAck(PeerInfo peer, StreamCommand ack) {
            // Acks of other connections belong to other commands on the same viewer.
            if (isResponse(peer)) {
                onSendSuccess(ack);
            }
        }

        @Override
        public void onSendFailed(PeerInfo peer, StreamCommand cmd) {
            if (isResponse(peer)) {
                // The reason is the failure type: 130 error, 131 timeout.
                postResult(false, cmd.getType(), cmd);
            }
        }
    };

    @Override
    public void cancel() {
        mViewer.removeOnStreamCommandListener(mOnStreamCommandListener);
        super.cancel();
    }

    protected final void postResult(boolean success, int reasonCode, StreamCommand result) {
        mViewer.removeOnStreamCommandListener(mOnStreamCommandListener);
        postPostExecute(success, reasonCode);
    }

    private boolean isResponse(PeerInfo peer) {
        return peer != null && peer.equalConnection(mPeerInfo);
    }
}
