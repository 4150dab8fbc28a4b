/*
 * Shows and changes one camera's notification settings. On create it reads the CameraInfo, loads
 * its stored config, shows the fragment and sends a query command (type 0) through a C2C task
 * under a progress dialog; success passes the camera's notify duration to the fragment. The on/off
 * switch is saved locally as soon as it changes, while the duration goes to the camera only on
 * back, as a set command (type 1), and only if it differs from the queried value. A failed query
 * or set shows a retry/cancel dialog that reruns the same command, and a static TaskCallback set
 * through setTaskCallback sees every task.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.ErrorText;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.NotificationSettingFragment;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;

import junit.framework.Assert;

/**
 * This class is used to setting camera notification function,
 * It can send query and set command to camera through c2c.
 */
public class NotificationSettingActivity extends SetupBaseActivity implements NotificationSettingFragment.Listener {

    public static final String TAG = NotificationSettingActivity.class.getSimpleName();
    public static final String CAMERA_INFO_TAG = "camera_info";
    /**
     * Static and shared by all instances; each task callback below calls it after the result has
     * been handled.
     */
    private static TaskCallback mTaskCallback = null;

    /**
     * Query and set tasks have separate fields so onDestroy can cancel whichever of them was
     * started.
     */
    private C2CCameraParamCommandTask cameraParamCommandTask;
    private C2CCameraParamCommandTask setCameraParamTask;
    private CameraConfig mCameraConfig = null;

    private NotificationSettingFragment mNotificationSettingFragment = null;

    private CameraInfo mPeerInfo = null;
    private CameraParam mCameraParam = null;

    /**
     * Notify duration last read from the camera, 60 until a query succeeds; back compares it with
     * the fragment's value to decide whether a set command is needed.
     */
    private int mTempNotifyTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBundleExtra(savedInstanceState);
        mCameraConfig = loadCameraConfig();
        setTitleText(getResources().getString(R.string.setup_content_title2));
        setCameraText("");
        setFragment(getNotificationSettingFragment(), NotificationSettingFragment.class.getName());
        // mPeerInfo is a CameraInfo passed where a PeerInfo is expected, so CameraInfo must be
        // assignable to PeerInfo.
        executeGetCameraParamTask(mPeerInfo);
    }

    private NotificationSettingFragment getNotificationSettingFragment() {
        if (mNotificationSettingFragment == null) {
            mNotificationSettingFragment = (NotificationSettingFragment) getSupportFragmentManager().
                    findFragmentByTag(NotificationSettingFragment.class.getName());
            if (mNotificationSettingFragment == null) {
                mNotificationSettingFragment = NotificationSettingFragment.newInstance();
            }
        }

        return mNotificationSettingFragment;
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }

        mPeerInfo = b.getParcelable(CAMERA_INFO_TAG);
        // Fails with an AssertionFailedError when the extra is missing, so later getPeerId calls
        // need no null check.
        Assert.assertNotNull(mPeerInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CAMERA_INFO_TAG, mPeerInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() -> cameraParamCommand Task Cancel");
    }

    private CameraConfig loadCameraConfig() {
        return MainApplication.getCameraPreferences().loadCameraConfig(mPeerInfo.getPeerId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the field filled by getNotificationSettingFragment in onCreate, and reapplies the
        // stored on/off state each time the screen becomes visible.
        mNotificationSettingFragment.enableNotify(mCameraConfig.isNotificationOn());
    }

    @Override
    public void backAction() {
        // Back never finishes directly: the set task or its no-change path closes the screen.
        executeSetCameraParamTask(mPeerInfo);
    }

    public static Intent packageIntent(PeerInfo p) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationSettingActivity.CAMERA_INFO_TAG, p);

        Intent intent = new Intent();
        intent.putExtras(b);

        return intent;
    }

    /**
     * The intent from packageIntent gets its target class here and is started for a result through
     * the base class helper.
     */
    public static void startActivityResult(Activity context, PeerInfo p, int requestCode) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationSettingActivity.CAMERA_INFO_TAG, p);

        Intent intent = packageIntent(p);
        intent.setClass(context, NotificationSettingActivity.class);
        startActivityForResult(context, true, intent, requestCode);
    }

    private void executeGetCameraParamTask(PeerInfo peerInfo) {
        // A fresh CameraParam goes into the query task and is replaced by the task's own result on
        // success.
        mCameraParam = new CameraParam();

        // command type 0: query
        cameraParamCommandTask = new C2CCameraParamCommandTask(MainApplication.getViewer(),
                peerInfo, mCameraParam, 0);

        ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, cameraParamCommandTask, R.string.query_dot3);
        progressDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null)
                    mTaskCallback.onPreExecute(task);
            }

            @Override
            public void onPostExecute(Task task, boolean success) {

                if (success) {
                    mCameraParam = cameraParamCommandTask.getCameraParam();
                    // The set command later sends this same object, so it carries the locally
                    // stored camera name.
                    mCameraParam.setDeviceNickName(mCameraConfig.getName());
                    mTempNotifyTime = mCameraParam.getNotifyDuration();
                    mNotificationSettingFragment.updateNotifyTime(mTempNotifyTime);
                } else {
                    PeerInfo resultPeerInfo = cameraParamCommandTask.getResultPeerInfo();
                    // A dialog appears only for a failure that was not cancelled and returned peer
                    // info; a cancelled task or one without result peer info simply finishes the
                    // screen.
                    if (!task.isCanceled() && resultPeerInfo != null) {
                        int errorCode = task.getReason();
                        int subErrorCode = resultPeerInfo.getReason().getSubEvent();
                        String errorText = ErrorText.queryCameraParamFailure(errorCode, subErrorCode);
                        showQueryFailureDialog(errorText, resultPeerInfo);
                    } else {
                        finish();
                    }
                }

                if (mTaskCallback != null)
                    mTaskCallback.onPostExecute(task, success);
            }
        });
    }

    /**
     * Retry reruns the query with the peer info from the failed result, not with mPeerInfo.
     */
    private void showQueryFailureDialog(String errorText, PeerInfo peerInfo) {
        final PeerInfo resultPeerInfo = peerInfo;

        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog dialog = CustomDialog.newInstance(this, errorText, getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        dialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeGetCameraParamTask(resultPeerInfo);
            }

            @Override
            public void onNegativeButtonClick() {
                finish();
            }
        });
        dialog.show(fragmentManager, "customDialog");
    }

    private void executeSetCameraParamTask(PeerInfo peer3Info) {

        // Example: the camera reported 60 and the fragment still shows 60, so the screen closes
        // with an empty result intent and no command is sent.
        if (mTempNotifyTime == mNotificationSettingFragment.getNotifyTime()) {
            Log.d(TAG, "notify time is same, not need to set again.");

            AppUtils.finishActivityForResultWithAnime(mContext, new Intent());
        } else {
            // Only the duration changes; the other fields are those returned by the query, plus
            // the nickname set after it.
            mCameraParam.setNotifyDuration(mNotificationSettingFragment.getNotifyTime());

            // command type 1: set
            setCameraParamTask = new C2CCameraParamCommandTask(MainApplication.getViewer(),
                    peer3Info, mCameraParam, 1);

            ProgressDialogTask progressDialogTask = new ProgressDialogTask(mContext, setCameraParamTask, R.string.setting_dot3);

            progressDialogTask.execute(new TaskCallback() {
                @Override
                public void onPreExecute(Task task) {
                    if (mTaskCallback != null)
                        mTaskCallback.onPreExecute(task);
                }

                @Override
                public void onPostExecute(Task task, boolean success) {
                    if (success) {

                        // Success closes the screen returning an empty intent as its result.
                        AppUtils.finishActivityForResultWithAnime(mContext, new Intent());
                    } else {
                        PeerInfo resultPeer3Info = setCameraParamTask.getResultPeerInfo();
                        if (!task.isCanceled() && resultPeer3Info != null) {
                            int error1 = task.getReason();
                            int error2 = resultPeer3Info.getReason().getSubEvent();
                            String errorText = ErrorText.setCameraParamFailure(error1, error2);

                            showSettingFailureDialog(errorText, resultPeer3Info);
                        } else {
                            finish();
                        }
                    }

                    if (mTaskCallback != null)
                        mTaskCallback.onPostExecute(task, success);
                }
            });
        }
    }

    /**
     * Retry calls executeSetCameraParamTask again, which compares the fragment's duration with
     * mTempNotifyTime again; it still differs, so the set command is sent once more.
     */
    private void showSettingFailureDialog(String errorText, PeerInfo peerInfo) {
        final PeerInfo resultPeerInfo = peerInfo;

        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog dialog = CustomDialog.newInstance(this, errorText, getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        dialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeSetCameraParamTask(resultPeerInfo);
            }

            @Override
            public void onNegativeButtonClick() {
                finish();
            }
        });
        dialog.show(fragmentManager, "customDialog");
    }

    @VisibleForTesting
    public static void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    @Override
    protected void onDestroy() {
        // Either task may be null if it was never started, so each is checked before cancelling.
        if (cameraParamCommandTask != null) {
            cameraParamCommandTask.cancel();
        }
        if (setCameraParamTask != null) {
            setCameraParamTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationSettingFragment_onEnableNotification(boolean enable) {
        // The switch is kept in the in-memory config and saved to the preferences straight away;
        // it is not part of the set command.
        mCameraConfig.setNotificationOn(enable);

        MainApplication.getCameraPreferences().updateNotificationStatus(mPeerInfo.getPeerId(), enable);
    }
}
