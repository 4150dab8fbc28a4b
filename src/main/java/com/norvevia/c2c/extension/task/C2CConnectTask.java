/*
 * Places an outgoing call to a peer through the viewer and waits for streaming events to decide
 * the outcome. performWork registers a streaming listener and calls callOut, keeping the returned
 * connection id; the listener ignores events whose connection does not match it. A streaming
 * event, or an outgoing event carrying a message, ends the task as a success. A termination event
 * ends it as a failure with the peer's reason code, and both outcomes remove the listener before
 * posting.
 */
package com.norvevia.c2c.extension.task;

import android.text.TextUtils;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.task.Task;

public class C2CConnectTask extends Task {
    private static final String TAG = C2CConnectTask.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final int REASON_SUCCESS = 0;

    private IViewer mViewer = null;

    private PeerInfo mPeerInfo = null;
    private String mMsg = null;

    private int mConnectionId = -1;
    private boolean mRelayMode = false;
    private PeerInfo resultPeerInfo = null;

    public C2CConnectTask(IViewer viewer, PeerInfo peerInfo, String msg, boolean relayMode) {
        mViewer = viewer;
        mPeerInfo = peerInfo;
        mMsg = msg;

        this.mRelayMode = relayMode;
    }

    /**
     * Leaves mMsg null, so performWork uses the callOut overload without a message.
     */
    public C2CConnectTask(IViewer viewer, PeerInfo peerInfo, boolean relayMode) {
        mViewer = viewer;
        mPeerInfo = peerInfo;

        this.mRelayMode = relayMode;
    }

    public C2CConnectTask(IViewer viewer, PeerInfo peerInfo) {
        this(viewer, peerInfo, null, false);
    }

    @Override
    protected void performWork() {
        postPreExecute();

        // The listener stays registered until postSuccess or postFailure removes it.
        mViewer.addOnStreamingListener(mOnStreamingListener);
        try {
            if (mMsg == null) {
                mConnectionId = mViewer.callOut(mPeerInfo, mRelayMode);
            } else {
                mConnectionId = mViewer.callOut(mPeerInfo, mMsg, mRelayMode);
            }
        } catch (ViewerException e) {
            // The call could not be placed, so there is no result peer and it stays null.
            postFailure(e.getReasonCode(), null);
        }
    }

    private void postSuccess(PeerInfo info) {
        resultPeerInfo = info;
        mViewer.removeOnStreamingListener(mOnStreamingListener);
        postPostExecute(true, REASON_SUCCESS);
    }

    private void postFailure(int reason, PeerInfo info) {
        resultPeerInfo = info;
        mViewer.removeOnStreamingListener(mOnStreamingListener);
        postPostExecute(false, reason);
    }

    @Override
    public void cancel() {
        // Stops a second cancel, or a cancel after the result, from terminating the connection
        // again.
        if (isCanceled() || isFinished()) {
            return;
        }

        super.cancel();
        // Asks the viewer to end this peer's connection; the listener stays registered until a
        // matching event removes it.
        mViewer.terminateConnection(mPeerInfo);
    }

    private final IViewer.OnStreamingListener mOnStreamingListener = new ViewerCallbacks.OnStreamingListener() {
        @Override
        public void onOutgoing(PeerInfo info) {
            if (isCorresponding(info)) {
                // An outgoing event without message text is ignored, and the task keeps waiting
                // for a streaming or termination event.
                if (isHasExtra(info)) {
                    postSuccess(info);
                }
            }
        }

        @Override
        public void onStreaming(PeerInfo info) {
            if (isCorresponding(info)) {
                postSuccess(info);
            }
        }

        @Override
        public void onTerminated(PeerInfo info) {
            if (isCorresponding(info)) {
                postFailure(info.getReasonCode(), info);
            }
        }
    };

    private boolean isCorresponding(PeerInfo peerInfo) {
        // mConnectionId is -1 until callOut returns.
        return peerInfo.equalConnection(mConnectionId);
    }

    private boolean isHasExtra(PeerInfo peerInfo) {
        return !TextUtils.isEmpty(peerInfo.getMessage());
    }

    public PeerInfo getResultPeerInfo() {
        return resultPeerInfo;
    }

}
