package com.norvevia.c2c.extension.task;

import android.text.TextUtils;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.c2c.extension.data.WiFiReset;

/**
 * Sends WIFI_RST so the camera leaves its Wi-Fi and waits for setup. A command error fails with
 * REASON_CMD_ERROR (-101), as the parent reports it.
 */
public class C2CWiFiResetCommandTask extends C2CProtocolCommandTask {

    private WiFiReset mWiFiReset = null;

    public C2CWiFiResetCommandTask(IViewer viewer, PeerInfo peerInfo, WiFiReset wiFiReset) {
        super(viewer, peerInfo, new ProtocolCommand(wiFiReset.getRequestWiFiResetCommandMessage(0)));
        mWiFiReset = wiFiReset;
    }

    @Override
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        if (ack == null || TextUtils.isEmpty(ack.getMessage())) {
            postResult(false, REASON_UNKNOWN_VALUE, ack, resultPeerInfo);
            return;
        }
        // The ack carries no result; parsing only checks it.
        mWiFiReset.parseWiFiResetCommandMessage(ack.getMessage());
        postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
    }
}
