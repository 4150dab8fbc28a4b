/*
 * Top-level camera setup menu. Four entry rows and a reset button each pass their tap straight to
 * the host activity's Listener, and the fragment keeps no state of its own. A notification status
 * label is set by the host through enableNotify. The host must implement Listener because onAttach
 * casts to it, and enableNotify needs the label found in onCreateView.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.govideo.govideo.R;

public class SetupFragment extends Fragment {
    private Listener mListener = null;

    private RelativeLayout mEnterCameraInfoBt;
    private RelativeLayout mEnterNotificationBt;
    private RelativeLayout mEnterWiFiSetupBt;
    private RelativeLayout mEnterSettingStatusBt;

    private ImageButton mResetBt;

    private TextView mNotificationStatus;

    public interface Listener {
        void onClickEnterCameraInfo();

        void onClickEnterNotification();

        void onClickEnterWiFiSetup();

        void onClickEnterSettingStatus();

        void onClickWiFiReset();
    }

    public static SetupFragment newInstance() {
        return new SetupFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement Listener makes this cast throw ClassCastException on
        // attach.
        mListener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup, container, false);
        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        // Each row handler only relays to mListener. What a tap opens is decided by the host.
        mEnterCameraInfoBt = (RelativeLayout) rootView.findViewById(R.id.setup_enter1Bt);
        mEnterCameraInfoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickEnterCameraInfo();
            }
        });

        mEnterNotificationBt = (RelativeLayout) rootView.findViewById(R.id.setup_enter2Bt);
        mEnterNotificationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickEnterNotification();
            }
        });

        mEnterWiFiSetupBt = (RelativeLayout) rootView.findViewById(R.id.setup_enter3Bt);
        mEnterWiFiSetupBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickEnterWiFiSetup();
            }
        });

        mEnterSettingStatusBt = (RelativeLayout) rootView.findViewById(R.id.setup_enter5Bt);
        mEnterSettingStatusBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickEnterSettingStatus();
            }
        });

        // The reset tap goes straight to onClickWiFiReset, and this class asks for no confirmation
        // first.
        mResetBt = (ImageButton) rootView.findViewById(R.id.setup_resetBt);
        mResetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickWiFiReset();
            }
        });

        // The label has no handler. Only enableNotify changes its text and colour.
        mNotificationStatus = (TextView) rootView.findViewById(R.id.setup_notification_statusTv);
    }

    /**
     * true shows the on string in blue and false shows the off string in the hint colour.
     * getResources needs the fragment attached, or it throws IllegalStateException.
     */
    public void enableNotify(boolean enable) {
        if (enable) {
            mNotificationStatus.setText(getResources().getString(R.string.on));
            mNotificationStatus.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            mNotificationStatus.setText(getResources().getString(R.string.off));
            mNotificationStatus.setTextColor(getResources().getColor(R.color.colorTextHint));
        }
    }
}
