/*
 * Tests account activation, password reset and the device-name step under Robolectric by driving
 * the login, code, new-password and device-name screens as a user would. Codes are never known in
 * advance: mailedCode reads the newest one from the log messages the mail sender writes under its
 * tag. It must therefore be called after the request that sends the mail. Each test chains screens
 * with Screens.next or awaitNext, and at the failing steps checks the dialog or toast before
 * correcting the input.
 */
package com.norvevia.app.activity.active;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.govideo.govideo.R;
import com.norvevia.app.AppStrings;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.devicelimit.DeviceNameActivity;
import com.norvevia.app.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ActivationAndResetTest {

    @Before
    public void permissionsGranted() {
        // With permissions granted, the login screen does not ask for them, so clicks reach the
        // form directly.
        Screens.grantPermissions();
    }

    /** The code in the last mail the account server sent, read as the user reads it. */
    private static String mailedCode() {
        // Only the last entry is read, so after a resend the newest code is used. An empty log
        // makes get(-1) throw.
        List<ShadowLog.LogItem> mails = ShadowLog.getLogsForTag("StandInMail");
        // Takes the digits right after "code is"; for a message ending "code is 482913." the group
        // is "482913".
        Matcher m = Pattern.compile("code is (\\d+)").matcher(mails.get(mails.size() - 1).msg);
        // Failing here gives a clear assertion when the mail holds no code, instead of group
        // throwing.
        assertTrue(m.find());
        return m.group(1);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Starts a fresh login screen and submits without waiting; callers await whichever screen the
     * answer leads to.
     */
    private static void login(String account, String password) {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_input_acc, account);
        type(login, R.id.login_input_pwd, password);
        login.findViewById(R.id.login_submit).performClick();
    }

    /** A login of an account not yet active, or the Activate link, leads to the code; a wrong code is refused, and the mailed one sets the password and logs in. */
    @Test
    public void anAccountIsActivatedByTheMailedCode() {
        login("bob@example.com", "Bob12345");
        // Submitting leads to the code screen. Back from there returns to Login, and the Activate
        // link then reaches the code screen a second way.
        Screens.awaitNext(VerifyCodeActivity.class).findViewById(R.id.activity_active_backBt).performClick();
        LoginActivity login = Screens.next(LoginActivity.class);
        login.findViewById(R.id.login_btn_activte).performClick();
        VerifyCodeActivity verify = Screens.next(VerifyCodeActivity.class);
        // Picks a six-digit value that cannot equal the mailed code: if the mail says 000000,
        // 111111 is typed, otherwise 000000.
        type(verify, R.id.activity_active_Input1et, "000000".equals(mailedCode()) ? "111111" : "000000");
        verify.findViewById(R.id.activity_active_SendBt).performClick();
        Screens.waitUntil("the wrong code's message", () -> verify.getString(R.string.code_incorrect).equals(Screens.dialogText()));

        // Resend mails a new code. Waiting for the success toast first means the mail has been
        // logged, so mailedCode reads the new code.
        verify.findViewById(R.id.activity_active_ReSendbt).performClick();
        Screens.waitUntil("a new code", () -> verify.getString(R.string.reset_code_send_success).equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.activity_active_Input1et, mailedCode());
        verify.findViewById(R.id.activity_active_SendBt).performClick();

        // The correct code opens the new-password screen, where both fields must hold the same
        // value.
        CheckPassWordActivity check = Screens.awaitNext(CheckPassWordActivity.class);
        type(check, R.id.activity_active_Input1et, "NewBob123");
        type(check, R.id.activity_active_Input2et, "NewBob123");
        check.findViewById(R.id.activity_active_SendBt).performClick();
        // Setting the password returns to Login, which logs in with it and then moves on to the
        // device-name screen.
        Screens.awaitNext(LoginActivity.class);
        Screens.awaitNext(DeviceNameActivity.class);
    }

    /** A request that the app can't send (Activate with no e-mail typed, then Resend) gets the server's 400 message, not a forced logout. */
    @Test
    public void aRequestWithoutAnAccountGetsTheParameterMessage() {
        // No e-mail is typed on Login, so Activate opens the code screen without an account.
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_btn_activte).performClick();
        VerifyCodeActivity verify = Screens.next(VerifyCodeActivity.class);
        verify.findViewById(R.id.activity_active_ReSendbt).performClick();
        // The expected text is the app's own message for error 400.
        Screens.waitUntil("the 400 message", () -> AppStrings.error(400).equals(Screens.dialogText()));
        // No started activity means the error did not send the user to Login or anywhere else.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Forgot → the e-mail gets a code → a new password, with which the app logs in. */
    @Test
    public void aForgottenPasswordIsResetByTheMailedCode() {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_btn_forgot).performClick();
        SendEmailActivity send = Screens.next(SendEmailActivity.class);
        type(send, R.id.activity_active_Input1et, "nobody@example.com");
        send.findViewById(R.id.activity_active_SendBt).performClick();
        // An unknown address is refused with the no-match dialog.
        Screens.waitUntil("no such e-mail", () -> send.getString(R.string.no_email_match_error_tips).equals(Screens.dialogText()));
        // This address differs in case from the stored one and is still accepted.
        type(send, R.id.activity_active_Input1et, "Alice@example.com");
        send.findViewById(R.id.activity_active_SendBt).performClick();

        VerifyCodeActivity verify = Screens.awaitNext(VerifyCodeActivity.class);
        type(verify, R.id.activity_active_Input1et, mailedCode());
        verify.findViewById(R.id.activity_active_SendBt).performClick();
        CheckPassWordActivity check = Screens.awaitNext(CheckPassWordActivity.class);
        type(check, R.id.activity_active_Input1et, "Alice5678");
        // The confirmation differs by one character, giving the mismatch dialog before the retype.
        type(check, R.id.activity_active_Input2et, "Alice5679");
        check.findViewById(R.id.activity_active_SendBt).performClick();
        Screens.waitUntil("the mismatch message", () -> check.getString(R.string.old_password_is_not_match).equals(Screens.dialogText()));
        type(check, R.id.activity_active_Input2et, "Alice5678");
        check.findViewById(R.id.activity_active_SendBt).performClick();

        // Login comes first and then asks for a device name, as after activation.
        Screens.awaitNext(LoginActivity.class);
        DeviceNameActivity name = Screens.awaitNext(DeviceNameActivity.class);
        // The device limit's check: this device needs a name.
        type(name, R.id.limitdevice_content_InputEt, "");
        name.findViewById(R.id.limitdevice_single_continueBt).performClick();
        // An empty name is refused with the nickname message, and the screen stays open for
        // another try.
        Screens.waitUntil("the message", () -> name.getString(R.string.nickname_not_allow_empty).equals(Screens.dialogText()));
    }
}
