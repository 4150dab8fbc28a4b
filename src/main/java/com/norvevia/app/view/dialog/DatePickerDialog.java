/*
 * Activity that hosts a TimePickerView as a modal picker for one value (a year, an hour, a minute,
 * or a notification hour or minute) chosen by the Serializable type extra. onCreate reads the
 * extras, sets the title and starting value for that type, and registers two listeners. The
 * selection listener stores the picked value and sets mDone. The dismiss listener turns that state
 * into the activity result through one of the two finish overloads: RESULT_OK with extras after a
 * selection, RESULT_CANCELED otherwise. The back key and onPause both dismiss the picker.
 */
package com.norvevia.app.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.govideo.govideo.R;
import com.norvevia.ui.pickerview.TimePickerView;
import com.norvevia.ui.pickerview.listener.OnDismissListener;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends Activity {

    public static final String YEAR_TAG = "year";
    public static final String DATE_TAG = "date";
    public static final String HOUR_TAG = "hour";
    public static final String MIN_TAG = "min";
    public static final String NOTIFICATION_HOUR_TAG = "notificationHour";
    public static final String NOTIFICATION_MIN_TAG = "notificationMin";
    public static final String LIMIT_YEAR_TAG = "limit_year";
    public static final String MAX_YEAR_TAG = "max_year";
    public static final String Type_TAG = "type";
    private TimePickerView.Type type;

    private int mHour;
    private int mMin;
    /**
     * Year bounds, used only in YEAR mode; onCreate replaces both with the LIMIT_YEAR_TAG and
     * MAX_YEAR_TAG extras, falling back to these same numbers.
     */
    private int mLimitYear = 2010;
    private int mMaxYear = 2011;
    /**
     * Set by either selection callback; if the picker is dismissed while this is still false, the
     * result is RESULT_CANCELED.
     */
    private boolean mDone;
    public static final int REQUEST_CODE = 0x00;
    private Date mDate;
    private TimePickerView picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The type extra is required: if it is missing, type is null and the switch below throws
        // NullPointerException.
        type = (TimePickerView.Type) getIntent().getSerializableExtra(Type_TAG);
        mLimitYear = getIntent().getIntExtra(LIMIT_YEAR_TAG, 2010);
        mMaxYear = getIntent().getIntExtra(MAX_YEAR_TAG, 2011);
        picker = new TimePickerView(this, type);
        // First pass sets the title; the notification types also read their starting hour and
        // minute, each defaulting to 0.
        switch (type) {
            case YEAR:
                picker.setTitle(getResources().getString(R.string.select_year_title));
                picker.setRange(mLimitYear, mMaxYear);
                break;
            case HOURS:
                picker.setTitle(getResources().getString(R.string.select_hour_title));
                break;
            case MINS:
                picker.setTitle(getResources().getString(R.string.select_minute_title));
                break;
            case NOTIFICATION_HOUR:
                picker.setTitle(getResources().getString(R.string.select_hour_title));
                mHour = getIntent().getIntExtra(HOUR_TAG, 0);
                mMin = getIntent().getIntExtra(MIN_TAG, 0);
                break;
            case NOTIFICATION_MIN:
                picker.setTitle(getResources().getString(R.string.select_minute_title));
                mHour = getIntent().getIntExtra(HOUR_TAG, 0);
                mMin = getIntent().getIntExtra(MIN_TAG, 0);
                break;
            default:
                break;
        }
        // Second pass sets the starting value: the date types take milliseconds from DATE_TAG (a
        // missing extra gives 0, the epoch start), and the notification types take the hour and
        // minute read above.
        switch (type) {
            case YEAR:
            case HOURS:
            case MINS:
                long time = getIntent().getLongExtra(DATE_TAG, 0);
                Date mDate = new Date();
                mDate.setTime(time);
                // The local shadows the field; copying it into the field makes finish(Date,
                // boolean) get the starting date rather than null when the picker is dismissed
                // without a selection.
                this.mDate = mDate;
                picker.setTime(mDate);
                break;
            case NOTIFICATION_HOUR:
            case NOTIFICATION_MIN:
                picker.setTime(mHour, mMin);
                break;
            default:
                break;
        }
        picker.setCyclic(false);
        picker.setCancelable(false);
        // The Date overload serves the date types. The int overload serves the notification types
        // and stores into mHour or mMin depending on type.
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mDate = date;
                mDone = true;
            }

            @Override
            public void onTimeSelect(int date) {
                switch (type) {
                    case NOTIFICATION_HOUR:
                        mHour = date;
                        break;
                    case NOTIFICATION_MIN:
                        mMin = date;
                        break;
                    default:
                        break;
                }
                mDone = true;
            }
        });
        picker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                switch (type) {
                    case YEAR:
                    case HOURS:
                    case MINS:
                        // The mDone test inverts the flag, so cancel is true exactly when no
                        // selection happened.
                        finish(mDate, mDone ? false : true);
                        break;
                    case NOTIFICATION_HOUR:
                    case NOTIFICATION_MIN:
                        finish(mHour, mMin, mDone ? false : true);
                        break;
                    default:
                        break;
                }
            }
        });
        picker.show();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The picker is dismissed before finish() so that its dismiss listener can set the result
        // while the activity is closing.
        picker.dismiss();
        finish();
    }

    /**
     * The back key dismisses the picker instead of closing the activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only closes the picker; the result and the finish come from the dismiss listener registered
     * in onCreate.
     */
    public void backAction() {
        picker.dismiss();
    }

    /**
     * Puts only the field that matches type: YEAR gives the calendar year, HOURS gives HOUR_OF_DAY
     * (0 to 23), MINS gives MINUTE (0 to 59). For example, a date at 14:35 in HOURS mode returns
     * 14. On cancel the intent is built but dropped.
     */
    public void finish(Date date, boolean cancel) {
        Intent intent = new Intent();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        if (type == TimePickerView.Type.YEAR) {
            intent.putExtra(YEAR_TAG, mCalendar.get(Calendar.YEAR));
        }
        if (type == TimePickerView.Type.HOURS) {
            intent.putExtra(HOUR_TAG, mCalendar.get(Calendar.HOUR_OF_DAY));
        }
        if (type == TimePickerView.Type.MINS) {
            intent.putExtra(MIN_TAG, mCalendar.get(Calendar.MINUTE));
        }
        if (cancel)
            this.setResult(RESULT_CANCELED);
        else
            this.setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Both values are always returned. For example, NOTIFICATION_MIN started at hour 8 with 30
     * picked returns hour 8 and minute 30.
     */
    public void finish(int hour, int min, boolean cancel) {
        Intent intent = new Intent();
        intent.putExtra(NOTIFICATION_HOUR_TAG, hour);
        intent.putExtra(NOTIFICATION_MIN_TAG, min);
        if (cancel)
            this.setResult(RESULT_CANCELED);
        else
            this.setResult(RESULT_OK, intent);
        super.finish();
    }


    /**
     * Meaningful only after onCreate has read LIMIT_YEAR_TAG; before that it returns 2010.
     */
    public int getLimitYear() {
        return mLimitYear;
    }
}
