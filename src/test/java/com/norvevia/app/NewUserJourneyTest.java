/*
 * Runs a first start of the app on Robolectric: the user accepts the EULA, logs in, names the
 * device and sees Home's camera list, and then a second start skips the EULA. Screens plays the
 * host at each step. Screens.next starts a screen that a click has already asked for.
 * Screens.awaitNext idles the main looper until a task posts its request for the next screen.
 */
package com.norvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.activity.EULAActivity;
import com.norvevia.app.activity.LoginActivity;
import com.norvevia.app.activity.devicelimit.DeviceNameActivity;
import com.norvevia.app.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewUserJourneyTest {

    /** A new user accepts the EULA, logs in, names this device (the name typed stays while the user looks away) and sees the cameras. */
    @Test
    public void acceptLogInNameDeviceAndSeeCameras() {
        // Screens.start takes the screen to resumed and records its controller, which
        // leaveAndReturn below needs to drive the same instance.
        EULAActivity eula = Screens.start(EULAActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EULAActivity.class));
        eula.findViewById(R.id.accpetedButton).performClick();

        // next does not wait: it asserts that the accept click has already asked for
        // LoginActivity.
        LoginActivity login = Screens.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_input_acc)).setText("Alice@Example.com");
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText("Alice1234");
        login.findViewById(R.id.login_submit).performClick();

        // Login finishes on another thread, so awaitNext idles the main looper for up to 15 s
        // until a started intent with a component shows up.
        DeviceNameActivity name = Screens.awaitNext(DeviceNameActivity.class);
        EditText device = name.findViewById(R.id.limitdevice_content_InputEt);
        device.setText("Alice");
        // The same instance goes through pause, stop, restart, start and resume without being
        // rebuilt, so the assert checks that the typed text survives that cycle.
        Screens.leaveAndReturn(name);
        assertEquals("Alice", device.getText().toString());
        name.findViewById(R.id.limitdevice_single_continueBt).performClick();

        HomeActivity home = Screens.awaitNext(HomeActivity.class);
        ListView cameras = home.findViewById(android.R.id.list);
        // The adapter can arrive later, so this polls until exactly three cameras are listed.
        Screens.waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 3);
        // A null convertView makes the adapter inflate a fresh row for position 0.
        assertEquals("Front Door", ((TextView) cameras.getAdapter().getView(0, null, cameras)
                .findViewById(R.id.list_camera_item_name)).getText().toString());

        // The next start goes straight past the EULA.
        EULAActivity again = Screens.start(EULAActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EULAActivity.class));
        // isFinishing on the newly started EULA screen means it finished itself during setup.
        assertTrue(again.isFinishing());
    }
}
