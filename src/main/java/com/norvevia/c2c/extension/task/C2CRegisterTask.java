package com.norvevia.c2c.extension.task;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.task.Task;

/**
 * Makes sure the viewer is registered: succeeds at once when it already is, else renews the
 * registration and finishes on the register result.
 */
public class C2CRegisterTask extends Task {

    private IViewer mViewer = null;

    public C2CRegisterTask(IViewer viewer) {
        mViewer = viewer;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        if (mViewer.isRegistered()) {
            postPostExecute(true, 0);
            return;
        }
        // The listener is added before registering, so the result can reach it.
        mViewer.addOnRegisterListener(mOnRegisterListener);
        try {
            mViewer.register();
        } catch (ViewerException e) {
            postResult(false, e.getReasonCode());
        }
    }

    private final IViewer.OnRegisterListener mOnRegisterListener = new ViewerCallbacks.OnRegisterListener() {
        @Override
        public void onSuccess() {
            postResult(true, 0);
        }

        @Override
        public void onFailure() {
            postResult(false, -1);
        }
    };

    @Override
    public void cancel() {
        mViewer.removeOnRegisterListener(mOnRegisterListener);
        super.cancel();
    }

    private void postResult(boolean success, int reason) {
        mViewer.removeOnRegisterListener(mOnRegisterListener);
        postPostExecute(success, reason);
    }
}
