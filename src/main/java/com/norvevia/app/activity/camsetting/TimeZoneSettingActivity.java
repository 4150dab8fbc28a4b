/*
 * Lets the user pick a camera's time zone and sends a changed choice back to the server. On
 * creation it reads the camera from the intent or saved state, shows the picker fragment and
 * starts a download of the camera's settings. A successful download fills both
 * mDownloadCameraSpace, the baseline, and mSetCameraSpace, the edited copy, and moves the picker
 * to the camera's zone. Picker changes only touch mSetCameraSpace; on back, backAction compares
 * the two and either uploads the edited copy or just closes. Both server calls run inside a
 * progress dialog and a web error dialog, and the static callbacks let tests observe them.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.data.CameraSpace;
import com.norvevia.app.fragments.camsetting.TimeZoneSettingFragment;
import com.norvevia.app.task.EACCamSpaceDownloadTask;
import com.norvevia.app.task.EACCamSpaceUploadTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.web.EACData;
import com.norvevia.web.EACInfo;

import java.util.TimeZone;

import junit.framework.Assert;

public class TimeZoneSettingActivity extends SetupBaseActivity
                                     implements TimeZoneSettingFragment.Listener {

    private static final String TAG = TimeZoneSettingActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    public static final String CAMERA_INFO_TAG = "camera_info";

    /**
     * Camera this screen edits; set by getBundleExtra before anything else in onCreate reads it.
     */
    private CameraInfo mPeerInfo = null;
    private TimeZoneSettingFragment mTimeZoneSettingFragment;
    /**
     * Edited settings; replaced by a copy of the downloaded ones on success, then changed by the
     * picker and serialized for upload.
     */
    private CameraSpace mSetCameraSpace = new CameraSpace();
    /**
     * Baseline from the server; if no download succeeds it stays a fresh CameraSpace, and a null
     * time zone there makes isNewTimeZoneSet report a change.
     */
    private CameraSpace mDownloadCameraSpace = new CameraSpace();
    private EACCamSpaceDownloadTask eacCamSpaceDownloadTask;
    private EACCamSpaceUploadTask eacCamSpaceUploadTask;
    /**
     * Test hooks, called after this activity's own handling. They are static, so a callback set
     * once stays in place for later instances until replaced.
     */
    private static TaskCallback mDownloadTimeZoneTaskCallback = null;
    private static TaskCallback mUploadTimeZoneTaskCallback = null;
    @VisibleForTesting
    protected static void setDownloadTimeZoneTaskCallback(TaskCallback taskCallback) {
        mDownloadTimeZoneTaskCallback = taskCallback;
    }
    @VisibleForTesting
    protected static void setUploadTimeZoneTaskCallback(TaskCallback uploadTimeZoneTaskCallback) {
        mUploadTimeZoneTaskCallback = uploadTimeZoneTaskCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleExtra(savedInstanceState);
        setCameraText(mPeerInfo.getCameraName());
        setTitleText(getResources().getString(R.string.setting_status_title6));
        // This also stores the fragment in mTimeZoneSettingFragment, which the download callbacks
        // use directly, so it must come before the download starts.
        setFragment(getTimeZoneSettingFragment(), TimeZoneSettingFragment.class.getName());
        executeDownloadTimeZoneTask();
    }

    private TimeZoneSettingFragment getTimeZoneSettingFragment() {
        if (mTimeZoneSettingFragment == null) {
            // Reuses a fragment the manager restored after recreation, found by the same tag used
            // in onCreate.
            mTimeZoneSettingFragment = (TimeZoneSettingFragment) getSupportFragmentManager().findFragmentByTag(TimeZoneSettingFragment.class.getName());
            if (mTimeZoneSettingFragment == null) {
                // The picker starts on this zone and keeps it unless the download moves it.
                mTimeZoneSettingFragment = TimeZoneSettingFragment.newInstance(MainApplication.getTimeZone("CST"));
            }
        }
        return mTimeZoneSettingFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept so getBundleExtra can read it back after recreation.
        outState.putParcelable(CAMERA_INFO_TAG, mPeerInfo);
        super.onSaveInstanceState(outState);
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // Saved state wins over the intent extras when the activity is recreated.
        if (savedInstanceState !=  null){
            b = savedInstanceState;
        }

        mPeerInfo = (CameraInfo) b.getParcelable(CAMERA_INFO_TAG);
        // Without a camera the screen cannot work, so a missing extra fails here with an assertion
        // error.
        Assert.assertNotNull(mPeerInfo);
    }

    @VisibleForTesting
    protected static Intent packageIntent(PeerInfo peerInfo) {
        Bundle b = new Bundle();
        // getBundleExtra casts this value to CameraInfo, so the object passed in must be one.
        b.putParcelable(CAMERA_INFO_TAG, peerInfo);
        Intent result = new Intent();
        result.putExtras(b);
        return result;
    }

    public static void startActivity(Activity context, PeerInfo peerInfo) {
        Intent intent = packageIntent(peerInfo);
        intent.setClass(context, TimeZoneSettingActivity.class);
        startActivity(context, true, intent);
    }

    @Override
    public void backAction() {
        Log.d(TAG, "backAction");
        // An unchanged zone needs no request, so the screen closes at once.
        if(isNewTimeZoneSet()){
            executeUploadTimeZoneTask();
        }else {
            finishActivity();
        }
    }

    private void finishActivity() {
        AppUtils.finishActivityWithAnime(this);
    }

    private void executeUploadTimeZoneTask() {
        C2CRegInfo c2cRegInfo = MainApplication.getAppPreferences().loadC2CRegInfo();
        AppRegInfo appInfo = MainApplication.getAppRegInfo();
        String domain = c2cRegInfo.getServer();
        String account = appInfo.getAccount();
        String camAccount = mPeerInfo.getPeerId();
        // The whole edited space is sent. After a successful download it starts as a copy of the
        // server's data, so fields other than the time zone go back as they were received.
        String uploadData = mSetCameraSpace.getCameraSpaceJSONString();
        eacCamSpaceUploadTask = new EACCamSpaceUploadTask(MainApplication.getEACHandle(),
                EACData.forCamSpaceUpload(domain, account, camAccount, uploadData));
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(this, eacCamSpaceUploadTask, R.string.timezone_uploading);
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mUploadTimeZoneTaskCallback != null){
                    mUploadTimeZoneTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                // Only success closes the screen; on failure the error dialog stays up, and its
                // cancel button closes the screen.
                if (success) {
                    onUploadTimeZoneSuccess(eacCamSpaceUploadTask);
                }
                if (mUploadTimeZoneTaskCallback != null){
                    mUploadTimeZoneTaskCallback.onPostExecute(task, success);
                }
            }

            @Override
            public void onUpdateExecute(Task task, int progress) {
                if (mUploadTimeZoneTaskCallback != null){
                    mUploadTimeZoneTaskCallback.onUpdateExecute(task, progress);
                }
            }
        };
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(this, progressDialogTask, new WebErrorDialogTask.Listener() {
            @Override
            public void onCancelClick() {
                finishActivity();
            }

            @Override
            public void onOKClick() {
            }
        }, true);
        webErrorDialogTask.execute(taskCallback);
    }

    private void executeDownloadTimeZoneTask() {
        C2CRegInfo c2cRegInfo = MainApplication.getAppPreferences().loadC2CRegInfo();
        AppRegInfo appInfo = MainApplication.getAppRegInfo();
        String domain = c2cRegInfo.getServer();
        String account = appInfo.getAccount();
        String camAccount = mPeerInfo.getPeerId();
        eacCamSpaceDownloadTask = new EACCamSpaceDownloadTask(MainApplication.getEACHandle(),
                EACData.forCamSpaceDownload(domain, account, camAccount));
        ProgressDialogTask progressDialogTask = new ProgressDialogTask(this, eacCamSpaceDownloadTask, R.string.timezone_downloading);
        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(this, progressDialogTask, new WebErrorDialogTask.Listener() {
            @Override
            public void onCancelClick() {
                finishActivity();
            }

            @Override
            public void onOKClick() {
            }
        }, true, 404);
        webErrorDialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mDownloadTimeZoneTaskCallback != null){
                    mDownloadTimeZoneTaskCallback.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                // The picker moves to the camera's zone only when parsing succeeds; see
                // onDownloadTimeZoneSuccess.
                if (success) {
                    onDownloadTimeZoneSuccess(eacCamSpaceDownloadTask);
                }else {
                    // On failure the picker shows the device's default zone instead of the initial
                    // one.
                    mTimeZoneSettingFragment.setTimeZone(MainApplication.getDefaultTimeZone().getID());
                }
                if (mDownloadTimeZoneTaskCallback != null){
                    mDownloadTimeZoneTaskCallback.onPostExecute(task, success);
                }
            }
        });
    }

    private void onDownloadTimeZoneSuccess(EACCamSpaceDownloadTask eacTask) {
        Log.d(TAG, "onDownloadTimeZoneSuccess");
        EACInfo info = eacTask.getResult();
        String jsonString = info.getData();
        Log.d(TAG, "onDownloadTimeZoneSuccess jsonString=" + jsonString);
        try {
            // If parseJson throws, neither field is assigned, so the baseline, the edited copy and
            // the picker all keep their earlier values.
            mDownloadCameraSpace = CameraSpace.parseJson(jsonString);
            // A copy, so picker edits never change the baseline that isNewTimeZoneSet compares
            // against.
            mSetCameraSpace = mDownloadCameraSpace.copy();

            Log.d(TAG, "onDownloadTimeZoneSuccess mSetCameraSpace timeZoneId="+ mSetCameraSpace.getTimeZone().getID());
            mTimeZoneSettingFragment.setTimeZone(mDownloadCameraSpace.getTimeZone().getID());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDownloadTimeZoneSuccess >> parser camera space error");
        }
    }

    private void onUploadTimeZoneSuccess(EACCamSpaceUploadTask eacTask) {
        finishActivity();
    }

    /**
     * Compares zone IDs as strings. For example, a baseline of "Asia/Tokyo" and a choice of
     * "Asia/Tokyo" gives false, while "Europe/Paris" gives true. A null baseline zone counts as a
     * change, and the edited zone must not be null.
     */
    public boolean isNewTimeZoneSet() {
        TimeZone oldTimeZone = mDownloadCameraSpace.getTimeZone();
        TimeZone setTimeZone = mSetCameraSpace.getTimeZone();
        Assert.assertNotNull(setTimeZone);
        if(oldTimeZone == null){
            return true;
        }else {
            boolean isSameTimeZone = setTimeZone.getID().equals(oldTimeZone.getID());
            if(isSameTimeZone){
                return false;
            }else {
                return true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any task still held, because either may still be running when the screen goes
        // away.
        if (eacCamSpaceDownloadTask != null) {
            eacCamSpaceDownloadTask.cancel();
        }
        if (eacCamSpaceUploadTask != null) {
            eacCamSpaceUploadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onTimeZoneSettingFragment_onTimeZoneChanged(String timeZoneId) {
        Log.d(TAG, "onTimeZoneSettingFragment_onTimeZoneChanged timeZoneId="+timeZoneId);
        // Only the edited copy changes here; nothing is sent until backAction.
        mSetCameraSpace.setTimeZone(timeZoneId);
        Log.d(TAG, "onTimeZoneSettingFragment_onTimeZoneChanged mSetCameraSpace timeZoneId="+mSetCameraSpace.getTimeZone().getID());
    }
}
