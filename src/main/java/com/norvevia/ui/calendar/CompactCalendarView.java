/*
 * Keeps dates as the start of a day in mTimeZone, so plain Date equality drives selection, the
 * today mark and range checks. setCurrentDate and scrollMonth set the selected day and the shown
 * month, and both pass the day through clamp. clamp also decides which drawn days are grey and
 * which taps are ignored. onDraw and dayAt share one layout of 7 by 7 cells, a header row followed
 * by six week rows, with firstCell giving the column of day 1. Taps and flings reach the listener
 * through a GestureDetector.
 */
package com.norvevia.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One month as a grid of days under a row of weekday names, in its own time zone. The selected day
 * is a filled circle, today is drawn in the accent colour, and days outside the calendar range are
 * grey and cannot be picked. A tap selects a day; a sideways swipe or showNextMonth/showPreviousMonth
 * turns the month and selects its first day that is in range.
 */
public class CompactCalendarView extends View {

    /**
     * onDayClick is called only for a tapped day inside the range; onMonthScroll is called only
     * when a swipe or showNextMonth/showPreviousMonth actually moves the month, not from
     * setCurrentDate.
     */
    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private static final int COLOR_TEXT = Color.rgb(0x20, 0x20, 0x20);
    private static final int COLOR_HEADER = Color.rgb(0x75, 0x75, 0x75);
    private static final int COLOR_DISABLED = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int COLOR_ACCENT = Color.rgb(0x1E, 0x88, 0xE5);

    private TimeZone mTimeZone = TimeZone.getDefault();
    /** The selected day and the first day of the shown month, both at 00:00 in mTimeZone. */
    private Date mCurrentDate;
    private Date mMonthStart;
    /**
     * A null value means there is no bound on that side. The minimum is compared by the start of
     * its day and the maximum as given, so 00:00 on the maximum's date still counts as in range.
     */
    private Date mMinDate, mMaxDate;
    private boolean mThreeLetters = true;
    private boolean mMondayFirst;
    private CompactCalendarViewListener mListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view consume the gesture, so the detector also
                // receives the later moves and the up that taps and flings need.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Date day = dayAt(e.getX(), e.getY());
                if (day != null && clamp(day).equals(day)) {
                    mCurrentDate = day;
                    invalidate();
                    if (mListener != null) mListener.onDayClick(day);
                }
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are mostly horizontal turn the month; a negative x velocity, a
                // swipe to the left, shows the next month.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                scrollMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        setCurrentDate(new Date());
    }

    private Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance(mTimeZone, Locale.getDefault());
        c.setTime(date);
        return c;
    }

    private Date startOfDay(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The day itself, or the nearest day of the range when it lies outside. */
    private Date clamp(Date day) {
        if (mMinDate != null && day.before(startOfDay(mMinDate))) return startOfDay(mMinDate);
        if (mMaxDate != null && day.after(mMaxDate)) return startOfDay(mMaxDate);
        return day;
    }

    public void setTimeZone(TimeZone timeZone) {
        // The selected calendar day stays the same day in the new zone.
        Calendar old = calendar(mCurrentDate);
        mTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        Calendar c = Calendar.getInstance(mTimeZone, Locale.getDefault());
        c.clear();
        // clear() zeroes the time fields first, so the result is midnight of the same year, month
        // and day in the new zone.
        c.set(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH));
        setCurrentDate(c.getTime());
    }

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        mThreeLetters = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setShouldShowMondayAsFirstDay(boolean shouldShowMondayAsFirstDay) {
        mMondayFirst = shouldShowMondayAsFirstDay;
        invalidate();
    }

    public void setListener(CompactCalendarViewListener listener) {
        mListener = listener;
    }

    /** Selects the date's day (kept inside the calendar range) and shows its month. */
    public void setCurrentDate(Date date) {
        // Normalises to the start of the day before clamping so equality with drawn days holds; a
        // date outside the range becomes the day of the nearest range end, and the shown month
        // follows the clamped day.
        mCurrentDate = clamp(startOfDay(date));
        Calendar c = calendar(mCurrentDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        mMonthStart = c.getTime();
        invalidate();
    }

    public Date getCurrentDate() {
        return mCurrentDate;
    }

    public Date getFirstDayOfCurrentMonth() {
        return mMonthStart;
    }

    /** Days from the minimum's day up to the maximum can be picked; months beyond are not shown. */
    public void setCalendarRange(Date maximumDate, Date minimumDate) {
        mMaxDate = maximumDate;
        mMinDate = minimumDate;
        // Parameters arrive maximum first. Reapplying the current selection pulls it inside the
        // new range and keeps the shown month in step with it.
        setCurrentDate(mCurrentDate);
    }

    public void showNextMonth() {
        scrollMonth(1);
    }

    public void showPreviousMonth() {
        scrollMonth(-1);
    }

    private void scrollMonth(int months) {
        Calendar c = calendar(mMonthStart);
        c.add(Calendar.MONTH, months);
        Date first = c.getTime();
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Refuses the move when the whole target month lies before the minimum's day or starts
        // after the maximum; at this point c holds the target month's last day.
        if ((mMinDate != null && c.getTime().before(startOfDay(mMinDate))) || (mMaxDate != null && first.after(mMaxDate))) {
            return;
        }
        mMonthStart = first;
        // Selects the month's first day, or the minimum's day when the range begins inside this
        // month; a minimum on the 10th puts the selection on the 10th.
        mCurrentDate = clamp(first);
        invalidate();
        if (mListener != null) mListener.onMonthScroll(first);
    }

    private int firstDayOfWeek() {
        return mMondayFirst ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    /** Grid cell of the month's first day: 0 is the first column of the first row of days. */
    private int firstCell() {
        // A month starting on a Wednesday (DAY_OF_WEEK 4) lands in cell (4 - 2 + 7) % 7 = 2 with
        // Monday first, or 3 with Sunday first; adding 7 keeps the value being reduced
        // non-negative.
        return (calendar(mMonthStart).get(Calendar.DAY_OF_WEEK) - firstDayOfWeek() + 7) % 7;
    }

    private Date dayAt(float x, float y) {
        int col = (int) (x / (getWidth() / 7f));
        // Row 0 of the view is the weekday header, so one is subtracted to count week rows.
        int row = (int) (y / (getHeight() / 7f)) - 1;
        if (row < 0 || col > 6) return null;
        // With firstCell 3, a tap in week row 0, column 3 gives 0 + 3 - 3 + 1 = day 1; blank cells
        // before day 1 or after the last day give null.
        int dayOfMonth = row * 7 + col - firstCell() + 1;
        Calendar c = calendar(mMonthStart);
        if (dayOfMonth < 1 || dayOfMonth > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height defaults to the width, which gives square cells unless the parent forces
        // another height.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        // Moves the baseline down by half the glyph height, so text is centred vertically on the
        // given y.
        float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        float radius = Math.min(cellW, cellH) * 0.42f;

        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        mTextPaint.setColor(COLOR_HEADER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int col = 0; col < 7; col++) {
            // getShortWeekdays is indexed by the Calendar day constants 1 to 7; with Monday first,
            // column 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            String name = names[(firstDayOfWeek() - 1 + col) % 7 + 1];
            canvas.drawText(mThreeLetters ? name : name.substring(0, 1), (col + 0.5f) * cellW, cellH / 2 + textOffset, mTextPaint);
        }

        Date today = startOfDay(new Date());
        Calendar c = calendar(mMonthStart);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = firstCell();
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            Date day = c.getTime();
            float cx = ((first + d - 1) % 7 + 0.5f) * cellW;
            // Day d sits in cell first + d - 1; the extra row skips the header, and the 0.5
            // centres the day inside its cell.
            float cy = ((first + d - 1) / 7 + 1.5f) * cellH;
            boolean selected = day.equals(mCurrentDate);
            if (selected) {
                mFillPaint.setColor(COLOR_ACCENT);
                canvas.drawCircle(cx, cy, radius, mFillPaint);
            }
            mTextPaint.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Colour precedence: selected, then out of range, then today, then normal text.
            mTextPaint.setColor(selected ? Color.WHITE : !clamp(day).equals(day) ? COLOR_DISABLED
                    : day.equals(today) ? COLOR_ACCENT : COLOR_TEXT);
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
