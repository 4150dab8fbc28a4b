/*
 * Fragment that shows the camera's current battery level and lets the user set a power-alert
 * threshold. newInstance stores the real level and the threshold in static fields, and initialView
 * draws the level into a BatteryView with a percentage label and the threshold into up to three
 * digit views. Releasing the up or down button changes the threshold by 5, clamped to 0..95,
 * redraws it and reports it to the host activity through Listener. A toggle shows or hides the
 * threshold controls and reports whether the alert is on, and enablePower lets the host set that
 * toggle directly.
 */
package com.norvevia.app.fragments.camsetting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.norvevia.ui.BatteryView;

public class BatterySettingFragment extends Fragment {
    private static final String TAG = BatterySettingFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Host activity, cast in onAttach. The views are created afterwards, so their handlers can
     * call it.
     */
    private Listener mListener = null;

    /**
     * Static, so both values are shared by every instance. The defaults 20 and 100 apply only if
     * newInstance has never been called.
     */
    private static int mRealPower = 20;
    private static int mPower = 100;
    public static BatterySettingFragment newInstance(int realpower, int power) {
        Log.e(TAG, "realpower = " + realpower);
        Log.e(TAG, "power = " + power);
        mPower = power;
        mRealPower = realpower;
        return new BatterySettingFragment();
    }

    private BatteryView mPowerIv;
    private TextView mPowerTv;
    private LinearLayout mBatterySetting;
    private ImageButton mUpBt;
    private ImageButton mDownBt;
    private ImageView mEnableBt;
    private TextView mHundredsTv;
    private TextView mTensTv;
    private TextView mDigitsTv;

    /**
     * Shared by both buttons' touch handlers. It is cleared on release or when the finger leaves
     * the 50-pixel box around the press point.
     */
    private boolean mIsLongClick = false;

    /**
     * 將必要的Listener限定在Activity層，讓任何 Fragment 要用時都必需實作此 Listener
     *
     */
    public interface Listener {
        void onBatterySettingFragment_onClickUp(int power);

        void onBatterySettingFragment_onClickDown(int power);

        void onBatterySettingFragment_onEnablePowerAlert(boolean enable);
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
        View rootView = inflater.inflate(R.layout.fragment_battery_setting, container, false);

        initialView(rootView);

        return rootView;
    }

    private void initialView(View rootView) {
        mPowerIv = (BatteryView) rootView.findViewById(R.id.battery_setting_powerIv);
        mPowerTv = (TextView) rootView.findViewById(R.id.battery_setting_powerTv);

        mBatterySetting = (LinearLayout) rootView.findViewById(R.id.battery_setting_range);

        mUpBt = (ImageButton) rootView.findViewById(R.id.battery_setting_upBt);
        mUpBt.setOnTouchListener(new View.OnTouchListener() {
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
                        // Each release steps the threshold by 5 and reports the result. For
                        // example, 50 becomes 55.
                        pressAddOrSubPowerAction(true, 5);
                        mListener.onBatterySettingFragment_onClickUp(mPower);

                        Log.d(TAG, "onLongClick power = " + mPower);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // On this button, move events only track whether the finger stays inside
                        // the box. They never change the threshold.
                        if (!checkTouchInside(event, move_x, move_y))
                            mIsLongClick = false;

                        if (mIsLongClick) {
                        }
                        break;
                }

                return false;
            }
        });

        mDownBt = (ImageButton) rootView.findViewById(R.id.battery_setting_downBt);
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
                        // Each release lowers the threshold by 5, with a floor of 0, and reports
                        // the result.
                        pressAddOrSubPowerAction(false, 5);
                        mListener.onBatterySettingFragment_onClickDown(mPower);

                        Log.d(TAG, "onLongClick power = " + mPower);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!checkTouchInside(event, move_x, move_y))
                            mIsLongClick = false;

                        if (mIsLongClick) {
                        }
                        break;
                }

                return false;
            }
        });

        mEnableBt = (ImageView) rootView.findViewById(R.id.battery_setting_powerBt);
        mEnableBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state acts as the alert-enabled flag. Each tap flips it,
                // reports the new state and hides or shows the threshold controls to match.
                boolean isSelected = mEnableBt.isSelected();
                if (isSelected) {
                    mEnableBt.setSelected(false);
                    mListener.onBatterySettingFragment_onEnablePowerAlert(false);
                    mBatterySetting.setVisibility(View.GONE);
                } else {
                    mEnableBt.setSelected(true);
                    mListener.onBatterySettingFragment_onEnablePowerAlert(true);
                    mBatterySetting.setVisibility(View.VISIBLE);
                }
            }
        });

        mHundredsTv = (TextView) rootView.findViewById(R.id.battery_setting_hundredsTv);
        mTensTv = (TextView) rootView.findViewById(R.id.battery_setting_tensTv);
        mDigitsTv = (TextView) rootView.findViewById(R.id.battery_setting_digitsTv);

        // Draws the real battery level into the header first, then the threshold digits.
        updateTitlePower(mRealPower);
        updatePower(mPower);
    }

    /**
     * True when the event lies within 50 pixels of the press point on both axes, bounds included.
     * For a press at (100,100), a move to (100,151) is outside.
     */
    public boolean checkTouchInside(MotionEvent event, float move_x, float move_y) {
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
     * When press_times is above 10, steps by 5 in the given direction, reports the new threshold
     * and returns press_times unchanged. Otherwise it returns press_times plus one without
     * stepping. For example, 10 returns 11, and 11 steps and returns 11. The caller must store the
     * returned count.
     */
    public int longPressAction(boolean isAdd, int press_times) {
        if (press_times > 10) {
            if (isAdd) {
                pressAddOrSubPowerAction(true, 5);
                mListener.onBatterySettingFragment_onClickUp(mPower);
            }
            else {
                pressAddOrSubPowerAction(false, 5);
                mListener.onBatterySettingFragment_onClickDown(mPower);
            }

            Log.d(TAG, "onLongClick power = " + mPower);
        } else
            press_times++;


        return press_times;
    }

    /**
     * half is the step size. The result is clamped to 0..95, so 93+5 gives 95 and 3−5 gives 0,
     * then the threshold is redrawn.
     */
    public void pressAddOrSubPowerAction(boolean isAdd, int half) {
        if (isAdd) {
            mPower += half;
            if (mPower > 95)
                mPower = 95;

            updatePower(mPower);
        } else {
            mPower -= half;
            if (mPower < 0)
                mPower = 0;

            updatePower(mPower);
        }
    }

    /**
     * Sets the toggle and range visibility without notifying the listener. The views must already
     * exist.
     */
    public void enablePower(boolean enable) {
        if (!enable) {
            mEnableBt.setSelected(false);
            mBatterySetting.setVisibility(View.GONE);
        } else {
            mEnableBt.setSelected(true);
            mBatterySetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value of 100 or more shows "1","0","0" with the hundreds and tens views visible. A value
     * of 1..99 hides hundreds, so 45 shows "4","5". A value of 0 or below hides hundreds and sets
     * digits to "0", leaving the tens text as it was.
     */
    private void updatePower(int power) {
        mPower = power;

        Log.d(TAG, "updateNotifyTime power = " + power);

        if (power >= 100) {
            mHundredsTv.setVisibility(View.VISIBLE);
            mTensTv.setVisibility(View.VISIBLE);

            mHundredsTv.setText("1");
            mTensTv.setText("0");
            mDigitsTv.setText("0");
        } else if (power < 100 && power > 0) {
            mHundredsTv.setVisibility(View.GONE);

            Log.d(TAG, "power/10 = " + power/10);
            mTensTv.setText("" + power / 10);

            Log.d(TAG, "power%10 = " + power%10);
            mDigitsTv.setText("" + power % 10);
        } else {
            mHundredsTv.setVisibility(View.GONE);
            mDigitsTv.setText("0");
        }
    }

    /**
     * Gives the percentage to the battery icon and colors the label red when the icon's image
     * level is 2 or lower. The printed value is clamped to 0..100%: 120 shows "100%", −5 shows
     * "0%" and 42 shows "42%". The fragment must be attached, because getActivity supplies the
     * colors.
     */
    private void updateTitlePower(int power) {
        mRealPower = power;

        Log.d(TAG, "updateTitlePower power = " + power);

        mPowerIv.setBatteryPercent(power);

        if (mPowerIv.getImageLevel() <= 2)
            mPowerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        else
            mPowerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextHint));

        if (power > 100)
            mPowerTv.setText("100%");
        else if (power < 0)
            mPowerTv.setText("0%");
        else
            mPowerTv.setText("" + power + "%");
    }
}
