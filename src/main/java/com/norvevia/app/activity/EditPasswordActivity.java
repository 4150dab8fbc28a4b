/*
 * Lets the user change the account password. A fragment with old, new and confirm fields reports
 * save or cancel to an anonymous listener built in onCreate. Save requires all three to be filled,
 * the old one to equal the stored password and the new one to equal the confirmation, and only
 * then sends the change to the server behind a progress dialog. On success the new password
 * replaces the stored one and the screen closes; any failed check or request shows a single-button
 * dialog with the reason. A static test callback receives task start and finish.
 */
package com.norvevia.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.camsetting.SetupBaseActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.fragments.EditPasswordFragment;
import com.norvevia.app.task.EACModifyProfileTask;
import com.norvevia.app.task.ProgressDialogTask;
import com.norvevia.task.TaskCallback;
import com.norvevia.ui.CustomDialog;
import com.norvevia.web.EACData;

public class EditPasswordActivity extends SetupBaseActivity {

    private static TaskCallback mTaskCallback = null;

	private EditPasswordFragment mEditPasswordFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.edit_password_title));
		setCameraText("");
		mEditPasswordFragment = EditPasswordFragment.newInstance(new EditPasswordFragment.Listener() {
			@Override
			public void onClickSaveAction() {
				//all password fields are filled in
				if (!TextUtils.isEmpty(getOldPassword()) && !TextUtils.isEmpty(getNewPassword())&&!TextUtils.isEmpty(getConfirmPassword())){
					// Compared with the password held in MainApplication's registration info; on a
					// mismatch all three fields are cleared before the dialog appears.
					if (!getOldPassword().equals(MainApplication.getAppRegInfo().getPassword())) {
						clearAll();
						showModifyFailureDialog(getResources().getString(R.string.old_password_is_not_match));
					} else if (getNewPassword().equals(getConfirmPassword())) {
						executeModifyProfileTask();
					} else {
						// Here all three fields are filled and only new and confirm differ, so the
						// first two checks are false and the mismatch message is shown.
						if (TextUtils.isEmpty(getOldPassword())){
							showModifyFailureDialog(getResources().getString(R.string.old_password_is_empty));
						}else if (TextUtils.isEmpty(getNewPassword())){
							showModifyFailureDialog(getResources().getString(R.string.new_password_is_empty));
						}else{
							showModifyFailureDialog(getResources().getString(R.string.new_password_is_not_match));
						}
					}
				}else {
					// At least one field is empty; old is checked before new, and when both are
					// filled the empty one is confirm, reported with the mismatch message.
					// Example: old "a", new "b", confirm "" gives new_password_is_not_match.
					if (TextUtils.isEmpty(getOldPassword())){
						showModifyFailureDialog(getResources().getString(R.string.old_password_is_empty));
					}else if (TextUtils.isEmpty(getNewPassword())){
						showModifyFailureDialog(getResources().getString(R.string.new_password_is_empty));
					}else{
						showModifyFailureDialog(getResources().getString(R.string.new_password_is_not_match));
					}
				}
			}

			@Override
			public void onClickCancelAction() {
				backAction();
			}
		});
		setFragment(mEditPasswordFragment, EditPasswordFragment.class.getName());
	}

	@Override
	public void backAction() {
		AppUtils.finishActivityWithAnime(mContext);
	}

	private void executeModifyProfileTask() {
		// The new password is passed before the old one, alongside the account and branch from the
		// stored registration info.
		EACData eacData = EACData.forModifyProfile(AppConfig.getC2CHost(),
				mAppRegInfo.getAccount(),
				getNewPassword(),
				getOldPassword(),
				mAppRegInfo.getAppBranch());
		EACModifyProfileTask modifyProfileTask = new EACModifyProfileTask(
				MainApplication.getEACHandle(), eacData);
		new ProgressDialogTask(mContext, modifyProfileTask, R.string.modify_dot3)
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
							// The new password is read from the field again at completion, so what
							// gets stored is the field's text at that moment.
							mAppRegInfo.setPassword(getNewPassword());
							MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);
							backAction();
						} else {
							// Reason 406 persists the new password locally yet still reports
							// failure and keeps the screen open.
							if (task.getReason() == 406) {
								mAppRegInfo.setPassword(getNewPassword());
								MainApplication.getAppPreferences().saveAppRegInfo(mAppRegInfo);
							}
							showModifyFailureDialog(task.getReason());
						}
						if (mTaskCallback != null) {
							mTaskCallback.onPostExecute(task, result);
						}
					}
				});
	}

	private void showModifyFailureDialog(int reason) {
		StringBuilder message = new StringBuilder();
		// A reason equal to the network_error integer resource gets the unreachable-server tip;
		// other codes are mapped through AppStrings.error.
		if (reason == getResources().getInteger(R.integer.network_error)) {
			message.append(getResources().getString(R.string.unable_reach_server_tips));
		} else {
			message.append(AppStrings.error(reason));
		}
		FragmentManager fm = getSupportFragmentManager();
		CustomDialog dialog = CustomDialog.newInstance(this,
				message.toString(),
				getResources().getString(R.string.ok),
				"");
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
		// Concatenating with "" turns a null message into the text "null".
		CustomDialog dialog = CustomDialog.newInstance(this, "" + message, getResources().getString(R.string.ok), "");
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

	/**
	 * Each getter reads the fragment's field live on every call, so repeated calls in one check
	 * see the current text.
	 */
	private String getOldPassword() {
		return mEditPasswordFragment.getOldPassword().getText().toString();
	}

	private String getNewPassword() {
		return mEditPasswordFragment.getNewPassword().getText().toString();
	}

	private String getConfirmPassword() {
		return mEditPasswordFragment.getConfirmPassword().getText().toString();
	}

	/**
	 * Called only when the old password does not match, wiping all three entries so the user
	 * starts over.
	 */
	private void clearAll() {
		mEditPasswordFragment.getOldPassword().setText("");
		mEditPasswordFragment.getNewPassword().setText("");
		mEditPasswordFragment.getConfirmPassword().setText("");
	}

}
