/*
 * Background job that registers the app's notification token with each stored camera that is not
 * yet registered, and marks each success in that camera's config. runJob stops early when there is
 * no token or no camera list. Otherwise it builds one register task per unregistered camera, runs
 * them through TasksExecutor and waits on a latch that the callback releases after the last task.
 * isDone then rereads every camera's config to decide the result. onRunJob maps any false result
 * to FAILURE, so cameras left over wait for the next scheduleJob call.
 */
package com.norvevia.app.job;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.norvevia.app.MainApplication;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.ARList;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.manager.ICameraPreferences;
import com.norvevia.app.task.TasksExecutor;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.c2c.extension.task.C2CRegisterNotificationTask;
import com.norvevia.task.Task;
import com.norvevia.utils.LatchUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RegisterNotificationJob extends Job
{
    public static final String TAG = RegisterNotificationJob.class.getSimpleName();
    private static boolean DEBUG = false;

    @NonNull
    @Override
    protected Result onRunJob(Params params)
    {
        if (DEBUG) Log.d(TAG, "onRunJob()");

        boolean success = runJob();
        if (DEBUG) Log.d(TAG, "onRunJob()>>>>  success = " + success);


        Result result;
        if (isCanceled())
        {
            if (DEBUG) Log.d(TAG, "onRunJob is Canceled");
            result = Result.FAILURE;
        } else
        {
            // There is no RESCHEDULE here. A false result from runJob, including an empty list or
            // no pending cameras, ends the job as FAILURE with no retry.
            result = success ? Result.SUCCESS : Result.FAILURE;
        }
        return result;
    }

    public static void scheduleJob()
    {
        if (DEBUG) Log.d(TAG, "scheduleJob");

        // Asks for a run between 1 ms and 5 s later, once a network is connected; because of
        // setUpdateCurrent, a repeat call replaces the pending request for this tag.
        new JobRequest.Builder(RegisterNotificationJob.TAG)
                .setExecutionWindow(1L, 5000L)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static boolean runJob()
    {
        boolean isDone = false;

        String gcm_token = MainApplication.getGcmToken();
        // TextUtils.isEmpty covers both a null token and an empty one.
        if (TextUtils.isEmpty(gcm_token))
        {
            if (DEBUG) Log.d(TAG, "gcm tokens is null");
            return false;
        }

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
            // An empty task list means every camera is already registered, yet isDone stays false
            // here.
            if (taskArrayList.size() == 0)
            {
                if (DEBUG) Log.d(TAG, "no camera need to setting notificaiton.");
            } else
            {
                CountDownLatch latch = new CountDownLatch(1);
                TasksExecutor tasksExecutor = new TasksExecutor(taskArrayList, new TasksExecutorCallback(latch));
                tasksExecutor.execute();
                // Blocks the job thread until onAllTaskFinish counts the latch down once.
                LatchUtils.await(latch);

                // Rereads each camera's config, so cameras registered in earlier runs count toward
                // the result too.
                isDone = isDone();
            }
        }

        return isDone;
    }

    private static void updateRegisterNotificationDone(C2CRegisterNotificationTask c2CRegisterNotificationTask)
    {

        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();
        String peerId = c2CRegisterNotificationTask.getNotifyInfo().getPeerId();
        cameraPreferences.updateNotificationRegisterDone(peerId, true);
    }

    private static ArrayList<Task> createTaskArrayList(List<CameraInfo> cameraInfos)
    {
        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();
        String appName = AppConfig.getAppNameForWeb();
        // The token is read again here rather than passed in from runJob, so each task gets the
        // value current when it is built.
        String gcm_token = MainApplication.getGcmToken();

        ArrayList<Task> taskArrayList = new ArrayList<>();

        for (CameraInfo cameraInfo : cameraInfos)
        {
            CameraConfig cameraConfig = cameraPreferences.loadCameraConfig(cameraInfo.getPeerId());
            // Only cameras whose config does not show a finished registration get a task; each
            // task carries the token, the camera and the app name from AppConfig.
            if (!cameraConfig.isRegisterNotificationDone())
            {
                Task registerTask = new C2CRegisterNotificationTask(MainApplication.getViewer(),
                        new NotifyInfo(gcm_token, cameraInfo, 4, appName));
                taskArrayList.add(registerTask);
            }
        }

        return taskArrayList;
    }

    private static boolean isDone()
    {
        ICameraPreferences cameraPreferences = MainApplication.getCameraPreferences();
        // Expects the list to exist; runJob calls this only after it has checked loadARList for
        // null.
        List<CameraInfo> cameraInfos = cameraPreferences.loadARList().getCameraList();
        for (CameraInfo cameraInfo : cameraInfos)
        {
            CameraConfig cameraConfig = cameraPreferences.loadCameraConfig(cameraInfo.getPeerId());
            if (!cameraConfig.isRegisterNotificationDone())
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
        public void onPreExecute(List<Task> tasks)
        {

        }

        @Override
        public void onTaskFinish(Task finishTask, int i, boolean success)
        {
            // A failed registration leaves the config flag unset, so the camera is tried again on
            // the next scheduled run.
            if (success)
            {
                // The cast holds because createTaskArrayList adds only C2CRegisterNotificationTask
                // instances.
                C2CRegisterNotificationTask c2CRegisterNotificationTask = (C2CRegisterNotificationTask) finishTask;
                RegisterNotificationJob.updateRegisterNotificationDone(c2CRegisterNotificationTask);

            }
        }

        @Override
        public void onAllTaskFinish(List<Task> tasks, boolean hasBeenCanceled, int i)
        {
            // Releases the await in runJob whether or not the executor reports a cancel.
            this.latch.countDown();
        }

        @Override
        public void onUpdateExecute(Task task, int i)
        {

        }
    }
}
