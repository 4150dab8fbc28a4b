/*
 * Asks a newly signed-in user for a nickname and registers it, with a device name, on the server.
 * The nickname starts from the stored registration info and is overridden by saved instance state.
 * onStop and onStart carry typed text across stop and start through mNickName. Continue sends the
 * request through a progress dialog. Success marks the account as logged in, saves it and opens
 * the home screen; reason 406 saves the names locally and opens the device limit screen; any other
 * failure offers a retry. Back opens the login screen.
 */
package com.norvevia.app.activity.devicelimit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.fragments.devicelimit.ContentFragment;
import com.norvevia.app.fragments.devicelimit.SingleButtonFragment;
import com.norvevia.app.fragments.devicelimit.TitleFragment;
import com.norvevia.app.task.EACModifyDeviceInfoTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

public class DeviceNameActivity extends LimitDeviceBaseActivity
        implements ContentFragment.Listener,
                   SingleButtonFragment.Listener {
    public static final String NICKNAME_TAG = "nickname";

    public ContentFragment mContentFragment;
    public TitleFragment mTitleFragment;
    public SingleButtonFragment mSingleButtonFragment;
    private FragmentTransaction mTranscation;
    private AppRegInfo mAppRegInfo = null;
    private String mNickName = "";
    /**
     * Always replaced by the default device name in loadUserData, because the field starts empty.
     */
    private String mDeviceName = "";
    /**
     * Test hook, called after this activity's own handling of the request.
     */
    private TaskCallback mTaskCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is used later for the dialog task and for starting the next screens.
        mContext = this;
        loadUserData(savedInstanceState);
        initialView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the nickname being entered
        outState.putString(NICKNAME_TAG, getContentFragment().getInputText());
        super.onSaveInstanceState(outState);
    }

    private void loadUserData(Bundle savedInstanceState) {
        // Load the nickname from the stored registration info.
        String acc = MainApplication.getAppPreferences().getCurrentAccount();
        mAppRegInfo = MainApplication.getAppPreferences().loadAppRegInfo(acc);
        if (mAppRegInfo != null) {
            // With no stored registration info the nickname stays empty.
            mNickName = mAppRegInfo.getNickName();
        }

        // Retrieve InstanceState
        if (savedInstanceState != null) {
            // Text saved before recreation overrides the stored nickname.
            mNickName = savedInstanceState.getString(NICKNAME_TAG);
        }
        // The field is still "" here, so this branch always runs.
        if (mDeviceName.isEmpty()) {
            mDeviceName = AppUtils.getDefaultDeviceName();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the input is refilled from mNickName, which onStop keeps
        // in step with the text typed before the screen was left.
        resetView();
    }

    @Override
    protected void onStop() {
        // Keep the nickname being entered, so the next start writes it back into the input.
        mNickName = getContentFragment().getInputText();
        super.onStop();
    }

    public void initialView(Bundle savedInstanceState) {
        setTitleText(getResources().getString(R.string.devicename_title));

        // Begin the transaction
        mTranscation = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the three fragments itself. Adding them
        // again would create duplicates; the getters find the restored ones by tag.
        if (savedInstanceState == null) {
            // Add the fragments to their containers
            mTranscation
                    .add(R.id.empty_limitdevice_buttons,
                            getSingleButtonFragment(), SingleButtonFragment.class.getName())
                    .add(R.id.empty_limitdevice_title, getTitleFragment(),
                            TitleFragment.class.getName())
                    .add(R.id.empty_limitdevice_content, getContentFragment(),
                            ContentFragment.class.getName())
                    .commit();
        }
    }

    public TitleFragment getTitleFragment() {
        if (mTitleFragment == null) {
            mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentByTag(TitleFragment.class.getName());
            if (mTitleFragment == null) {
                mTitleFragment = TitleFragment.newInstance();
            }
        }
        return mTitleFragment;
    }

    public ContentFragment getContentFragment() {
        if (mContentFragment == null) {
            mContentFragment = (ContentFragment) getSupportFragmentManager().findFragmentByTag(ContentFragment.class.getName());
            if (mContentFragment == null) {
                mContentFragment = ContentFragment.newInstance();
            }
        }
        return mContentFragment;
    }

    public SingleButtonFragment getSingleButtonFragment() {
        if (mSingleButtonFragment == null) {
            mSingleButtonFragment = (SingleButtonFragment) getSupportFragmentManager().findFragmentByTag(SingleButtonFragment.class.getName());
            if (mSingleButtonFragment == null) {
                mSingleButtonFragment = SingleButtonFragment.newInstance();
            }
        }
        return mSingleButtonFragment;
    }

    public void resetView() {
        // Runs on every onStart, so the input shows mNickName again each time the screen returns.
        getTitleFragment().setDescriptionText(getResources().getString(R.string.devicename_tips));
        getContentFragment().enableListView(false);
        getContentFragment().enableInput(true);
        getContentFragment().setInputText(mNickName, true);
    }

    @Override public void onBackPressed() {
        // Opens login, then the superclass call finishes this screen.
        LoginActivity.startActivity(mContext, false,
                new Intent(mContext, LoginActivity.class));
        super.onBackPressed();
    }

    private void saveAppRegInfo() {
        mAppRegInfo.setNickName(mNickName);
        mAppRegInfo.setDeviceName(mDeviceName);
        // Persists both names under the loaded account; mAppRegInfo must be non-null by now.
        MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);
    }

    private void executeModifyDeviceInfoTask() {
        // Uses mNickName as set by the continue click or carried into the retry dialog.
        EACData eacData = EACData.forModifyDeviceInfo(mAppRegInfo.getDomain(),
                mAppRegInfo.getAccount(), mAppRegInfo.getAppBranch(),
                mNickName, mDeviceName);
        EACModifyDeviceInfoTask modifyDeviceInfoTask =
                new EACModifyDeviceInfoTask(MainApplication.getEACHandle(), eacData);
        ProgressDialogTask dialogTask = new ProgressDialogTask(
                mContext, modifyDeviceInfoTask, R.string.modify_dot3);
        dialogTask.execute(new TaskCallback() {
            @Override
            public void onPreExecute(Task task) {
                if (mTaskCallback != null)
                    mTaskCallback.onPreExecute(task);
            }

            @Override
            public void onPostExecute(Task task, boolean success) {
                if (success){
                    onModifyDeviceInfoAction();
                } else if (task.getReason() == 406 /* Not Acceptable */) {
                    // Keep the names locally and go to the device limit screen
                    saveAppRegInfo();
                    LimitDeviceActivity.startActivity(mContext, true,
                            new Intent(mContext, LimitDeviceActivity.class));
                    finish();
                } else {
                    // The int overload runs here: it maps the code to a message and offers Retry
                    // and Cancel.
                    showModifyFailureDialog(task.getReason());
                }
                if (mTaskCallback != null)
                    mTaskCallback.onPostExecute(task, success);
            }
        });
    }

    // Showing alert dialog, when you press continue button but fail.
    private void showModifyFailureDialog(int errorCode) {
        StringBuilder messageBuilder = new StringBuilder();
        // A code equal to the network_error resource gets the "unable to reach server" text; any
        // other code is looked up through AppStrings.error.
        if (errorCode == getResources().getInteger(R.integer.network_error)) {
            messageBuilder.append(getResources().getString(R.string.unable_reach_server_tips));
        } else {
            messageBuilder.append(AppStrings.error(errorCode));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog
                .newInstance(this, messageBuilder.toString(),
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.cancel));
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {

            @Override
            public void onPositiveButtonClick() {
                // Retry sends the same names again; cancel only closes the dialog.
                executeModifyDeviceInfoTask();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fragmentManager, "customDialog");
    }

    // Shows a message dialog with a single OK button
    private void showModifyFailureDialog(String errorMessage) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CustomDialog customDialog = CustomDialog
                .newInstance(this, "" + errorMessage,
                        getResources().getString(R.string.ok),
                        "");
        customDialog.setDialogObserver(new CustomDialog.DialogObserver() {

            @Override
            public void onPositiveButtonClick() {
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
        customDialog.show(fragmentManager, "customDialog");
    }

    private void onModifyDeviceInfoAction() {
        // Set before saveAppRegInfo so the logged-in flag is stored together with the names.
        mAppRegInfo.setHasLogin(true);
        saveAppRegInfo();
        MainApplication.getAppPreferences()
                .saveOldAccountAndOldBranch(
                        mAppRegInfo.getAccount(), mAppRegInfo.getAppBranch());

        HomeActivity.startActivity(mContext, true, new Intent(mContext, HomeActivity.class));
        finish();
    }

    @VisibleForTesting
    public void setTaskCallback(TaskCallback taskCallback) {
        mTaskCallback = taskCallback;
    }

    @Override
    public void onSingleButtonFragment_onClickContinue() {
        // An empty or null input is refused without a request; otherwise the server call starts.
        mNickName = getContentFragment().getInputText();

        if (TextUtils.isEmpty(mNickName)) {
            showModifyFailureDialog(
                    getResources().getString(R.string.nickname_not_allow_empty));
        } else {
            executeModifyDeviceInfoTask();
        }
    }

    @Override
    public void onContentFragment_onItemClick(int position) {
        // NOT used
    }
}
