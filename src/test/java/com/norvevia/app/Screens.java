package com.norvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.devicelimit.DeviceNameActivity;
import com.norvevia.app.activity.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * Test support: plays the host's part around the app's screens, as Android would on a device.
 * The app's tasks work on threads of their own and post their results to the main looper.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();
    private static final Map<String, ServiceController<?>> SERVICES = new HashMap<>();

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
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(screen.get(), screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The user leaves the screen for another app and comes back to it. */
    public static void leaveAndReturn(Activity activity) {
        SCREENS.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the phone: the screen is built again from its saved state, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        ActivityController<T> screen = (ActivityController<T>) SCREENS.remove(activity);
        screen.recreate();
        SCREENS.put(screen.get(), screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Takes the screens that the app finished through pause, stop and destroy, as Android would. */
    public static void endFinished() {
        for (ActivityController<?> screen : new ArrayList<>(SCREENS.values())) {
            Activity activity = screen.get();
            if (activity.getApplication() == RuntimeEnvironment.getApplication() && activity.isFinishing()
                    && !activity.isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the app asked for last, checking that it is of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits for a task to start the given screen, then starts it. The host's permission request is passed over. */
    public static <T extends Activity> T awaitNext(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (started[0] =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    /** Logs in on the login screen as a user of a new phone would (allowing its permissions, naming the device), up to Home showing the camera list. */
    public static HomeActivity logIn(String email, String password) {
        grantPermissions();
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_input_acc)).setText(email);
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        DeviceNameActivity name = awaitNext(DeviceNameActivity.class);
        ((EditText) name.findViewById(R.id.limitdevice_content_InputEt)).setText("Phone");
        name.findViewById(R.id.limitdevice_single_continueBt).performClick();
        HomeActivity home = awaitNext(HomeActivity.class);
        ListView cameras = home.findViewById(android.R.id.list);
        waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getAdapter().getCount() > 0);
        return home;
    }

    /** Runs the services that the app started or bound, one instance of each while it runs, as Android would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = SERVICES.get(name);
            try {
                if (service == null || service.get().getApplication() != app || shadowOf(service.get()).isStoppedBySelf()) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    SERVICES.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the host would. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's message dialog (ui/CustomDialog) shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.custom_dialog_view_text);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks a button (R.id.custom_dialog_view_positive_button or _negative_button) of the message dialog shown last. */
    public static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view shows whole on the screen, unclipped; a text fits its view, its lines breaking only between words. */
    public static void assertShownWhole(View view) {
        Rect shown = new Rect();
        assertTrue("shown whole", view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            Layout layout = textView.getLayout();
            assertTrue(text + " is cut off", layout.getHeight()
                    <= textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom());
            for (int line = 0; line + 1 < layout.getLineCount(); line++) {
                assertTrue(text + " breaks inside a word", Character.isWhitespace(text.charAt(layout.getLineEnd(line) - 1)));
            }
        }
    }

    /** The user has granted the permissions that the login screen asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }
}
