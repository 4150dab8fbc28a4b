/*
 * Robolectric tests of the C2C command tasks against a viewer logged in through
 * C2CTestSupport.login. Each task is run with run or runAll, which wait until the result has
 * reached the main thread. The tests then read the task's success and getReason, or the data
 * object the task filled in.
 */
package com.norvevia.c2c.extension.task;

import static com.norvevia.c2c.extension.C2CTestSupport.camera;
import static com.norvevia.c2c.extension.C2CTestSupport.login;
import static com.norvevia.c2c.extension.C2CTestSupport.run;
import static com.norvevia.c2c.extension.C2CTestSupport.runAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevia.c2c.extension.C2CViewer;
import com.norvevia.c2c.extension.data.CameraParam;
import com.norvevia.c2c.extension.data.DeviceInfo;
import com.norvevia.c2c.extension.data.FirmwareUpgrade;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.data.WiFiReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2CCommandTasksTest {

    /** Acks are matched by protocol id: two commands in flight to one camera each get their own answer. */
    @Test
    public void commandsInFlightTakeTheirOwnAcks() {
        C2CViewer viewer = login("alice@example.com");
        PeerInfo camera = camera(1);
        DeviceInfo info = new DeviceInfo();
        CameraParam param = new CameraParam();
        // runAll starts both tasks before waiting for either, so both commands to camera 1 are in
        // flight together. Each filled object must hold its own command's answer: the model from
        // device info, and battery 80 from the camera parameters.
        runAll(new C2CDeviceInfoCommandTask(viewer, camera, info), new C2CCameraParamCommandTask(viewer, camera, param, 0));
        assertEquals("NV-C100", info.getDeviceModel());
        assertEquals(80, param.getBatteryLife());
    }

    /** WIFI_RST and UPGRADE_FW; a command error is -101, a refused upgrade its camera reason. */
    @Test
    public void commandFailuresCarryTheirReasons() {
        C2CViewer viewer = login("alice@example.com");
        // Camera 1's id with the password "wrong", so the camera refuses the command.
        C2CWiFiResetCommandTask denied = new C2CWiFiResetCommandTask(viewer,
                new PeerInfo(camera(1).getPeerId(), "admin", "wrong"), new WiFiReset());
        assertFalse(run(denied));
        assertEquals(C2CProtocolCommandTask.REASON_CMD_ERROR, denied.getReason());

        // The first upgrade to 1.1.0 succeeds. The same version asked for again is refused with
        // REASON_VERSION_OUT_OF_DATE, because the camera already has it.
        assertTrue(run(new C2CFirmwareUpgradeCommandTask(viewer, camera(1), upgrade("1.1.0"), 0)));
        C2CFirmwareUpgradeCommandTask again = new C2CFirmwareUpgradeCommandTask(viewer, camera(1), upgrade("1.1.0"), 0);
        assertFalse(run(again));
        assertEquals(C2CFirmwareUpgradeCommandTask.REASON_VERSION_OUT_OF_DATE, again.getReason());
    }

    /** A push registration with the wrong auth fails with its sub-event; an unknown service fails. */
    @Test
    public void pushRegistrationAndServiceInfoFailures() {
        C2CViewer viewer = login("alice@example.com");
        // The arguments are the token, camera 3 with a wrong password, 4 and "app". The refusal's
        // sub-event, 2, becomes the task's reason.
        C2CRegisterNotificationTask denied = new C2CRegisterNotificationTask(viewer,
                new NotifyInfo("token-1", new PeerInfo(camera(3).getPeerId(), "admin", "wrong"), 4, "app"));
        assertFalse(run(denied));
        assertEquals(2, denied.getReason());
        // "nosuch" names a service that the server doesn't have, so the fetch fails.
        assertFalse(run(new C2CFetchServiceInfoTask(viewer, new ServiceInfoProtocol("nosuch", "alice", false))));
    }

    /**
     * The firmware URL carries the version, and the size is given as a string, "4194304" (4 × 1024
     * × 1024).
     */
    private static FirmwareUpgrade upgrade(String version) {
        FirmwareUpgrade upgrade = new FirmwareUpgrade();
        upgrade.setFirmwareUpgradeParam(version, "http://localhost:8443/fw?model=NV-C100;v=" + version, "Norvevia",
                "NV-C100", "6f1ed002ab5595859014ebf0951522d9", "4194304");
        return upgrade;
    }
}
