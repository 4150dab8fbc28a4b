package com.norvevia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInData;

/** The firmware check and download code as CheckFirmwareUpgradeTask and FirmwareService ask for them. */
@RunWith(RobolectricTestRunner.class)
public class OTAHandleTest {
    private static final String DOMAIN = "c2c.vendor-server.example";

    @Test
    public void aModelsReleaseIsFoundOnlyOnceTheOtaHostIsSet() throws Exception {
        OTAHandle ota = new OTAHandle(RuntimeEnvironment.getApplication(), "com.example.videoapp");
        assertNotEquals(200, ota.getVersionInfo(OTAData.forGetVersionInfo(DOMAIN, "NVC0001A", "NV-C100")).getState());

        JSONObject service = StandInData.load().getJSONObject("services").getJSONObject("ota");
        ota.setHost(service.getString("host"));
        ota.setPort(service.getInt("port"));
        OTAInfo info = ota.getVersionInfo(OTAData.forGetVersionInfo(DOMAIN, "NVC0001A", "NV-C100"));
        assertEquals(200, info.getState());
        assertEquals("1.1.0", info.getVersion());
        assertEquals("4194304", info.getSize());
        String url = ota.getDownloadBinFileCode(OTAData.forGetDownloadBinFileCode(DOMAIN, "NVC0001A", "NV-C100", info.getVersion())).getData();
        assertTrue(url, url.contains("NV-C100") && url.endsWith("1.1.0.bin"));
        assertEquals(201, ota.getVersionInfo(OTAData.forGetVersionInfo(DOMAIN, "NVC0009Z", "NV-X999")).getState());
    }
}
