/*
 * Wraps a StepTasksExecutor with a progress dialog that the user cannot cancel. execute installs a
 * callback that shows the dialog when the run starts and forwards each result to the caller. It
 * dismisses the dialog when all tasks finish or a task is cancelled. isExecuted tracks whether a
 * run is under way, and cancelTask and addTask act only while it is set.
 */
package com.norvevia.app.task;

import android.app.Activity;

import com.govideo.govideo.R;
import com.norvevia.app.view.dialog.CustomProgressDialog;
import com.norvevia.task.Task;

import java.util.List;

public class ProgressDialogStepTasks{

    private StepTasksExecutor mStepTasksExecutor = null;
    private StepTasksExecutor.Callback mCallBack = null;
    private Activity mActivity = null;
    private boolean isExecuted = false;
    private CustomProgressDialog mProgressDialog = null;

    public ProgressDialogStepTasks(Activity activity, StepTasksExecutor stepTasksExecutor, int messageStrID) {
        mActivity = activity;
        mStepTasksExecutor = stepTasksExecutor;
        mProgressDialog = new CustomProgressDialog(mActivity, R.string.wifisetup_wait_tips,
                messageStrID);
        mProgressDialog.setCancelable(false);
    }

    public ProgressDialogStepTasks(Activity activity, StepTasksExecutor stepTasksExecutor, String message) {
        mActivity = activity;
        mStepTasksExecutor = stepTasksExecutor;
        mProgressDialog = new CustomProgressDialog(mActivity, mActivity.getResources().getString(R.string.wifisetup_wait_tips),
                message);
        mProgressDialog.setCancelable(false);
    }

    public void execute(final StepTasksExecutor.Callback callback) {
        mCallBack = new StepTasksExecutor.Callback() {
            @Override
            public void onPreExecute() {
                mProgressDialog.show();
                callback.onPreExecute();
            }

            @Override
            public void onTaskFinish(Task task, int taskID, int stepTasksLastSortID, boolean isSuccess) {
                // Set when a step finishes rather than at the start, so cancelTask and addTask do
                // nothing until the first task has finished.
                isExecuted = true;
                callback.onTaskFinish(task, taskID, stepTasksLastSortID, isSuccess);
            }

            @Override
            public void onAllTaskFinish(List<Task> doneList, int successCount, boolean isAllSuccess, int reason) {
                isExecuted = false;
                // If the activity is finishing, the dialog is left as is and the caller is not
                // told the run ended.
                if (!mActivity.isFinishing()) {
                    mProgressDialog.dismiss();
                    callback.onAllTaskFinish(doneList, successCount, isAllSuccess, reason);
                }
            }

            @Override
            public void onCancelTask(Task task, boolean isSuccess, boolean needCallOnTaskFinish) {
                isExecuted = false;
                if (!mActivity.isFinishing()) {
                    mProgressDialog.dismiss();
                    callback.onCancelTask(task, isSuccess, needCallOnTaskFinish);
                }
            }

        };
        mStepTasksExecutor.execute(mCallBack);
    }

    /**
     * Cancels the current run, then starts the executor again with the stored callback, which
     * execute wraps in one more layer.
     */
    public void cancelTask() {
        if(isExecuted) {
            mStepTasksExecutor.cancel();
            execute(mCallBack);
        }

    }

    /**
     * A task is queued only during a run and is otherwise ignored. After queuing, the executor is
     * started again with the stored callback.
     */
    public void addTask(Task tack) {
        if(isExecuted) {
            mStepTasksExecutor.addTaskToTaskArrayDequeue(tack);
            execute(mCallBack);
        }
    }
}
