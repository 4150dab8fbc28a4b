/*
 * Lets the user step a time-zone value up or down through a fixed list and reports each new value
 * to the host activity. The value is kept as a string that must equal an entry of
 * timezone_value_array, and mPosition is its index there. updateTimeZone maps the value to an
 * index, pressAddOrSubPowerAction moves the index, and updateTimeZoneByPosition maps the index
 * back to a value and to a display label from timezone_array. Two touch listeners drive the
 * stepping: a release steps once, and holding a button still steps again on each move event after
 * the first eleven.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.govideo.govideo.R;

public class TimeZoneSettingFragment extends Fragment {
    private static final String TAG = TimeZoneSettingFragment.class.getSimpleName();
    private static final boolean DEBUG = true;
    private static final String ARG_TIME_ZONE = "timeZone";

    /**
     * Static, so every instance shares one value; once any position has been applied it holds an
     * exact entry of timezone_value_array.
     */
    private static String mTimeZone = null;
    private TextView mTimeZoneTv;
    private ImageButton mUpBt, mDownBt;
    private Listener mListener = null;
    /**
     * Index used in both resource arrays; pressAddOrSubPowerAction keeps it within 0..7.
     */
    private int mPosition = 0;

    public interface Listener {
        void onTimeZoneSettingFragment_onTimeZoneChanged(String timeZone);
    }

    /**
     * Shared by both button listeners: set on press, cleared on release or when the finger leaves
     * the press area.
     */
    private boolean mIsLongClick = false;

    public TimeZoneSettingFragment() {
    }

    /**
     * The value goes into the static field and the fragment arguments. It must match an entry of
     * timezone_value_array, or the view setup throws.
     */
    public static TimeZoneSettingFragment newInstance(String timeZone) {
        mTimeZone = timeZone;
        TimeZoneSettingFragment fragment = new TimeZoneSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIME_ZONE, timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement Listener, or this cast throws ClassCastException.
        mListener = (TimeZoneSettingFragment.Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, so a value stepped to before recreation wins over the one
        // passed to newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_TIME_ZONE)) {
            mTimeZone = savedInstanceState.getString(ARG_TIME_ZONE);
        } else if (getArguments() != null && getArguments().containsKey(ARG_TIME_ZONE)) {
            mTimeZone = getArguments().getString(ARG_TIME_ZONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_TIME_ZONE, mTimeZone);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timezone_setting, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialView(view);

        // Reports the value after initialView has normalized it, so the host hears from this
        // callback each time the view is created, even with no user action.
        mListener.onTimeZoneSettingFragment_onTimeZoneChanged(mTimeZone);
    }

    private void initialView(View rootView) {
        mTimeZoneTv = (TextView) rootView.findViewById(R.id.timezone_setting_timeZoneTv);

        mUpBt = (ImageButton) rootView.findViewById(R.id.timezone_setting_upBt);

        mUpBt.setOnTouchListener(new View.OnTouchListener() {
            // Start point of the current press; every move event is compared against it.
            float move_x = 0.0f, move_y = 0.0f;
            // Move events counted since the press: moves 1 to 11 raise it from 0 to 11, and from
            // move 12 on each move sees 11 > 10 and steps once.
            int press_times = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mIsLongClick = true;
                        press_times = 0;
                        move_x = event.getX();
                        move_y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsLongClick = false;
                        // A release always steps once, so a plain tap moves one entry and a long
                        // hold ends with one extra step.
                        pressAddOrSubPowerAction(true);
                        mListener.onTimeZoneSettingFragment_onTimeZoneChanged(mTimeZone);
                        Log.d(TAG, "onLongClick timezone = " + mTimeZone);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // After leaving the area the flag stays false until the next press, so
                        // sliding back in does not resume repeating.
                        if (!checkTouchInside(event, move_x, move_y)) mIsLongClick = false;
                        if (mIsLongClick) {
                            if (press_times > 10) {
                                pressAddOrSubPowerAction(true);
                                mListener.onTimeZoneSettingFragment_onTimeZoneChanged(mTimeZone);
                                Log.d(TAG, "onLongClick timezone = " + mTimeZone);
                            } else {
                                press_times++;
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the button's own handling, such as its
                // pressed state.
                return false;
            }
        });

        mDownBt = (ImageButton) rootView.findViewById(R.id.timezone_setting_downBt);

        // Mirrors the up listener but steps toward index 0.
        mDownBt.setOnTouchListener(new View.OnTouchListener() {
            float move_x = 0.0f, move_y = 0.0f;
            int press_times = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mIsLongClick = true;
                        press_times = 0;
                        move_x = event.getX();
                        move_y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsLongClick = false;
                        pressAddOrSubPowerAction(false);
                        mListener.onTimeZoneSettingFragment_onTimeZoneChanged(mTimeZone);
                        Log.d(TAG, "onLongClick timezone = " + mTimeZone);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!checkTouchInside(event, move_x, move_y)) mIsLongClick = false;
                        if (mIsLongClick) {
                            if (press_times > 10) {
                                pressAddOrSubPowerAction(false);
                                mListener.onTimeZoneSettingFragment_onTimeZoneChanged(mTimeZone);
                                Log.d(TAG, "onLongClick power = " + mTimeZone);
                            } else {
                                press_times++;
                            }
                        }
                        break;
                }
                return false;
            }
        });

        updateTimeZone();
    }

    // true while the touch stays within 50 px of where it started
    public boolean checkTouchInside(MotionEvent event, float move_x, float move_y) {
        boolean isInside = false;
        Log.d(TAG, "move_x = " + move_x);
        Log.d(TAG, "move_y = " + move_y);
        Log.d(TAG, "v.getX() = " + event.getX());
        Log.d(TAG, "v.getY() = " + event.getY());
        // The area is a square of side 100 centred on the start point, edges included.
        if (event.getX() >= move_x - 50
                && event.getX() <= move_x + 50
                && event.getY() >= move_y - 50
                && event.getY() <= move_y + 50) isInside = true;
        Log.d(TAG, "isInside = " + isInside);
        return isInside;
    }

    public void pressAddOrSubPowerAction(boolean isAdd) {
        if (isAdd) {
            ++mPosition;
            // Clamped at 7 whatever the arrays' length; pressing up at 7 stays at 7 and re-applies
            // the same value.
            if (mPosition > 7) mPosition = 7;
            updateTimeZoneByPosition(mPosition);
        } else {
            --mPosition;
            // Pressing down at 0 stays at 0 and re-applies the same value.
            if (mPosition < 0) mPosition = 0;
            updateTimeZoneByPosition(mPosition);
        }
    }
    /**
     * Needs the view to exist, since updateTimeZone writes to mTimeZoneTv; an unknown value throws
     * before the listener is called.
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
        updateTimeZone();
        mListener.onTimeZoneSettingFragment_onTimeZoneChanged(timeZone);

    }

    public void updateTimeZone() {
        mPosition = timeZoneIndex();
        updateTimeZoneByPosition(mPosition);

    }

    /**
     * Linear search with equals; a null mTimeZone never matches, so it also throws.
     */
    private int timeZoneIndex() {
        String[] table = timeZoneTable();
        for (int i=0; i < table.length; i++) {
            if (table[i].equals(mTimeZone)) return i;
        }
        throw new RuntimeException("invalid timeZone = '" + mTimeZone + "'");
    }

    private String[] timeZoneTable() {
        return getResources().getStringArray(R.array.timezone_value_array);
    }

    private void updateTimeZoneByPosition(int position) {
        // The two arrays are read in parallel: the label at index i belongs to the value at index
        // i, so both need more than position entries.
        String[] timezoneArray = getResources().getStringArray(R.array.timezone_array);
        String[] timezoneIntegerArray = getResources().getStringArray(R.array.timezone_value_array);

        String timezoneText = timezoneArray[position];
        // Overwrites the value with the table entry, so after this it always matches
        // timezone_value_array exactly.
        mTimeZone = timezoneIntegerArray[position];
        mTimeZoneTv.setText(timezoneText);
    }
}
