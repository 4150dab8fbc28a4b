package com.norvevia.c2c.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.norvevia.wifi.WiFiSetuper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SetupModeCamera;

/** J25's setup talk: the app's commander against the camera in setup mode, at the Wi-Fi address. */
@RunWith(RobolectricTestRunner.class)
public class SmartEZCommanderTest {
    private static final String AP_PREFIX = "NVCAM-";

    private SetupModeCamera camera;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        camera = SetupModeCamera.start(AP_PREFIX);
        activity = Robolectric.setupActivity(Activity.class);
        // The phone on the camera's network: this machine (127.0.0.1, first octet lowest) alone.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() throws Exception {
        camera.stop();
    }

    /** Returns the reason, 0 on success. */
    private int setup(SmartEZParam param, int retryInterval) throws Exception {
        final int[] result = {1};
        final CountDownLatch done = new CountDownLatch(1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        new SmartEZCommander(new RDatagramSocket(new DatagramSocket()), new RConnectivityManager(cm), 0, 0,
                param, retryInterval, 2, new SmartEZCommander.ResponseCallback() {
            public void onResponseSuccess(int sequence, int channel, SmartEZParam p) {
                result[0] = 0;
                done.countDown();
            }

            public void onResponseFail(int sequence, int channel, SmartEZParam p, int reason) {
                result[0] = reason;
                done.countDown();
            }
        }).start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private SmartEZParam param(String apSsid, String homeSsid) {
        SmartEZParam param = new SmartEZParam(new WiFiSetuper(activity).getWiFiIpAddress());
        param.setSenderUid("alice$example.com@c2c.vendor-server.example~AbCd1234");
        param.setTimeZone(-6);
        param.setPeerSsid(apSsid);
        param.setWiFiSsid(homeSsid);
        param.setWiFiKey("homekey1");
        return param;
    }

    @Test
    public void cameraTakesTheHomeNetworkAndGivesItsPeerId() throws Exception {
        SmartEZParam param = param(AP_PREFIX + "NVC0001A", "Home;Net");
        assertEquals(0, setup(param, 1000));
        assertEquals("NVC0001A", param.getRspPeerId());
        assertEquals("admin", param.getRspPeerAcc());
        assertEquals("cam1pass", param.getRspPeerPwd());
        assertArrayEquals(new String[]{"Home;Net", "homekey1", "-6"}, camera.homeNetwork("NVC0001A"));
    }

    @Test
    public void deniedOrSilentCameraFailsWithItsReason() throws Exception {
        assertEquals(SmartEZCommander.REASON_SETUP_DENY, setup(param(AP_PREFIX + "NVC9999Z", "HomeNet"), 1000));
        assertEquals(SmartEZCommander.REASON_SETUP_DENY, setup(param(AP_PREFIX + "NVC0001A", ""), 1000));
        camera.stop();
        assertEquals(SmartEZCommander.REASON_TIMEOUT, setup(param(AP_PREFIX + "NVC0001A", "HomeNet"), 200));
    }
}
