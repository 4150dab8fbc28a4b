/*
 * Lets the user turn notifications on or off and pick a notify time as an hour and a minute.
 * Tapping the toggle flips its selected state, reports the new state to the host activity through
 * Listener, and shows or hides the time panel; enableNotify sets the same view state without
 * calling the listener. The time is held as seconds (hour times 3600 plus minute times 60):
 * updateNotifyTime splits seconds into mHour and mMin and the two text views, picker results come
 * back through onActivityResult, and getNotifyTime rebuilds the seconds. The host must implement
 * Listener, and the public setters need the views from onCreateView.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.view.dialog.DatePickerDialog;
import com.norvevia.ui.pickerview.TimePickerView;

public class NotificationSettingFragment extends Fragment {
    private static final String TAG = NotificationSettingFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    private LinearLayout mNotificationSetting;
    private ImageView mEnableBt;
    private Listener mListener = null;

    private TextView mHourTv;
    private TextView mMinTv;

    /**
     * Its starting value never reaches a caller, because updateNotifyTime replaces it before
     * reading it and getNotifyTime recomputes it from mHour and mMin.
     */
    private int mNotifyTime = 400;
    /**
     * Both start at 0, so getNotifyTime before any update or pick returns 0.
     */
    private int mHour = 0;
    private int mMin = 0;

    public interface Listener {
        void onNotificationSettingFragment_onEnableNotification(boolean isEnabled);
    }

    public static NotificationSettingFragment newInstance() {
        return new NotificationSettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement Listener, or this cast throws ClassCastException when
        // the fragment attaches.
        mListener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        initialView(rootView);
        return rootView;
    }

    private void initialView(View rootView) {
        mNotificationSetting = (LinearLayout) rootView.findViewById(R.id.notification_setting_range);
        mEnableBt = (ImageView) rootView.findViewById(R.id.notification_setting_enableBt);
        mEnableBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of on or off, so the listener always
                // receives the state the button has just been switched to.
                boolean isSelected = mEnableBt.isSelected();
                if (isSelected) {
                    mEnableBt.setSelected(false);
                    mListener.onNotificationSettingFragment_onEnableNotification(false);
                    mNotificationSetting.setVisibility(View.GONE);
                } else {
                    mEnableBt.setSelected(true);
                    mListener.onNotificationSettingFragment_onEnableNotification(true);
                    mNotificationSetting.setVisibility(View.VISIBLE);
                }
            }
        });

        mMinTv = (TextView) rootView.findViewById(R.id.notification_setting_minTv);
        mHourTv = (TextView) rootView.findViewById(R.id.notification_setting_hourTv);
        mMinTv.setOnClickListener(minPicker);
        mHourTv.setOnClickListener(hourPicker);


    }

    public void enableNotify(boolean enable) {
        if (!enable) {
            mEnableBt.setSelected(false);
            mNotificationSetting.setVisibility(View.GONE);
        } else {
            mEnableBt.setSelected(true);
            mNotificationSetting.setVisibility(View.VISIBLE);
        }
    }

    public void updateNotifyTime(int time) {
        mNotifyTime = time;

        if (DEBUG) Log.d(TAG, "updateNotifyTime time = " + time);

        // Only times up to 215940 seconds are split. Larger ones are stored in mNotifyTime but
        // leave mHour, mMin and the views unchanged, so a later getNotifyTime returns the old hour
        // and minute.
        if (mNotifyTime <= 215940) {
            mHour = mNotifyTime / 3600;
            // Example: 3725 gives hour 3725/3600 = 1 and minute (3725 - 3600)/60 = 2, shown as
            // "01" and "02". The leftover 5 seconds are dropped.
            mMin = (mNotifyTime - (mHour * 3600)) / 60;

            mHourTv.setText(addZeroToInt(mHour));
            mMinTv.setText(addZeroToInt(mMin));
        }
    }

    public int getNotifyTime() {
        // Rebuilt from the fields each time, so hour 1 and minute 2 give 3720. Any seconds from
        // updateNotifyTime are lost.
        mNotifyTime = (mHour * 3600) + (mMin * 60);
        if (DEBUG) Log.d(TAG, "getNotifyTime mHour = " + mHour);
        if (DEBUG) Log.d(TAG, "getNotifyTime mMin = " + mMin);
        if (DEBUG) Log.d(TAG, "getNotifyTime time = " + mNotifyTime);

        return mNotifyTime;
    }

    private View.OnClickListener hourPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current values are read back from the views, where "05" parses as 5. Text that
            // is not a whole number makes Integer.valueOf throw NumberFormatException.
            mHour = Integer.valueOf(mHourTv.getText().toString());
            mMin = Integer.valueOf(mMinTv.getText().toString());

            // Request code 0 is the one onActivityResult checks. Both pickers share it and differ
            // only in the "type" extra, so one handler takes either result.
            startActivityForResult(
                    new Intent(getActivity(), DatePickerDialog.class)
                            .putExtra("type", TimePickerView.Type.NOTIFICATION_HOUR)
                            .putExtra("hour", mHour)
                            .putExtra("min", mMin), 0);
        }
    };

    private View.OnClickListener minPicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHour = Integer.valueOf(mHourTv.getText().toString());
            mMin = Integer.valueOf(mMinTv.getText().toString());

            startActivityForResult(
                    new Intent(getActivity(), DatePickerDialog.class)
                            .putExtra("type", TimePickerView.Type.NOTIFICATION_MIN)
                            .putExtra("hour", mHour)
                            .putExtra("min", mMin), 0);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any returned Intent is applied. A missing
        // "notificationHour" or "notificationMin" extra becomes 0.
        if (requestCode == 0 && data != null) {
            mHour = data.getIntExtra("notificationHour", 0);
            mMin = data.getIntExtra("notificationMin", 0);

            mHourTv.setText(addZeroToInt(mHour));
            mMinTv.setText(addZeroToInt(mMin));
        }
    }

    /**
     * Pads 0 to 9 to two digits, so 5 gives "05". Other values are printed as they are: 12 gives
     * "12" and -3 gives "-3".
     */
    private String addZeroToInt(int time) {

        if (time < 10 && time >= 0) {
            return "0" + time;
        } else {
            return "" + time;
        }
    }


}
