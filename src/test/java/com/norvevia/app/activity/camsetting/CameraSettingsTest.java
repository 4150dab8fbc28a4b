/*
 * Drives the camera settings screens end to end under Robolectric: each test logs in as alice,
 * opens the gear of the first camera and walks from the setup screen to the status screen and its
 * child screens. The helpers chain in a fixed order: setup returns the setup screen, status opens
 * the status screen from it, and each child screen is opened from status and closed with back,
 * which hands its result to status and waits. Waiting works by installing a task callback before
 * the action that starts a camera task, so send and the timeZone and notification helpers block
 * until that task reports.
 */
package com.norvevia.app.activity.camsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.service.MainService;
import com.norvevia.app.view.dialog.DatePickerDialog;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /** Logs in as alice and taps the gear of camera row n on Home. */
    static SetupActivity setup(int row) {
        ListView cameras = Screens.logIn("alice@example.com", "Alice1234").findViewById(android.R.id.list);
        // The adapter must report all three of alice's cameras before a row can be built for any
        // position.
        Screens.waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 3);
        Screens.runServices();
        // Registration has to finish before any setting is sent; the last part of
        // refusedOrUnsentSetKeepsTheConfirmedValues shows that without it a set reaches no camera.
        Screens.waitUntil("registered", () -> MainApplication.getViewer().isRegistered());
        // The row view is built through the adapter rather than taken from laid-out children, so
        // the gear can be clicked without a layout pass; row 0 is the first camera.
        cameras.getAdapter().getView(row, null, cameras).findViewById(R.id.list_camera_item_settings).performClick();
        return Screens.next(SetupActivity.class);
    }

    /**
     * Sends one synthetic touch at the horizontal middle of the view and at height y; downTime
     * ties the events of one gesture together and at is this event's offset from it in
     * milliseconds, so a down at 0 and an up at 50 form a 50 ms tap.
     */
    static void touch(View view, long downTime, int action, long at, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(e);
        // Events from obtain come from a pool, so each is recycled once it has been dispatched.
        e.recycle();
    }

    /**
     * A tap made of raw down and up events near the top edge of the view (y = 1), with the up 50
     * ms after the down; the tests use it for the up and down buttons of the battery, awake and
     * time zone screens.
     */
    static void press(Activity screen, int id) {
        long t = SystemClock.uptimeMillis();
        touch(screen.findViewById(id), t, MotionEvent.ACTION_DOWN, 0, 1);
        touch(screen.findViewById(id), t, MotionEvent.ACTION_UP, 50, 1);
    }

    /**
     * Joins the texts of several TextViews in the order given, so a value split over digit views
     * reads as one string: tens "2" and digits "0" give "20", and the four minute and second views
     * give "0030".
     */
    static String text(Activity screen, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) screen.findViewById(id)).getText());
        return s.toString();
    }

    /**
     * Each call opens a fresh status screen, which reads the settings again; the first test relies
     * on that to check what the camera kept.
     */
    static SettingStatusActivity status(SetupActivity setup) {
        setup.findViewById(R.id.setup_enter5Bt).performClick();
        return Screens.awaitNext(SettingStatusActivity.class);
    }

    /**
     * The status screen marks a switch as on by selecting its button.
     */
    static boolean selected(Activity screen, int id) {
        return screen.findViewById(id).isSelected();
    }

    /** Does what sends a setting, then waits for the camera's answer. */
    static void send(SettingStatusActivity status, Runnable action) {
        // A one-element array, because the anonymous callback and the lambda may only capture
        // effectively final locals yet must share a changing flag.
        boolean[] done = {false};
        // Installed before the action runs, so an answer that arrives during the action is not
        // missed; the success flag is ignored, so a refused set also ends the wait.
        status.setTaskCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                done[0] = true;
            }
        });
        action.run();
        Screens.waitUntil("the camera's answer", () -> done[0]);
    }

    /** Back on a child screen; its result goes to the status screen, which sends it to the camera. */
    static void back(SettingStatusActivity status, Activity child) {
        // The back button comes first so the child finishes with its result set; returnResult then
        // delivers that result to status inside send, so the wait covers the camera task it
        // starts.
        child.findViewById(R.id.empty_setup_backBt).performClick();
        send(status, () -> Screens.returnResult(status, child));
    }

    /**
     * A click on a status screen switch counts as done only once the camera task it starts has
     * reported back.
     */
    static void click(SettingStatusActivity status, int id) {
        send(status, () -> status.findViewById(id).performClick());
    }

    /** Each setting is sent to the camera and what the camera confirms is shown, also on the next read. */
    @Test
    public void settingsAreSentAndShownAsTheCameraConfirms() {
        SetupActivity setup = setup(0);
        SettingStatusActivity status = status(setup);
        // Starting values of the first camera: PIR and IR on, flip off, and the awake status reads
        // On.
        assertTrue(selected(status, R.id.setting_status_PIRBt));
        assertTrue(selected(status, R.id.setting_status_IRBt));
        assertFalse(selected(status, R.id.setting_status_flipBt));
        assertEquals("On", text(status, R.id.setup_awake_statusTv));

        // Each click toggles one switch and waits for the answer; the re-read below expects all
        // three inverted.
        click(status, R.id.setting_status_flipBt);
        click(status, R.id.setting_status_IRBt);
        click(status, R.id.setting_status_PIRBt);

        status.findViewById(R.id.setting_status_enter2Bt).performClick();
        BatterySettingActivity battery = Screens.next(BatterySettingActivity.class);
        // Battery at 80% with a value of 20; one press of up turns it into 25, as the re-read
        // shows.
        assertEquals("80%", text(battery, R.id.battery_setting_powerTv));
        assertEquals("20", text(battery, R.id.battery_setting_tensTv, R.id.battery_setting_digitsTv));
        press(battery, R.id.battery_setting_upBt);
        back(status, battery);

        status.findViewById(R.id.setting_status_enter3Bt).performClick();
        AwakeDurationSettingActivity awake = Screens.next(AwakeDurationSettingActivity.class);
        // An awake duration of 00 min 30 s; one press of down turns it into 0015.
        assertEquals("0030", text(awake, R.id.awake_duration_setting_minTensTv, R.id.awake_duration_setting_minDigitsTv,
                R.id.awake_duration_setting_secTensTv, R.id.awake_duration_setting_secDigitsTv));
        press(awake, R.id.awake_duration_setting_downBt);
        back(status, awake);

        status.findViewById(R.id.setting_status_enter7Bt).performClick();
        PowerLineFrequencySettingActivity power = Screens.next(PowerLineFrequencySettingActivity.class);
        // 60 Hz is checked at first; the re-read expects 50 Hz after this click.
        assertTrue(((CheckBox) power.findViewById(R.id.powerline_setting_cb60Hz)).isChecked());
        power.findViewById(R.id.powerline_setting_cb50Hz).performClick();
        back(status, power);

        // A new read from the setup screen shows what the camera kept.
        status.findViewById(R.id.empty_setup_backBt).performClick();
        status = status(setup);
        assertFalse(selected(status, R.id.setting_status_PIRBt));
        assertFalse(selected(status, R.id.setting_status_IRBt));
        assertTrue(selected(status, R.id.setting_status_flipBt));
        status.findViewById(R.id.setting_status_enter2Bt).performClick();
        battery = Screens.next(BatterySettingActivity.class);
        // Unchanged children are still closed through back, whose wait needs a camera answer here
        // too.
        assertEquals("25", text(battery, R.id.battery_setting_tensTv, R.id.battery_setting_digitsTv));
        back(status, battery);
        status.findViewById(R.id.setting_status_enter3Bt).performClick();
        awake = Screens.next(AwakeDurationSettingActivity.class);
        assertEquals("0015", text(awake, R.id.awake_duration_setting_minTensTv, R.id.awake_duration_setting_minDigitsTv,
                R.id.awake_duration_setting_secTensTv, R.id.awake_duration_setting_secDigitsTv));
        back(status, awake);
        status.findViewById(R.id.setting_status_enter7Bt).performClick();
        assertTrue(((CheckBox) Screens.next(PowerLineFrequencySettingActivity.class)
                .findViewById(R.id.powerline_setting_cb50Hz)).isChecked());
    }

    /**
     * A set the camera refuses shows the reason with Retry, which sends again; Cancel
     * leaves the camera's values (or, for a refused read of the schedule, the screen). A set that
     * never reached the camera (no camera server) shows nothing new.
     */
    @Test
    public void refusedOrUnsentSetKeepsTheConfirmedValues() {
        SetupActivity setup = setup(0);
        SettingStatusActivity status = status(setup);
        // The camera of row 0 as handed to the setup screen, rebuilt with the same peer and auth
        // account but "wrong" as the third value, which the camera refuses.
        CameraInfo camera = setup.getIntent().getParcelableExtra(SetupActivity.CAMERA_INFO_TAG);
        CameraInfo wrongAuth = new CameraInfo(camera.getPeerId(), camera.getAuthAccount(), "wrong");
        // A second status screen for the same parameters but the wrong camera info; the first
        // status screen stays open for the logout check at the end.
        SettingStatusActivity refused = Screens.start(SettingStatusActivity.class, SettingStatusActivity.packageIntent(
                wrongAuth, status.getIntent().<CameraParam>getParcelableExtra(SettingStatusActivity.PARAM_TAG)));
        // The expected dialog text is the unconnected message with "2" appended; the same text
        // must come back on retry and on the schedule read.
        String reason = refused.getString(R.string.Camera_unconnected) + "2";
        click(refused, R.id.setting_status_flipBt);
        assertEquals(reason, Screens.dialogText());
        // The refused set leaves flip unselected, since the camera never confirmed it.
        assertFalse(selected(refused, R.id.setting_status_flipBt));
        Dialog first = ShadowDialog.getLatestDialog();
        // Retry runs inside send, so the test waits for the second refusal; a new dialog object
        // must then be showing, not the first one kept open.
        send(refused, () -> first.findViewById(R.id.custom_dialog_view_positive_button).performClick());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(reason, Screens.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_negative_button).performClick();
        assertFalse(selected(refused, R.id.setting_status_flipBt));

        NotificationSettingActivity notification = Screens.start(NotificationSettingActivity.class,
                NotificationSettingActivity.packageIntent(wrongAuth));
        Screens.waitUntil("the refusal", () -> Screens.dialogText() != null);
        assertEquals(reason, Screens.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_negative_button).performClick();
        // For the schedule the refusal comes from the read as the screen opens, and Cancel
        // finishes the screen.
        assertTrue(notification.isFinishing());

        // Logging out through the service unregisters the viewer; runServices runs the command and
        // the wait confirms it.
        MainService.sendCommand(status, MainService.Command.C2C_LOGOUT);
        Screens.runServices();
        Screens.waitUntil("logged out", () -> !MainApplication.getViewer().isRegistered());
        // The original status screen now sends with no camera server: send still gets its
        // callback, but no dialog appears and flip stays off.
        click(status, R.id.setting_status_flipBt);
        assertEquals(null, Screens.dialogText());
        assertFalse(selected(status, R.id.setting_status_flipBt));
    }

    /** The zone read from the camera space moves up to the last one and is saved there. */
    @Test
    public void timeZoneIsSavedInTheCameraSpace() {
        SettingStatusActivity status = status(setup(0));
        TimeZoneSettingActivity zone = timeZone(status);
        assertEquals("Central Time", text(zone, R.id.timezone_setting_timeZoneTv));
        // Two presses of up take the zone from Central Time to Eastern Time.
        press(zone, R.id.timezone_setting_upBt);
        press(zone, R.id.timezone_setting_upBt);
        assertEquals("Eastern Time", text(zone, R.id.timezone_setting_timeZoneTv));
        // Back uploads the zone; the screen finishing marks the upload as done.
        zone.findViewById(R.id.empty_setup_backBt).performClick();
        Screens.waitUntil("the upload", zone::isFinishing);

        // A fresh screen reads the camera space again and must show the saved zone.
        assertEquals("Eastern Time", text(timeZone(status), R.id.timezone_setting_timeZoneTv));
    }

    static TimeZoneSettingActivity timeZone(SettingStatusActivity status) {
        // The download callback is static on the screen class and set before the screen starts,
        // since the download begins as it opens; done takes the success flag, so only a successful
        // download ends the wait.
        boolean[] done = {false};
        TimeZoneSettingActivity.setDownloadTimeZoneTaskCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                done[0] = success;
            }
        });
        status.findViewById(R.id.setting_status_enter6Bt).performClick();
        TimeZoneSettingActivity zone = Screens.next(TimeZoneSettingActivity.class);
        Screens.waitUntil("the camera space", () -> done[0]);
        return zone;
    }

    /**
     * The duration read from the camera is changed on the picker's wheel and sent on Back; the
     * switch is kept on the phone and shown by the setup screen. Back on a picker keeps the value.
     */
    @Test
    public void notificationScheduleIsSentAndTheSwitchKept() {
        SetupActivity setup = setup(0);
        // The setup screen shows the phone's switch as On before any change.
        assertEquals("On", text(setup, R.id.setup_notification_statusTv));
        NotificationSettingActivity notification = notification(setup);
        // Hour "01" and minute "00" joined: the duration read from the camera is 1 h 00 min.
        assertEquals("0100", text(notification, R.id.notification_setting_hourTv, R.id.notification_setting_minTv));

        notification.findViewById(R.id.notification_setting_hourTv).performClick();
        DatePickerDialog hour = Screens.next(DatePickerDialog.class);
        // Back on the hour picker goes through onKeyDown; returning its result must leave the hour
        // at 01.
        hour.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.returnResult(notification, hour);
        notification.findViewById(R.id.notification_setting_minTv).performClick();
        DatePickerDialog min = Screens.next(DatePickerDialog.class);
        View wheel = min.findViewById(R.id.pickerview_wheel);
        // row is a fifth of the wheel height and y its middle; the drag moves up one row by 50 ms
        // and 2.2 rows by 100 ms, then lifts at the same place at 600 ms, and after submit the
        // minute reads 02 instead of 00.
        float row = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, 0, y);
        touch(wheel, t, MotionEvent.ACTION_MOVE, 50, y - row);
        touch(wheel, t, MotionEvent.ACTION_MOVE, 100, y - 2.2f * row);
        touch(wheel, t, MotionEvent.ACTION_UP, 600, y - 2.2f * row);
        min.findViewById(R.id.pickerview_submitBt).performClick();
        Screens.returnResult(notification, min);
        assertEquals("0102", text(notification, R.id.notification_setting_hourTv, R.id.notification_setting_minTv));
        // Turns the switch off; Back then sends the schedule and the screen finishes once the
        // camera answers.
        notification.findViewById(R.id.notification_setting_enableBt).performClick();
        notification.findViewById(R.id.empty_setup_backBt).performClick();
        Screens.waitUntil("the camera's answer", notification::isFinishing);
        // The setup screen learns the switch from the returned result and shows Off.
        Screens.returnResult(setup, notification);
        assertEquals("Off", text(setup, R.id.setup_notification_statusTv));

        // A fresh read keeps 01:02 from the camera and the switch off from the phone.
        notification = notification(setup);
        assertEquals("0102", text(notification, R.id.notification_setting_hourTv, R.id.notification_setting_minTv));
        assertFalse(selected(notification, R.id.notification_setting_enableBt));
    }

    static NotificationSettingActivity notification(SetupActivity setup) {
        // The same pattern as send, but the callback is static on the class and set before the
        // screen opens, since the read starts when it comes up.
        boolean[] done = {false};
        NotificationSettingActivity.setTaskCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                done[0] = true;
            }
        });
        setup.findViewById(R.id.setup_enter2Bt).performClick();
        NotificationSettingActivity notification = Screens.next(NotificationSettingActivity.class);
        Screens.waitUntil("the camera's values", () -> done[0]);
        return notification;
    }

}
