package com.norvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;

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
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesOf;

    private Screens() {
    }

    /** Runs the services that the app started, as Android would: one instance of each, given every start. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) services.clear();
        servicesOf = app;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    /** Home, as a user who logged in on this device earlier opens it (the login kept as LoginActivity keeps it). */
    public static HomeActivity home(String account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        MainApplication.getAppPreferences().saveCurrentAccount(account);
        MainApplication.getAppPreferences().saveAppRegInfo(new AppRegInfo(account, password, AppConfig.getC2CHost(),
                "pHone001", "Me", "Phone", "", "", "", "", "", true));
        return start(HomeActivity.class, new Intent(app, HomeActivity.class));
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

    /** The text of the app's message dialog (ui/CustomDialog) shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.custom_dialog_view_text);
        return text == null ? null : text.getText().toString();
    }
}
