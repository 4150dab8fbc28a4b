/*
 * Robolectric test of push registration: after login, it waits until the app holds a push token,
 * the viewer is registered and a RegisterNotificationJob request is queued. It then runs the job
 * by hand on a worker thread and checks that every camera is marked done, and that a second run
 * finds nothing left. Finally, it starts NotificationActivity for the first camera and checks the
 * posted notification and the toast that it leaves.
 */
package com.norvevia.app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.dialog.NotificationActivity;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.activity.home.HomeActivityTest;
import com.norvevia.app.data.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /** Runs the job off the main thread, as the job scheduler does, while the main looper turns. */
    private static boolean runJob() throws Exception {
        // FutureTask lets a plain thread run the job, while the test waits on isDone from the main
        // thread. get() then returns the job's Boolean, or throws ExecutionException if the job
        // threw.
        final FutureTask<Boolean> job = new FutureTask<>(RegisterNotificationJob::runJob);
        new Thread(job).start();
        Screens.waitUntil("the job", job::isDone);
        return job.get();
    }

    /** Home gets a push token; once registered, the job gives it to each camera once; an alert shows. */
    @Test
    public void tokenRegisteredWithEachCameraAndAlertShown() throws Exception {
        JobManager.instance().cancelAllForTag(RegisterNotificationJob.TAG); // the job manager outlives a test
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        HomeActivityTest.cameras(home);
        Screens.runServices();
        // All three conditions must hold before the job can do anything: a token to send, a
        // registered viewer to send it through, and a queued request.
        Screens.waitUntil("the token and the job", () -> MainApplication.getGcmToken() != null
                && MainApplication.getViewer().isRegistered()
                && !JobManager.instance().getAllJobRequestsForTag(RegisterNotificationJob.TAG).isEmpty());

        // The first run reports true and marks each camera in the stored list as registered; the
        // second run returns false.
        assertTrue(runJob());
        for (CameraInfo camera : MainApplication.getCameraPreferences().loadARList().getCameraList()) {
            assertTrue(MainApplication.getCameraPreferences().loadCameraConfig(camera.getPeerId()).isRegisterNotificationDone());
        }
        assertFalse("nothing is left to register", runJob());

        CameraInfo camera = MainApplication.getCameraPreferences().loadARList().getCameraList().get(0);
        NotificationActivity.startActivity(home, camera, "Motion detected", "12:00");
        // NotificationActivity finishes at once; what it leaves behind is the notification and the
        // toast checked below.
        assertTrue(Screens.next(NotificationActivity.class).isFinishing());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Android 8 and later drop a notification without a channel when the app targets them.
        assertTrue(notification.getChannelId() != null || home.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        assertEquals("Front Door", shadowOf(notification).getContentTitle().toString());
        assertEquals("Motion detected", shadowOf(notification).getContentText().toString());
        assertEquals("Motion detected", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.custom_toast_view_textView)).getText().toString());
    }
}
