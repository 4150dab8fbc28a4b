/*
 * Screen where the user types the password for an already chosen local Wi-Fi network. The local
 * and remote SSIDs come from the intent extras or, after recreation, from saved state, and
 * onSaveInstanceState stores them again. A title fragment holds the password input, and a
 * single-button fragment holds the next button, which is enabled only while the typed text is
 * non-empty. Next passes both SSIDs and the password (under "local_pwd") to the remote Wi-Fi
 * selection screen. Back returns to the local Wi-Fi selection screen with only the remote SSID,
 * and both paths finish this activity.
 */
package com.norvevia.app.activity.wifisetup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.wifisetup.SingleButtonFragment;
import com.norvevia.app.fragments.wifisetup.TitleFragment;

public class SmartEZLocalWiFiPwdSelectActivity extends
		SmartEZSetupBaseActivity implements TitleFragment.Listener,
		SingleButtonFragment.Listener {
	private static final boolean DEBUG = true;
	private static final String TAG = SmartEZLocalWiFiPwdSelectActivity.class
			.getSimpleName();
	public static final String LOCAL_SSID_TAG = "local_ssid";
	public static final String REMOTE_SSID_TAG = "remote_ssid";
	private String mLocalSSID = "";
	/**
	 * Tracks the input text; it starts empty, so the next button stays disabled until something is
	 * typed.
	 */
	private String mPassWord = "";
	private String mRemoteSSID = "";

	public FragmentTransaction mTranscation;
	public TitleFragment mTitleFragment;
	public SingleButtonFragment mSingleButtonFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView(savedInstanceState);
		getBundleExtra(savedInstanceState);
	}

	public void getBundleExtra(Bundle savedInstance) {
		if (DEBUG)
			Log.d(TAG, "getBundleExtra()");
		Bundle savedInstanceState = getIntent().getExtras();
		// Saved state takes priority over the intent extras, so a recreated activity keeps the
		// SSIDs it saved instead of rereading the launching intent.
		if (savedInstance != null) {
			savedInstanceState = savedInstance;
		}
		mLocalSSID = savedInstanceState.getString(LOCAL_SSID_TAG);
		if (DEBUG)
			Log.d(TAG, "mLocalSSID = " + mLocalSSID);

		mRemoteSSID = savedInstanceState.getString(REMOTE_SSID_TAG);
		if (DEBUG)
			Log.d(TAG, "mRemoteSSID = " + mRemoteSSID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(LOCAL_SSID_TAG, mLocalSSID);
		outState.putString(REMOTE_SSID_TAG, mRemoteSSID);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so fragment texts, button state and the input watcher are applied
		// again each time the screen becomes visible.
		resetView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTitleFragment_onClickShowPassword() {
	}

	@Override
	public void onClickContinueOrNext() {
		continueOrNextAction();
	}

	@Override
	public void backAction() {
		Bundle bundle = new Bundle();
		// Only the remote SSID goes back; the local SSID and the typed password are not passed.
		bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);

		Intent mIntent = new Intent(mContext, SmartEZLocalWiFiSelectActivity.class);
		mIntent.putExtras(bundle);
		SmartEZLocalWiFiSelectActivity.startActivity(mContext, false, mIntent);
		finish();
	}
	
	public TitleFragment getTitleFragment() {
		// Checks the cached field first, then a fragment already registered under the class-name
		// tag (for example one restored after recreation), and only then makes a new one, so the
		// fragment added in initialView is reused rather than duplicated.
		if (mTitleFragment == null) {
			mTitleFragment = (TitleFragment) getSupportFragmentManager(
					).findFragmentByTag(TitleFragment.class.getName());
			if (mTitleFragment == null) {
				mTitleFragment = TitleFragment.newInstance();
			}
		}

		return mTitleFragment;
	}
	
	public SingleButtonFragment getSingleButtonFragment() {
		if (mSingleButtonFragment == null) {
			mSingleButtonFragment = (SingleButtonFragment) getSupportFragmentManager(
					).findFragmentByTag(SingleButtonFragment.class.getName());
			if (mSingleButtonFragment == null) {
				mSingleButtonFragment = SingleButtonFragment.newInstance();
			}
		}
		return mSingleButtonFragment;
	}

	public void continueOrNextAction() {
		Bundle bundle = new Bundle();
		bundle.putString(LOCAL_SSID_TAG, mLocalSSID);
		// The password is read from the title fragment's input when the button is pressed, not
		// from mPassWord.
		bundle.putString("local_pwd", getTitleFragment().getInputText());
		bundle.putString(REMOTE_SSID_TAG, mRemoteSSID);

		Intent mIntent = new Intent(mContext, SmartEZRemoteWiFiSelectActivity.class);
		mIntent.putExtras(bundle);
		SmartEZRemoteWiFiSelectActivity.startActivity(mContext, true, mIntent);
		finish();
	}

	@SuppressLint("NewApi")
	public void initialView(Bundle saveInstance) {

		mTranscation = getSupportFragmentManager().beginTransaction();
		// Fragments are added only on first creation; after recreation the fragment manager
		// restores them under the same tags, where the getters find them.
		if (saveInstance == null) {

			mTranscation.add(R.id.empty_wifisetup_buttons,
					getSingleButtonFragment(),
							SingleButtonFragment.class.getName());
			// This commit covers both adds, since they share one transaction.
			mTranscation.add(R.id.empty_wifisetup_title,
					getTitleFragment(), TitleFragment.class.getName()).commit();
		}
		
		mBackBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backAction();
				
			}
		});
		
		mExitBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		

		setCenterImage(getResources().getDrawable(R.drawable.p3));
	}

	public void resetView() {
		
		getTitleFragment().enableContent(false);
		getTitleFragment().enableInput(true);
		getTitleFragment().setDescriptionText(
				getResources().getString(R.string.wifisetup_pwd_select_tips));
		getSingleButtonFragment().setSingleButtonText(
				getResources().getString(R.string.button_wifisetup_next));

		// Runs before the watcher is attached so the button matches the current mPassWord; on a
		// first start with "" it is disabled.
		checkPassWordLength();
		getTitleFragment().setInputWatcher(
				new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit updates mPassWord and re-checks the button: typing "a" enables
						// it, and deleting back to "" disables it.
						mPassWord = s.toString();
						checkPassWordLength();
					}
				});
	}

	private void checkPassWordLength() {
		if (mPassWord.length() > 0) {
			getSingleButtonFragment().enableSingleButton(true);
		} else {
			getSingleButtonFragment().enableSingleButton(false);
		}
	}
	public static void startActivity(Activity context, boolean isLeftToRight,
			Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// true uses AppUtils' forward animation, false its inverse one.
		if (isLeftToRight) {
			AppUtils.startActivityWithAnime(context, intent);
		} else {
			AppUtils.startActivityWithInverseAnime(context, intent);
		}
	}
}
