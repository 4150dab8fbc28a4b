package com.norvevia.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvevia.utils.ThreadUtils;

/**
 * The Task is a abstract class.
 * <p> The main functions are:</p>
 * <p> 1. {@link #execute(Callback)} : start exec task.</p>
 * <p> 2. {@link #cancel()} : cancel task.</p>
 * <p> 3. {@link #getReason()} : get result.</p>
 * <p> 4. {@link #getDescription()} : get description.</p>
 * <p>The users need to implement {@link #performWork()} by the user implemantion.</p>
*/
public abstract class Task {
    /**
     * Base class for one unit of work. execute runs performWork on the calling thread. Callbacks
     * always reach the listener on the main thread. Only the first postPostExecute or cancel
     * counts as the result.
     */
    private static final String TAG = Task.class.getSimpleName();
    protected Handler mMainHandler = null;

    private Callback mCallback = null;

    private int mReason = 0;
    private String mDescription = "";

    private boolean isTaskFinished = false;
    private boolean isCanceled = false;
    private boolean isSucceeded = false;

    /**
     * Task callback.
     */
    public interface Callback {
        /**
         * The callback is excuted before {@link Task#performWork()}.
         * @param task task object
         */
        void onPreExecute(Task task);

        /**
         * The callback is excuted after {@link Task#performWork()}.
         * @param task task object
         * @param isSucceeded true if the task succeeded, else false
         */
        void onPostExecute(Task task, boolean isSucceeded);

        /**
         * The callback is excuted during {@link Task#performWork()}, it can be used in progress bar.
         * @param task task object
         * @param progress progress (0~100)
         */
        void onUpdateExecute(Task task, int progress);
    }

    /**
     * Constructor
     */
    public Task() {
        // Bound to the main looper, so posted callbacks run on the UI thread whichever thread
        // built the task.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Task Runnable, it is used to implement by user.
     */
    protected abstract void performWork();

    /**
     * Execute task, start to run the task.
     *
     * @param callback callback object
     * @see Task#cancel()
     * @see Task#isCanceled
     */
    public void execute(Callback callback) {
        // A re-executed task resets only these flags. mReason, isSucceeded and the description
        // keep the previous run's values until the new run finishes.
        isCanceled = false;
        isTaskFinished = false;
        mCallback = callback;
        // Synchronous. execute returns when performWork returns, which can be before completion if
        // the subclass hands the work to another thread. mCallback must be set before this line,
        // because the post helpers dereference it.
        performWork();
    }

    /**
     * Get the result of the task, it is used for get the task finished result after {@link Task#execute(Callback)}.
     *
     * @return reason code
     */
    public int getReason() {
        Log.d(TAG, "getReason >> reasonCode=" + mReason);
        return mReason;
    }

    /**
     * Get the description of the task, it is used for get the description of the task.
     *
     * @return description
     */
    public String getDescription() {
        Log.d(TAG, "getDescription >> description=" + mDescription);
        return mDescription;
    }

    /**
     * Set the description of the task, it is used for bind description to the task.
     *
     * @param description description
     */
    public void setDescription(String description) {
        mDescription = description;
    }


    /**
     * The callback is excute after {@link Task#performWork()}. It is used to tell the performWork is finished.
     * This is callback is excuted on main thread, if the method is excuted on UI thread, it will run directly,
     * else use main handler to excute the callback.
     *
     * @param success set true (Process is success), else false (failed)
     * @param reasonCode reason
     * @param description description
     * @see #mReason
     */
    protected synchronized  void postPostExecute(final boolean success, final int reasonCode, final String description) {
        // Only the first completion counts. After cancel or an earlier result, later calls change
        // nothing and send no callback.
        if (!this.isTaskFinished) {
            this.isTaskFinished = true;
            Log.d(TAG, "postPostExecute >> success=" + success + " reasonCode=" + reasonCode + " description=" + description);
            mReason = reasonCode;
            isSucceeded = success;
            mDescription = description;

            // On the main thread the listener runs immediately, while this object's lock is still
            // held.
            if (ThreadUtils.isMainThread()) {
                mCallback.onPostExecute(this, success);
            } else {
                // From a worker thread the callback is queued. isTaskFinished and the result
                // fields are already set when it runs.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPostExecute(Task.this, success);
                    }
                });
            }
        }
    }

    /**
     * The callback is excute after {@link Task#performWork()}. It is used to tell the performWork is finished.
     * This is callback is excuted on main thread, if the method is excuted on UI thread, it will run directly,
     * else use main handler to excute the callback.
     *
     * @param success set true (Process is success), else false (failed)
     * @param reasonCode reason
     */
    protected synchronized  void postPostExecute(final boolean success, final int reasonCode) {
        // Same as the three-argument form, but mDescription keeps whatever it held before.
        if (!this.isTaskFinished) {
            this.isTaskFinished = true;
            Log.d(TAG, "postPostExecute >> success=" + success + " reasonCode=" + reasonCode);
            mReason = reasonCode;
            isSucceeded = success;

            if (ThreadUtils.isMainThread()) {
                mCallback.onPostExecute(this, success);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPostExecute(Task.this, success);
                    }
                });
            }
        }
    }

    /**
     * The callback is excute before {@link Task#performWork()}.
     * This is callback is excuted on main thread, if the method is excuted on UI thread, it will run directly,
     * else use main handler to excute the callback.
     */
    protected void postPreExecute() {
        Log.d(TAG, "postPreExecute");
        // There is no finished check here, so a pre-execute sent late is still delivered.
        if (ThreadUtils.isMainThread()) {
            mCallback.onPreExecute(this);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onPreExecute(Task.this);
                }
            });
        }
    }

    /**
     * The callback is excute during {@link Task#performWork()}. It is used to update progress.
     * This is callback is excuted on main thread, if the method is excuted on UI thread, it will run directly,
     * else use main handler to excute the callback.
     *
     * @param progress progress (0~100%)
     */
    protected void postUpdateExecute(final int progress) {
        Log.d(TAG, "postUpdateExecute");
        // Updates from a worker thread are queued on the main looper in the order they were sent.
        if (ThreadUtils.isMainThread()) {
            mCallback.onUpdateExecute(this, progress);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onUpdateExecute(Task.this, progress);
                }
            });
        }
    }

    /**
     * Cancel the task, the task must check this flag during {@link Task#performWork()} running,
     * and use {@link Task#postPostExecute(boolean, int, String)} to exc post execute callback.
     *
     * @see Task#execute(Callback)
     * @see Task#performWork()
     * @see Task#isCanceled()
     * @see Task#isCanceled
     */
    public void cancel() {
        // The flag is set even if the task already finished. In that case postPostExecute does
        // nothing, and the earlier result stays.
        isCanceled = true;
        postPostExecute(false, -1, "User canceled");
    }

    /**
     * Is the task canceled (true), else false (normal).
     *
     * @return true (canceled), else false (normal)
     * @see Task#cancel()
     */
    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Is the task finished.
     *
     * @return true (finished), else false (running)
     */
    public boolean isFinished() {
        return isTaskFinished;
    }

    /**
     * Is the task Succeeded.
     *
     * @return true (succeeded), else false (failed)
     */
    public boolean isSucceeded() {
        return isSucceeded;
    }

}
