/*
 * Background job that sends a device-info query to each stored camera whose info has not been
 * queried yet, and records each success in preferences. onRunJob calls runJob. runJob builds one
 * task per unqueried camera, runs the tasks through TasksExecutor and blocks on a latch until the
 * executor's callback reports that all tasks have finished. Each successful task marks its peer
 * done through updateHasQueryDone. isDone then rereads preferences to see whether any camera is
 * still left. scheduleJob queues the work under the class TAG, and the job needs a connected
 * network.
 */
package com.norvevia.app.job;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.ARList;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.manager.ICameraPreferences;
import com.norvevia.app.task.TasksExecutor;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.task.C2CDeviceInfoCommandTask;
import com.norvevia.task.Task;
import com.norvevia.utils.LatchUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QueryDeviceInfoJob extends Job
{
    public static final String TAG = QueryDeviceInfoJob.class.getSimpleName();
    private static boolean DEBUG = true;

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        if (DEBUG) Log.d(TAG, "onRunJob()");

        boolean success = runJob();
        if (DEBUG) Log.d(TAG, "onRunJob()>>>>  success = " + success);


        Result result;
        // A cancelled run is reported as FAILURE, whatever runJob returned.
        if (isCanceled())
        {
            if (DEBUG) Log.d(TAG, "onRunJob is Canceled");
            result = Result.FAILURE;
        } else
        {
            // RESCHEDULE retries with the 20 s exponential backoff set in scheduleJob for as long
            // as any camera is still unqueried; with no list or none left, the job is done.
            result = (success || MainApplication.getCameraPreferences().loadARList() == null || isDone())
                    ? Result.SUCCESS : Result.RESCHEDULE;
        }

        return result;
    }

    public static void scheduleJob()
    {

        // With setUpdateCurrent(true), a new request replaces a pending one with the same tag
        // instead of adding a second; setPersisted keeps the request across reboots.
        new JobRequest.Builder(QueryDeviceInfoJob.TAG)
                .setExecutionWindow(10*1000L, 40*1000L)//wait for 10~40 second to run

                .setBackoffCriteria(20*1000L, JobRequest.BackoffPolicy.EXPONENTIAL)//min waiting time with Retry policy
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Returns true only when tasks ran and, afterwards, every listed camera has been queried. It
     * returns false when there is no stored list, when the list is empty, or when nothing is left
     * to query.
     */
    public static boolean runJob()
    {
        boolean isDone = false;

        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();


        ARList arList = cameraPreferences.loadARList();
        if (arList == null)
        {
            // no any camera in ARList.
            if (DEBUG) Log.d(TAG, "ar list is null.");
            return false;
        }

        List<CameraInfo> cameraInfos = arList.getCameraList();
        if (DEBUG) Log.d(TAG, "cameras.size() = " + cameraInfos.size());

        if (cameraInfos.size() > 0)
        {
            ArrayList<Task> taskArrayList = createTaskArrayList(cameraInfos);
            if (DEBUG) Log.d(TAG, "taskArrayList.size() = " + taskArrayList.size());
            if (taskArrayList.size() == 0)
            {
                if (DEBUG) Log.d(TAG, "no camera need to query device info.");
            } else
            {
                CountDownLatch latch = new CountDownLatch(1);

                TasksExecutor tasksExecutor = new TasksExecutor(taskArrayList, new TasksExecutorCallback(latch), 1000);
                tasksExecutor.execute();

                // Blocks the job thread until onAllTaskFinish counts the latch down; a count of 1
                // matches that single call.
                LatchUtils.await(latch);

                // Rereads preferences rather than counting task results, so cameras that were
                // already done before this run also count.
                isDone = isDone();
            }
        }

        return isDone;
    }


    private static void updateHasQueryDone(C2CDeviceInfoCommandTask c2CDeviceInfoCommandTask)
    {
        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();
        // Marks the camera by the peer id held in the task's DeviceInfo.
        String peerId = c2CDeviceInfoCommandTask.getDeviceInfo().getPeerId();

        cameraPreferences.updateDeviceInfoQueryDone(peerId, true);
    }

    private static ArrayList<Task> createTaskArrayList(List<CameraInfo> cameraInfos)
    {

        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();

        ArrayList<Task> taskArrayList = new ArrayList<>();

        for (CameraInfo cameraInfo : cameraInfos)
        {
            DeviceInfo deviceInfo = cameraPreferences.loadDeviceInfo(cameraInfo.getPeerId());
            // Only cameras whose stored info is not yet queried get a task, so a later run skips
            // the cameras already done.
            if (!deviceInfo.hasQuery())
            {
                Task deviceInfoTask = new C2CDeviceInfoCommandTask(MainApplication.getViewer(), cameraInfo, deviceInfo);
                taskArrayList.add(deviceInfoTask);
            }
        }

        return taskArrayList;
    }

    private static boolean isDone()
    {
        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();
        // Expects the list to exist: runJob calls this only after a non-null check, and in
        // onRunJob the null test short-circuits before it.
        List<CameraInfo> cameraInfos = cameraPreferences.loadARList().getCameraList();
        for (CameraInfo cameraInfo : cameraInfos)
        {
            DeviceInfo deviceInfo = cameraPreferences.loadDeviceInfo(cameraInfo.getPeerId());
            if (!deviceInfo.hasQuery())
            {
                return false;
            }
        }

        return true;
    }

    private static class TasksExecutorCallback implements TasksExecutor.Callback
    {
        private final CountDownLatch latch;

        public TasksExecutorCallback(CountDownLatch latch)
        {
            this.latch = latch;
        }

        @Override
        public void onPreExecute(List<Task> list)
        {

        }

        @Override
        public void onTaskFinish(Task finishTask, int i, boolean success)
        {
            // A failed task leaves the flag unset, so that camera gets a new task on the next run.
            if (success)
            {
                // The cast holds because createTaskArrayList adds only C2CDeviceInfoCommandTask
                // instances.
                C2CDeviceInfoCommandTask c2CDeviceInfoCommandTask = (C2CDeviceInfoCommandTask) finishTask;
                QueryDeviceInfoJob.updateHasQueryDone(c2CDeviceInfoCommandTask);
            }
        }

        @Override
        public void onAllTaskFinish(List<Task> list, boolean hasBeenCanceled, int i)
        {
            // Releases the await in runJob in every case, also when the executor reports a cancel.
            this.latch.countDown();
        }

        @Override
        public void onUpdateExecute(Task task, int i)
        {

        }
    }
}
