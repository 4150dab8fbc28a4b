package com.norvevia.ui.pickerview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.ui.pickerview.adapter.NumericWheelAdapter;
import com.norvevia.ui.pickerview.listener.OnDismissListener;
import com.norvevia.ui.pickerview.listener.OnItemSelectedListener;
import com.norvevia.ui.pickerview.utils.PickerViewAnimateUtil;
import com.norvevia.ui.pickerview.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * A one-wheel picker that slides up from the bottom of the activity's window: a year, an hour or
 * a minute of a date, or the hour or minute count of a notification duration. Confirm reports the
 * pick to the select listener; confirm, cancel and dismiss() all end in the dismiss listener.
 */
public class TimePickerView {

    public enum Type {
        YEAR, HOURS, MINS, NOTIFICATION_HOUR, NOTIFICATION_MIN
    }

    public interface OnTimeSelectListener {
        /** YEAR, HOURS, MINS: the given date with the picked field replaced. */
        void onTimeSelect(Date date);

        /** NOTIFICATION_HOUR, NOTIFICATION_MIN: the picked number. */
        void onTimeSelect(int value);
    }

    private static final int DEFAULT_START_YEAR = 1990;
    private static final int DEFAULT_END_YEAR = 2100;
    /** The notification screen shows durations up to 59 h 59 min, so its hour wheel goes to 59. */
    private static final int NOTIFICATION_MAX_HOUR = 59;

    private final Type mType;
    private final ViewGroup mDecorView;
    private final View mRootView;
    private final View mContentContainer;
    private final TextView mTitleTv;
    private final WheelView mWheel;
    private final Calendar mCalendar = Calendar.getInstance();
    private int mValue;
    private boolean mShowing;
    private boolean mCancelable = true;
    private OnTimeSelectListener mTimeSelectListener;
    private OnDismissListener mDismissListener;

    public TimePickerView(Activity activity, Type type) {
        mType = type;
        mDecorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView = LayoutInflater.from(activity).inflate(R.layout.pickerview_time, mDecorView, false);
        mContentContainer = mRootView.findViewById(R.id.pickerview_content);
        mTitleTv = (TextView) mRootView.findViewById(R.id.pickerview_titleTv);
        mWheel = (WheelView) mRootView.findViewById(R.id.pickerview_wheel);
        mWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mValue = (Integer) mWheel.getAdapter().getItem(index);
            }
        });

        switch (type) {
            case YEAR:
                setRange(DEFAULT_START_YEAR, DEFAULT_END_YEAR);
                break;
            case HOURS:
                setNumbers(0, 23, mCalendar.get(Calendar.HOUR_OF_DAY));
                break;
            case NOTIFICATION_HOUR:
                setNumbers(0, NOTIFICATION_MAX_HOUR, 0);
                break;
            default:
                setNumbers(0, 59, type == Type.MINS ? mCalendar.get(Calendar.MINUTE) : 0);
                break;
        }

        mRootView.findViewById(R.id.pickerview_cancelBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRootView.findViewById(R.id.pickerview_submitBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                dismiss();
            }
        });
        // Touches outside the panel never reach the window below; they close it only when cancelable.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCancelable && event.getAction() == MotionEvent.ACTION_UP) dismiss();
                return true;
            }
        });
    }

    private void setNumbers(int min, int max, int value) {
        mWheel.setAdapter(new NumericWheelAdapter(min, max));
        select(value);
    }

    /** Centres the value, or the nearest end of the wheel when it is out of range. */
    private void select(int value) {
        NumericWheelAdapter adapter = (NumericWheelAdapter) mWheel.getAdapter();
        int index = adapter.indexOf(value);
        if (index < 0) index = value < adapter.getItem(0) ? 0 : adapter.getItemsCount() - 1;
        mWheel.setCurrentItem(index);
        mValue = adapter.getItem(index);
    }

    private int field() {
        return mType == Type.YEAR ? Calendar.YEAR : mType == Type.HOURS ? Calendar.HOUR_OF_DAY : Calendar.MINUTE;
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /** The years of the YEAR wheel, both ends included. */
    public void setRange(int startYear, int endYear) {
        setNumbers(startYear, Math.max(startYear, endYear), mCalendar.get(Calendar.YEAR));
    }

    /** YEAR, HOURS, MINS: the date whose field the wheel starts on and whose other fields are kept. */
    public void setTime(Date date) {
        mCalendar.setTime(date);
        select(mCalendar.get(field()));
    }

    /** NOTIFICATION_HOUR, NOTIFICATION_MIN: the duration whose hour or minute the wheel starts on. */
    public void setTime(int hour, int min) {
        select(mType == Type.NOTIFICATION_HOUR ? hour : min);
    }

    public void setCyclic(boolean cyclic) {
        mWheel.setCyclic(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mTimeSelectListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    private void submit() {
        if (mTimeSelectListener == null) return;
        if (mType == Type.NOTIFICATION_HOUR || mType == Type.NOTIFICATION_MIN) {
            mTimeSelectListener.onTimeSelect(mValue);
        } else {
            mCalendar.set(field(), mValue);
            mTimeSelectListener.onTimeSelect(mCalendar.getTime());
        }
    }

    public void show() {
        if (mShowing) return;
        mShowing = true;
        mDecorView.addView(mRootView);
        mContentContainer.startAnimation(AnimationUtils.loadAnimation(mRootView.getContext(),
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /** Tells the dismiss listener at once; the panel slides out and is then removed. */
    public void dismiss() {
        if (!mShowing) return;
        mShowing = false;
        Animation out = AnimationUtils.loadAnimation(mRootView.getContext(),
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDecorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecorView.removeView(mRootView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentContainer.startAnimation(out);
        if (mDismissListener != null) mDismissListener.onDismiss(this);
    }
}
