package standin.shadows;

import android.util.Log;

import com.norvevia.web.OTAData;
import com.norvevia.web.OTAInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInData;

/**
 * Stand-in for the firmware (OTA) server behind the native bridge {@code com.norvevia.web.OTALib}.
 * Its releases are the {@code firmware} entries of {@code standin-data.json}, one per camera model.
 * getVersionInfo answers 200 with the model's release (version, MD5, size), or 201 (no result)
 * when the model has none; the app itself compares the version with the camera's. A download code
 * is the release's URL on the OTA host. A host other than this machine answers 1006.
 */
@Implements(className = "com.norvevia.web.OTALib", isInAndroidSdk = false)
public class ShadowOTALib {
    private static final String TAG = "StandInOTAServer";

    @Implementation
    protected void setDebugOn(boolean on) {
    }

    @Implementation
    protected OTAInfo getVersionInfo(OTAData d) {
        OTAInfo info = new OTAInfo();
        JSONObject data = StandInData.load();
        JSONObject release = release(data, d.Model, null);
        if (!reachable(data, d.Host)) {
            info.setState(1006);
        } else if (release == null) {
            info.setState(201);
        } else {
            info.setVersion(release.optString("version"));
            info.setMD5(release.optString("md5"));
            info.setSize(release.optString("size"));
            info.setState(200);
        }
        Log.d(TAG, "getVersionInfo " + d.Account + " " + d.Model + " -> " + info);
        return info;
    }

    @Implementation
    protected OTAInfo getDownloadBinFileCode(OTAData d) {
        OTAInfo info = new OTAInfo();
        JSONObject data = StandInData.load();
        JSONObject release = release(data, d.Model, d.Version);
        if (!reachable(data, d.Host)) {
            info.setState(1006);
        } else if (release == null) {
            info.setState(404);
        } else {
            info.setVersion(d.Version);
            info.setData("http://" + d.Host + (d.Port == null ? "" : ":" + d.Port) + "/firmware/"
                    + release.optString("model") + "/" + d.Version + ".bin");
            info.setState(200);
        }
        Log.d(TAG, "getDownloadBinFileCode " + d.Account + " " + d.Model + " -> " + info);
        return info;
    }

    /** The model's release, or the one of the given version; null when there is none. */
    private static JSONObject release(JSONObject data, String model, String version) {
        JSONArray releases = data.optJSONArray("firmware");
        for (int i = 0; i < releases.length(); i++) {
            JSONObject r = releases.optJSONObject(i);
            if (r.optString("model").equalsIgnoreCase(model) && (version == null || r.optString("version").equals(version))) return r;
        }
        return null;
    }

    private static boolean reachable(JSONObject data, String host) {
        return "localhost".equals(host) || "127.0.0.1".equals(host)
                || data.optJSONObject("services").optJSONObject("ota").optString("host").equals(host);
    }
}
