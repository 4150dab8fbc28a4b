/*
 * Shows the PIR setting fragment under its title with a listener whose enable callback takes no
 * action, and back closes the screen with the app's finish animation.
 */
package com.norvevia.app.activity.camsetting;

import android.os.Bundle;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.fragments.camsetting.PIRSettingFragment;

public class PIRSettingActivity extends SetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.setting_status_title1));
        setFragment(PIRSettingFragment.newInstance(new PIRSettingFragment.Listener() {
            @Override
            public void onClickEnablePIR(boolean enable) {

            }
        }), PIRSettingFragment.class.getName());
    }

    @Override
    public void backAction() {
        AppUtils.finishActivityWithAnime(mContext);
    }
}
