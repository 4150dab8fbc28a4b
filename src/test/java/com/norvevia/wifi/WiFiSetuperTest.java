package com.norvevia.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J25's first step: the phone joins the camera's access point (or gives up) before the setup talk. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSetuperTest {

    @Test
    public void joinsTheCameraApOrFailsAfterItsRetries() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final List<String> events = new ArrayList<>();
        WiFiSetuper setuper = new WiFiSetuper(activity);
        setuper.setRetryTimeAndInterval(3, 500);
        setuper.startListening(activity, new IWiFiSetuper.Listener() {
            public void OnWiFiStateChange(int state) {
            }

            public void OnWiFiConnected(WifiInfo info, int authority, int encryption) {
                events.add("connected " + info.getSSID() + " " + authority);
            }

            public void OnWiFiConnectFailed(int error) {
                events.add("failed " + error);
            }

            public void OnNoPermission() {
                events.add("no permission");
            }
        });

        assertEquals(0, setuper.connect("NVCAM-NVC0001A", "12345678", true));
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"12345678\"", config.preSharedKey);
        // The platform reports the phone on the camera's access point.
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("NVCAM-NVC0001A");
        shadowOf(wifi).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        ShadowLooper.idleMainLooper();
        assertEquals("[connected \"NVCAM-NVC0001A\" " + WiFiCapability.AUTH_TYPE_WPA2 + "]", events.toString());

        // A camera AP that never comes up: four attempts of 15 s, then the failure.
        events.clear();
        assertEquals(0, setuper.connect("NVCAM-NVC0002B", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("[failed " + WiFiSetuper.ERROR_TIMEOUT + "]", events.toString());
    }
}
