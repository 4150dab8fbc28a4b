/*
 * Fragment for setting a camera's awake duration in seconds, shown as two minute digits and two
 * second digits. The value lives in a static field set by newInstance or loadCameraParam. The up
 * and down buttons step it by 15 within 15..180, redraw it through updateAwakeTime and report it
 * to the host activity through Listener. Holding a button still near its press point repeats the
 * step on later move events. A toggle shows or hides the range controls and reports the enabled
 * state, and a duration of 0 starts the toggle off.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.c2c.extension.data.CameraParam;

public class AwakeDurationSettingFragment extends Fragment {
    private static final String TAG = AwakeDurationSettingFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Set from the host activity in onAttach. The views and their handlers are only created after
     * that, so the handlers can call it.
     */
    private Listener mListener = null;

    /**
     * Step rules in seconds: pressAddOrSubPowerAction moves by 15 and clamps to 15..180, so
     * starting from 15 the reachable values are 15, 30, ... 180.
     */
    private static final int AWAKE_DURATION_MIN = 15;
    private static final int AWAKE_DURATION_MAX = 180;
    private static final int AWAKE_DURATION_INTERVAL = 15;

    /**
     * Static, so it is shared by every instance. newInstance writes it before constructing the
     * fragment, and initialView reads it to set up the toggle and digits.
     */
    private static int mWakeTime = 15;

    public static AwakeDurationSettingFragment newInstance(int waketime) {
        mWakeTime = waketime;
        return new AwakeDurationSettingFragment();
    }

    private LinearLayout mAwakeDuraionSetting;
    private ImageButton mUpBt;
    private ImageButton mDownBt;
    private ImageView mEnableBt;
    private TextView mMinTensTv;
    private TextView mMinDigitsTv;
    private TextView mSecTensTv;
    private TextView mSecDigitsTv;

    /**
     * Shared by both buttons' touch handlers. It is true from a press until the release, or until
     * the finger leaves the 50-pixel box around the press point.
     */
    private boolean mIsLongClick = false;

    /**
     * 将必要的Listener限定在Activity層，讓任何 Fragment 要用時都必需實作此 Listener
     */
    public interface Listener {
        void onAwakeDurationSettingFragment_onClickUp(int time);

        void onAwakeDurationSettingFragment_onClickDown(int time);

        void onAwakeDurationSettingFragment_onEnableAwakeDuration(boolean enable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement Listener.
        mListener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_awake_duration_setting, container, false);

        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        mAwakeDuraionSetting = (LinearLayout) rootView.findViewById(R.id.awake_duration_setting_range);

        mUpBt = (ImageButton) rootView.findViewById(R.id.awake_duration_setting_upBt);
        mUpBt.setOnTouchListener(new View.OnTouchListener() {
            // Press point and move-event count for this button only. Each ACTION_DOWN resets them.
            float move_x = 0.0F;
            float move_y = 0.0F;
            int press_times = 0;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsLongClick = true;
                        press_times = 0;
                        move_x = event.getX();
                        move_y = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        mIsLongClick = false;
                        // Every release steps once, including at the end of a long press, so a tap
                        // changes the value by exactly 15 (clamped). For example, 30 becomes 45,
                        // and 45 is reported.
                        pressAddOrSubPowerAction(true);
                        mListener.onAwakeDurationSettingFragment_onClickUp(mWakeTime);

                        Log.d(TAG, "onLongClick time = " + mWakeTime);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Once the finger moves more than 50 pixels from the press point on either
                        // axis, repeating stops for the rest of this press.
                        if (!checkTouchInside(event, move_x, move_y))
                            mIsLongClick = false;

                        if (mIsLongClick) {
                            // The first 11 move events only count (press_times goes from 0 to 11).
                            // From the twelfth on, each move event while held steps the value by
                            // 15 and reports it.
                            if (press_times > 10) {
                                pressAddOrSubPowerAction(true);
                                mListener.onAwakeDurationSettingFragment_onClickUp(mWakeTime);

                                Log.d(TAG, "onLongClick time = " + mWakeTime);
                            } else
                                press_times++;
                        }
                        break;
                }

                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });

        mDownBt = (ImageButton) rootView.findViewById(R.id.awake_duration_setting_downBt);
        mDownBt.setOnTouchListener(new View.OnTouchListener() {
            float move_x = 0.0F;
            float move_y = 0.0F;
            int press_times = 0;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsLongClick = true;
                        press_times = 0;
                        move_x = event.getX();
                        move_y = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        mIsLongClick = false;
                        // Same flow as the up button, stepping down toward the 15-second minimum.
                        pressAddOrSubPowerAction(false);
                        mListener.onAwakeDurationSettingFragment_onClickDown(mWakeTime);

                        Log.d(TAG, "onLongClick power = " + mWakeTime);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!checkTouchInside(event, move_x, move_y))
                            mIsLongClick = false;

                        if (mIsLongClick) {
                            if (press_times > 10) {
                                pressAddOrSubPowerAction(false);
                                mListener.onAwakeDurationSettingFragment_onClickDown(mWakeTime);

                                Log.d(TAG, "onLongClick power = " + mWakeTime);
                            } else
                                press_times++;
                        }
                        break;
                }

                return false;
            }
        });

        mEnableBt = (ImageView) rootView.findViewById(R.id.awake_duration_setting_enableBt);
        mEnableBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state acts as the enabled flag. Each tap flips it, reports
                // the new state and hides or shows the range controls to match.
                boolean isSelected = mEnableBt.isSelected();
                if (isSelected) {
                    mEnableBt.setSelected(false);
                    mListener.onAwakeDurationSettingFragment_onEnableAwakeDuration(false);
                    mAwakeDuraionSetting.setVisibility(View.GONE);
                } else {
                    mEnableBt.setSelected(true);
                    mListener.onAwakeDurationSettingFragment_onEnableAwakeDuration(true);
                    mAwakeDuraionSetting.setVisibility(View.VISIBLE);
                }
            }
        });

        mMinDigitsTv = (TextView) rootView.findViewById(R.id.awake_duration_setting_minDigitsTv);
        mMinTensTv = (TextView) rootView.findViewById(R.id.awake_duration_setting_minTensTv);

        mSecDigitsTv = (TextView) rootView.findViewById(R.id.awake_duration_setting_secDigitsTv);
        mSecTensTv = (TextView) rootView.findViewById(R.id.awake_duration_setting_secTensTv);

        // Sets the toggle and range visibility from the starting value (0 means off), then draws
        // its digits.
        enableAwakeTime(mWakeTime);
        updateAwakeTime(mWakeTime);
    }

    /**
     * True when the event lies within 50 pixels of (move_x, move_y) on both axes, bounds included.
     * For a press at (100,100), a move to (150,140) is inside and a move to (151,100) is outside.
     */
    private boolean checkTouchInside(MotionEvent event, float move_x, float move_y) {
        boolean isInside = false;

        Log.d(TAG, "move_x = " + move_x);
        Log.d(TAG, "move_y = " + move_y);

        Log.d(TAG, "v.getX() = " + event.getX());
        Log.d(TAG, "v.getY() = " + event.getY());

        if (event.getX() >= move_x - 50 && event.getX() <= move_x + 50 &&
                event.getY() >= move_y - 50 && event.getY() <= move_y + 50)
            isInside = true;

        Log.d(TAG, "isInside = " + isInside);

        return isInside;
    }

    /**
     * Adds or subtracts 15, clamps the result, then redraws. For example, 180+15 stays 180 and
     * 15−15 stays 15.
     */
    private void pressAddOrSubPowerAction(boolean isAdd) {
        if (isAdd) {
            mWakeTime += AWAKE_DURATION_INTERVAL;
            if (mWakeTime > AWAKE_DURATION_MAX)
                mWakeTime = AWAKE_DURATION_MAX;

            updateAwakeTime(mWakeTime);
        } else {
            mWakeTime -= AWAKE_DURATION_INTERVAL;
            if (mWakeTime < AWAKE_DURATION_MIN)
                mWakeTime = AWAKE_DURATION_MIN;

            updateAwakeTime(mWakeTime);
        }
    }

    /**
     * A time of 0 turns the toggle off and hides the range. Any other value, negative ones
     * included, turns it on and shows the range.
     */
    private void enableAwakeTime(int time) {
        if (time == 0) {
            mEnableBt.setSelected(false);
            mAwakeDuraionSetting.setVisibility(View.GONE);
        } else {
            mEnableBt.setSelected(true);
            mAwakeDuraionSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the value, then redraws the four digits only when it is at most 180. A larger value
     * keeps the previous text. For example, 75 gives min 1 and sec 15, drawn as "0","1","1","5",
     * and 180 gives "0","3","0","0".
     */
    private void updateAwakeTime(int time) {
        mWakeTime = time;

        Log.d(TAG, "updateNotifyTime time = " + time);

        if (mWakeTime <= AWAKE_DURATION_MAX) {
            int min = mWakeTime / 60;
            int sec = (mWakeTime - min * 60) % 60;

            mMinTensTv.setText("" + min / 10);
            mMinDigitsTv.setText("" + min % 10);

            mSecTensTv.setText("" + sec / 10);
            mSecDigitsTv.setText("" + sec % 10);
        }
    }

    /**
     * Applies the camera's awake duration to the toggle and the digits. The view must already have
     * been created, because both calls touch the views found in initialView.
     */
    public void loadCameraParam(CameraParam cameraParam) {
        enableAwakeTime(cameraParam.getAwakeDuration());
        updateAwakeTime(cameraParam.getAwakeDuration());
    }
}
