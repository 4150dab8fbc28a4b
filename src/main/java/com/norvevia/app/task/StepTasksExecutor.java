/*
 * Runs a chain of tasks one step at a time, with the caller supplying each step: the constructor
 * queues the first, and after each successful step the caller queues the next and calls execute
 * again, because a finished step never starts another by itself. Each finished step is recorded
 * and reported through checkTaskCancelled and checkTaskSuccess. A failed step is retried while
 * retries remain and otherwise ends the chain.
 */
package com.norvevia.app.task;

import com.norvevia.task.Task;
import com.norvevia.utils.ThreadUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Execute sequentially multiple tasks, one after another .
 * Note: Remember call execute in UI thread.
 * 
 */
public class StepTasksExecutor {

    private static final String TAG = StepTasksExecutor.class.getSimpleName();
    private static final boolean DEBUG = false;
    private boolean mIsCanceled = false;
    private final ArrayDeque<Task> mTasks = new ArrayDeque<Task>();
    /**
     * Every step that finished without another retry, successful or not; its size decides whether
     * the chain is complete.
     */
    private final ArrayList<Task> mTasksList = new ArrayList<Task>();
    private int mTotalTaskCount = 0;
    /**
     * Index of the current step, reported in callbacks and advanced only after a successful step
     * that is not the last.
     */
    private int mTaskPosition = 0;

    /**
     * Retries left for the current step; execute resets it to mRetryTimes, so each execute call
     * gets a fresh budget.
     */
    private int mTempRetryTime = 0;
    private int mRetryTimes;
    private int mRetryTimeDuration = 0;

    /**
     * Thie interface contain the result that notifies for the executed steps.
     * 
     */
    public interface Callback {

        public void onPreExecute();

        public void onAllTaskFinish(List<Task> allTasks, int position, boolean isOK, int reason);

        public void onTaskFinish(Task task, int position, int remainTimes, boolean isOK);

        public void onCancelTask(Task task, boolean iscanceled, boolean isOK);
    }

    private Callback mCallback = null;

    public StepTasksExecutor(Task task, int totalTaskCount) {
        this.mTotalTaskCount = totalTaskCount;
        addTaskToTaskArrayDequeue(task);
    }

    public StepTasksExecutor(Task task, int totalTaskCount, int retryTime, int duraction) {
        this.mTotalTaskCount = totalTaskCount;
        this.mRetryTimes = retryTime;
        this.mRetryTimeDuration = duraction;
        addTaskToTaskArrayDequeue(task);
    }

    /**
     * Add next task to the tail of the task queue, unless it is null or the
     * queue already holds the total task count.
     * 
     * @param task
     */
    public void addTaskToTaskArrayDequeue(Task task) {

        if ((task == null) || (mTasks.size() == mTotalTaskCount)) {
            return;
        }
        mTasks.add(task);
    }

    /**
     * Execute the next queued task.
     * 
     * @param callback
     */
    public void execute(Callback callback) {

        mTempRetryTime = mRetryTimes;
        this.mCallback = callback;

        if (mIsCanceled) {
            mCallback.onCancelTask(null, mIsCanceled, false);
            return;
        }

        if (mTasks.size() == 0) {
            return;
        }

        doNext();
    }

    private void doNext() {
        if (mTaskPosition == 0) {
            // onPreExecute fires only while the chain is still at its first step.
            mCallback.onPreExecute();
        }

        final Task nextTask = mTasks.poll();
        if (nextTask != null) {
            nextTask.execute(new Task.Callback() {

                public void onPreExecute(final Task task) {
                }

                public void onPostExecute(final Task task, final boolean isOK) {
                    synchronized (this) {
                        // With mRetryTimes 2, the first and second failures re-queue the same task
                        // and run it again, and the third falls to the else branch and ends the
                        // chain with isOK false, so a step runs at most three times. The
                        // single-task constructor leaves mRetryTimes at 0, so there failures are
                        // never retried.
                        if ((!isOK) && (mTempRetryTime > 0)) {
                            if (mIsCanceled) {
                                mCallback.onCancelTask(task, mIsCanceled, isOK);
                            } else {
                                // retry the failed task after the configured delay
                                mTasks.add(nextTask);
                                ThreadUtils.sleep(mRetryTimeDuration);
                                mTempRetryTime--;
                                doNext();
                            }
                        } else {
                            // Failed steps are added too, so onAllTaskFinish receives the failed
                            // task at the end of the list.
                            mTasksList.add(task);
                            checkTaskCancelled(task, isOK);
                        }
                    }
                }

                @Override
                public void onUpdateExecute(Task task, int progress) {

                }

            });
        }
    }

    private void checkTaskCancelled(Task task, boolean isOK) {

        if (mIsCanceled) {
            mCallback.onCancelTask(task, mIsCanceled, isOK);
        } else {
            checkTaskSuccess(task, isOK);
        }
    }

    private void checkTaskSuccess(Task task, boolean isOK) {

        if (!isOK) {
            mCallback.onAllTaskFinish(mTasksList, mTaskPosition, isOK, task.getReason());
        } else if (mTasksList.size() < mTotalTaskCount) {

            // remainTimes counts steps still to come: with a total of 3, the first success leaves
            // one finished task and reports 2 at position 0, then the position advances to 1.
            mCallback.onTaskFinish(task, mTaskPosition, mTotalTaskCount - mTasksList.size(), isOK);
            ++mTaskPosition;

        } else {
            // Reached when the finished count reaches the total, e.g. on the third success of
            // three.
            mCallback.onAllTaskFinish(mTasksList, mTaskPosition, isOK, task.getReason());
        }
    }

    /**
     * Cancel execution of this task.
     */
    public void cancel() {

        synchronized (this) {
            if (!mIsCanceled) {
                // Only sets the flag; a running step continues, and the flag is acted on when that
                // step finishes or when execute is next called.
                mIsCanceled = true;
            }
        }
    }

    /**
     * Has this operation been canceled?
     */
    public boolean isCanceled() {
        return mIsCanceled;
    }

    public int getTaskCount() {
        return mTotalTaskCount;
    }
}
