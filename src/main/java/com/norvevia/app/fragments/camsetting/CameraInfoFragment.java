/*
 * Fragment holding two lists, camera details and firmware details, plus a firmware-upgrade button
 * whose taps go to the host activity through Listener. The host fills the lists through the
 * getters and controls the firmware list's visibility and the button's enabled state. The firmware
 * list starts hidden.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.govideo.govideo.R;

public class CameraInfoFragment extends Fragment {

    public static CameraInfoFragment newInstance() {
        return new CameraInfoFragment();
    }

    private ListView mCamInfoList;
    private ListView mFirmwareInfoList;
    private Button mUpgradeBt;

    /**
     * 將必要的Listener限定在Activity層，讓任何 Fragment 要用時都必需實作此 Listener
     */
    public interface Listener {
        void onCameraInfoFragment_onClickFirmwareUpgrade();
    }

    /**
     * Set in onAttach from the host activity, which throws ClassCastException there if it does not
     * implement Listener.
     */
    private Listener mListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (Listener)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera_info, container, false);

        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        mCamInfoList = (ListView) rootView.findViewById(R.id.camera_info_cameraDetailLv);
        mFirmwareInfoList = (ListView) rootView.findViewById(R.id.camera_info_firmwareDetailLv);

        mUpgradeBt = (Button) rootView.findViewById(R.id.camera_info_updateBt);
        mUpgradeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCameraInfoFragment_onClickFirmwareUpgrade();
            }
        });

        // A cache color hint of 0 (transparent) plus a transparent selector keeps rows from
        // showing a fill or highlight when scrolled or tapped.
        mCamInfoList.setCacheColorHint(0);
        mCamInfoList.setSelector(getResources().getDrawable(
                R.drawable.transparent_selector));
        mFirmwareInfoList.setCacheColorHint(0);
        mFirmwareInfoList.setSelector(getResources().getDrawable(
                R.drawable.transparent_selector));

        // Stays hidden until the host calls enableFirmwareInfo(true).
        enableFirmwareInfo(false);
    }

    /**
     * Returns null before onCreateView has run initialView, so the host should fill the lists only
     * after the view exists.
     */
    public ListView getCamInfoList() {
        return mCamInfoList;
    }

    public ListView getFirmwareInfoList() {
        return mFirmwareInfoList;
    }

    public void enableFirmwareInfo(boolean enable) {
        if (enable)
            mFirmwareInfoList.setVisibility(View.VISIBLE);
        else
            mFirmwareInfoList.setVisibility(View.GONE);
    }

    public void enableFirmwareInfoButton(boolean enable) {
        // While the button is disabled, taps do not reach the listener's upgrade callback.
        mUpgradeBt.setEnabled(enable);
    }
}
