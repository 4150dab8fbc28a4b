/*
 * Fetches service information through the viewer and turns the viewer's callback into the task
 * result. performWork registers a listener and calls fetchServiceInfo. The listener stores the
 * returned protocol object and posts success or failure from its callback event. postResult
 * removes the listener before reporting, and a ViewerException from the fetch call ends the task
 * as a failure at once.
 */
package com.norvevia.c2c.extension.task;

import android.util.Log;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.task.Task;

public class C2CFetchServiceInfoTask extends Task {

    private static final boolean DEBUG = true;
    private static final String TAG = C2CFetchServiceInfoTask.class.getSimpleName();

    private IViewer mViewer = null;
    private ServiceInfoProtocol mResult = null;
    private ServiceInfoProtocol mSendProtocol = null;

    public C2CFetchServiceInfoTask(IViewer viewer, ServiceInfoProtocol serviceInfoProtocol) {
        mSendProtocol = serviceInfoProtocol;
        mViewer = viewer;
    }

    @Override
    protected void performWork() {
        if (DEBUG) {
            Log.d(TAG, "performWork");
        }
        postPreExecute();

        // The listener takes whichever service info event arrives and does not check it against
        // mSendProtocol.
        mViewer.addOnServiceInfoListener(onServiceInfoListener);
        try {
            mViewer.fetchServiceInfo(mSendProtocol);
        } catch (ViewerException e) {
            if (DEBUG) {
                Log.d(TAG, "exception = " + e);
            }
            // Reason 0 matches the failure event code the listener uses.
            postResult(false, 0);
        }
    }

    public ServiceInfoProtocol getResult() {
        return mResult;
    }

    private final IViewer.OnServiceInfoListener onServiceInfoListener = new IViewer.OnServiceInfoListener() {
        @Override
        public void onEvent(ServiceInfoProtocol serviceInfoProtocol) {
            // Stored before the switch, so getResult returns the response even when the task
            // fails.
            mResult = serviceInfoProtocol;
            if (DEBUG) {
                Log.d(TAG, "onServiceInfoListener mResult = " + mResult.getCallbackEvent());
            }
            // callback event 0 means failure, 1 means success
            switch (serviceInfoProtocol.getCallbackEvent()) {
                case 0:
                    postResult(false, 0);
                    break;
                case 1:
                    // The posted reason is the event code itself, so success is reported with 1
                    // rather than 0.
                    postResult(true, 1);
                    break;
                // Any other event code is treated as a failure with reason 0.
                default:
                    Log.w(TAG, "unhandled callback event=" + serviceInfoProtocol.getCallbackEvent());
                    postResult(false, 0);
                    break;
            }
        }
    };

    private void postResult(boolean success, int eventId) {
        mViewer.removeOnServiceInfoListener(onServiceInfoListener);
        postPostExecute(success, eventId);
    }

}
