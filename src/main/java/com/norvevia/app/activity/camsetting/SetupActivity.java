/*
 * Setup menu for one camera. It routes fragment clicks to the camera info page, the notification
 * page (opened for a result), Wi-Fi setup, Wi-Fi reset and the settings status page. Opening the
 * status page first queries every camera parameter under a progress dialog. On success the fetched
 * CameraParam, with its nickname set to the camera name, is handed to SettingStatusActivity. Wi-Fi
 * reset asks for confirmation, sends a reset command and on success goes to the local Wi-Fi
 * selection page. A failed query or reset that was not cancelled and has result peer info shows a
 * retry dialog that runs the same task again. The notification toggle is read from the camera
 * preferences and pushed to the fragment on start and after the notification page returns.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.ErrorText;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.wifisetup.SmartEZLocalWiFiSelectActivity;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.SetupFragment;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.WiFiReset;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.c2c.extension.task.C2CWiFiResetCommandTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;

import junit.framework.Assert;

public class SetupActivity extends SetupBaseActivity implements SetupFragment.Listener {
    public final String TAG = SetupActivity.class.getSimpleName();
    private TaskCallback mTaskCallback = null;
    private CameraInfo mCameraInfo = null;
    private SetupFragment mSetupFragment = null;
    private CameraConfig mCameraConfig = null;
    /**
     * Latest parameter query. It is cancelled in onPause and onDestroy, so leaving the page
     * mid-query ends it quietly.
     */
    private C2CCameraParamCommandTask cameraParamTask;
    public static final String CAMERA_INFO_TAG = "camera_info";
    /**
     * The only request code this activity uses; onActivityResult reloads the preferences when it
     * comes back.
     */
    public static final int mRequestCode = 0;
    /**
     * Stops a second tap from opening another notification page before the first returns; cleared
     * in onActivityResult.
     */
    private boolean isStartActivityForResult = false;

    /**
     * Saved state takes priority over the launch intent. A missing camera info fails the JUnit
     * assertion at once.
     */
    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        mCameraInfo = bundle.getParcelable(CAMERA_INFO_TAG);
        Assert.assertNotNull(mCameraInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleExtra(savedInstanceState);

        setCameraText(mCameraInfo.getCameraName());

        // Needs the peer ID of mCameraInfo, so it must follow getBundleExtra.
        mCameraConfig = loadCameraConfig();

        setFragment(getSetupFragment(), SetupFragment.class.getName());
    }

    /**
     * After recreation the fragment manager may already hold a restored SetupFragment under the
     * class-name tag. Reusing it avoids creating a second instance, and the result is cached in
     * mSetupFragment.
     */
    private SetupFragment getSetupFragment() {
        if (mSetupFragment == null) {
            mSetupFragment = (SetupFragment) getSupportFragmentManager().findFragmentByTag(SetupFragment.class.getName());
            if (mSetupFragment == null) {
                 mSetupFragment = SetupFragment.newInstance();
            }
        }
        return mSetupFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A query cancelled here reaches onPostExecute as cancelled, and that path shows no
        // failure dialog.
        if(cameraParamTask !=null) {
            cameraParamTask.cancel();
        }
        Log.d(TAG,"onPause() -> CameraParam Task Cancel");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on onCreate having set both mSetupFragment and mCameraConfig; refreshes the
        // toggle each time the page becomes visible.
        mSetupFragment.enableNotify(mCameraConfig.isNotificationOn());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads the preferences instead of reading the result intent, and does so for any result
        // code, including a cancel.
        if(requestCode==mRequestCode) {
            mCameraConfig = loadCameraConfig();
            mSetupFragment.enableNotify(mCameraConfig.isNotificationOn());
            isStartActivityForResult = false;
        }
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(this);
    }

    // setup page event
    @Override
    public void onClickEnterCameraInfo() {
        CameraInfoActivity.startActivity(mContext, mCameraInfo);
    }

    @Override
    public void onClickEnterNotification() {
        if(!isStartActivityForResult) {
            NotificationSettingActivity.startActivityResult(mContext, mCameraInfo, mRequestCode);
            isStartActivityForResult = true;
        }
    }

    @Override
    public void onClickEnterWiFiSetup() {
        // Builds the same intent as the success path of the Wi-Fi reset task, carrying the
        // camera's simple peer ID as "remote_ssid".
        Bundle bundle = new Bundle();
        bundle.putString("remote_ssid", getRemoteSSID());

        Intent intent = new Intent(mContext, SmartEZLocalWiFiSelectActivity.class);
        intent.putExtras(bundle);
        SmartEZLocalWiFiSelectActivity.startActivity(mContext, true, intent);
    }

    @Override
    public void onClickWiFiReset() {
        showWiFiResetDialog();
    }

    @Override
    public void onClickEnterSettingStatus() {
        // 取得攝影機裡的"所有"參數
        executeGetCameraParamTask(mCameraInfo);
    }

    public void setTaskCallback(TaskCallback callback) {
        mTaskCallback = callback;
    }

    /**
     * Sends a new, empty CameraParam with mode 0; the values the camera returns are read back
     * through getCameraParam.
     */
    private void executeGetCameraParamTask(PeerInfo peerInfo) {
        CameraParam cameraParam = new CameraParam();
        cameraParamTask = new C2CCameraParamCommandTask(MainApplication.getViewer(),
                peerInfo, cameraParam, 0);
        ProgressDialogTask cameraParamDialog = new ProgressDialogTask(mContext,
                cameraParamTask, R.string.query_dot3);
        cameraParamDialog.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                if (isSucceeded) {
                    // 目前您攝影機裡的"所有參數"
                    CameraParam param = cameraParamTask.getCameraParam();
                    // Overwrites the nickname with the camera name stored in the app before the
                    // parameters are passed on.
                    param.setDeviceNickName(mCameraInfo.getCameraName());

                    SettingStatusActivity.startActivity(mContext, mCameraInfo, param);
                } else {
                    PeerInfo resultPeerInfo = cameraParamTask.getResultPeerInfo();
                    // Shows nothing when the task was cancelled, for example by onPause, or when
                    // there is no result peer info to explain the failure.
                    if(!task.isCanceled() && resultPeerInfo!=null) {
                        int reason = task.getReason();
                        int subReason = resultPeerInfo.getReason().getSubEvent();
                        String mesg = ErrorText.queryCameraParamFailure(reason, subReason);
                        showQueryFailureDialog(mesg, resultPeerInfo);
                    }
                }
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, isSucceeded);
                }
            }
        });
    }

    private void showQueryFailureDialog(String mesg, final PeerInfo resultPeerInfo) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog showQueryParamFailDialog =
                CustomDialog.newInstance(this, mesg, getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
        showQueryParamFailDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeGetCameraParamTask(resultPeerInfo);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        showQueryParamFailDialog.show(fm, "customDialog");
    }


    /**
     * The reset task lives only in this method and is not stored, so onPause and onDestroy do not
     * cancel it.
     */
    private void executeWiFiResetTask(PeerInfo peerInfo) {
        WiFiReset param = new WiFiReset();
        final C2CWiFiResetCommandTask resetWiFiTask = new C2CWiFiResetCommandTask(
                MainApplication.getViewer(), peerInfo, param);

        ProgressDialogTask showProgressDlg = new ProgressDialogTask(mContext, resetWiFiTask, R.string.reset_dot3);
        showProgressDlg.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null) {
                    mTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean isSucceeded) {
                // A successful reset leads into the same Wi-Fi selection flow as
                // onClickEnterWiFiSetup.
                if (isSucceeded) {
                    Bundle bundle = new Bundle();
                    bundle.putString("remote_ssid", getRemoteSSID());

                    Intent intent = new Intent(mContext, SmartEZLocalWiFiSelectActivity.class);
                    intent.putExtras(bundle);
                    SmartEZLocalWiFiSelectActivity.startActivity(mContext, true, intent);
                } else {
                    PeerInfo resultPeerInfo = resetWiFiTask.getResultPeerInfo();
                    if (!task.isCanceled() && resultPeerInfo != null) {
                        String mesg = makeWiFiResetTaskErrorMessage(task.getReason(), resultPeerInfo);
                        showWiFiResetFailureDialog(mesg, resultPeerInfo);
                    }
                }
                if (mTaskCallback != null) {
                    mTaskCallback.onPostExecute(task, isSucceeded);
                }
            }
        });
    }

    /**
     * Picks the failure text. When the reason code equals the local constant
     * ERROR_C2C_MSG_RECEIVED (-101), the fixed reset-failed string is used. Any other code, for
     * example -5, is mapped through AppStrings.error(-5).
     */
    private String makeWiFiResetTaskErrorMessage(int errorDetails,
                                                 PeerInfo resultPeerInfo) {
        int ERROR_C2C_MSG_RECEIVED = -101;
        StringBuilder errorMessage = new StringBuilder();

        if (errorDetails == ERROR_C2C_MSG_RECEIVED) {
            resultPeerInfo.getReason().getSubEvent();
            errorMessage.append(getResources()
                    .getString(R.string.Wifi_reset_failed));
        } else {
            errorMessage.append(AppStrings.error(errorDetails));
        }

        return errorMessage.toString();
    }

    /**
     * Retry resends the reset command to the failed task's peer info; cancel does nothing.
     */
    private void showWiFiResetFailureDialog(String mesg,
                                            final PeerInfo resultPeerInfo) {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog resetWiFiFailDialog = CustomDialog.newInstance(this,
                mesg, getResources().getString(R.string.retry),
                getResources().getString(R.string.cancel));
        resetWiFiFailDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeWiFiResetTask(resultPeerInfo);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        resetWiFiFailDialog.show(fm, "customDialog");
    }

    /**
     * Preferences are keyed by the camera's peer ID, so mCameraInfo must be loaded first.
     */
    private CameraConfig loadCameraConfig() {
        return MainApplication.getCameraPreferences().loadCameraConfig(mCameraInfo.getPeerId());
    }

    /**
     * The camera's simple peer ID is what the Wi-Fi selection page receives as the remote SSID.
     */
    private String getRemoteSSID() {
        return mCameraInfo.getSimplePeerId();
    }

    /**
     * Confirmation step before a reset; a positive answer targets mCameraInfo itself, not a result
     * peer info.
     */
    private void showWiFiResetDialog() {
        FragmentManager fm = getSupportFragmentManager();
        CustomDialog resetWiFiSettingDialog =
                CustomDialog.newInstance(this,
                        getResources().getString(R.string.wifisetup_reset_tips),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.cancel));
        resetWiFiSettingDialog.setDialogObserver(new CustomDialog.DialogObserver() {
            @Override
            public void onPositiveButtonClick() {
                executeWiFiResetTask(mCameraInfo);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        resetWiFiSettingDialog.show(fm, "customDialog");
    }

    public static void startActivity(Activity activity, CameraInfo cameraInfo) {
        Intent intent = packageIntent(cameraInfo);
        intent.setClass(activity, SetupActivity.class);
        SetupBaseActivity.startActivity(activity, true, intent);
    }

    // for Test
    @VisibleForTesting
    public static Intent packageIntent(CameraInfo cameraInfo) {
        // Builds the intent without a target class; startActivity sets the class and packs only
        // the camera info.
        Bundle bundle = new Bundle();
        bundle.putParcelable(CAMERA_INFO_TAG, cameraInfo);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest parameter query, if any, before teardown.
        if(cameraParamTask !=null) {
            cameraParamTask.cancel();
        }
        super.onDestroy();
    }
}
