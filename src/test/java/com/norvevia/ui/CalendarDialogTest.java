package com.norvevia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.govideo.govideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {

    private static Date day(TimeZone zone, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(zone);
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTime();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * J27: in the camera's zone, the calendar goes back one month, not before the range's first
     * month; a tapped day is reported on OK as that day's start.
     */
    @Test
    public void tappedDayInRangeIsReportedOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeZone zone = TimeZone.getTimeZone("America/Los_Angeles");
        CalendarDialog.getDateTitle(new Date(), zone);
        final Date[] picked = new Date[1];
        CalendarDialog dialog = new CalendarDialog(activity, new CalendarDialog.Listener() {
            @Override
            public void onDayClick(Date selectDate) {
                picked[0] = selectDate;
            }
        }, day(zone, 2016, Calendar.FEBRUARY, 10));
        dialog.setCalendarRange(new Date(), day(zone, 2016, Calendar.JANUARY, 1));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        dialog.findViewById(R.id.dialog_calendar_previousBt).performClick();
        dialog.findViewById(R.id.dialog_calendar_previousBt).performClick();
        assertEquals("January", ((TextView) dialog.findViewById(R.id.dialog_calendar_tvMonthTitle)).getText().toString());

        View calendar = dialog.findViewById(R.id.dialog_calendar_calendarCCv);
        Calendar first = Calendar.getInstance(zone);
        first.setTime(day(zone, 2016, Calendar.JANUARY, 1));
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14;
        tap(calendar, (cell % 7 + 0.5f) * calendar.getWidth() / 7, (cell / 7 + 1.5f) * calendar.getHeight() / 7);
        dialog.findViewById(R.id.dialog_calendar_okBt).performClick();

        assertEquals(day(zone, 2016, Calendar.JANUARY, 15), picked[0]);
    }
}
