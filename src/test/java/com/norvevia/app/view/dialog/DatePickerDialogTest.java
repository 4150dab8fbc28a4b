package com.norvevia.app.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.govideo.govideo.R;
import com.norvevia.ui.pickerview.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private static DatePickerDialog open(TimePickerView.Type type) {
        Intent intent = new Intent().putExtra("type", type).putExtra("hour", 1).putExtra("min", 30);
        DatePickerDialog activity = Robolectric.buildActivity(DatePickerDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view, long downTime, int action, long at, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** J23: the minute wheel is dragged up two rows from 30 and confirmed; the duration comes back. */
    @Test
    public void pickedMinuteIsReturnedWithTheHour() {
        DatePickerDialog activity = open(TimePickerView.Type.NOTIFICATION_MIN);
        View wheel = activity.findViewById(R.id.pickerview_wheel);
        float row = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, 0, y);
        touch(wheel, t, MotionEvent.ACTION_MOVE, 50, y - row);
        touch(wheel, t, MotionEvent.ACTION_MOVE, 100, y - 2.2f * row);
        touch(wheel, t, MotionEvent.ACTION_UP, 600, y - 2.2f * row);
        activity.findViewById(R.id.pickerview_submitBt).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra(DatePickerDialog.NOTIFICATION_HOUR_TAG, -1));
        assertEquals(32, result.getIntExtra(DatePickerDialog.NOTIFICATION_MIN_TAG, -1));
    }

    /** Back without a pick cancels: the notification screen keeps its values (no result data). */
    @Test
    public void backWithoutPickCancels() {
        DatePickerDialog activity = open(TimePickerView.Type.NOTIFICATION_HOUR);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals(true, activity.isFinishing());
    }
}
