/*
 * Requests camera parameters from a peer with a protocol command built by the given CameraParam.
 * When the peer acknowledges, the reply is parsed back into that same object, which getCameraParam
 * then returns.
 */
package com.norvevia.c2c.extension.task;

import android.text.TextUtils;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;

public class C2CCameraParamCommandTask extends C2CProtocolCommandTask {

    private CameraParam mCameraParam = null;

    public C2CCameraParamCommandTask(IViewer viewer, PeerInfo peerInfo, CameraParam cameraParam, int commandPurpose) {
        super(viewer, peerInfo, new ProtocolCommand(cameraParam.getRequestCameraParamCommandMessage(0, commandPurpose)));
        this.mCameraParam = cameraParam;
    }

    @Override
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        // An ack without message text has nothing to parse, so the task fails with
        // REASON_UNKNOWN_VALUE.
        if (ack == null || TextUtils.isEmpty(ack.getMessage())) {
            postResult(false, REASON_UNKNOWN_VALUE, ack, resultPeerInfo);
            return;
        }
        // Parsing happens before the result is posted, so completion listeners reading
        // getCameraParam see the updated values.
        mCameraParam.parseCameraParamCommandMessage(ack.getMessage());
        postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
    }

    public CameraParam getCameraParam() {
        return mCameraParam;
    }

}
