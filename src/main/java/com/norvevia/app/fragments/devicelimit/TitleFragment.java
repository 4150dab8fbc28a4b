package com.norvevia.app.fragments.devicelimit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.govideo.govideo.R;

/**
 * Header of a device-limit step: one description text. Needs no listener from the host.
 */
public class TitleFragment extends Fragment {
    private TextView mDescriptionTv = null;

    public static TitleFragment newInstance() {
        return new TitleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_limitdevice_title, container, false);
        mDescriptionTv = (TextView) rootView.findViewById(R.id.limitdevice_title_DescriptionTv);
        return rootView;
    }

    /**
     * Needs the view, so call from the host's onStart or later.
     */
    public void setDescriptionText(String text) {
        mDescriptionTv.setText(text);
    }
}
