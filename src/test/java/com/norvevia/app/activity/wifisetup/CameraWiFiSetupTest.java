/*
 * Tests resetting the first camera's Wi-Fi from its gear and setting it up again, with a
 * setup-mode camera started before each test and stopped after it. The phone side comes from
 * Robolectric shadows: setUp fixes the scan results and the current home network, and onCameraAp
 * reports that the phone joined the camera's access point. joinCamera walks the shared screens
 * from the home network to the camera's key; the tests differ in how the setup starts and how it
 * ends, with the camera keeping the home network or the error screen showing a denial, a timeout
 * or a failed connect.
 */
package com.norvevia.app.activity.wifisetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.camsetting.SetupActivity;
import com.norvevia.wifi.SmartEZSetupTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import standin.SetupModeCamera;

/** Reset a camera's Wi-Fi and set it up again on the home network, from Home's camera gear. */
@RunWith(RobolectricTestRunner.class)
public class CameraWiFiSetupTest {
    /**
     * Capability string given to every scan result, so each network is secured with WPA2.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow decides what WifiManager reports: scan results, connection info and DHCP info.
     */
    private final ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    private SetupModeCamera camera;

    @Before
    public void setUp() throws Exception {
        // Started with the wifisetup_array strings before each test, so the setup screens find a
        // camera; tearDown stops it.
        camera = SetupModeCamera.start(app.getResources().getStringArray(R.array.wifisetup_array));
        // The phone: on its home network, with the user's leave to see nearby networks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Two ordinary networks and the access points of two cameras; the screens must offer only
        // HomeNet as the home network and only NVC0001A's point for the camera.
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", WPA2, -50, 2437),
                ShadowScanResult.newInstance("Office5", "00:11:22:33:44:02", WPA2, -60, 5180),
                ShadowScanResult.newInstance("NVCAM-NVC0002B", "00:11:22:33:44:03", WPA2, -40, 2412),
                ShadowScanResult.newInstance("NVCAM-NVC0001A", "00:11:22:33:44:04", WPA2, -40, 2462)));
        // The phone reports HomeNet as the network it is on.
        WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        shadowOf(info).setSSID("HomeNet");
        wifi.setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        camera.stop();
    }

    /** Home, gear of the first camera (Front Door), after login. */
    private SetupActivity setupOfFrontDoor() {
        // Unlike the camsetting helper it waits for neither the list nor registration; the adapter
        // builds row 0's view directly.
        ListView cameras = Screens.logIn("alice@example.com", "Alice1234").findViewById(android.R.id.list);
        Screens.runServices();
        cameras.getAdapter().getView(0, null, cameras).findViewById(R.id.list_camera_item_settings).performClick();
        return Screens.next(SetupActivity.class);
    }

    /**
     * Types into the single input field and continues; used for both the home key and the camera's
     * key.
     */
    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.wifisetup_title_InputEt)).setText(text);
        screen.findViewById(R.id.wifisetup_single_continueOrNextBt).performClick();
    }

    /** Scans and returns the networks that the screen offers (its choice first). */
    private static String scan(Activity screen) {
        screen.findViewById(R.id.wifisetup_scan_scanBt).performClick();
        // Idling lets the scan results reach the spinner before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner list = screen.findViewById(R.id.wifisetup_title_WiFiSp);
        // Built as "selected of item,item,...", so "HomeNet of HomeNet" means HomeNet is chosen
        // and is the only item.
        StringBuilder offered = new StringBuilder(String.valueOf(list.getSelectedItem()));
        for (int i = 0; i < list.getCount(); i++) offered.append(i == 0 ? " of " : ",").append(list.getItemAtPosition(i));
        return offered.toString();
    }

    /** The screen that the app started, after the user turned the phone on it. */
    private static <T extends Activity> T turned(Class<T> type) {
        // Takes the next intent the app started and checks its target before building the screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // recreate destroys and rebuilds the screen as a rotation does, so what it shows has to
        // survive the configuration change.
        return Robolectric.buildActivity(type, intent).setup().recreate().get();
    }

    /** The screens from the home network to the camera's access point and its key (turning the phone on two). */
    private void joinCamera(SmartEZLocalWiFiSelectActivity home, String homeKey) {
        assertEquals("HomeNet of HomeNet", scan(home));
        home.findViewById(R.id.wifisetup_scan_nextBt).performClick();
        type(Screens.next(SmartEZLocalWiFiPwdSelectActivity.class), homeKey);

        SmartEZRemoteWiFiSelectActivity ap = turned(SmartEZRemoteWiFiSelectActivity.class);
        // The back button stays visible after the turn.
        assertEquals(View.VISIBLE, ap.findViewById(R.id.empty_wifisetup_backBt).getVisibility());
        // Only the first camera's access point is offered, not NVC0002B's.
        assertEquals("NVCAM-NVC0001A of NVCAM-NVC0001A", scan(ap));
        ap.findViewById(R.id.wifisetup_scan_nextBt).performClick();
        // The camera's key is 12345678; the phone is then reported on the camera's access point.
        type(turned(SmartEZRemoteWiFiPwdSelectActivity.class), "12345678");
        onCameraAp();
    }

    /** The platform reports the phone on the access point that the app joined: this machine. */
    private void onCameraAp() {
        // DHCP info with a fixed address and netmask, followed by a CONNECTED Wi-Fi broadcast, is
        // what the app sees as having joined the access point.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        wifi.setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
    }

    @Test
    public void resetThenSetUpTheCameraOnTheHomeNetwork() {
        SetupActivity setup = setupOfFrontDoor();
        // Reset asks for confirmation; idling lets the dialog appear before Yes is clicked.
        setup.findViewById(R.id.setup_resetBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_positive_button).performClick();

        SmartEZLocalWiFiSelectActivity home = Screens.awaitNext(SmartEZLocalWiFiSelectActivity.class);
        // The home key holds a space and a semicolon and must reach the camera unchanged.
        joinCamera(home, "home key;1");

        SmartEZSetupDoneActivity done = Screens.awaitNext(SmartEZSetupDoneActivity.class);
        // The done screen names the camera by its ID.
        assertEquals("NVC0001A", ((TextView) done.findViewById(R.id.wifisetup_title_InputEt)).getText().toString());
        // The camera kept the SSID, the key and the phone's raw time zone offset in whole hours:
        // getRawOffset gives milliseconds, so -21600000 becomes "-6", and integer division
        // truncates, so an offset of 5:30 gives "5".
        assertArrayEquals(new String[]{"HomeNet", "home key;1", String.valueOf(
                TimeZone.getDefault().getRawOffset() / 3600000)}, camera.homeNetwork("NVC0001A"));
    }

    @Test
    public void deniedSilentOrUnreachedCameraEndsOnTheErrorScreenWithItsReason() throws Exception {
        // This button starts the Wi-Fi setup without a reset.
        setupOfFrontDoor().findViewById(R.id.setup_enter3Bt).performClick();
        joinCamera(Screens.next(SmartEZLocalWiFiSelectActivity.class), "short");

        SmartEZSetupErrorActivity error = Screens.awaitNext(SmartEZSetupErrorActivity.class);
        // mErrorCode is read straight from the error screen; with the home key "short" the
        // camera's answer is a denial.
        assertEquals(SmartEZSetupTask.WIFI_SETUP_DENY_FAIL, error.mErrorCode);
        assertEquals(app.getString(R.string.wifisetup_setup_error_tips),
                ((TextView) error.findViewById(R.id.wifisetup_title_DescriptionTv)).getText().toString());

        // Retry, with the camera no longer answering.
        camera.stop();
        // The error screen's scan button retries; with the camera stopped, the phone joins its
        // access point but gets no answer, ending in WIFI_SETUP_TIMEOUT_FAIL.
        error.findViewById(R.id.wifisetup_scan_scanBt).performClick();
        onCameraAp();
        Screens.waitUntil("the timeout", () -> error.mErrorCode == SmartEZSetupTask.WIFI_SETUP_TIMEOUT_FAIL);

        // Retry, with the phone never getting on the camera's access point (four tries of 15 s).
        error.findViewById(R.id.wifisetup_scan_scanBt).performClick();
        // onCameraAp is not called this time; 65 s of virtual time covers four 15 s tries (60 s)
        // with 5 s to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(SmartEZSetupTask.WIFI_SETUP_CONNECT_FAIL, error.mErrorCode);
    }
}
