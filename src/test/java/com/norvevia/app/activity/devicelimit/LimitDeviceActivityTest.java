/*
 * Tests the screen shown when carol logs in at her account's device limit: the app lists her two
 * registered devices, she picks one to replace and confirms. A second account-server client,
 * otherPhone, changes the server's device list between the download and the confirm, so the app's
 * list is out of date when it asks. After the list is downloaded again the app either asks for a
 * replacement once more or, when a place has been freed, logs in straight away.
 */
package com.norvevia.app.activity.devicelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.web.EACData;
import com.norvevia.web.EACHandle;
import com.norvevia.web.IEACHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LimitDeviceActivityTest {
    /**
     * Set by carolAtTheLimit and used by replace, so carolAtTheLimit has to run first in each
     * test.
     */
    private LimitDeviceActivity limit;

    /** Another phone of Carol's, talking to the account server as this app does. */
    private final IEACHandle otherPhone = new EACHandle(RuntimeEnvironment.getApplication(), AppConfig.getAppNameForWeb(),
            AppConfig.getEacHost(), AppConfig.getEacPort());

    private ListView carolAtTheLimit() {
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_input_acc)).setText("carol@example.com");
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText("Carol1234");
        login.findViewById(R.id.login_submit).performClick();
        // Logging in with carol's account leads to the limit screen instead of Home, and its list
        // holds two devices.
        limit = Screens.awaitNext(LimitDeviceActivity.class);
        ListView list = limit.findViewById(R.id.limitdevice_content_Limitlv);
        Screens.waitUntil("the device list", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    private void replace(ListView list, int position, String nickname, String deviceName) {
        // Selects the row by position and continues; the question must name that device's nickname
        // and device name before Yes is clicked.
        list.performItemClick(list.getChildAt(position), position, position);
        limit.findViewById(R.id.limitdevice_single_continueBt).performClick();
        Screens.waitUntil("the question", () -> limit.getString(R.string.limitdevice_kick_tips, nickname, deviceName).equals(Screens.dialogText()));
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
    }

    private static String row(ListView list, int position) {
        // Each row is a single TextView reading nickname(device name), for example "Carol(Old
        // phone)".
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** At the device limit the user picks a device to replace (shown checked) and confirms; a list gone out of date meanwhile is downloaded again. */
    @Test
    public void aDeviceOverTheLimitReplacesOneFromTheList() {
        ListView list = carolAtTheLimit();
        assertEquals("Carol(Old phone)", row(list, 1));
        // The first row is checked before the user picks.
        assertEquals(0, list.getCheckedItemPosition());
        // The other phone replaces a device on the server now, after the app downloaded its list.
        otherPhone.replaceBranchUser(EACData.forReplaceBranchUser(AppConfig.getC2CHost(), "carol@example.com",
                "Carol1234", "another1", "pHone002"));
        replace(list, 1, "Carol", "Old phone");
        // The picked row shows as checked.
        assertTrue(((Checkable) list.getChildAt(1)).isChecked());
        // The server turns down a replace based on the outdated list; OK downloads the list again,
        // after which row 1 differs.
        Screens.waitUntil("list too old", () -> limit.getString(R.string.ListTooOld).equals(Screens.dialogText()));
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
        Screens.waitUntil("the new list", () -> !row(list, 1).equals("Carol(Old phone)"));

        // With the fresh list the replace goes through, and the app carries on to login and then
        // to naming this device.
        replace(list, 0, "Carol", "Tablet");
        Screens.awaitNext(LoginActivity.class);
        Screens.awaitNext(DeviceNameActivity.class);
    }

    /** When the list downloaded again is shorter, a place is free and the app logs in at once. */
    @Test
    public void aPlaceFreedMeanwhileLogsInWithoutReplacing() {
        ListView list = carolAtTheLimit();
        // The old phone signs in to another account, which frees its place.
        otherPhone.login(EACData.forLogin(AppConfig.getC2CHost(), "alice@example.com", "Alice1234", "pHone002",
                "carol@example.com", "pHone002"));
        // The list still shows Old phone, so the user asks to replace it; after the reload the app
        // finds a free place and logs in without a second question.
        replace(list, 1, "Carol", "Old phone");
        Screens.waitUntil("list too old", () -> limit.getString(R.string.ListTooOld).equals(Screens.dialogText()));
        Screens.clickDialog(R.id.custom_dialog_view_positive_button);
        Screens.awaitNext(LoginActivity.class);
        Screens.awaitNext(DeviceNameActivity.class);
    }
}
