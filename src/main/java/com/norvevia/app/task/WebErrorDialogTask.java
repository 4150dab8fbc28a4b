/*
 * Runs a wrapped web task and, when it fails, shows the user a dialog that fits the error before
 * passing the failure on. performWork relays start and progress unchanged; success is always
 * posted as (true, 200), and a failure is posted with the wrapped task's reason after
 * onResultFailure has picked a dialog. Codes given as concernErrorCode are left to the caller
 * without a dialog. With mHasRetry, the error dialog's positive button runs this task again with
 * the callback saved by execute, so the caller may receive a further result later.
 */
package com.norvevia.app.task;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.dialog.ForceLogOutActivity;
import com.norvevia.task.Task;
import com.norvevia.ui.CustomDialog;

public class WebErrorDialogTask extends Task {

    private static final String TAG = WebErrorDialogTask.class.getSimpleName();
    private static final boolean DEBUG = true;
    private final Task task;
    /**
     * Saved by execute so the retry button can start this task again with the same callback.
     */
    private Task.Callback mTaskCallback;
    private AppCompatActivity mActivity;
    private CustomDialog mCustomDialog;
    private Listener mListener;
    private boolean mHasRetry = false;
    /**
     * Error codes the caller handles itself; a varargs call with no codes gives an empty array,
     * which, like null, matches nothing.
     */
    private int[] concernErrorCode = null;

    public interface Listener {

        void onOKClick();

        void onCancelClick();
    }

    public WebErrorDialogTask(AppCompatActivity activity, Task task) {
        this.task = task;
        this.mActivity = activity;
    }

    public WebErrorDialogTask(AppCompatActivity activity, Task task, boolean hasRetry,
            int... concernErrorCode) {
        this.task = task;
        this.mActivity = activity;
        this.mHasRetry = hasRetry;
        this.concernErrorCode = concernErrorCode;
    }

    public WebErrorDialogTask(AppCompatActivity activity, Task task, Listener listener,
            boolean hasRetry, int... concernErrorCode) {
        this.task = task;
        this.mActivity = activity;
        this.mHasRetry = hasRetry;
        this.mListener = listener;
        this.concernErrorCode = concernErrorCode;
    }

    public WebErrorDialogTask(AppCompatActivity activity, Task task, Listener listener,
            int... concernErrorCode) {
        this.task = task;
        this.mActivity = activity;
        this.mListener = listener;
        this.concernErrorCode = concernErrorCode;
    }

    public WebErrorDialogTask(AppCompatActivity activity, Task task, int... concernErrorCode) {
        this.task = task;
        this.mActivity = activity;
        this.concernErrorCode = concernErrorCode;
    }

    @Override
    public void execute(Task.Callback cb) {
        this.mTaskCallback = cb;
        super.execute(cb);
    }

    @Override
    protected void performWork() {
        task.execute(new Task.Callback() {

            @Override
            public void onPreExecute(Task task) {
                postPreExecute();
            }

            @Override
            public void onPostExecute(Task task, boolean isOK) {

                if (task.isCanceled()) {
                    if (DEBUG) Log.d(TAG, "onPostExecute >> task is canceled.");
                    // A canceled wrapped task cancels this task and shows no dialog.
                    cancel();
                } else {
                    if (isOK) {
                        onResultSuccess();
                    } else {
                        onResultFailure(task.getReason());
                    }
                }
            }

            @Override
            public void onUpdateExecute(Task task, int progress) {
                postUpdateExecute(progress);
            }
        });
    }

    private void onResultSuccess() {
        // Success always reports reason 200, whatever reason the wrapped task holds.
        postPostExecute(true, 200);
    }

    private void onResultFailure(int reason) {
        // While the activity is finishing no dialog is shown, but the failure is still posted
        // below.
        if (!mActivity.isFinishing()) {
            // Order of checks: concerned codes first, then 403 opens the forced logout screen,
            // then 500, 503 and 504 show the database dialog, and anything else gets the general
            // error dialog. E.g. with concernErrorCode {403}, a 403 shows nothing and the caller
            // gets (false, 403).
            if (!isConcernedEvent(reason)) {
                if (isLogoutByAnother(reason)) {
                    ForceLogOutActivity.showDialog(mActivity);
                } else if (isDatabaseAbnormalities(reason)) {
                    showDialog_DatabaseIsAbnormal();
                } else {
                    showServerErrorCodeDialog(reason);
                }
            }
        }

        // Posted right after the dialog is shown, without waiting for the user, so the caller sees
        // this failure even if retry is pressed later.
        postPostExecute(false, reason);
    }

    private void showDialog_DatabaseIsAbnormal() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setContent(R.string.error_db_abnormal);
        builder.setPositiveButtonName(R.string.ok);
        builder.build().show(
                mActivity.getSupportFragmentManager(), "dialog");
    }

    private boolean isDatabaseAbnormalities(int errorCode) {
        if (errorCode == 500 ||
                errorCode == 504 ||
                errorCode == 503) {
            return true;
        } else {
            return false;
        }
    }

    private void onResultCanceled() {
        postPostExecute(false, -1);
    }

    private boolean isConcernedEvent(int errorCode) {

        if (concernErrorCode != null) {
            for (int i = 0; i < concernErrorCode.length; i++) {
                if (concernErrorCode[i] == errorCode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When error code be received, call this function to show dialog to give
     * instructions
     * 
     * @param errorCode
     */
    private void showServerErrorCodeDialog(int errorCode) {

        FragmentManager fm = mActivity.getSupportFragmentManager();
        StringBuilder message = new StringBuilder("");

        // Codes from 1001 to 1999 use the unreachable-server text; any other code, such as 404,
        // takes its text from AppStrings.error.
        if (isServerNoResponse(errorCode)) {
           message.append(mActivity.getResources().getString(
           R.string.unable_reach_server_tips));
        } else {
           message.append(AppStrings.error(errorCode));
        }

        if (mHasRetry) {
            mCustomDialog = CustomDialog.newInstance(mActivity, message.toString(), mActivity
                    .getResources().getString(R.string.retry), mActivity.getResources().getString(
                    R.string.cancel));
            
        } else {
            // Without retry only an OK label is given and the negative label is empty.
            mCustomDialog = CustomDialog.newInstance(mActivity, message.toString(), mActivity
                    .getResources().getString(R.string.ok), "");
        }

        mCustomDialog.setDialogObserver(new CustomDialog.DialogObserver() {

            @Override
            public void onPositiveButtonClick() {
                // The positive button means OK without retry, calling the listener if one is set,
                // and Retry with it, re-running this task.
                if (!mHasRetry) {
                    if (hasDialogListener()) {
                        mListener.onOKClick();
                    }
                } else {
                    execute(mTaskCallback);
                }
            }

            @Override
            public void onNegativeButtonClick() {
                // The negative button reaches the listener only when retry is on, the one case
                // that has a Cancel label.
                if (mHasRetry && hasDialogListener()) {
                    mListener.onCancelClick();
                }
            }
        });

        mCustomDialog.show(fm, "customDialog");
    }

    private boolean isLogoutByAnother(int errorCode) {
        return errorCode == 403 ? true : false;
    }

    private boolean isServerNoResponse(int errorCode) {
        // Both bounds are exclusive: 1001 and 1999 match, 1000 and 2000 do not.
        return errorCode > 1000 && errorCode < 2000 ? true : false;
    }

    private boolean isNoNetwork() {
        return MainApplication.hasNetwork();
    }

    private boolean hasDialogListener() {
        return mListener != null ? true : false;
    }
}
