/*
 * Dialog that shows a month calendar with previous and next buttons and month and year titles. The
 * start date, if given, positions the calendar, and day clicks and the year title update the
 * tracked date. The year title launches a separate year-picker activity using the stored year
 * bounds. The OK button reads the calendar's current date, hands it to the Listener and dismisses.
 * The time zone is a static field set only by getDateTitle, so it must be called before a dialog
 * is built for that zone to apply to it.
 */
package com.norvevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.view.dialog.DatePickerDialog;
import com.norvevia.ui.calendar.CompactCalendarView;
import com.norvevia.ui.pickerview.TimePickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDialog extends Dialog {
    private Activity mContext;
    private CalendarDialog mCalendarDialog;
    /**
     * Belongs to this dialog. Its OK button calls the listener passed to its constructor.
     */
    private Listener mListener;
    private CompactCalendarView compactCalendarView;
    private Date mSelectDate;
    private Button btOK, btCancel;
    private ImageButton btNext, btPrevious;
    private TextView tvTitleMonth, tvTitleYear;
    private Calendar currentCalender = Calendar.getInstance();
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM");
    private SimpleDateFormat dateFormatForYear = new SimpleDateFormat("yyyy");

    /**
     * Year bounds passed to the year picker; replaced by setCalendarRange.
     */
    private int mLimitYear = 2010;
    private int mMaxYear = 2011;
    /**
     * Shared by every dialog and read only while a view is built, so a zone passed to getDateTitle
     * later affects only dialogs created afterwards.
     */
    private static TimeZone timeZone = null;

    public CalendarDialog(Activity context, Listener listener, Date currentDate) {
        super(context, R.style.dialog);
        mContext = context;
        mCalendarDialog = this;
        mSelectDate = currentDate;
        mListener = listener;

        View view = View.inflate(context, R.layout.dialog_calendar, null);
        initialView(view);
        setContentView(view);
    }

    private void initialView(View view) {
        // Formatters, calendar and calendar view share one zone so titles name the same month the
        // calendar shows.
        dateFormatForMonth.setTimeZone(timeZone);
        dateFormatForYear.setTimeZone(timeZone);
        currentCalender.setTimeZone(timeZone);

        compactCalendarView = (CompactCalendarView) view.findViewById(R.id.dialog_calendar_calendarCCv);
        compactCalendarView.setTimeZone(timeZone);
        btNext = (ImageButton) view.findViewById(R.id.dialog_calendar_nextBt);
        btPrevious = (ImageButton) view.findViewById(R.id.dialog_calendar_previousBt);
        tvTitleMonth = (TextView) view.findViewById(R.id.dialog_calendar_tvMonthTitle);
        // Titles first follow the first day of the displayed month; they are overwritten further
        // down when a start date was given.
        tvTitleMonth.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));
        tvTitleYear = (TextView) view.findViewById(R.id.dialog_calendar_tvYearTitle);
        tvTitleYear.setText(dateFormatForYear.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        tvTitleYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDate = compactCalendarView.getCurrentDate();

                // The picker's result returns to the host activity's onActivityResult with request
                // code 0, not to this dialog; the date travels as epoch milliseconds.
                mContext.startActivityForResult(new Intent(mContext, DatePickerDialog.class)
                        .putExtra("limit_year", mLimitYear)
                        .putExtra("max_year", mMaxYear)
                        .putExtra("type", TimePickerView.Type.YEAR)
                        .putExtra("date", mSelectDate.getTime()), 0);

            }
        });

        compactCalendarView.setUseThreeLetterAbbreviation(false);
        compactCalendarView.setShouldShowMondayAsFirstDay(false);
        // With a start date the calendar jumps to it; otherwise invalidate just redraws at the
        // calendar's own default.
        if(mSelectDate != null){
            compactCalendarView.setCurrentDate(mSelectDate);
        }else{
            compactCalendarView.invalidate();
        }

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                // Only records the click; OK delivers compactCalendarView.getCurrentDate() instead
                // of this value.
                mSelectDate = dateClicked;
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                setTitleDateText(firstDayOfNewMonth);
            }
        });

        btPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showPreviousMonth();
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showNextMonth();
            }
        });

        if(mSelectDate != null){
            setTitleDateText(mSelectDate);
        }

        btOK = (Button) view.findViewById(R.id.dialog_calendar_okBt);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDate = compactCalendarView.getCurrentDate();
                // The only place the Listener is called; Cancel dismisses without calling it.
                mListener.onDayClick(mSelectDate);
                mCalendarDialog.dismiss();
            }
        });

        btCancel = (Button) view.findViewById(R.id.dialog_calendar_cancelBt);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarDialog.dismiss();
            }
        });
    }

    private void setTitleDateText(Date date) {
        // currentCalender carries the zone set in initialView, so the month name is read in the
        // same zone as the year.
        currentCalender.setTime(date);
        tvTitleMonth.setText(currentCalender.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        tvTitleYear.setText(dateFormatForYear.format(date));
    }

    public static String getDateTitle(Date date, TimeZone setTimeZone){
        // Side effect: stores the zone statically for dialogs built afterwards; the returned text
        // is month/day/four-digit year in that zone.
        timeZone = setTimeZone;
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * A null date is ignored; the tracked date is read back from the calendar view rather than
     * taken from the argument.
     */
    public void setCurrentDate(Date currentDate){
        if(currentDate != null){
            compactCalendarView.setCurrentDate(currentDate);
            mSelectDate = compactCalendarView.getCurrentDate();
            setTitleDateText(mSelectDate);
        }
    }

    /**
     * Arguments come maximum first, then minimum; the same order is passed on to the calendar
     * view.
     */
    public void setCalendarRange(Date maximumDate, Date minmumDate){
        // One Calendar in the default zone, not the static one, extracts both years in turn,
        // minimum into mLimitYear and maximum into mMaxYear.
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(minmumDate);
        mLimitYear = maxCal.get(Calendar.YEAR);
        maxCal.setTime(maximumDate);
        mMaxYear = maxCal.get(Calendar.YEAR);

        compactCalendarView.setCalendarRange(maximumDate, minmumDate);
    }

    public Date getCurrentDate(){
        // Reads live from the calendar view, not from the tracked date.
        return compactCalendarView.getCurrentDate();
    }

    public interface Listener{
        void onDayClick(Date selectDate);
    }
}
