/*
 * Registers a push token with a camera and waits for that registration's setup callback.
 * performWork attaches the listener, then calls registerC2CNotification; a ViewerException ends
 * the task at once with its reason code. Otherwise onSetupDone or onSetupError ends it, but only
 * for the NotifyInfo whose id matches mNotifyInfo. postResult and cancel both detach the listener.
 */
package com.norvevia.c2c.extension.task;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.task.Task;

/**
 * Registers the push token with the target camera (registerC2CNotification) and finishes on that
 * registration's setup result; a setup error's reason is its sub-event.
 */
public class C2CRegisterNotificationTask extends Task {

    private IViewer mViewer = null;
    private NotifyInfo mNotifyInfo = null;

    public C2CRegisterNotificationTask(IViewer viewer, NotifyInfo notifyInfo) {
        mViewer = viewer;
        mNotifyInfo = notifyInfo;
    }

    public NotifyInfo getNotifyInfo() {
        return mNotifyInfo;
    }

    @Override
    protected void performWork() {
        postPreExecute();
        // Attached before the register call, so a setup result that arrives quickly is not missed.
        mViewer.addOnNotificationListener(mOnNotificationListener);
        try {
            // The viewer stores the returned id in mNotifyInfo, and the setup result carries it.
            mViewer.registerC2CNotification(mNotifyInfo);
        } catch (ViewerException e) {
            postResult(false, e.getReasonCode());
        }
    }

    private final IViewer.OnNotificationListener mOnNotificationListener = new ViewerCallbacks.OnNotificationListener() {
        @Override
        public void onSetupDone(NotifyInfo notify) {
            // Setup results for other registrations on the same viewer are ignored and leave this
            // task waiting.
            if (notify.getId() == mNotifyInfo.getId()) {
                postResult(true, 0);
            }
        }

        @Override
        public void onSetupError(NotifyInfo notify) {
            if (notify.getId() == mNotifyInfo.getId()) {
                postResult(false, notify.getReason());
            }
        }
    };

    /**
     * Detaching here means a setup result that arrives after cancellation is not reported.
     */
    @Override
    public void cancel() {
        mViewer.removeOnNotificationListener(mOnNotificationListener);
        super.cancel();
    }

    /**
     * The listener is removed before posting, so a later callback for the same id cannot post a
     * second result.
     */
    private void postResult(boolean success, int reason) {
        mViewer.removeOnNotificationListener(mOnNotificationListener);
        postPostExecute(success, reason);
    }
}
