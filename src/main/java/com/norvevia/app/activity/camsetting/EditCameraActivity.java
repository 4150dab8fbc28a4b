/*
 * Lets the user rename one camera: the camera comes from the launching intent or saved state, its
 * stored config is loaded by peer id, and a name-editing fragment is shown seeded with the stored
 * name. Saving unchanged text just closes the screen; otherwise an EditNameTask runs inside a
 * progress dialog and a web error dialog. On success the new name is written to the camera
 * preferences, ACTION_UPDATE_CAMERA_NAME is broadcast and the activity stack with this affinity is
 * finished. A static TaskCallback, set through setTaskCallBack, sees every task start and finish
 * before this class handles the result.
 */
package com.norvevia.app.activity.camsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.EditNameFragment;
import com.norvevia.app.task.EditNameTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

/**
 * This class is used to configure Camera name.
 */
public class EditCameraActivity extends SetupBaseActivity implements EditNameFragment.Listener {
    private static String TAG = EditCameraActivity.class.getSimpleName();

    /**
     * The action string is the class's full name plus a suffix, so it cannot collide with actions
     * built the same way by other classes; it is broadcast after a successful rename and after a
     * failure with reason 199.
     */
    public static String ACTION_UPDATE_CAMERA_NAME = EditCameraActivity.class.getName() + ".updateCameraName";

    public static String CAMERA_INFO_TAG = "camera_info";

    /**
     * Static and shared by every instance, so a callback set once through setTaskCallBack receives
     * events from any rename run later; null means no forwarding.
     */
    private static TaskCallback mTaskCallBack = null;

    private boolean DEBUG = true;

    private CameraInfo mCameraInfo = null;
    private String peerId = null;
    private String name = null;

    private EditNameTask mEditNameTask;
    private CameraConfig mCameraConfig = null;

    private EditNameFragment mEditNameFragment = null;

    /**
     * Only the CameraInfo extra is set and no target component, so the caller must set the class
     * before starting the intent.
     */
    public static Intent packageIntent(CameraInfo p) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable(CAMERA_INFO_TAG, p);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.edit_camera_name_title));
        setCameraText("");
        // Must run before loadCameraConfig below, because it is what fills peerId from the
        // CameraInfo.
        getBundleExtra(savedInstanceState);
        mCameraConfig = MainApplication.getCameraPreferences().loadCameraConfig(peerId);
        name = mCameraConfig.getName();
        // A missing stored name becomes "" so the fragment gets a non-null value and the
        // unchanged-text check on save works: with no stored name and an empty field,
        // TextUtils.equals("", "") is true and the screen just closes.
        if(TextUtils.isEmpty(name))
            name = "";
        setFragment(getEditNameFragment(), EditNameFragment.class.getName());
    }

    /**
     * After recreation the fragment manager has already restored the fragment under its class-name
     * tag, so it is reused rather than added twice; only a newly created fragment is seeded with
     * name.
     */
    private EditNameFragment getEditNameFragment() {
        if (mEditNameFragment == null) {
            mEditNameFragment = (EditNameFragment) getSupportFragmentManager().findFragmentByTag(EditNameFragment.class.getName());
            if (mEditNameFragment == null) {
                mEditNameFragment = EditNameFragment.newInstance(name);
            }
        }
        return mEditNameFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
        super.onSaveInstanceState(outState);
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // Saved state wins over the intent because onSaveInstanceState writes the same key,
        // keeping the camera after recreation.
        if (savedInstanceState != null) {
            b = savedInstanceState;
        }
        mCameraInfo = b.getParcelable(CAMERA_INFO_TAG);
        // The CameraInfo extra is required; without it getPeerId is called on null and throws.
        peerId = mCameraInfo.getPeerId();
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(mContext);
    }

    /**
     * finishAffinity closes this activity and every activity below it in the current task that
     * shares its affinity, not just this screen.
     */
    private void finishSameTaskActivity() {
        finishAffinity();
    }


    /**
     * The old name is read again from the preferences instead of from the name field, and the new
     * name is the fragment's current text.
     */
    private void executeEditCameraName() {
        mEditNameTask = new EditNameTask(
                MainApplication.getEACHandle(),
                MainApplication.getAppRegInfo(),
                mCameraInfo,
                MainApplication.getCameraPreferences().loadCameraConfig(mCameraInfo.getPeerId()).getName(),
                getEditNameFragment().getEditCameraName().getText().toString());


        ProgressDialogTask pd = new ProgressDialogTask(mContext, mEditNameTask, R.string.save_camera_name_list);

        // Both callbacks forward to the static test hook first; the result is handled only after
        // the hook's onPostExecute returns.
        TaskCallback tc = new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {

                if (mTaskCallBack != null) {
                    mTaskCallBack.onPreExecute(task);
                }
            }

            @Override
            public void onPostExecute(Task task, boolean success) {

                if (mTaskCallBack != null) {
                    mTaskCallBack.onPostExecute(task, success);
                }
                onEditCameraNameResult(mEditNameTask, success);
            }
        };

        // OK leaves the screen open so the name can be edited and saved again; Cancel closes it
        // through backAction.
        WebErrorDialogTask.Listener wl = new WebErrorDialogTask.Listener() {
            @Override
            public void onOKClick() {
            }

            @Override
            public void onCancelClick() {
                backAction();
            }
        };

        WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask(this, pd, wl,
                new int[]{197, 198, 199});
        webErrorDialogTask.execute(tc);
    }

    /**
     * On success the fragment text is read a second time, stored into the config loaded in
     * onCreate and saved; reason 199 broadcasts and finishes like success but saves nothing, and
     * any other reason leaves the screen open.
     */
    private void onEditCameraNameResult(EditNameTask task, boolean success) {
        if (success) {
            mCameraConfig.setName(getEditNameFragment().getEditCameraName().getText().toString());
            MainApplication.getCameraPreferences().saveCameraConfig(mCameraConfig);

            sendBroadcast(new Intent(ACTION_UPDATE_CAMERA_NAME));
            finishSameTaskActivity();
            if (DEBUG)
                Log.d(TAG, "executeEditCameraName -> onPostExecute -> CameraConfig.getName : " + mCameraConfig.getName());
        } else {
            switch (task.getReason()) {
                case 199:
                    sendBroadcast(new Intent(ACTION_UPDATE_CAMERA_NAME));
                    finishSameTaskActivity();
                    break;
                default:
                    break;
            }
        }
    }

    @VisibleForTesting
    public static void setTaskCallBack(TaskCallback taskCallBack) {
        mTaskCallBack = taskCallBack;
    }

    @Override
    protected void onDestroy() {
        // Any rename task this screen started is cancelled when the activity is destroyed.
        if (mEditNameTask != null) {
            mEditNameTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onEditNameFragment_onClickSaveAction() {
        // TextUtils.equals compares the String with the field's CharSequence by content; for
        // example stored "Garage" and text "Garage" close the screen without starting a task.
        if (TextUtils.equals(name, getEditNameFragment().getEditCameraName().getText()))
            AppUtils.finishActivityWithAnime(mContext);
        else
            executeEditCameraName();
    }

    @Override
    public void onEditNameFragment_onClickCancelAction() {
        backAction();
    }
}
