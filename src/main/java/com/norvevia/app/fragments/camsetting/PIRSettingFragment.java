/*
 * Shows a PIR on/off switch and a sensitivity slider. Each tap on the switch flips its selected
 * state and passes the new state to the listener given to newInstance. The slider is looked up in
 * initialView, and nothing else in this class acts on it.
 */
package com.norvevia.app.fragments.camsetting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.govideo.govideo.R;
import com.norvevia.ui.RangeSliderView;

public class PIRSettingFragment extends Fragment {

    /**
     * Held by this instance only, so a closed host is not kept.
     */
    private Listener mListener = null;

    private ImageView mEnablePIRBt;

    private RangeSliderView mPIRSlideBar;


    public interface Listener {
        void onClickEnablePIR(boolean enable);
    }

    /**
     * Sets the fragment's listener.
     */
    public static PIRSettingFragment newInstance(Listener mOnPIRSettingFragmentListener) {
        PIRSettingFragment fragment = new PIRSettingFragment();
        // The listener is set only here, so a fragment made any other way has a null mListener and
        // the switch's click handler would fail.
        fragment.mListener = mOnPIRSettingFragmentListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pir_setting, container, false);

        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        mEnablePIRBt = (ImageView) rootView.findViewById(R.id.pir_setting_IRBt);
        mEnablePIRBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of on or off. The listener receives the
                // value the switch has just been set to.
                boolean isSelected = mEnablePIRBt.isSelected();
                if (isSelected) {
                    mEnablePIRBt.setSelected(false);
                    mListener.onClickEnablePIR(false);
                } else {
                    mEnablePIRBt.setSelected(true);
                    mListener.onClickEnablePIR(true);
                }
            }
        });

        mPIRSlideBar = (RangeSliderView) rootView.findViewById(R.id.pir_setting_sbSensitivity);
    }
}
