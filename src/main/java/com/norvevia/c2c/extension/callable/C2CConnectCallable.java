/*
 * Wraps C2CConnectTask in TaskCallable, so call() blocks until the connect attempt ends. On
 * success it yields the message that PeerInfo.getMessage builds from the task's result peer info.
 */
package com.norvevia.c2c.extension.callable;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CConnectTask;

public class C2CConnectCallable extends TaskCallable<String> {

    public C2CConnectCallable(IViewer iviewer, PeerInfo peerInfo) {
        // Default form: no message, and remote branch relay support off.
        this(iviewer, peerInfo, null, false);
    }

    public C2CConnectCallable(IViewer iviewer, PeerInfo peerInfo, String msg, boolean isRemoteBranchRelaySupported) {
        setTask(new C2CConnectTask(iviewer, peerInfo, msg, isRemoteBranchRelaySupported));
    }

    @Override
    protected String returnResult() {
        C2CConnectTask task = (C2CConnectTask) getTask();
        return PeerInfo.getMessage(task.getResultPeerInfo());
    }
}
