/*
 * Tests the login screen under Robolectric, starting from preferences that the @Before method
 * seeds with a stored registration for one account. Each test then types into the screen, answers
 * its permission request, or restarts the application, and checks the dialogs, the visible input
 * layout and which activity starts next. submit is shared by the error-message test: it returns
 * each dialog's text and dismisses the dialog. answerPermissions restarts the screen with two
 * permissions denied so that a request is made. The saved registration's login flag decides
 * whether the screen logs in by itself or waits for input.
 */
package com.norvevia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.govideo.govideo.R;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.data.AppRegInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The Robolectric application, cast to the app's class so that aSavedLoginLogsInAgainAtStart
     * can call its onCreate again.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /** Alice used this phone before: the permissions were granted and her nickname is stored. */
    @Before
    public void aliceUsedThisPhone() {
        // With permissions granted, a started screen has nothing to ask for; the tests that need a
        // request deny permissions again in answerPermissions.
        Screens.grantPermissions();
        // The registration uses the configured camera host and starts out logged out; tests that
        // need a saved login load it back and set its login flag.
        MainApplication.getAppPreferences().saveAppRegInfo(new AppRegInfo("alice@example.com", "Alice1234",
                AppConfig.getC2CHost(), "aB3dE5gH", "Alice", "Pixel", "", "", "", "", "", false));
    }

    /**
     * Types the pair, taps submit, waits for the dialog, keeps its text and dismisses it. The
     * closing check confirms the form is still shown, so the same screen can take the next
     * attempt.
     */
    private static String submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_input_acc)).setText(account);
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // The message appears asynchronously, so it is polled for instead of read right after the
        // click.
        Screens.waitUntil("a message", () -> Screens.dialogText() != null);
        String message = Screens.dialogText();
        // Dismiss now, so the next call waits for a fresh dialog and does not read this one again.
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_input_layout).getVisibility());
        return message;
    }

    /** Each mistake gets its message; Enter in the password field logs in, straight to Home as the nickname is known. */
    @Test
    public void mistakesGetTheirMessagesAndEnterLogsInToHome() {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Three failures in a row: an empty account, an account without e-mail form, and a valid
        // address with a password differing only in case. Each maps to its own string resource.
        assertEquals(login.getString(R.string.email_or_password_not_allow_empty), submit(login, "", "Alice1234"));
        assertEquals(login.getString(R.string.email_format_error), submit(login, "alice", "Alice1234"));
        assertEquals(login.getString(R.string.email_or_password_not_correct), submit(login, "alice@example.com", "alice1234"));

        EditText password = login.findViewById(R.id.login_input_pwd);
        password.setText("Alice1234");
        // Only an Enter key-down is dispatched; reaching Home shows that the password field's key
        // handling submits the login.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.awaitNext(HomeActivity.class);
        // The registration read back after login holds the last name from the account server and a
        // true login flag, so the server's answer was written to preferences.
        AppRegInfo saved = MainApplication.getAppRegInfo();
        assertEquals("Moreau", saved.getLastName());
        assertTrue(saved.hasLogin());
    }

    /** The login screen started with the permissions still to ask; the user answers them. */
    private LoginActivity answerPermissions(int answer) {
        // Denying these two permissions, after @Before granted them, makes the new screen request
        // them, and getLastRequestedPermission can then read that request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Points the screen at the saved registration, whose login flag the caller has set.
        MainApplication.getAppPreferences().saveCurrentAccount("alice@example.com");
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // On a grant, the application's permissions are granted before the callback too, so the
        // app's own permission state matches the answer passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) Screens.grantPermissions();
        // The same answer is given for both requested permissions.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer});
        // Idling runs whatever the activity posted in response before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Once the permissions are granted, a login saved as logged out waits for the user; with them denied, a saved login closes the screen unsent. */
    @Test
    public void thePermissionAnswerStartsOnlyASavedLogin() {
        LoginActivity login = answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_input_layout).getVisibility());

        // Sets the stored login flag so that the next start has a saved login to act on.
        AppRegInfo saved = MainApplication.getAppPreferences().loadAppRegInfo("alice@example.com");
        saved.setHasLogin(true);
        MainApplication.getAppPreferences().saveAppRegInfo(saved);
        login = answerPermissions(PackageManager.PERMISSION_DENIED);
        // With permissions denied and a saved login, the activity finishes, and its form was never
        // hidden.
        assertTrue(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_input_layout).getVisibility());
    }

    /** With a login saved, a new start of the app logs in to both servers, and the login screen logs in by itself. */
    @Test
    public void aSavedLoginLogsInAgainAtStart() {
        // A logged-in registration, a current account and an accepted EULA make up a returning
        // user's state; onCreate then reruns the application's start-up with it.
        AppRegInfo saved = MainApplication.getAppPreferences().loadAppRegInfo("alice@example.com");
        saved.setHasLogin(true);
        MainApplication.getAppPreferences().saveAppRegInfo(saved);
        MainApplication.getAppPreferences().saveCurrentAccount("alice@example.com");
        MainApplication.getAppPreferences().setEULAState(true);
        app.onCreate();

        Screens.runServices();
        // Both servers' logins must finish before the screens start. The account server's result
        // can only be observed through the MainService log line it writes.
        Screens.waitUntil("the camera server", () -> MainApplication.getViewer().isRegistered());
        Screens.waitUntil("the account server", () -> ShadowLog.getLogsForTag("MainService").stream()
                .anyMatch(log -> log.msg.contains("onEACLoginResult success=true")));

        // Starting at the EULA screen follows the real start order. With the EULA accepted it
        // moves on to Login, which logs in without any input and goes to Home.
        Screens.start(EULAActivity.class, new Intent(app, EULAActivity.class));
        Screens.next(LoginActivity.class);
        Screens.awaitNext(HomeActivity.class);
    }
}
