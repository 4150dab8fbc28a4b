/*
 * Lets the user pick a camera's awake duration and returns the updated CameraParam to the caller.
 * The param and camera info come from the intent extras or, after recreation, from saved state.
 * The fragment reports each choice through the Listener callbacks, and these only update
 * mAwakeTime. The chosen value is written into the CameraParam only in backAction, which then
 * finishes with a result intent that carries the param.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.AwakeDurationSettingFragment;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.PeerInfo;

import junit.framework.Assert;

/**
 * 休眠时间设置主界面
 */
public class AwakeDurationSettingActivity extends SetupBaseActivity implements
		AwakeDurationSettingFragment.Listener {

	public static final String PARAM_TAG = "camera_param";
	public static final String CAMERA_INFO_TAG = "camera_info";

	/**
	 * Cached once found or created by getAwakeDurationSettingFragment.
	 */
	private AwakeDurationSettingFragment mAwakeDurationSettingFragment;

	private CameraParam mCameraParam = null;
	private CameraInfo mPeerInfo = null;

	/**
	 * Pending duration in seconds, as last reported by the fragment, or 0 when the feature is
	 * switched off. It is not written in onSaveInstanceState, so after recreation it starts again
	 * from the param's stored duration.
	 */
	private int mAwakeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getBundleExtra(savedInstanceState);

		setCameraText(mPeerInfo.getCameraName());
		setTitleText(getResources().getString(R.string.setting_status_title3));
		setFragment(getAwakeDurationSettingFragment(),
				AwakeDurationSettingFragment.class.getName());
	}

	/**
	 * Reuses a fragment the fragment manager already holds under the class-name tag, as after
	 * recreation. A new one is built from the param's awake duration only when none exists.
	 */
	private AwakeDurationSettingFragment getAwakeDurationSettingFragment() {
		if (mAwakeDurationSettingFragment == null) {
			mAwakeDurationSettingFragment = (AwakeDurationSettingFragment) getSupportFragmentManager()
					.findFragmentByTag(
							AwakeDurationSettingFragment.class.getName());

			if (mAwakeDurationSettingFragment == null) {
				mAwakeDurationSettingFragment = AwakeDurationSettingFragment
						.newInstance(mCameraParam.getAwakeDuration());
			}

		}
		return mAwakeDurationSettingFragment;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(PARAM_TAG, mCameraParam);
		outState.putParcelable(CAMERA_INFO_TAG, mPeerInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Saved state takes precedence over intent extras, so a recreated activity restores the same
	 * param and camera info.
	 */
	private void getBundleExtra(Bundle savedInstanceState) {
		Bundle b = getIntent().getExtras();
		if (savedInstanceState != null) {
			b = savedInstanceState;
		}

		mCameraParam = b.getParcelable(PARAM_TAG);
		mPeerInfo = b.getParcelable(CAMERA_INFO_TAG);
		mAwakeTime = mCameraParam.getAwakeDuration();

		Assert.assertNotNull(mCameraParam);
		Assert.assertNotNull(mPeerInfo);
	}

	/**
	 * Only the CameraParam goes back to the caller; the camera info is not part of the result.
	 */
	private Intent packageResult() {
		Bundle b = new Bundle();
		b.putParcelable(PARAM_TAG, mCameraParam);
		Intent intent = new Intent();
		intent.putExtras(b);

		return intent;
	}

	public static void startActivityForResult(Activity context,
			CameraParam cameraParam, int requestCode, PeerInfo peerInfo) {
		Bundle b = new Bundle();
		b.putParcelable(PARAM_TAG, cameraParam);
		b.putParcelable(CAMERA_INFO_TAG, peerInfo);
		Intent intent = new Intent();
		intent.setClass(context, AwakeDurationSettingActivity.class);
		intent.putExtras(b);
		startActivityForResult(context, true, intent, requestCode);
	}

	@Override
	public void backAction() {
		// The choice reaches the param only at this point, just before the result is built.
		mCameraParam.setAwakeDuration(mAwakeTime);
		AppUtils.finishActivityForResultWithAnime(mContext, packageResult());
	}

	@Override
	public void onAwakeDurationSettingFragment_onClickUp(int second) {
		mAwakeTime = second;
	}

	@Override
	public void onAwakeDurationSettingFragment_onClickDown(int second) {
		mAwakeTime = second;
	}

	@Override
	public void onAwakeDurationSettingFragment_onEnableAwakeDuration(
			boolean enable) {
		// Re-enabling leaves mAwakeTime unchanged; the next up or down callback sets a new value.
		if (!enable) {
			mAwakeTime = 0;
		}
	}
}
