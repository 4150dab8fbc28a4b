/*
 * Robolectric tests of the account screens, each starting from the home screen that the @Before
 * method reaches by logging in through Screens.logIn. The tests switch slide-menu tabs with tab(),
 * read list rows with row(), and open the edit and notice screens that Screens.next or
 * Screens.awaitNext return. Results are checked in MainApplication.getAppRegInfo(), whose values
 * outlive the screens and a log out. The home field is set again before each test, so no test
 * depends on another's order.
 */
package com.norvevia.app.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.EULAActivity;
import com.norvevia.app.activity.EditNickNameActivity;
import com.norvevia.app.activity.EditPasswordActivity;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.dialog.ForceLogOutActivity;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.service.MainService;
import com.norvevia.web.EACData;
import com.norvevia.web.EACHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {
    private HomeActivity home;

    @Before
    public void aliceAtHome() {
        home = Screens.logIn("alice@example.com", "Alice1234");
    }

    /**
     * Clicks the menu bar, then looks the fragment up by the controller's full class name as its
     * tag, so the screen must add each tab fragment under that tag or the lookup finds nothing.
     * The wait is needed because a fragment commit runs on a later turn of the main looper, not
     * inside performClick.
     */
    private ListView tab(int bar, Class<? extends ListFragment> controller) {
        home.findViewById(bar).performClick();
        Screens.waitUntil("the tab", () -> home.getSupportFragmentManager().findFragmentByTag(controller.getName()) != null);
        return ((ListFragment) home.getSupportFragmentManager().findFragmentByTag(controller.getName())).getListView();
    }

    /**
     * Builds the row afresh from the adapter with no view to reuse, so it reads the adapter's
     * current data rather than what is drawn. This is why polling row(info, 3) can see "Online" as
     * soon as the data changes. Every row layout must hold list_info_contentTv.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.list_info_contentTv)).getText().toString();
    }

    /** Profile shows the login's data and the plans and cameras; Info shows the versions and the registration, and shows the EULA again with only OK. */
    @Test
    public void profileAndInfoTabsShowTheAccount() {
        // Rows with several values join them with "\r\n": two phones give "+1 555 0100\r\n+1 555
        // 0101" with no trailing break, while plans and cameras put "\r\n" after every entry,
        // including the last.
        ListView profile = tab(R.id.slide_menu_profile_bar, ProfileController.class);
        // Before any edit, the nickname field holds the login's nickname, "Phone".
        assertEquals("Phone", ((EditText) home.findViewById(R.id.profile_Input1et)).getText().toString());
        assertEquals("Moreau", row(profile, 1));
        assertEquals("+1 555 0100\r\n+1 555 0101", row(profile, 3));
        assertEquals("Cloud 7 days\r\nCloud 30 days\r\n", row(profile, 5));
        assertEquals("NVC0001A\r\nNVC0002B\r\nNVC0003C\r\n", row(profile, 6));

        ListView info = tab(R.id.slide_menu_info_bar, InfoController.class);
        assertEquals(AppUtils.getAppVersion(home), row(info, 0));
        assertEquals(MainApplication.getViewer().getSDKVersion(), row(info, 1));
        // Registration reads "Offline" until Screens.runServices starts the services that log the
        // viewer in.
        assertEquals("Offline", row(info, 3));
        Screens.runServices();
        Screens.waitUntil("Online", () -> row(info, 3).equals("Online"));

        // The view is null, and position and id are both 4, which selects the fifth row of the
        // Info list.
        info.performItemClick(null, 4, 4);
        EULAActivity eula = Screens.next(EULAActivity.class);
        // Opened from Info, the EULA shows only the OK button and hides the selection container,
        // so reading it again asks for no choice.
        assertEquals(View.VISIBLE, eula.findViewById(R.id.okButton).getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.selectedContainer).getVisibility());
        eula.findViewById(R.id.okButton).performClick();
        assertTrue(eula.isFinishing());
    }

    /** The nickname is changed on the server and kept on the phone, also past a log out; an empty one gets its message. */
    @Test
    public void theNicknameIsChanged() {
        tab(R.id.slide_menu_profile_bar, ProfileController.class);
        home.findViewById(R.id.profile_Edit1ib).performClick();
        EditNickNameActivity edit = Screens.next(EditNickNameActivity.class);
        EditText name = edit.findViewById(R.id.edit_name_Inputet);
        assertEquals("Phone", name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.edit_name_saveBt).performClick();
        Screens.waitUntil("the message", () -> edit.getString(R.string.nickname_not_allow_empty).equals(Screens.dialogText()));
        name.setText("Ally");
        edit.findViewById(R.id.edit_name_saveBt).performClick();
        Screens.waitUntil("the screen to close", edit::isFinishing);
        assertEquals("Ally", MainApplication.getAppRegInfo().getNickName());
        // Log out keeps what the edit screen saved.
        home.findViewById(R.id.slide_menu_logout_bar).performClick();
        Screens.awaitNext(LoginActivity.class);
        assertEquals("Ally", MainApplication.getAppRegInfo().getNickName());
    }

    /** The passwords shown stay text fields; the password is changed only when the old one matches and the new one is typed twice alike. */
    @Test
    public void thePasswordIsChanged() {
        tab(R.id.slide_menu_profile_bar, ProfileController.class);
        home.findViewById(R.id.profile_Edit2ib).performClick();
        EditPasswordActivity edit = Screens.next(EditPasswordActivity.class);
        edit.findViewById(R.id.edit_password_ShowPasswordcb).performClick();
        // Masking with TYPE_MASK_CLASS keeps only the class bits of each field's input type, so
        // flags and variations do not enter the comparison.
        for (int field : new int[]{R.id.edit_password_Input1et, R.id.edit_password_Input2et, R.id.edit_password_Input3et}) {
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) edit.findViewById(field)).getInputType() & InputType.TYPE_MASK_CLASS);
        }
        // Each try lines up with messages by index. Try 0 has the wrong old password and expects
        // old_password_is_not_match. Try 1 types 5678 and then 5679 and expects
        // new_password_is_not_match. Try 2 has index 2, which is not below messages.length of 2,
        // so no message is awaited, and its save must close the screen.
        String[][] tries = {{"Alice9999", "Alice5678", "Alice5678"}, {"Alice1234", "Alice5678", "Alice5679"}, {"Alice1234", "Alice5678", "Alice5678"}};
        int[] messages = {R.string.old_password_is_not_match, R.string.new_password_is_not_match};
        for (int i = 0; i < tries.length; i++) {
            ((EditText) edit.findViewById(R.id.edit_password_Input1et)).setText(tries[i][0]);
            ((EditText) edit.findViewById(R.id.edit_password_Input2et)).setText(tries[i][1]);
            ((EditText) edit.findViewById(R.id.edit_password_Input3et)).setText(tries[i][2]);
            edit.findViewById(R.id.edit_password_saveBt).performClick();
            if (i < messages.length) {
                String message = edit.getString(messages[i]);
                Screens.waitUntil(message, () -> message.equals(Screens.dialogText()));
            }
        }
        Screens.waitUntil("the screen to close", edit::isFinishing);
        // The stored password becomes the new one only after the third try.
        assertEquals("Alice5678", MainApplication.getAppRegInfo().getPassword());
    }

    /** Log out in the menu leads to the login screen, which no longer logs in by itself. */
    @Test
    public void logOutFromTheMenu() {
        home.findViewById(R.id.slide_menu_logout_bar).performClick();
        LoginActivity login = Screens.awaitNext(LoginActivity.class);
        // The login screen comes back with an empty password field, and hasLogin is false, so it
        // won't log in again by itself.
        assertEquals("", ((EditText) login.findViewById(R.id.login_input_pwd)).getText().toString());
        assertFalse(MainApplication.getAppRegInfo().hasLogin());
    }

    /** The phone turned while logging out still ends on the login screen, logged out once. */
    @Test
    public void logOutWhileThePhoneTurns() {
        home.findViewById(R.id.slide_menu_logout_bar).performClick();
        // Rotating right after the logout click recreates the home activity mid-logout, and the
        // flow must still reach LoginActivity.
        Screens.rotate(home);
        Screens.awaitNext(LoginActivity.class);
        assertFalse(MainApplication.getAppRegInfo().hasLogin());
    }

    /** When another phone takes this one's place, the server's 403 logs this one out; its notification leads back to the notice. */
    @Test
    public void aReplacedPhoneIsLoggedOut() {
        // The test itself asks the EAC server to give this login's branch to another branch,
        // "another1", using the app's current branch.
        new EACHandle(home, AppConfig.getAppNameForWeb(), AppConfig.getEacHost(), AppConfig.getEacPort())
                .replaceBranchUser(EACData.forReplaceBranchUser(AppConfig.getC2CHost(), "alice@example.com", "Alice1234", "another1",
                MainApplication.getAppRegInfo().getAppBranch()));
        // The camera-list broadcast makes the service contact the server, which now refuses this
        // phone.
        MainService.sendBroadcast(home, MainService.ACTION_UPDATE_CAMERA_LIST);
        ForceLogOutActivity out = Screens.awaitNext(ForceLogOutActivity.class);
        assertEquals(out.getString(R.string.force_logout_tips), Screens.dialogText());
        // Notification id 0 is the one ForceLogOutActivity posts; its content intent must reopen
        // that same activity.
        Notification notice = shadowOf((NotificationManager) out.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ForceLogOutActivity.class.getName(), tap.getComponent().getClassName());
        // The dialog's positive button leads to LoginActivity with the login cleared.
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
        Screens.next(LoginActivity.class);
        assertFalse(MainApplication.getAppRegInfo().hasLogin());
    }
}
