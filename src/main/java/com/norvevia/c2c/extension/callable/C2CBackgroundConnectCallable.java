/*
 * Wraps the background connect task in TaskCallable. The constructor builds a
 * C2CBackgroundConnectTask from the viewer, the peer and an optional incoming message. Once
 * TaskCallable.call sees the task succeed, the callable's value is the task's acknowledgement
 * message.
 */
package com.norvevia.c2c.extension.callable;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CBackgroundConnectTask;

public class C2CBackgroundConnectCallable extends TaskCallable<String> {

    public C2CBackgroundConnectCallable(IViewer viewer, PeerInfo peerInfo,
                                        boolean isRemoteBranchP2PDirectSupported) {
        // With no incoming message, the task is built with a null one.
        this(viewer, peerInfo, null, isRemoteBranchP2PDirectSupported);
    }

    public C2CBackgroundConnectCallable(IViewer viewer, PeerInfo peerInfo,
                                        String inMessage, boolean isRemoteBranchP2PDirectSupported) {

        setTask(new C2CBackgroundConnectTask(viewer, peerInfo, inMessage,
                isRemoteBranchP2PDirectSupported));
    }

    @Override
    protected String returnResult() {
        // This runs only after call() has confirmed success, and the cast matches the task set in
        // the constructor.
        C2CBackgroundConnectTask task = (C2CBackgroundConnectTask)getTask();
        return task.getAckMessage();
    }
}
