/*
 * Asks a peer for its device information with a protocol command built by the given DeviceInfo.
 * The acknowledged reply is parsed into that object, which getDeviceInfo returns.
 */
package com.norvevia.c2c.extension.task;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;

public class C2CDeviceInfoCommandTask extends C2CProtocolCommandTask {
    private static final String TAG = C2CDeviceInfoCommandTask.class.getSimpleName();

    private DeviceInfo mDeviceInfo = null;

    public C2CDeviceInfoCommandTask(IViewer viewer, PeerInfo peerInfo, DeviceInfo deviceInfo) {
        super(viewer, peerInfo, new ProtocolCommand(deviceInfo.getRequestDeviceInfoCommandMessage(0)));
        this.mDeviceInfo = deviceInfo;
        // The peer ids are copied into the DeviceInfo at construction, before any reply is parsed,
        // so they are set even if the command fails.
        mDeviceInfo.setPeerId(peerInfo.getPeerId());
        mDeviceInfo.setSimplePeerId(peerInfo.getSimplePeerId());
    }

    @Override
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        Log.e(TAG, "onSendSuccess ack = " + ack);
        // An ack with no message text ends the task as a failure with REASON_UNKNOWN_VALUE, and
        // nothing is parsed.
        if (ack == null || TextUtils.isEmpty(ack.getMessage())) {
            postResult(false, REASON_UNKNOWN_VALUE, ack, resultPeerInfo);
            return;
        }
        mDeviceInfo.parseDeviceInfoCommandMessage(ack.getMessage());
        postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

}
