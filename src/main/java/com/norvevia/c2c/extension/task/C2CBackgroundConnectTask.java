/*
 * Runs registration and then connection one after the other, off the calling thread, and reports a
 * single success or failure through the task's post-execute hook. performWork posts the
 * pre-execute event and starts the runnable. The runnable calls the register callable, then the
 * connect callable, and stores the connect result as the ack message. Cancel marks the task
 * canceled and cancels both callables; each step checks that flag after its call, so a canceled
 * run ends as a failure.
 */
package com.norvevia.c2c.extension.task;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.callable.C2CConnectCallable;
import com.norvevia.c2c.extension.callable.C2CRegisterCallable;
import com.norvevia.c2c.extension.callable.TaskCallable;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.task.Task;
import com.norvevia.utils.ThreadUtils;

/**
 * Registers and connects on a background thread.
 */
public class C2CBackgroundConnectTask extends Task {

    private final C2CRegisterCallable callableRegister;
    private final C2CConnectCallable callableConnect;

    private String ackMessage = null;

    public C2CBackgroundConnectTask(IViewer viewer, PeerInfo peerInfo) {
        // No call message and no relay mode.
        this(viewer, peerInfo, null, false);
    }

    public C2CBackgroundConnectTask(IViewer viewer, PeerInfo peerInfo, String callMsg, boolean modeRelay) {
        callableRegister = new C2CRegisterCallable(viewer);
        callableConnect = new C2CConnectCallable(viewer, peerInfo, callMsg, modeRelay);
    }

    public String getAckMessage() {
        return ackMessage;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        ThreadUtils.run(runnable);
    }

    @Override
    public void cancel() {
        super.cancel();
        callableRegister.cancel();
        callableConnect.cancel();
    }

    /**
     * Any exception from either step ends the run with one failure; connect never runs if register
     * throws, and ackMessage then stays null.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                register();
                ackMessage = connect();
                postPostExecute(true, 0);
            } catch (Exception e) {
                int reason = reason(e);
                postPostExecute(false, reason);
            }
        }
    };

    /**
     * Only a TaskCallable.FailureException carries a reason; anything else, including the cancel
     * exceptions thrown below, maps to -1.
     */
    private int reason(Exception e) {
        int reason = -1;
        if (e instanceof TaskCallable.FailureException) {
            TaskCallable.FailureException fe = (TaskCallable.FailureException) e;
            reason = fe.getReason();
        }
        return reason;
    }

    private String connect() throws Exception {
        String result = callableConnect.call();
        // Checked after the call returns, so a cancel during the call still reports failure with
        // reason -1 rather than success.
        if (isCanceled()) {
            throw new Exception("connect task canceled.");
        }
        return result;
    }

    private void register() throws Exception {
        callableRegister.call();
        if (isCanceled()) {
            throw new Exception("register task canceled.");
        }
    }

}
