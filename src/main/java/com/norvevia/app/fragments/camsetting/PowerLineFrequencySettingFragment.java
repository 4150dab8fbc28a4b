/*
 * Lets the user pick 50 Hz or 60 Hz with two check boxes kept in step as a pair. The choice is
 * held in mPowerLineFrequencyMode as a mode code, 0 for 50 Hz and 1 for 60 Hz. A tap stores the
 * mode, redraws both boxes through updatePowerLineFrequency, and then reports the mode to the
 * listener given to newInstance. getCurrentFrequency turns the mode back into hertz.
 */
package com.norvevia.app.fragments.camsetting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.govideo.govideo.R;

public class PowerLineFrequencySettingFragment extends Fragment {
    private static final String TAG = PowerLineFrequencySettingFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Listener mListener = null;

    private CheckBox m60Hz;
    private CheckBox m50Hz;

    /**
     * Starts at SIXTY_HZ_MODE, so a new view opens with the 60 Hz box checked.
     */
    private int mPowerLineFrequencyMode = 1;

    /**
     * The _HZ values are what getCurrentFrequency returns. The _MODE values are what the listener
     * and updatePowerLineFrequency use.
     */
    public static final int FIFTY_HZ = 50;
    public static final int FIFTY_HZ_MODE = 0;
    public static final int SIXTY_HZ = 60;
    public static final int SIXTY_HZ_MODE = 1;


    public interface Listener {
        void onSelectedFrequecy(int mode);
    }

    public static PowerLineFrequencySettingFragment newInstance(Listener mOnPowerLineFrequencySettingFragmentListener) {
        PowerLineFrequencySettingFragment fragment = new PowerLineFrequencySettingFragment();
        fragment.mListener = mOnPowerLineFrequencySettingFragmentListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_powerline_setting, container, false);

        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        m60Hz = (CheckBox) rootView.findViewById(R.id.powerline_setting_cb60Hz);
        m60Hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal 1 equals SIXTY_HZ_MODE. Redrawing both boxes overrides the
                // CheckBox's own toggle, so tapping an already checked box leaves it checked.
                mPowerLineFrequencyMode = 1;
                updatePowerLineFrequency(mPowerLineFrequencyMode);
                mListener.onSelectedFrequecy(mPowerLineFrequencyMode);
            }
        });

        m50Hz = (CheckBox) rootView.findViewById(R.id.powerline_setting_cb50Hz);
        m50Hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal 0 equals FIFTY_HZ_MODE.
                mPowerLineFrequencyMode = 0;
                updatePowerLineFrequency(mPowerLineFrequencyMode);
                mListener.onSelectedFrequecy(mPowerLineFrequencyMode);
            }
        });

        // Brings the boxes in line with the stored mode once the views exist.
        updatePowerLineFrequency(mPowerLineFrequencyMode);
    }

    /**
     * Changes only the check boxes and does not store the mode, so getCurrentFrequency still
     * reflects the last tap or the default. A mode other than 0 or 1 leaves both boxes as they
     * were.
     */
    public void updatePowerLineFrequency(int mode) {
        if (mode == FIFTY_HZ_MODE) {
            m60Hz.setChecked(false);
            m50Hz.setChecked(true);
        } else if (mode == SIXTY_HZ_MODE) {
            m60Hz.setChecked(true);
            m50Hz.setChecked(false);
        }

    }

    public int getCurrentFrequency() {
        // Any mode other than FIFTY_HZ_MODE maps to 60, so mode 1 returns 60 and mode 0 returns
        // 50.
        return mPowerLineFrequencyMode == FIFTY_HZ_MODE ? FIFTY_HZ : SIXTY_HZ;
    }
}
