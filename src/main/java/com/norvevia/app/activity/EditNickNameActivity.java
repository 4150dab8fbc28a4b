/*
 * Lets the user change the app's nickname. An edit fragment reports save or cancel through its
 * listener. Save reads the typed text, rejects an empty one with a dialog, and otherwise sends it
 * to the server behind a progress dialog. On success the nickname is written into the registration
 * info, persisted, and the screen closes; on failure a dialog shows the reason. A static callback,
 * when set, is told of each task's start and finish after the activity's own handling.
 */
package com.norvevia.app.activity;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.camsetting.SetupBaseActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.fragments.camsetting.EditNameFragment;
import com.norvevia.app.task.EACModifyDeviceInfoTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

public class EditNickNameActivity extends SetupBaseActivity implements EditNameFragment.Listener {

    /**
     * Static, so every instance shares it and it stays set until setTaskCallback replaces it; null
     * means nothing is forwarded.
     */
    private static TaskCallback mTaskCallback = null;
    private EditNameFragment mEditNameFragment = null;
    /**
     * Captured at save time so the async completion stores exactly the text that was sent, even if
     * the field changes meanwhile.
     */
    private String mNickName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.edit_nickname_title));
		setCameraText("");
		setFragment(getEditNameFragment(), EditNameFragment.class.getName());
	}

	private EditNameFragment getEditNameFragment() {
		if (mEditNameFragment == null) {
			// Looks up the same tag that onCreate passes to setFragment, so after recreation the
			// existing fragment is reused instead of building a second one seeded with the stored
			// nickname.
			mEditNameFragment = (EditNameFragment) getSupportFragmentManager().findFragmentByTag(EditNameFragment.class.getName());
			if (mEditNameFragment == null) {
				mEditNameFragment = EditNameFragment.newInstance(MainApplication.getAppRegInfo().getNickName());
			}
		}
		return mEditNameFragment;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Relies on onCreate having filled mEditNameFragment through getEditNameFragment.
		mEditNameFragment.setTitleText(getResources().getString(R.string.nickname_title));
	}

	@Override
	public void backAction() {
		AppUtils.finishActivityWithAnime(mContext);
	}

	private void executeModifyDeviceInfoTask() {
        // The new nickname travels with the account, branch and device name taken from the stored
        // registration info.
        EACData eacData = EACData.forModifyDeviceInfo(AppConfig.getC2CHost(),
                mAppRegInfo.getAccount(),
                mAppRegInfo.getAppBranch(),
                mNickName,
                mAppRegInfo.getDeviceName());
        EACModifyDeviceInfoTask modifyDeviceInfoTask = new EACModifyDeviceInfoTask(
                MainApplication.getEACHandle(), eacData);
        new ProgressDialogTask(mContext, modifyDeviceInfoTask, R.string.modify_dot3)
                .execute(new TaskCallback() {
                    @Override
                    public void onPreExecute(com.norvevia.task.Task task) {
                        if (mTaskCallback != null) {
                            mTaskCallback.onPreExecute(task);
                        }
                    }

                    @Override
                    public void onPostExecute(com.norvevia.task.Task task, boolean result) {
                        if (result) {
                            mAppRegInfo.setNickName(mNickName);
                            MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);
                            backAction();
                        } else {
                            // A failed task whose reason is 406 still saves the nickname locally,
                            // but the screen stays open and the failure dialog is shown.
                            if (task.getReason() == 406) {
                                mAppRegInfo.setNickName(mNickName);
                                MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);
                            }
                            showModifyFailureDialog(task.getReason());
                        }
                        // Forwarded last, so a test observer sees the registration info already
                        // updated and the dialog or finish already started.
                        if (mTaskCallback != null) {
                            mTaskCallback.onPostExecute(task, result);
                        }
                    }
                });
    }

	private void showModifyFailureDialog(int reason) {
		StringBuilder message = new StringBuilder();
		// A reason equal to the network_error integer resource gets the unreachable-server tip;
		// any other code is turned into text by AppStrings.error.
		if (reason == getResources().getInteger(R.integer.network_error)) {
			message.append(getResources().getString(R.string.unable_reach_server_tips));
		} else {
			message.append(AppStrings.error(reason));
		}
		FragmentManager fm = getSupportFragmentManager();
		CustomDialog dialog = CustomDialog.newInstance(this,
				message.toString(),
				getResources().getString(R.string.ok),
				getResources().getString(R.string.cancel));
		// Both buttons do nothing, so the dialog only informs and the user stays on the edit
		// screen to retry.
		dialog.setDialogObserver(new CustomDialog.DialogObserver() {
			@Override
			public void onPositiveButtonClick() {
			}

			@Override
			public void onNegativeButtonClick() {
			}
		});
		dialog.show(fm, "customDialog");
	}

	private void showModifyFailureDialog(String message) {
		FragmentManager fm = getSupportFragmentManager();
		// Concatenating with "" turns a null message into the text "null" instead of passing null
		// on.
		CustomDialog dialog = CustomDialog.newInstance(this, "" + message, getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
		dialog.setDialogObserver(new CustomDialog.DialogObserver() {
			@Override
			public void onPositiveButtonClick() {
			}

			@Override
			public void onNegativeButtonClick() {
			}
		});
		dialog.show(fm, "customDialog");
	}

	@VisibleForTesting
	public static void setTaskCallback(TaskCallback mTaskCallback) {
		EditNickNameActivity.mTaskCallback = mTaskCallback;
	}

	@Override
	public void onEditNameFragment_onClickSaveAction() {
		mNickName = mEditNameFragment.getEditCameraName().getText().toString();
		// TextUtils.isEmpty treats null and "" alike; a name made only of spaces is not empty and
		// is sent as typed.
		if (!TextUtils.isEmpty(mNickName)) {
			executeModifyDeviceInfoTask();
		} else {
			showModifyFailureDialog(getResources().getString(R.string.nickname_not_allow_empty));
		}
	}

	@Override
	public void onEditNameFragment_onClickCancelAction() {
		backAction();
	}
}
