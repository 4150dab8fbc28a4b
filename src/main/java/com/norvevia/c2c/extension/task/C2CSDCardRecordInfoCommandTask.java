/*
 * Asks the camera for one page of an SD-card directory. The constructor builds the GET_DIR request
 * from the given SDCardRecordInfo, path and offset, and the parent sends it. onSendSuccess parses
 * the ack back into that same SDCardRecordInfo, which the caller then reads for the listing.
 */
package com.norvevia.c2c.extension.task;

import android.text.TextUtils;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.c2c.extension.data.SDCardRecordInfo;

/**
 * Asks the camera for one page of an SD-card directory (GET_DIR) and parses the reply into the
 * given SDCardRecordInfo; a GET_DIR_ERROR reply fails with its error code.
 */
public class C2CSDCardRecordInfoCommandTask extends C2CProtocolCommandTask {

    private SDCardRecordInfo mSDCardRecordInfo = null;

    public C2CSDCardRecordInfoCommandTask(IViewer viewer, PeerInfo peerInfo, SDCardRecordInfo sdCardRecordInfo,
                                          String path, int offset) {
        super(viewer, peerInfo, new ProtocolCommand(sdCardRecordInfo.getRequestSDCardInfoCommandMessage(0, path, offset)));
        mSDCardRecordInfo = sdCardRecordInfo;
    }

    @Override
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        // An ack with no text cannot be parsed, so it fails with REASON_UNKNOWN_VALUE instead of
        // reaching the parser.
        if (ack == null || TextUtils.isEmpty(ack.getMessage())) {
            postResult(false, REASON_UNKNOWN_VALUE, ack, resultPeerInfo);
            return;
        }
        // Fills the caller's object in place; its success flag and error code then choose the
        // task's result.
        mSDCardRecordInfo.parseSDCardRecordInfoCommandMessage(ack.getMessage());
        if (mSDCardRecordInfo.isSuccess()) {
            postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
        } else {
            postResult(false, mSDCardRecordInfo.getErrorCode(), ack, resultPeerInfo);
        }
    }
}
