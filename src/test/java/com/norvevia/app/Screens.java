package com.norvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.devicelimit.DeviceNameActivity;
import com.norvevia.app.activity.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test support: plays the host's part around the app's screens, as Android would on a device.
 * The app's tasks work on threads of their own and post their results to the main looper.
 */
public final class Screens {
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static Application servicesOf;

    private Screens() {
    }

    /** Runs the main looper until done holds, for up to 15 s. */
    public static void waitUntil(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen as the launcher would, through its lifecycle to resumed. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the screen that the app asked for last, checking that it is of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits for a task to start the given screen, then starts it. */
    public static <T extends Activity> T awaitNext(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (started[0] =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    /** Logs Alice in from the login screen (permissions granted), names this device and waits for Home's cameras. */
    public static HomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_input_acc)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText("Alice1234");
        login.findViewById(R.id.login_submit).performClick();
        DeviceNameActivity name = awaitNext(DeviceNameActivity.class);
        ((EditText) name.findViewById(R.id.limitdevice_content_InputEt)).setText("Alice");
        name.findViewById(R.id.limitdevice_single_continueBt).performClick();
        HomeActivity home = awaitNext(HomeActivity.class);
        ListView cameras = home.findViewById(android.R.id.list);
        waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 3);
        return home;
    }

    /** Delivers the service starts that the app asked for, creating each service once, as Android would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) services.clear();
        servicesOf = app;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.get(name).withIntent(intent).startCommand(0, 0);
        }
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The text of the app's message dialog (ui/CustomDialog) shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.custom_dialog_view_text);
        return text == null ? null : text.getText().toString();
    }
}
