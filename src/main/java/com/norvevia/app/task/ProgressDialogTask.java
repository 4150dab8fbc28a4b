/*
 * Runs a wrapped task while showing a progress dialog, and relays the wrapped task's start,
 * progress and result as this task's own events. performWork starts the wrapped task; its callback
 * shows the dialog on start, feeds percentages into it, dismisses it at the end, and then posts
 * the same events onward. Key codes registered through addConcernedKey turn a key press on the
 * dialog into a cancel of the wrapped task, which then surfaces as a cancel of this task rather
 * than a result.
 */
package com.norvevia.app.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.govideo.govideo.R;
import com.norvevia.app.view.dialog.CustomProgressDialog;
import com.norvevia.task.Task;

import java.util.ArrayList;

public class ProgressDialogTask extends Task {

    private Task mTask = null;
    private Activity mActivity = null;
    /**
     * When false the dialog is never shown, updated or dismissed, but every event is still
     * relayed.
     */
    private boolean mEnable = true;
    private boolean mEnablePercent = false;
    private CustomProgressDialog mProgressDialog = null;
    private ArrayList<Integer> concernedKeyCodeArray = new ArrayList<>();

    public ProgressDialogTask(Activity activity, Task task, int msgID) {
        mActivity = activity;
        mTask = task;
        mProgressDialog = new CustomProgressDialog(mActivity, R.string.wifisetup_wait_tips, msgID);
        // Not cancelable, so the back key does not dismiss the dialog; ending the wait early goes
        // through the concerned keys, which cancel the task instead.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(keyListener);
    }

    public ProgressDialogTask(Activity activity, Task task, int msgID, boolean enable) {
        mActivity = activity;
        mTask = task;
        mEnable = enable;
        mProgressDialog = new CustomProgressDialog(mActivity, R.string.wifisetup_wait_tips, msgID);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(keyListener);
    }

    public ProgressDialogTask(Activity activity, Task task, int msgID, boolean enable, boolean enablePercent) {
        mActivity = activity;
        mTask = task;
        mEnable = enable;
        mEnablePercent = enablePercent;
        mProgressDialog = new CustomProgressDialog(mActivity, R.string.wifisetup_wait_tips, msgID);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(keyListener);
    }

    @Override
    protected void performWork() {

        mTask.execute(new Callback() {
            @Override
            public void onPreExecute(Task task) {
                if (mEnable) {
                    mProgressDialog.show();
                }
                postPreExecute();
            }

            @Override
            public void onPostExecute(Task task, boolean isOk) {
                // Once the activity is finishing, the dialog is left alone and no result is
                // posted, so the caller gets no completion in that case.
                if (mActivity.isFinishing()) {
                    return;
                }

                if (mEnable) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                // A canceled wrapped task cancels this task instead of posting a result; the
                // wrapped task's reason is only read on the normal path.
                if (task.isCanceled()) {
                    cancel();
                } else {
                    postPostExecute(isOk, mTask.getReason());
                }
            }

            @Override
            public void onUpdateExecute(Task task, int percent) {
                if (mActivity.isFinishing()) {
                    return;
                }

                if (mEnable) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.setUpdatePercent(percent, mEnablePercent);
                    }
                }

                postUpdateExecute(percent);
            }
        });
    }

    /**
     * Add concerned key code when the dialog is being displayed, make the task
     * will be cancelled when the concerned key code are pressed.
     *
     * @param keyCode: the key code you concerns.
     */
    public void addConcernedKey(int keyCode) {
        concernedKeyCodeArray.add(keyCode);
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            for (int i = 0; i < concernedKeyCodeArray.size(); i++) {
                if (keyCode == concernedKeyCodeArray.get(i)) {
                    mTask.cancel();
                    // Clearing the list means only the first matching press cancels; later presses
                    // do nothing until keys are added again.
                    concernedKeyCodeArray.clear();
                    break;
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's default key handling
            // still runs.
            return false;
        }
    };
}
