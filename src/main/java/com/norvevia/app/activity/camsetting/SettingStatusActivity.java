/*
 * Shows a camera's current parameters through a SettingStatusFragment and sends changes to the
 * camera. The PIR, night-vision and flip toggles copy the confirmed parameters, change one field
 * and send the copy. The battery, awake-duration and power-line pages open for a result, and the
 * CameraParam they return is sent the same way. mCameraParam holds the confirmed values and
 * mSettingCameraParam the pending ones. Only a successful task copies pending into confirmed, and
 * the fragment is reloaded from the confirmed values after every task, so a failed toggle reverts
 * on screen.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.ErrorText;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.SettingStatusFragment;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;

import junit.framework.Assert;

public class SettingStatusActivity extends SetupBaseActivity implements SettingStatusFragment.Listener {
    private SettingStatusFragment mSettingStatusFragment;

    // 設定時的參數
    private CameraParam mSettingCameraParam;
    // 目前您攝影機裡的所有參數
    private CameraParam mCameraParam;
    /**
     * Optional outside observer. The pre- and post-execute events of each command task are
     * forwarded to it after this activity's own handling.
     */
    private TaskCallback mTaskCallback = null;
    /**
     * Holds the latest command task, which each send replaces; onPostExecute reads its result peer
     * info and onDestroy cancels it.
     */
    private C2CCameraParamCommandTask mC2CCameraParamCommandTask = null;
    public static final String PARAM_TAG = "camera_param";
    public static final String CAMERA_INFO_TAG = "camera_info";
    // camera info & camera param
    private CameraInfo mCameraInfo = null;
    // StartActivityForResult()'s request code
    public static final int REQUEST_CODE = 0;
    /**
     * Set when a child page is opened for a result, so a second tap before it returns cannot open
     * another page; onActivityResult clears it.
     */
    private boolean isStartActivityForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the next line, because mCameraInfo stays null until the extras are read.
        getBundleExtra(savedInstanceState);

        setCameraText(mCameraInfo.getCameraName());
        setTitleText(getResources().getString(R.string.setup_content_title5));

        // 實例化目前您攝影機裡的"所有"參數
        mSettingStatusFragment = SettingStatusFragment.newInstance(mCameraParam);
        setFragment(mSettingStatusFragment, SettingStatusFragment.class.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the confirmed values are saved; a pending mSettingCameraParam is not, so a
        // recreated activity starts again from the last confirmed state.
        outState.putParcelable(PARAM_TAG, mCameraParam);
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSettingStatusFragment_onClickBattery() {
        if (!isStartActivityForResult) {
            BatterySettingActivity.startActivityForResult(mContext, mCameraInfo, mCameraParam, REQUEST_CODE);
            isStartActivityForResult = true;
        }
    }

    @Override
    public void onSettingStatusFragment_onClickAwakeDuration() {
        if (!isStartActivityForResult) {
            AwakeDurationSettingActivity.startActivityForResult(mContext, mCameraParam, REQUEST_CODE, mCameraInfo);
            isStartActivityForResult = true;
        }
    }

    @Override
    public void onSettingStatusFragment_onClickTimeZone() {
        // Opened without a result and without the guard flag, so nothing the time zone page
        // changes comes back through onActivityResult.
        TimeZoneSettingActivity.startActivity(mContext, mCameraInfo);
    }

    @Override
    public void onSettingStatusFragment_onClickPowerLineFrequency() {
        if (!isStartActivityForResult) {
            PowerLineFrequencySettingActivity.startActivityForResult(mContext, mCameraParam, REQUEST_CODE);
            isStartActivityForResult = true;
        }
    }

    @Override
    public void onSettingStatusFragment_onClickPIREnable(boolean isPIREnable) {
        // Works on a copy, so a failed send leaves mCameraParam unchanged and the fragment reload
        // in onPostExecute shows the old toggle state again.
        mSettingCameraParam = mCameraParam.copy();
        if (isPIREnable) {
            mSettingCameraParam.setPirSensitivity(2);
        } else {
            mSettingCameraParam.setPirSensitivity(0);
        }
        executeSetCameraParamTask(mCameraInfo);
    }

    @Override
    public void onSettingStatusFragment_onClickIREnable(boolean isIREnable) {
        // Copy the confirmed values so that only the night-vision field differs from the camera's
        // current state.
        mSettingCameraParam = mCameraParam.copy();
        if (isIREnable) {
            mSettingCameraParam.setNightVision(CameraParam.NIGHT_VISION_AUTO);
        } else {
            mSettingCameraParam.setNightVision(CameraParam.NIGHT_VISION_OFF);
        }
        executeSetCameraParamTask(mCameraInfo);
    }

    @Override
    public void onSettingStatusFragment_onClickFlipEnable(boolean isFlipEnable) {
        // Same pattern as the other toggles: only the flip/mirror field differs from the confirmed
        // copy.
        mSettingCameraParam = mCameraParam.copy();
        if (isFlipEnable) {
            mSettingCameraParam.setFlipMirrorEnabled(1);
        } else {
            mSettingCameraParam.setFlipMirrorEnabled(0);
        }
        executeSetCameraParamTask(mCameraInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any result code, including a cancel, so the guard opens again even when the
        // child page returns no data.
        if (requestCode == REQUEST_CODE) {
            isStartActivityForResult = false;
        }

        // The child page returns its edited CameraParam under PARAM_TAG, the same key this
        // activity reads its own extras from.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            CameraParam dat =  bundle.getParcelable(PARAM_TAG);
            onResultToSetCameraSettings(dat);
        }
    }

    /**
     * The given object becomes the pending parameters directly, not a copy; only after a
     * successful send is a copy of it stored as confirmed.
     */
    public void onResultToSetCameraSettings(CameraParam setParam) {
        // 執行設定 (順序取決於，由上到下)
        mSettingCameraParam = setParam;

        executeSetCameraParamTask(mCameraInfo);
    }

    /**
     * Saved state takes priority over the launch intent, so a recreated activity keeps its last
     * confirmed values rather than the ones it was launched with. A missing key fails the JUnit
     * assertion at once.
     */
    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        mCameraParam = bundle.getParcelable(PARAM_TAG);
        Assert.assertNotNull(mCameraParam);
        mCameraInfo = bundle.getParcelable(CAMERA_INFO_TAG);
        Assert.assertNotNull(mCameraInfo);
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(mContext);
    }

    // for Test
    @VisibleForTesting
    public static Intent packageIntent(CameraInfo cameraInfo, CameraParam cameraParam) {
        // Builds the intent without a target class; startActivity sets the class. Its keys match
        // the ones getBundleExtra reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_TAG, cameraParam);
        bundle.putParcelable(CAMERA_INFO_TAG, cameraInfo);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    public static void startActivity(Activity activity, CameraInfo cameraInfo, CameraParam param) {
        Intent intent = packageIntent(cameraInfo, param);
        intent.setClass(activity, SettingStatusActivity.class);
        // Passing true picks the forward transition animation.
        SetupBaseActivity.startActivity(activity, true, intent);
    }

    public void setTaskCallback(TaskCallback callback) {
        mTaskCallback = callback;
    }

    /**
     * Always sends mSettingCameraParam. A normal send passes mCameraInfo as the peer, while a
     * retry passes the result peer info of the failed task and resends the same pending values.
     */
    private void executeSetCameraParamTask(PeerInfo peerInfo) {
        mC2CCameraParamCommandTask = new C2CCameraParamCommandTask(MainApplication.getViewer(), peerInfo, mSettingCameraParam, 1);

        ProgressDialogTask setCameraParamDialog =
                new ProgressDialogTask(mContext, mC2CCameraParamCommandTask, R.string.setting_dot3);
        setCameraParamDialog.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                PeerInfo resultPeerInfo = mC2CCameraParamCommandTask.getResultPeerInfo();
                // With no result peer info there is no reason to show. Only a success changes the
                // confirmed values.
                if (!isSucceeded && resultPeerInfo != null) {
                    int reason = task.getReason();
                    int subReason = resultPeerInfo.getReason().getSubEvent();
                    String mesg = ErrorText.setCameraParamFailure(reason, subReason);
                    showSettingFailureDialog(mesg, resultPeerInfo);
                } else if (isSucceeded) {
                    // 設定成功後，更新目前資料
                    mCameraParam = mSettingCameraParam.copy();
                }
                // Runs after success and after failure, so the fragment always shows the confirmed
                // values: new ones after success, the old ones after failure.
                mSettingStatusFragment.loadCameraParam(mCameraParam);
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, isSucceeded);
                }
            }
        });
    }

    /**
     * Retry runs the same send again with the failed task's peer info; cancel does nothing, so the
     * reverted values stay on screen.
     */
    private void showSettingFailureDialog(String mesg, final PeerInfo resultPeerInfo) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog setCameraParamFailDialog =
                CustomDialog.newInstance(this, mesg, getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        setCameraParamFailDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeSetCameraParamTask(resultPeerInfo);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        setCameraParamFailDialog.show(fm, "customDialog");
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest command task, if any, before teardown.
        if(mC2CCameraParamCommandTask != null) {
            mC2CCameraParamCommandTask.cancel();
        }
        super.onDestroy();
    }
}
