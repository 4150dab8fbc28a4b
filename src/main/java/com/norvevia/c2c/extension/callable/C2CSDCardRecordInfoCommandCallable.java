/*
 * Requests SD card record information for a given path and offset from a peer, and blocks the
 * caller until the command task completes. The constructor creates the task around a new
 * SDCardRecordInfo. call() starts the task with a callback that stores the success flag and the
 * task in the shared Result and then counts down a one-count latch. call() waits on that latch
 * before it returns the Result. Failure shows up as Result.isSuccess() being false, not as an
 * exception.
 */
package com.norvevia.c2c.extension.callable;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.SDCardRecordInfo;
import com.norvevia.c2c.extension.task.C2CSDCardRecordInfoCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.utils.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class C2CSDCardRecordInfoCommandCallable implements Callable<C2CSDCardRecordInfoCommandCallable.Result> {
    private final IViewer mIViewer;
    private final PeerInfo mPeerInfo;
    /**
     * One count, created per instance and never reset, so each instance serves one call().
     */
    private CountDownLatch mCountDownLatch = null;
    private SDCardRecordInfo mSDCardRecordInfo;
    private String mPath;
    private int mOffset;
    private Result mResult = null;
    private C2CSDCardRecordInfoCommandTask mC2CSDCardRecordInfoCommandTask;

    public C2CSDCardRecordInfoCommandCallable(IViewer iviewer, PeerInfo peerInfo,
                                         String path, int offset) {
        mIViewer = iviewer;
        mPeerInfo = peerInfo;
        mCountDownLatch = new CountDownLatch(1);
        // The task receives this fresh record-info object together with the path and offset;
        // callers get the task back through Result.getTask().
        mSDCardRecordInfo = new SDCardRecordInfo();
        mPath = path;
        mOffset = offset;
        mResult = new Result();
        mC2CSDCardRecordInfoCommandTask = new C2CSDCardRecordInfoCommandTask(mIViewer,
                mPeerInfo, mSDCardRecordInfo, mPath, mOffset);
    }

    @Override
    public Result call() throws Exception {
        executeC2CSDCardRecordInfoCommandTask();
        return mResult;
    }

    private void executeC2CSDCardRecordInfoCommandTask() {
        mC2CSDCardRecordInfoCommandTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                // Both fields are written before countDown, so they are set when the waiting
                // thread resumes.
                mResult.success = isSucceeded;
                mResult.task = (C2CSDCardRecordInfoCommandTask) task;
                mCountDownLatch.countDown();
            }
        });
        ThreadUtils.await(mCountDownLatch);
    }

    /**
     * Inner, non-static holder written only by the callback; success stays false until it has run.
     */
    public class Result {
        boolean success;
        C2CSDCardRecordInfoCommandTask task;

        public boolean isSuccess() {
            return success;
        }

        public C2CSDCardRecordInfoCommandTask getTask() {
            return task;
        }
    }
}
