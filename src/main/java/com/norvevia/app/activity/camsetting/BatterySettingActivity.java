/*
 * Shows a camera's battery state and lets the user set the low-battery warning level and turn its
 * display on or off. The param and camera info come from the intent extras or saved state, while
 * the per-camera CameraConfig is loaded from the application's camera preferences by peer id. The
 * warning level is held in mAlertPower and written into the CameraParam only in backAction, which
 * returns that param to the caller. The display toggle, by contrast, is saved to preferences as
 * soon as it changes.
 */
package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.data.CameraConfig;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.camsetting.BatterySettingFragment;
import com.norvevia.app.manager.ICameraPreferences;
import com.norvevia.c2c.extension.data.CameraParam;

import junit.framework.Assert;

/**
 * 电源显示
 */
public class BatterySettingActivity extends SetupBaseActivity implements
		BatterySettingFragment.Listener {

	private static final String TAG = BatterySettingActivity.class
			.getSimpleName();

	public static final String PARAM_TAG = "camera_param";
	public static final String CAMERA_INFO_TAG = "camera_info";

	private BatterySettingFragment mBatterySettingFragment;

	/**
	 * Not kept in the bundle; it is read again from preferences each time onCreate runs.
	 */
	private CameraConfig mCameraConfig = null;
	private CameraParam mCameraParam = null;
	private CameraInfo mCameraInfo = null;

	/**
	 * The 25 is replaced in onCreate by the param's warning level before any fragment callback can
	 * fire.
	 */
	private int mAlertPower = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getBundleExtra(savedInstanceState);

		setCameraText(mCameraInfo.getCameraName());
		mCameraConfig = loadCameraConfig();

		setTitleText(getResources().getString(R.string.setting_status_title2));

		mAlertPower = mCameraParam.getBatteryWarmLevel();
		setFragment(getBatterySettingFragment(),
				BatterySettingFragment.class.getName());

	}

	/**
	 * Reuses a fragment already registered under the class-name tag. A new one is seeded with the
	 * param's battery life and warning level.
	 */
	private BatterySettingFragment getBatterySettingFragment() {
		if (mBatterySettingFragment == null) {
			mBatterySettingFragment = (BatterySettingFragment) getSupportFragmentManager()
					.findFragmentByTag(BatterySettingFragment.class.getName());
			if (mBatterySettingFragment == null) {
				mBatterySettingFragment = BatterySettingFragment.newInstance(
						mCameraParam.getBatteryLife(),
						mCameraParam.getBatteryWarmLevel());
			}
		}
		return mBatterySettingFragment;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(PARAM_TAG, mCameraParam);
		outState.putParcelable(CAMERA_INFO_TAG, mCameraInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Relies on onCreate having already set both mBatterySettingFragment and mCameraConfig. It
		// applies the stored display flag again each time the activity starts.
		mBatterySettingFragment.enablePower(mCameraConfig
				.isSavingBatteryShowingOn());
	}

	/**
	 * Saved state wins over intent extras, so recreation restores the same param and camera info.
	 */
	private void getBundleExtra(Bundle savedInstanceState) {
		Bundle b = getIntent().getExtras();
		if (savedInstanceState != null) {
			b = savedInstanceState;
		}

		mCameraParam = b.getParcelable(PARAM_TAG);
		Assert.assertNotNull(mCameraParam);
		mCameraInfo = b.getParcelable(CAMERA_INFO_TAG);
		Assert.assertNotNull(mCameraInfo);
	}

	public static void startActivityForResult(Activity context,
			CameraInfo peerInfo, CameraParam cameraParam, int requestCode) {

		Bundle b = new Bundle();
		b.putParcelable(PARAM_TAG, cameraParam);
		b.putParcelable(CAMERA_INFO_TAG, peerInfo);
		Intent intent = new Intent();
		intent.setClass(context, BatterySettingActivity.class);
		intent.putExtras(b);
		SetupBaseActivity.startActivityForResult(context, true, intent,
				requestCode);
	}

	private Intent packageResult() {
		Bundle b = new Bundle();
		b.putParcelable(PARAM_TAG, mCameraParam);
		Intent intent = new Intent();
		intent.putExtras(b);

		return intent;
	}

	@Override
	public void backAction() {
		// The level from the latest up or down callback is copied into the param only here, just
		// before the result is returned.
		mCameraParam.setBatteryWarmLevel(mAlertPower);
		AppUtils.finishActivityForResultWithAnime(mContext, packageResult());
	}

	private ICameraPreferences getCameraPreferences() {
		return MainApplication.getCameraPreferences();
	}

	private CameraConfig loadCameraConfig() {
		return getCameraPreferences().loadCameraConfig(mCameraInfo.getPeerId());
	}

	@Override
	public void onBatterySettingFragment_onClickUp(int power) {
		mAlertPower = power;
	}

	@Override
	public void onBatterySettingFragment_onClickDown(int power) {
		mAlertPower = power;
	}

	@Override
	public void onBatterySettingFragment_onEnablePowerAlert(boolean enable) {
		// Unlike the warning level, this change is persisted at once and does not wait for
		// backAction.
		mCameraConfig.setSavingBatteryShowingOn(enable);
		ICameraPreferences cp = getCameraPreferences();
		cp.saveCameraConfig(mCameraConfig);
	}
}
