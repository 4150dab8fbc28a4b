/*
 * Sends one protocol command to a peer and finishes when the viewer reports an ack or a failure
 * for that command. performWork registers a listener, sends the command and records the protocol
 * id the viewer put on the PeerInfo. The listener drops callbacks whose protocol id differs. An
 * ack goes to onSendSuccess, which subclasses override to parse the reply, and a failure is posted
 * with a reason. postResult and cancel both remove the listener.
 */
package com.norvevia.c2c.extension.task;

import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.task.Task;

public class C2CProtocolCommandTask extends Task {
    private static final String TAG = C2CProtocolCommandTask.class.getSimpleName();

    private static final boolean DEBUG = true;

    public static final int REASON_SUCCESS = 0;
    /**
     * -100 is posted by subclasses when an ack has no usable message; -101 is posted when a
     * failure's reason message is 21.
     */
    public static final int REASON_UNKNOWN_VALUE = -100;
    public static final int REASON_CMD_ERROR = -101;

    private IViewer mViewer = null;
    private PeerInfo mPeerInfo = null;
    private ProtocolCommand mCommand = null;
    /**
     * The ack of the finished command; it stays null on failure.
     */
    private ProtocolCommand mResult = null;

    /**
     * -1 until sendProtocolCommand returns; read and written only under mProtocolIdLock.
     */
    private int mProtocolId = -1;

    private final Object mProtocolIdLock = new Object();

    private PeerInfo resultPeerInfo = null;

    public C2CProtocolCommandTask(IViewer viewer, PeerInfo peerInfo, ProtocolCommand command) {
        mViewer = viewer;
        mPeerInfo = peerInfo;
        mCommand = command;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        if (DEBUG) {
            Log.d(TAG, "performWork");
        }
        mViewer.addOnProtocolCommandListener(mOnProtocolCommandListener);
        try {
            // The id is read from mPeerInfo only after sendProtocolCommand returns. Replies are
            // compared against it and wait on the lock until it is stored.
            synchronized (mProtocolIdLock) {
                mViewer.sendProtocolCommand(mPeerInfo, mCommand);
                mProtocolId = mPeerInfo.getProtocolId();
            }
            if (DEBUG) {
                Log.d(TAG, "performWork >> protocolId=" + mProtocolId);
            }
        } catch (ViewerException e) {
            if (DEBUG) {
                Log.d(TAG, "performWork >> ViewerException e=" + e.getMessage());
            }
            // No send took place, so there is no result peer; mResult is still null here, and the
            // reason is -1.
            postResult(false, -1, mResult, null);
        }
    }

    /**
     * Default for commands whose ack needs no parsing; subclasses override it to parse the ack and
     * then call postResult themselves.
     */
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
    }

    private final IViewer.OnProtocolCommandListener mOnProtocolCommandListener = new IViewer.OnProtocolCommandListener() {
        @Override
        public void onSendAck(PeerInfo resultPeerInfo, ProtocolCommand ack) {
            if (DEBUG) {
                Log.d(TAG, "onSendFailed >> protocolId=" + resultPeerInfo.getProtocolId());
            }
            // Callbacks for other protocol ids are dropped; e.g. a task that sent id 7 ignores an
            // ack for id 8.
            if (!isResponse(resultPeerInfo)) {
                Log.w(TAG, "onSendAck not this correspond, abort. correspond id=" + mPeerInfo.getProtocolId());
                return;
            }
            onSendSuccess(ack, resultPeerInfo);
        }

        @Override
        public void onSendFailed(PeerInfo resultPeerInfo, ProtocolCommand command) {
            if (DEBUG) {
                Log.d(TAG, "onSendFailed >> protocolId=" + resultPeerInfo.getProtocolId());
            }
            if (!isResponse(resultPeerInfo)) {
                Log.w(TAG, "onSendFailed not this correspond, abort. correspond id=" + mPeerInfo.getProtocolId());
                return;
            }
            // reason message 21 is reported as a command error
            if (resultPeerInfo.getReason().getMessage() == 21) {
                postResult(false, REASON_CMD_ERROR, null, resultPeerInfo);
            } else {
                // Any other failure forwards the viewer's reason code unchanged.
                postResult(false, resultPeerInfo.getReasonCode(), null, resultPeerInfo);
            }
        }

        @Override
        public boolean onReceive(PeerInfo resultPeerInfo, ProtocolCommand command) {
            // Incoming commands are not handled here, and false is returned for each one.
            return false;
        }
    };

    @Override
    public void cancel() {
        // The listener is removed first so a reply arriving during cancel is not turned into a
        // result.
        mViewer.removeOnProtocolCommandListener(mOnProtocolCommandListener);
        super.cancel();
    }

    /**
     * The fields are set and the listener is removed before postPostExecute, so completion
     * handlers see the final ack and peer info through the getters.
     */
    protected final void postResult(boolean success, int reasonCode, ProtocolCommand result, PeerInfo resultPeerInfo) {
        mResult = result;
        mViewer.removeOnProtocolCommandListener(mOnProtocolCommandListener);
        this.resultPeerInfo = resultPeerInfo;
        postPostExecute(success, reasonCode);
    }

    private boolean isResponse(PeerInfo peerInfo) {
        synchronized (mProtocolIdLock) {
            return mProtocolId == peerInfo.getProtocolId();
        }
    }

    public PeerInfo getResultPeerInfo() {
        return resultPeerInfo;
    }

}
