/*
 * Sends a firmware upgrade command built by the given FirmwareUpgrade to a peer and parses the
 * peer's reply into that same object. The parsed result decides the outcome: 0 fails the task with
 * the reason code the object holds after parsing, and 1 succeeds with REASON_SUCCESS.
 */
package com.norvevia.c2c.extension.task;

import android.text.TextUtils;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.FirmwareUpgrade;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;

public class C2CFirmwareUpgradeCommandTask extends C2CProtocolCommandTask {

    private FirmwareUpgrade mFirmwareUpgrade = null;

    public static final int REASON_NETWORK_NOT_READY = 1;
    public static final int REASON_INVALID_VENDOR_OR_MODEL = 2;
    public static final int REASON_VERSION_OUT_OF_DATE = 3;
    public static final int REASON_URL_INVALID = 4;
    public static final int REASON_DEVICE_BUSY = 5;
    public static final int REASON_WRONG_MD5_SIZE = 6;
    public static final int REASON_INSTALL_NEW_FIRMWARE_FAILED = 7;

    public C2CFirmwareUpgradeCommandTask(IViewer viewer, PeerInfo peerInfo, FirmwareUpgrade firmwareUpgrade, int commandPurpose) {
        super(viewer, peerInfo, new ProtocolCommand(firmwareUpgrade.getRequestCommandMessage(0, commandPurpose)));
        this.mFirmwareUpgrade = firmwareUpgrade;
    }

    @Override
    protected void onSendSuccess(ProtocolCommand ack, PeerInfo resultPeerInfo) {
        // A reply without message text fails with REASON_UNKNOWN_VALUE and leaves the
        // FirmwareUpgrade unparsed.
        if (ack == null || TextUtils.isEmpty(ack.getMessage())) {
            postResult(false, REASON_UNKNOWN_VALUE, ack, resultPeerInfo);
            return;
        }
        mFirmwareUpgrade.parseCommandMessage(ack.getMessage());
        // result 0 means failed, 1 means succeeded
        if (mFirmwareUpgrade.getResult() == 0) {
            // The reason comes from the FirmwareUpgrade after parsing; e.g. a parsed reason of 5
            // fails the task with 5, the value of REASON_DEVICE_BUSY.
            postResult(false, mFirmwareUpgrade.getReasonCode(), ack, resultPeerInfo);
        } else {
            if (mFirmwareUpgrade.getResult() == 1) {
                postResult(true, REASON_SUCCESS, ack, resultPeerInfo);
            }
        }
    }

    public FirmwareUpgrade getFirmwareUpgrade() {
        return mFirmwareUpgrade;
    }

}
