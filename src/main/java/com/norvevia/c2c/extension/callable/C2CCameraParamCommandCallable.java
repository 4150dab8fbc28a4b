/*
 * Runs one camera-parameter command, either get or set, against a peer and blocks the calling
 * thread until it finishes. Each constructor builds the command task up front. call() starts the
 * task with a callback, and that callback writes the success flag and the task into the shared
 * Result and then releases a one-count latch. call() waits on that latch before it returns the
 * Result. Unlike TaskCallable, a failure is not thrown; it is reported through Result.isSuccess().
 */
package com.norvevia.c2c.extension.callable;

import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.utils.ThreadUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class C2CCameraParamCommandCallable implements Callable<C2CCameraParamCommandCallable.Result> {
    private final IViewer mIViewer;
    private final PeerInfo mPeerInfo;
    /**
     * The latch starts at one and is created once per instance, never reset, so each instance is
     * built for a single call().
     */
    private CountDownLatch mCountDownLatch = null;
    private CameraParam mCameraParam;
    private Result mResult = null;
    private C2CCameraParamCommandTask mC2CCameraParamCommandTask;

    public C2CCameraParamCommandCallable(IViewer iviewer, PeerInfo peerInfo,
                                         CameraParam cameraParam) {
        mIViewer = iviewer;
        mPeerInfo = peerInfo;
        mCountDownLatch = new CountDownLatch(1);
        mCameraParam = cameraParam;
        mResult = new Result();
        // 1: set the camera parameters
        mC2CCameraParamCommandTask = new C2CCameraParamCommandTask(mIViewer,
                mPeerInfo, mCameraParam, 1);
    }

    public C2CCameraParamCommandCallable(IViewer iviewer, PeerInfo peerInfo) {
        mIViewer = iviewer;
        mPeerInfo = peerInfo;
        mCountDownLatch = new CountDownLatch(1);
        // The get path hands the task a CameraParam that holds only default values.
        mCameraParam = new CameraParam();
        mResult = new Result();
        // 0: get the camera parameters
        mC2CCameraParamCommandTask = new C2CCameraParamCommandTask(mIViewer,
                mPeerInfo, mCameraParam, 0);
    }

    @Override
    public Result call() throws Exception {
        executeC2CCameraParamCommandTask();
        return mResult;
    }

    private void executeC2CCameraParamCommandTask() {
        // The callback may run on another thread, which is why call() must wait on the latch
        // rather than read mResult right away.
        mC2CCameraParamCommandTask.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                // The Result fields are filled before countDown, so they are already in place when
                // the waiting thread is released.
                mResult.success = isSucceeded;
                mResult.task = (C2CCameraParamCommandTask) task;
                mCountDownLatch.countDown();
            }
        });
        ThreadUtils.await(mCountDownLatch);
    }

    /**
     * Inner, non-static holder that only the completion callback writes; success stays false until
     * that callback has run.
     */
    public class Result {
        boolean success;
        C2CCameraParamCommandTask task;

        public boolean isSuccess() {
            return success;
        }

        public C2CCameraParamCommandTask getTask() {
            return task;
        }
    }
}
