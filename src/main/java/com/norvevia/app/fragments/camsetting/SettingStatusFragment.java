/*
 * Shows a camera's setting status, filled from a CameraParam passed in through the fragment
 * arguments. newInstance stores the param, onCreate reads it back and asserts it is present, and
 * onViewCreated finds and wires the rows and switches and then paints them with loadCameraParam.
 * Row taps and switch toggles go to the host activity's Listener, which onAttach obtains by cast.
 * In the setters, -1 marks a feature the camera lacks: its row is disabled or hidden, or for
 * battery life the view is left as is.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.ui.BatteryView;

import junit.framework.Assert;

public class SettingStatusFragment extends Fragment {
    /**
     * The same key is used by newInstance to write the param and by onCreate to read it.
     */
    private static final String ARG_CAMERA_PARAM = "CameraParam";

    private Listener mListener = null;

    private RelativeLayout mEnterPIRBt;
    private RelativeLayout mEnterBatteryBt;
    private RelativeLayout mEnterAwakeDurationBt;
    private RelativeLayout mEnterIRBt;
    private RelativeLayout mEnterFilpBt;
    private RelativeLayout mEnterTimeZoneBt;
    private RelativeLayout mEnterPowerLineFrequencyBt;

    private ImageView mPIRBt;
    private ImageView mIRBt;
    private ImageView mFlipBt;

    private BatteryView mBatteryLifeTv;
    private TextView mAwakeTv;


    /**
     * Set in onCreate and first painted at the end of initialView.
     */
    private CameraParam mCameraParam = null;

    public static SettingStatusFragment newInstance(CameraParam cameraParam) {
        SettingStatusFragment f = new SettingStatusFragment();

        Bundle bundle = new Bundle();
        // Kept as a Parcelable in the arguments, so the param is available again whenever onCreate
        // runs.
        bundle.putParcelable(ARG_CAMERA_PARAM, cameraParam);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mListener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless the fragment came from newInstance, and then this line
        // throws.
        mCameraParam = getArguments().getParcelable(ARG_CAMERA_PARAM);

        // Throws junit's AssertionFailedError when the bundle held no param, so initialView never
        // runs with a null param.
        Assert.assertNotNull(mCameraParam);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens after inflation because loadCameraParam at the end of initialView needs
        // every view found.
        initialView(view);

    }

    private void initialView(View rootView) {
        // mEnterPIRBt, mEnterIRBt and mEnterFilpBt get no click handler in this class. The setters
        // only change their enabled state, and the switch images inside carry the taps.
        mEnterPIRBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter1Bt);

        mBatteryLifeTv = (BatteryView) rootView.findViewById(R.id.setting_status_battery_icon);
        mAwakeTv = (TextView) rootView.findViewById(R.id.setup_awake_statusTv);

        mEnterBatteryBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter2Bt);
        mEnterBatteryBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingStatusFragment_onClickBattery();
            }
        });

        mEnterAwakeDurationBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter3Bt);
        mEnterAwakeDurationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingStatusFragment_onClickAwakeDuration();
            }
        });

        mEnterIRBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter4Bt);
        mEnterFilpBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter5Bt);

        mEnterTimeZoneBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter6Bt);
        mEnterTimeZoneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingStatusFragment_onClickTimeZone();
            }
        });

        mEnterPowerLineFrequencyBt = (RelativeLayout) rootView.findViewById(R.id.setting_status_enter7Bt);
        mEnterPowerLineFrequencyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingStatusFragment_onClickPowerLineFrequency();
            }
        });

        mPIRBt = (ImageView) rootView.findViewById(R.id.setting_status_PIRBt);
        mPIRBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as the other two switches: the view changes first, then the
                // listener receives the new state.
                boolean isSelected = mPIRBt.isSelected();
                if (isSelected) {
                    mPIRBt.setSelected(false);
                    mListener.onSettingStatusFragment_onClickPIREnable(false);
                } else {
                    mPIRBt.setSelected(true);
                    mListener.onSettingStatusFragment_onClickPIREnable(true);
                }
            }
        });

        mIRBt = (ImageView) rootView.findViewById(R.id.setting_status_IRBt);
        mIRBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = mIRBt.isSelected();
                if (isSelected) {
                    mIRBt.setSelected(false);
                    mListener.onSettingStatusFragment_onClickIREnable(false);
                } else {
                    mIRBt.setSelected(true);
                    mListener.onSettingStatusFragment_onClickIREnable(true);
                }
            }
        });

        mFlipBt = (ImageView) rootView.findViewById(R.id.setting_status_flipBt);
        mFlipBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = mFlipBt.isSelected();
                if (isSelected) {
                    mFlipBt.setSelected(false);
                    mListener.onSettingStatusFragment_onClickFlipEnable(false);
                } else {
                    mFlipBt.setSelected(true);
                    mListener.onSettingStatusFragment_onClickFlipEnable(true);
                }
            }
        });

        // Must come last, since every setter uses the views found above.
        loadCameraParam(mCameraParam);

    }

    public interface Listener {
        void onSettingStatusFragment_onClickBattery();

        void onSettingStatusFragment_onClickAwakeDuration();

        void onSettingStatusFragment_onClickTimeZone();

        void onSettingStatusFragment_onClickPowerLineFrequency();

        void onSettingStatusFragment_onClickPIREnable(boolean enable);

        void onSettingStatusFragment_onClickIREnable(boolean enable);

        void onSettingStatusFragment_onClickFlipEnable(boolean enable);
    }

    /**
     * Can be called again with a new param to repaint. Some setters only ever disable or hide, so
     * a row turned off by an earlier load is not turned back on by a later one.
     */
    public void loadCameraParam(CameraParam param) {
        // get camera param
        settingPIR(param.getPirSensitivity());
        enableBatteryWarmLevel(param.getBatteryWarmLevel());
        settingBatteryLife(param.getBatteryLife());
        enableIR(param.getNightVision());
        settingAwake(param.getAwakeDuration());
        enableFlipBt(param.isFlipMirrorEnabled());
        settingTimezone(param.getTimeZone());
        settingPowerLine(param.getPowerLine());
    }

    /**
     * With -1 only the row is disabled, and mIRBt keeps its click handler and selected state. Any
     * other value sets the switch.
     */
    public void enableIR(int nightVision) {
        if (nightVision == -1) {//not support
            mEnterIRBt.setEnabled(false);
        } else {
            // Always on (1) and auto (2) show as on.
            mIRBt.setSelected(nightVision != CameraParam.NIGHT_VISION_OFF);
        }
    }

    public void settingPIR(int enable) {
        // Re-enabled first so that a reload with a supported value undoes an earlier -1. The
        // setClickable(false) below is not undone here.
        mEnterPIRBt.setEnabled(true);

        if (enable == 0) {// off
            mPIRBt.setSelected(false);
        } else if (enable == -1) {
            mEnterPIRBt.setEnabled(false);
            mPIRBt.setClickable(false);
        } else {
            // Any value other than 0 and -1 counts as on.
            mPIRBt.setSelected(true);
        }
    }

    /**
     * -1 disables both the row and the switch's clicks, 0 shows off, and any other value shows on.
     */
    public void enableFlipBt(int enable) {
        if (enable == -1) {//not support
            mEnterFilpBt.setEnabled(false);
            mFlipBt.setClickable(false);
        } else if (enable == 0) {//off
            mFlipBt.setSelected(false);
        } else {//on
            mFlipBt.setSelected(true);
        }
    }

    public void enableBatteryWarmLevel(int level) {
        if (level == -1) {//not support
            // Hidden rather than disabled. The else branch does not reset visibility, so a later
            // supported value leaves the row hidden.
            mEnterBatteryBt.setVisibility(View.GONE);
        } else {
            mEnterBatteryBt.setEnabled(true);
        }
    }

    public void settingBatteryLife(int life) {
        // -1 skips the update, so the battery icon keeps whatever percent it last showed.
        if (life != -1) {
            mBatteryLifeTv.setBatteryPercent(life);
        }
    }

    public void settingAwake(int duration) {
        // -1 hides the row, 0 shows the off text in the hint colour, and any other value shows the
        // on text in blue. The duration itself is not shown.
        if (duration == -1) {//not support
            mEnterAwakeDurationBt.setVisibility(View.GONE);
        } else if (duration == 0) {//off
            mAwakeTv.setText(getResources().getString(R.string.off));
            mAwakeTv.setTextColor(getResources().getColor(R.color.colorTextHint));
        } else {
            mAwakeTv.setText(getResources().getString(R.string.on));
            mAwakeTv.setTextColor(getResources().getColor(R.color.colorBlue));
        }
    }

    public void settingTimezone(int timezone) {
        // Only ever disables the row, so other values leave its current enabled state as it is.
        if (timezone == -1) {
            mEnterTimeZoneBt.setEnabled(false);
        }
    }

    public void settingPowerLine(int powerLine) {
        // As with the time zone row, other values leave the enabled state untouched.
        if (powerLine == -1) {
            mEnterPowerLineFrequencyBt.setEnabled(false);
        }
    }


}
