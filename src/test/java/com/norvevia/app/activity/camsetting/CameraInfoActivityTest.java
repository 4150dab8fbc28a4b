/*
 * Tests the camera settings path from Home. A logged-in Home registered with the camera server
 * leads, through a camera's gear, the setup screen and its first entry, to the camera-info screen,
 * whose detail lists and firmware check are then read. Rows are read by asking each list's adapter
 * for a fresh view, so they don't depend on what is laid out. Firmware answers arrive as dialogs
 * and an upgrade's start as a toast, so the tests poll for them. The rename is checked in three
 * places: the Home list, the downloaded viewer space and a direct settings query to the camera.
 */
package com.norvevia.app.activity.camsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.SessionActivity;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.activity.home.HomeActivityTest;
import com.norvevia.app.config.AppConfig;
import com.norvevia.c2c.extension.C2CTestSupport;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.task.C2CCameraParamCommandTask;
import com.norvevia.web.EACData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {
    /**
     * The toast text expected when a camera starts upgrading; it is compared literally with the
     * latest toast.
     */
    private static final String UPGRADING = "Device is start upgrading...";

    /** Home registered with the camera server, showing its cameras. */
    private static HomeActivity home() {
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        Screens.runServices();
        // Waiting for registration means the camera queries below run against a registered viewer.
        Screens.waitUntil("registration", () -> MainApplication.getViewer().isRegistered());
        return home;
    }

    /** The camera info screen of the camera in the given row: its gear, then the Camera info row. */
    private static CameraInfoActivity cameraInfo(HomeActivity home, int row) {
        // getChildAt counts only rows currently laid out, so row must be a visible position.
        HomeActivityTest.cameras(home).getChildAt(row).findViewById(R.id.list_camera_item_settings).performClick();
        // The setup screen's first entry is the one that leads to camera info, as the next line
        // requires.
        Screens.next(SetupActivity.class).findViewById(R.id.setup_enter1Bt).performClick();
        return Screens.next(CameraInfoActivity.class);
    }

    private static String row(CameraInfoActivity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        // Builds the row's view from the adapter with no convertView and reads its content text,
        // so the value comes from the adapter's data even if the list never laid that row out.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.list_camera_info_contentTv)).getText().toString();
    }

    private static void checkFirmware(CameraInfoActivity screen, final String answer) {
        screen.findViewById(R.id.camera_info_updateBt).performClick();
        // The wait ends only on exactly the expected answer; any other outcome fails as a wait
        // timeout, not as an assertion.
        Screens.waitUntil("the firmware check", () -> answer.equals(Screens.dialogText()));
    }

    /** Camera info shows the camera (title and name whole on a portrait phone); the check finds newer firmware, asks, and the camera starts upgrading. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkAndUpgradeFirmware() {
        CameraInfoActivity screen = cameraInfo(home(), 0);
        Screens.assertShownWhole(screen.findViewById(R.id.empty_setup_TitleTv));
        Screens.assertShownWhole(screen.findViewById(R.id.empty_setup_CameraTv));
        // Row 0 of the camera details is the camera's name and row 1 its identifier.
        assertEquals("Front Door", row(screen, R.id.camera_info_cameraDetailLv, 0));
        assertEquals("NVC0001A", row(screen, R.id.camera_info_cameraDetailLv, 1));

        // Newer firmware is reported as the upgrade question; the firmware list is read only after
        // this check has answered.
        checkFirmware(screen, screen.getString(R.string.Sure_Upgrade));
        assertEquals("NV-C100", row(screen, R.id.camera_info_firmwareDetailLv, 0));
        assertEquals("1.0.3", row(screen, R.id.camera_info_firmwareDetailLv, 1));
        assertEquals("Norvevia", row(screen, R.id.camera_info_firmwareDetailLv, 2));
        // Confirming the question starts the upgrade, which the app reports with a toast.
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
        Screens.waitUntil("the upgrade", () -> UPGRADING.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A camera already on the released firmware is said to be up to date. */
    @Test
    public void upToDateFirmware() {
        // The camera in row 1 already runs the released firmware, and its version row shows it.
        CameraInfoActivity screen = cameraInfo(home(), 1);
        checkFirmware(screen, screen.getString(R.string.camera_firmware_is_up_to_date));
        assertEquals("2.1.0", row(screen, R.id.camera_info_firmwareDetailLv, 1));
    }

    /** Opening live video checks the firmware; the notification's Upgrade starts the camera's upgrade. */
    @Test
    public void liveSessionNotifiesNewFirmware() throws Exception {
        HomeActivity home = home();
        ListView cameras = HomeActivityTest.cameras(home);
        // Calls performItemClick on the ListView itself, with the row's view and id, as a real tap
        // would.
        cameras.performItemClick(cameras.getChildAt(0), 0, cameras.getItemIdAtPosition(0));
        // The session is peeked at while waiting, then consumed and checked by class name. Only
        // the started intent is examined; the session is not driven here.
        Screens.waitUntil("the session", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SessionActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // runServices inside the condition keeps the background work advancing on every poll,
        // until the firmware notification is posted.
        Screens.waitUntil("the notification", () -> {
            Screens.runServices();
            return !shadowOf(manager).getAllNotifications().isEmpty();
        });
        // The notification is titled with the camera's name, and its actions are Upgrade first and
        // Cancel second.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Front Door", shadowOf(notification).getContentTitle().toString());
        assertEquals(2, notification.actions.length);
        assertEquals(home.getString(R.string.notification_action_upgrade), notification.actions[0].title.toString());
        assertEquals(home.getString(R.string.cancel), notification.actions[1].title.toString());

        // Sending the Upgrade action's PendingIntent does what a tap on that button would.
        notification.actions[0].actionIntent.send();
        Screens.waitUntil("the upgrade", () -> {
            Screens.runServices();
            return UPGRADING.equals(ShadowToast.getTextOfLatestToast());
        });
        // Starting the upgrade also removes the notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Renaming a camera renames it on the camera and in the viewer space; the list shows the new name. */
    @Test
    public void renameCamera() {
        HomeActivity home = home();
        CameraInfoActivity screen = cameraInfo(home, 1);
        screen.findViewById(R.id.empty_setup_editBt).performClick();
        // The edit screen opens with the camera's current name filled in.
        EditCameraActivity edit = Screens.next(EditCameraActivity.class);
        EditText name = edit.findViewById(R.id.edit_name_Inputet);
        assertEquals("Back Yard", name.getText().toString());
        name.setText("Garden");
        edit.findViewById(R.id.edit_name_saveBt).performClick();
        // The edit screen finishes once the rename is done, which is the signal to go on.
        Screens.waitUntil("the rename", edit::isFinishing);

        ListView cameras = HomeActivityTest.cameras(home);
        // Idling lets the list refresh posted on the main thread run before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Garden", ((TextView) cameras.getChildAt(1).findViewById(R.id.list_camera_item_name)).getText().toString());

        // Downloads the viewer space for this host and account from the account server; the
        // assertion prints the whole space if the new name is missing.
        String space = MainApplication.getEACHandle().viewerSpaceDownload(EACData.forViewerSpaceDownload(AppConfig.getC2CHost(), "alice@example.com")).getData();
        assertTrue(space, space.contains("Garden"));
        // Queries the settings of the camera built by C2CTestSupport.camera(2) directly; run
        // reports whether the query succeeded, and the nickname in the answer must be the new one.
        C2CCameraParamCommandTask query = new C2CCameraParamCommandTask(MainApplication.getViewer(), C2CTestSupport.camera(2), new CameraParam(), 0);
        assertTrue(C2CTestSupport.run(query));
        assertEquals("Garden", query.getCameraParam().getDeviceNickName());
    }
}
