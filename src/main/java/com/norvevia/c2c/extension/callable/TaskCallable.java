/*
 * Base for callables that run one asynchronous Task synchronously. A subclass hands its task to
 * setTask in its constructor. call() then executes the task and blocks on a latch until the
 * completion callback fires. After that it either throws FailureException carrying the task's
 * reason code or returns returnResult(). getReasonCode turns a caught exception back into that
 * code.
 */
package com.norvevia.c2c.extension.callable;

import android.support.annotation.Nullable;

import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class TaskCallable<RESULT> implements Callable<RESULT> {
    private Task task = null;

    @Nullable
    @Override
    public final RESULT call() throws Exception {
        // Guards against a subclass that never called setTask. This is a plain Exception, not a
        // FailureException, so getReasonCode gives -1 for it.
        if (task == null) throw new Exception("task is null.");
        final CountDownLatch latch = new CountDownLatch(1);
        // The callback only releases the latch; the outcome is read from the task itself
        // afterwards. Its task parameter shadows the field and is not used.
        task.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                latch.countDown();
            }
        });
        latch.await();
        // A canceled task counts as a failure even if isSucceeded would report true.
        if (task.isCanceled() || !task.isSucceeded()) {
            throw new FailureException(task.getReason(), "task failure with reasonCode=" + task.getReason());
        }
        return returnResult();
    }

    public Task getTask() {
        return task;
    }

    protected void setTask(Task task) {
        this.task = task;
    }

    /**
     * Default for tasks with no value to hand back. Overrides read their task, which has succeeded
     * by the time this is called.
     */
    protected RESULT returnResult() {
        return null;
    }

    public void cancel() {
        task.cancel();
    }

    public boolean isCanceled() {
        return task.isCanceled();
    }

    public boolean isSucceeded() {
        return task.isSucceeded();
    }

    /**
     * Returns -1 for any exception other than FailureException, including the null-task Exception
     * from call().
     */
    public static int getReasonCode(Exception e) {
        int reasonCode = -1;
        if (e instanceof FailureException) {
            FailureException f = (FailureException)e;
            reasonCode = f.getReason();
        }
        return reasonCode;
    }

    public static class FailureException extends Exception {

        private final int reasonCode;

        public FailureException(int reasonCode, String detailMessage) {
            super(detailMessage);
            this.reasonCode = reasonCode;
        }

        public FailureException(int reasonCode) {
            super();
            this.reasonCode = reasonCode;
        }

        public int getReason() {
            return reasonCode;
        }
    }
}
