package com.norvevia.app.activity.camsetting;

import android.os.Bundle;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.camsetting.PowerLineFrequencySettingFragment;

/**
 * Hosts PowerLineFrequencySettingFragment. The selected mode is handed to a listener that takes no
 * action here.
 */
public class PowerLineFrequencySettingActivity extends SetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.setting_status_title7));
        // Clears the camera text line.
        setCameraText("");
        setFragment(PowerLineFrequencySettingFragment.newInstance(new PowerLineFrequencySettingFragment.Listener() {
            @Override
            public void onSelectedFrequecy(int mode) {

            }
        }), PowerLineFrequencySettingFragment.class.getName());
    }

    /**
     * Back closes with the app's finish animation and sends nothing to the camera.
     */
    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(mContext);
    }
}
