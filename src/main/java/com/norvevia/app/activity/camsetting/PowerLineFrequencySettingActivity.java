package com.norvevia.app.activity.camsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.camsetting.PowerLineFrequencySettingFragment;
import com.norvevia.c2c.extension.data.CameraParam;

/**
 * Hosts PowerLineFrequencySettingFragment. The selected mode is stored in the CameraParam that
 * back returns to SettingStatusActivity, which sends it to the camera.
 */
public class PowerLineFrequencySettingActivity extends SetupBaseActivity {

    public static final String PARAM_TAG = "camera_param";

    private CameraParam mCameraParam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraParam = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getParcelable(PARAM_TAG);
        setTitleText(getResources().getString(R.string.setting_status_title7));
        // Clears the camera text line.
        setCameraText("");
        setFragment(PowerLineFrequencySettingFragment.newInstance(new PowerLineFrequencySettingFragment.Listener() {
            @Override
            public void onSelectedFrequecy(int mode) {
                // The screen's modes are 0 (50 Hz) and 1 (60 Hz); CameraParam's are 1 and 2.
                mCameraParam.setPowerLine(mode == PowerLineFrequencySettingFragment.FIFTY_HZ_MODE
                        ? CameraParam.POWERLINE_FREQ_50HZ : CameraParam.POWERLINE_FREQ_60HZ);
            }
        }), PowerLineFrequencySettingFragment.class.getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view exists now; show the camera's frequency instead of its 60 Hz default.
        ((PowerLineFrequencySettingFragment) getSupportFragmentManager().findFragmentByTag(
                PowerLineFrequencySettingFragment.class.getName())).updatePowerLineFrequency(
                mCameraParam.getPowerLine() == CameraParam.POWERLINE_FREQ_50HZ
                        ? PowerLineFrequencySettingFragment.FIFTY_HZ_MODE : PowerLineFrequencySettingFragment.SIXTY_HZ_MODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(PARAM_TAG, mCameraParam);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back closes with the app's finish animation and returns the CameraParam with the chosen
     * frequency.
     */
    @Override
    public void backAction() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_TAG, mCameraParam);
        AppUtils.finishActivityForResultWithAnime(mContext, intent);
    }

    public static void startActivityForResult(Activity activity, CameraParam cameraParam, int requestCode) {
        Intent intent = new Intent(activity, PowerLineFrequencySettingActivity.class);
        intent.putExtra(PARAM_TAG, cameraParam);
        startActivityForResult(activity, true, intent, requestCode);
    }
}
