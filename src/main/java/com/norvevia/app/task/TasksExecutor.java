/*
 * Runs a fixed list of tasks strictly one after another: the constructor queues them all, execute
 * starts the first, and each completion callback starts the next until the queue is empty. Every
 * finished task, successful or not, is recorded in mFinishTasks and reported through onTaskFinish,
 * and progress from the running task is forwarded through onUpdateExecute. cancel does not stop
 * the running task; it stops the chain once that task finishes, and onAllTaskFinish then ends the
 * run.
 */
package com.norvevia.app.task;

import android.util.Log;

import com.norvevia.task.Task;
import com.norvevia.utils.ThreadUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Execute sequentially multiple tasks, one after
 * another . Note: Remember call execute in UI thread.
 * 
 */
public class TasksExecutor {

    private static final String TAG = TasksExecutor.class.getSimpleName();
    private static final boolean DEBUG = true;
    private boolean mIsCanceled = false;
    private final ArrayDeque<Task> mTasks = new ArrayDeque<Task>();
    private final ArrayList<Task> mFinishTasks = new ArrayList<Task>();
    /**
     * Size of the queue right after construction, reported as the count when a run ends without
     * cancel.
     */
    private int TotalTaskCount = 0;
    /**
     * Pause after each task that finishes without cancel, the last one included; 0 means no pause.
     */
    private int mDuration = 0;

    /**
     * Thie interface contain the result that notifies for the executed tasks.
     * 
     */
    public interface Callback {

        public void onPreExecute(List<Task> allTasks);

        public void onTaskFinish(Task task, int remainTask, boolean isOK);

        public void onAllTaskFinish(List<Task> allTasks, boolean iscancel, int count);

        public void onUpdateExecute(Task task, int progress);
    }

    private Callback mCallback = null;

    public TasksExecutor(List<Task> tasks, Callback cb) {
        addToTaskArrayDequeue(tasks);
        this.mCallback = cb;
    }

    public TasksExecutor(List<Task> tasks, Callback cb, int duration) {
        addToTaskArrayDequeue(tasks);
        this.mCallback = cb;
        this.mDuration = duration;
    }

    /**
     * Add the tasks to the tail of the task queue and update the total task count.
     * 
     * @param tasks
     */
    private void addToTaskArrayDequeue(List<Task> tasks) {

        if (tasks != null) {
            Iterator<Task> it = tasks.iterator();
            while (it.hasNext()) {
                // ArrayDeque rejects null elements, so a null entry in the list throws
                // NullPointerException here.
                mTasks.add(it.next());
            }
            TotalTaskCount = mTasks.size();
            Log.d(TAG, "addTaskToTaskArrayDequeue >>>> TotalTaskCount = " + TotalTaskCount);
        }
    }

    /**
     * Execute the queued tasks one after another.
     * 
     */
    public void execute() {

        Log.d(TAG, "execute >>>> mTasks.size() = " + mTasks.size());
        if (mTasks.size() == 0) {
            // An empty queue returns without any callback, not even onAllTaskFinish.
            return;
        }
        doNext();
    }

    private void doNext() {
        if (DEBUG) Log.d(TAG, "doNext()");
        final Task task = mTasks.poll();
        if (task != null) {
            task.execute(new Task.Callback() {

                @Override
                public void onPreExecute(Task task) {
                }

                @Override
                public void onPostExecute(Task task, boolean isOK) {
                    synchronized (this) {
                        Log.e(TAG, "onPostExecute >>>> mTasks.size() = " + mTasks.size());
                        Log.e(TAG, "onPostExecute >>>> success = " + isOK);
                        Log.e(TAG, "onPostExecute >>>> task.getReason() = " + task.getReason());

                        mFinishTasks.add(task);
                        // The remaining count is the queue size after this task was polled: with 4
                        // tasks, the first to finish reports 3 and the last reports 0.
                        mCallback.onTaskFinish(task, mTasks.size(), isOK);
                        if (mIsCanceled) {
                            // The count is how many tasks were taken from the queue: with 5 tasks
                            // and cancel during the second, 5 - 3 gives 2.
                            mCallback.onAllTaskFinish(mFinishTasks, mIsCanceled, (TotalTaskCount - mTasks.size()));

                        } else {

                            if (mDuration > 0) {
                                ThreadUtils.sleep(mDuration);
                            }

                            if (mTasks.size() > 0) {
                                doNext();
                            } else {
                                // A completed run reports the full total, however many of its
                                // tasks failed.
                                mCallback.onAllTaskFinish(mFinishTasks, mIsCanceled, TotalTaskCount);
                            }
                        }
                    }
                }

                @Override
                public void onUpdateExecute(Task task, int progress) {
                    if (mCallback != null) {
                        mCallback.onUpdateExecute(task, progress);
                    }
                }

            });

        } else {
            Log.e(TAG, "doNext >>>> task is null. less task count = " + mTasks.size());
            if (mTasks.size() > 0) {
                mFinishTasks.add(null);
                mCallback.onTaskFinish(null, mTasks.size(), false);
                doNext();

            } else {
                mCallback.onAllTaskFinish(mFinishTasks, mIsCanceled, TotalTaskCount);
            }
        }
    }

    /**
     * Cancel execution of this task.
     */
    public void cancel() {

        synchronized (this) {
            Log.d(TAG, "cancel()");
            mIsCanceled = true;
        }
    }

    /**
     * Has this operation been canceled?
     */
    public boolean isCanceled() {
        Log.d(TAG, "isCanceled >>>> isCanceled = " + mIsCanceled);
        return mIsCanceled;
    }

    /**
     * @return count
     */
    public int getTaskCount() {
        Log.d(TAG, "getTaskCount >>>> TotalTaskCount = " + TotalTaskCount);
        return TotalTaskCount;
    }
}
